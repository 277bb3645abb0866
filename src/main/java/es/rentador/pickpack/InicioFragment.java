/*
 * Builds and refreshes the home screen. onCreateView inflates the layout, keeps references to each
 * panel and shows or hides them from Config flags. onActivityCreated then opens the local
 * database, shows the cached weather, the image carousel, the countdown, the registration link and
 * the badge data, and attaches the click listeners. onResume refreshes the favourite sectors and
 * the now and comments counts. A Timer advances the carousel until onStop cancels it, and a
 * background WeatherTask replaces the single cached weather row when a network is available.
 */
package es.rentador.pickpack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.AppImage;
import es.rentador.pickpack.model.AppString;
import es.rentador.pickpack.model.Evento;
import es.rentador.pickpack.model.Meteo;
import es.rentador.pickpack.model.PickpackDbHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class InicioFragment extends Fragment {
	TextView conferencesNowText;
	TextView commentsText;
	TextView inscripcionText;
	TextView inscripcionDescription;
	TextView link1Label;
	TextView link1Text;
	ViewPager carouselPager;
	LinearLayout carouselDots;
	ImageView carouselDot1;
	Button badgeButton;
	/**
	 * This is null whenever no auto-scroll is running. onStop cancels and clears it so that a
	 * later onActivityCreated can start a new one.
	 */
	Timer carouselTimer;
	/**
	 * Created in onActivityCreated and read by onResume, updateHighlights and WeatherTask, so none
	 * of those may run before it exists.
	 */
	private PickpackDbHelper database;
	ImageView meteoIcon;
	TextView meteoCity;
	TextView meteoTemp;
	TextView meteoMaxTemp;
	TextView meteoMinTemp;
	TextView meteoUpdated;
	ImageLoader imageLoader;
	RelativeLayout tiempoLayout;
	RelativeLayout comoLlegarLayout;
	RelativeLayout diasFaltanLayout;
	RelativeLayout preferenciasLayout;
	RelativeLayout inscripcionLayout;
	RelativeLayout link1Layout;
	RelativeLayout acreditacionLayout;
	RelativeLayout votacionLayout;
	RelativeLayout ahoraLayout;
	RelativeLayout comentariosLayout;
	RelativeLayout citasLayout;
	RelativeLayout carruselLayout;
	RelativeLayout expositoresLayout;
	RelativeLayout conferenciasLayout;
	RelativeLayout imagenLayout;
	TextView diasFaltanText;
	TextView preferenciasText;
	TextView acreditacionText;

	/**
	 * Recounts the now and comments panels from the current time, shifted by Config.GMT_OFFSET
	 * before it is compared with the stored times. It runs from onResume, so the counts are
	 * current each time the screen comes back.
	 */
	void updateHighlights() {
		Date ahora = new Date();
		long millis = ahora.getTime() + Config.GMT_OFFSET;
		// The window reaches 30 minutes to each side: with millis at 10:00 it spans 09:30 to
		// 10:30. An event matches only when its start or its end falls inside, so one running from
		// 09:00 to 11:00 is not counted.
		long inicio = millis - 30 * 60 * 1000;
		long fin = millis + 30 * 60 * 1000;

		String filtroFechas = " where (fechainicio between " + inicio + " and " + fin + " or fechafin between " + inicio + " and " + fin + ")";
		// The same condition, starting with and instead of where, so the listener can join it onto
		// another clause.
		String filtroFechasConAnd = " and (fechainicio between " + inicio + " and " + fin + " or fechafin between " + inicio + " and " + fin + ")";

		// Conferencias recientes o próximas (30 minutos)
		if (Config.TIENE_AHORA_INICIO) {
			List<Evento> recientes = database.query(Evento.class, filtroFechas, " order by fechainicio ");
			if (recientes.size() > 0) {
				conferencesNowText.setText(getString(R.string.conferencias_recientes_proximas, recientes.size()));
				ahoraLayout.setOnClickListener(new ConferenceNowClickListener(this, ahora, filtroFechasConAnd));
			} else {
				// The layout's own text, as when the screen is built with none.
				conferencesNowText.setText(R.string.conferencias_en_curso);
				ahoraLayout.setOnClickListener(new NowRefreshClickListener(this));
			}
		}

		// Encuestas
		if (Config.TIENE_COMENTARIOS_INICIO) {
			// Matches surveys open at this instant: not deleted, flagged as having comments, and
			// with millis inside the questionnaire window, both ends included by SQL between.
			String filtroComentarios = " where eliminado<>1 and TieneComentarios=1 and (" + millis + " between cuestionarioinicio  and cuestionariofin)";
			String filtroComentariosConAnd = " and eliminado<>1 and TieneComentarios=1 and (" + millis + " between cuestionarioinicio  and cuestionariofin)";
			List<Evento> comentarios = database.query(Evento.class, filtroComentarios, " order by fechainicio ");
			if (comentarios.size() > 0) {
				commentsText.setText(getString(R.string.enviar_comentarios_texto, comentarios.size()));
				comentariosLayout.setOnClickListener(new ConferenceCommentsClickListener(this, ahora, filtroComentariosConAnd));
			} else {
				commentsText.setText(R.string.envia_comentario);
				comentariosLayout.setOnClickListener(new RefreshClickListener(this));
			}
		}
	}

	/**
	 * An empty RentadorCode means no badge is linked, so the button is hidden. The button is shown
	 * only when TIENE_ACREDITACION is set, but its listener is attached whenever a code exists.
	 */
	void updateBadge() {
		// Código acreditación:
		SharedPreferences settings = getActivity().getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
		String codigo = settings.getString("RentadorCode", "");
		String nombre = settings.getString("NombreContacto", "");
		if (codigo.equals("")) {
			acreditacionText.setText(getString(R.string.click_to_link_badge));
			badgeButton.setVisibility(View.GONE);
		} else {
			// The text has two lines, the localizer label and code, then the name label and name.
			// The name is empty if it was never stored.
			String texto = getString(R.string.localizador) + ": " + codigo + "\n" +
					getString(R.string.nombre) + ": " + nombre;
			acreditacionText.setText(texto);
			if (Config.TIENE_ACREDITACION) {
				badgeButton.setVisibility(View.VISIBLE);
			}
			badgeButton.setOnClickListener(new AccreditationClickListener(this));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		// Created here, after the views exist, and everything below that queries the database
		// depends on this order.
		database = new PickpackDbHelper(this.getActivity());
		imageLoader = new ImageLoader(this.getActivity());

		// Meteo:
		List<Meteo> meteo = database.query(Meteo.class, "", "");
		if (meteo.size() > 0) {
			Meteo m = meteo.get(0);
			// The cast drops the fraction toward zero, so 21.7 shows as 21º and -3.6 as -3º.
			meteoTemp.setText(Integer.toString((int) m.Temp) + "º");
			meteoMaxTemp.setText(Integer.toString((int) m.MaxTemp) + "º");
			meteoMinTemp.setText(Integer.toString((int) m.MinTemp) + "º");
			imageLoader.displayImage(m.Icono, meteoIcon);
			// Produces text such as 05-Mar 14:30, with month names taken from the default locale.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM HH:mm");
			meteoUpdated.setText(sdf.format(m.Actualizado));
		}
		// Carrusel imágenes:
		if (Config.TIENE_CARRUSEL) {
			List<AppImage> carrusel = database.query(AppImage.class, " where grupo='carrusel' ", "");
			// With no carousel images the whole panel is hidden, even though onCreateView showed
			// it because of the flag.
			if (carrusel.size() == 0) {
				carruselLayout.setVisibility(View.GONE);
			} else {
				// Añade los puntos según el número de imágenes en el carrusel:
				List<ImageView> dots = new ArrayList<ImageView>();
				dots.add(carouselDot1);
				// The layout already holds the first dot, so only size minus one dots are added.
				// For example, three images give dot1 plus two new empty dots, each copying dot1's
				// layout params.
				for (int i = 1; i < carrusel.size(); i++) {
					ImageView img = new ImageView(getActivity());
					img.setLayoutParams(carouselDot1.getLayoutParams());
					img.setImageResource(R.drawable.ic_circle_empty);
					dots.add(img);
					carouselDots.addView(img);
				}
				CarouselPagerAdapter ca = new CarouselPagerAdapter(getChildFragmentManager(), carrusel);
				carouselPager.setAdapter(ca);
				carouselPager.setOnPageChangeListener(new PageChangeListener(this, dots));
				final AutoScrollTask autoScrollTask = new AutoScrollTask(this);
				// Pasa a la siguiente imagen automáticamente:
				if (carouselTimer == null) {
					carouselTimer = new Timer();
					carouselTimer.schedule(autoScrollTask, 2000, 4000);
				}
			}

		}

		// Días que faltan:
		long now = new Date().getTime();
		// For example, 36 hours ahead gives 129600000 ms, which is 1.5 days and rounds to 2. The
		// float steps only scale the millisecond difference down to days.
		long millisDiff = Config.FECHA_EVENTO.getTime() - now;
		float secsDiff = millisDiff / 1000.0F;
		float minutesDiff = secsDiff / 60;
		float hoursDiff = minutesDiff / 60;
		float daysDiff = hoursDiff / 24;
		int daysDiffInt = Math.round(daysDiff);
		diasFaltanText.setText(Integer.toString(daysDiffInt) + " " + getString(R.string.texto_dias));
		// Once the event date has passed the countdown panel is hidden, so the text set above is
		// not seen.
		if (new Date().getTime() > Config.FECHA_EVENTO.getTime()) {
			diasFaltanLayout.setVisibility(View.GONE);
		}

		// Meteo:
		if (AppUtils.isNetworkAvailable(getActivity())) {
			// Uri.encode escapes the city name, for example turning a space into %20, before
			// WeatherTask appends it to the service address.
			new WeatherTask().execute(Uri.encode(getString(R.string.ciudad_meteo)));

		}

		// Cómo llegar:
		comoLlegarLayout.setOnClickListener(new GeoPositionClickListener(this));

		// Inscripción:
		String codIdioma = AppUtils.getSecondaryLanguage(getActivity());
		// Looks up the url_acreditacion string for the secondary language, ignoring the code's
		// case. The first row by orden is used.
		List<AppString> appStrings = database.query(AppString.class, " where idioma='" + codIdioma + "' and lower(codigo)='url_acreditacion' ", " order by orden ");
		if (appStrings.size() > 0) {
			final AppString url = appStrings.get(0);
			// Only visibility depends on the flag. The texts, Config.inscripcionURL and the
			// listener are set whenever a row exists, and left untouched when none does.
			if (Config.TIENE_FORMULARIO_INSCRIPCION) {
				inscripcionLayout.setVisibility(View.VISIBLE);
			}
			inscripcionDescription.setText(url.Descripcion);
			inscripcionText.setText(url.Texto);
			// Descripcion holds the link here. It is kept in static Config, so it outlives this
			// fragment.
			Config.inscripcionURL = url.Descripcion;
			inscripcionLayout.setOnClickListener(new InscripcionClickListener(this, url));
		}

		// Código acreditación:
		updateBadge();
		acreditacionLayout.setOnClickListener(new AssociateClickListener(this));

		// Alternativa a Meteo:
		tiempoLayout.setOnClickListener(new WeatherClickListener(this));

		// Preferencias:
		preferenciasLayout.setOnClickListener(new SectorSelectionClickListener(this));

		votacionLayout.setOnClickListener(new VotingClickListener(this));
		// Citas:
		citasLayout.setOnClickListener(new NoOpClickListener(this));

		expositoresLayout.setOnClickListener(new ExhibitorListClickListener(this));

		conferenciasLayout.setOnClickListener(new CongressClickListener(this));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first stops items left by other screens from mixing with this menu.
		menu.clear();
		inflater.inflate(R.menu.inicio, menu);
		FragmentActivity act = this.getActivity();
		if (act != null) {
			// The cast assumes the host is MainActivity. The null checks cover a detached fragment
			// and a missing action bar.
			ActionBar bar = ((MainActivity)act).getSupportActionBar();
			if (bar != null) {
				bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				bar.setDisplayShowTitleEnabled(true);
				bar.setTitle(getString(R.string.opcion_inicio));
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the fragment attaches the returned view to its container
		// itself.
		View rootView = inflater.inflate(R.layout.fragment_inicio, null);
		meteoIcon = (ImageView)rootView.findViewById(R.id.imgMeteo);
		meteoCity = (TextView)rootView.findViewById(R.id.lblMeteoCiudad);
		meteoTemp = (TextView)rootView.findViewById(R.id.lblMeteoTemp);
		meteoMaxTemp = (TextView)rootView.findViewById(R.id.lblMeteoTempMax);
		meteoMinTemp = (TextView)rootView.findViewById(R.id.lblMeteoTempMin);
		meteoUpdated = (TextView)rootView.findViewById(R.id.lblMeteoActualizado);

		comoLlegarLayout = (RelativeLayout)rootView.findViewById(R.id.rlComoLlegar);
		diasFaltanLayout = (RelativeLayout)rootView.findViewById(R.id.rlDiasFaltan);
		tiempoLayout = (RelativeLayout)rootView.findViewById(R.id.rlTiempo);
		preferenciasLayout = (RelativeLayout)rootView.findViewById(R.id.rlPreferencias);
		inscripcionLayout = (RelativeLayout)rootView.findViewById(R.id.rlUrlInscripcion);
		link1Layout = (RelativeLayout)rootView.findViewById(R.id.rlInicioLink1);
		acreditacionLayout = (RelativeLayout)rootView.findViewById(R.id.rlAsociaAcreditacion);
		votacionLayout = (RelativeLayout)rootView.findViewById(R.id.rlVotacion);
		citasLayout = (RelativeLayout)rootView.findViewById(R.id.rlCitas);
		expositoresLayout = (RelativeLayout)rootView.findViewById(R.id.rlExpositoresInicio);
		conferenciasLayout = (RelativeLayout)rootView.findViewById(R.id.rlConferenciasInicio);
		carruselLayout = (RelativeLayout)rootView.findViewById(R.id.rlCarrusel);
		imagenLayout = (RelativeLayout)rootView.findViewById(R.id.rlImagen);

		carouselPager = (ViewPager)rootView.findViewById(R.id.pagerCarrusel);
		carouselDots = (LinearLayout)rootView.findViewById(R.id.llCarruselDots);
		carouselDot1 = (ImageView)rootView.findViewById(R.id.imgCarruselDot1);

		diasFaltanText = (TextView)rootView.findViewById(R.id.lblDiasFaltanTexto);
		preferenciasText = (TextView)rootView.findViewById(R.id.lblPreferenciasTexto);
		inscripcionText = (TextView)rootView.findViewById(R.id.lblUrlInscripcionRotulo);
		inscripcionDescription = (TextView)rootView.findViewById(R.id.lblUrlInscripcion);
		link1Label = (TextView)rootView.findViewById(R.id.lblInicioLink1Rotulo);
		link1Text = (TextView)rootView.findViewById(R.id.lblInicioLink1Texto);
		acreditacionText = (TextView)rootView.findViewById(R.id.lblAsociaAcreditacionDatos);
		badgeButton = (Button)rootView.findViewById(R.id.btnAsociaAcreditacionMostrarBadge);
		// This sets the button's starting state; updateBadge later hides it when no code is
		// stored.
		badgeButton.setVisibility(Config.TIENE_ACREDITACION ? View.VISIBLE : View.GONE);

		ahoraLayout = (RelativeLayout)rootView.findViewById(R.id.rlInicioAhora);
		conferencesNowText = (TextView)rootView.findViewById(R.id.lblAhoraTexto);
		comentariosLayout = (RelativeLayout)rootView.findViewById(R.id.rlInicioEnviaComentarios);
		commentsText = (TextView)rootView.findViewById(R.id.lblInicioEnviaComentariosTexto);

		preferenciasLayout.setVisibility(Config.notificacionPorSector ? View.VISIBLE : View.GONE);
		acreditacionLayout.setVisibility(Config.TIENE_LOGIN_VISITANTE ? View.VISIBLE : View.GONE);
		carruselLayout.setVisibility(Config.TIENE_CARRUSEL ? View.VISIBLE : View.GONE);
		imagenLayout.setVisibility(Config.TIENE_IMAGEN_INICIO ? View.VISIBLE : View.GONE);
		tiempoLayout.setVisibility(Config.TIENE_METEO ? View.VISIBLE : View.GONE);
		diasFaltanLayout.setVisibility(Config.TIENE_DIAS_FALTAN ? View.VISIBLE : View.GONE);
		inscripcionLayout.setVisibility(Config.TIENE_FORMULARIO_INSCRIPCION ? View.VISIBLE : View.GONE);
        // Link 1 appears only when URLVotacion has text left after trimming. The voting panel
        // below also needs its own flag and tests for an empty string without trimming.
        if (Config.app.URLVotacion != null && !Config.app.URLVotacion.trim().equals("")) {
            link1Layout.setVisibility(View.VISIBLE);
            link1Label.setText(getString(R.string.link1Rotulo));
            link1Text.setText(getString(R.string.link1Texto));
            link1Layout.setOnClickListener(new Link1ClickListener(this));
        } else {
            link1Layout.setVisibility(View.GONE);
        }
        comoLlegarLayout.setVisibility(Config.TIENE_COMO_LLEGAR_INICIO ? View.VISIBLE : View.GONE);
		votacionLayout.setVisibility(Config.TIENE_VOTACION_EN_INICIO && Config.app.URLVotacion != null && !Config.app.URLVotacion.equals("") ? View.VISIBLE : View.GONE);
		citasLayout.setVisibility(Config.TIENE_NETWORKING_CHECK_CITAS ? View.VISIBLE : View.GONE);
		citasLayout.setVisibility(View.GONE); // Eliminar para activar citas
		ahoraLayout.setVisibility(Config.TIENE_AHORA_INICIO ? View.VISIBLE : View.GONE);
		comentariosLayout.setVisibility(Config.TIENE_COMENTARIOS_INICIO ? View.VISIBLE : View.GONE);
		expositoresLayout.setVisibility(Config.TIENE_EXPOSITORES_INICIO ? View.VISIBLE : View.GONE);
		conferenciasLayout.setVisibility(Config.TIENE_CONFERENCIAS_INICIO ? View.VISIBLE : View.GONE);
		return rootView;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.action_settings: {
				Intent i = new Intent(getActivity(), SettingsActivity.class);
				startActivity(i);
				break;
			}
			case R.id.inicio_actualiza: {
				MainActivity act = ((MainActivity)getActivity());
				// Starts a data reload through the host activity, which the cast assumes is
				// MainActivity.
				act.loadData();
				break;
			}
			default:
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Muestra los sectores de interés almacenados:
		String idiomaApp = AppUtils.getAppLanguage(getActivity());
		// The column name is descripcion followed by the app language code, so each language reads
		// its own description column.
		String sqlSelect = " select sector.descripcion" + idiomaApp +
                " from sector " +
                "inner join sectorfavorito on sector.idsector=sectorfavorito.idsector " +
                "order by descripcion" + idiomaApp;
		List<String> objs = database.queryColumn(String.class, sqlSelect);
		if (objs.size() > 0) {
			String texto = "";
			// Joins with a comma and space, with none after the last item: Food and Tech give
			// Food, Tech. With no favourites the text keeps whatever it showed before.
			for (int i = 0; i < objs.size(); i++) {
				texto += objs.get(i) + (i == objs.size() - 1 ? "" : ", ");
			}
			preferenciasText.setText(getString(R.string.sectores_de_interes_texto) + " " + texto);
		}
		// Muestra las conferencias recientes o próximas:
		updateHighlights();
	}

	/**
	 * Supplies one ImageDetailFragment per carousel image URL. The state adapter keeps only nearby
	 * page fragments alive.
	 */
	class CarouselPagerAdapter extends FragmentStatePagerAdapter {
		List<AppImage> images;

		public CarouselPagerAdapter(FragmentManager fm, List<AppImage> images) {
			super(fm);
			this.images = images;
		}

		@Override
		public int getCount() {
			return this.images.size();
		}

		@Override
		public Fragment getItem(int position) {
			return ImageDetailFragment.newInstance(images.get(position).URL);
		}

		@Override
		public int getItemPosition(final Object object) {
			// POSITION_NONE tells ViewPager that every page may have changed, so all pages are
			// rebuilt after notifyDataSetChanged.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return images.get(position).Titulo;
		}
	}

	/**
	 * doInBackground runs off the main thread and only fetches and parses. onPostExecute runs on
	 * the main thread, where the views and the database are updated.
	 */
	class WeatherTask extends AsyncTask<String, Void, Meteo> {

		@Override
		protected  Meteo doInBackground(String... values) {
			String ciudad = values[0];
			String url = Config.WS_METEO + ciudad;
			String response = HttpUtils.getJson(url);
			// An empty response counts as a failed request and returns null, so onPostExecute
			// leaves both the screen and the cache unchanged.
			if (response.equals("")) {
				// Error en la respuesta.
				return null;
			} else {
				JSONObject row = null;
				try {
					row = new JSONObject(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return PickpackDbHelper.parseObject(Meteo.class, row);
			}
		}

		@Override
		protected void onPostExecute(Meteo obj) {
			if (obj != null) {
				// Almacena en la BD el tiempo recibido y lo muestra en la pantalla:
				meteoTemp.setText(Integer.toString((int) obj.Temp) + "º");
				meteoMaxTemp.setText(Integer.toString((int) obj.MaxTemp) + "º");
				meteoMinTemp.setText(Integer.toString((int) obj.MinTemp) + "º");
				imageLoader.displayImage(obj.Icono, meteoIcon);
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM HH:mm");
				meteoUpdated.setText(sdf.format(obj.Actualizado));
				// Deleting first keeps the table at one row, which onActivityCreated relies on
				// when it reads the first row.
				database.getDatabase().execSQL("delete from meteo");
				database.insert(obj);
			}
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// A cancelled Timer cannot be scheduled again, so the field is cleared to let the next
		// onActivityCreated create a new one.
		if (carouselTimer != null) {
			carouselTimer.cancel();
			carouselTimer = null;
		}
	}
}
