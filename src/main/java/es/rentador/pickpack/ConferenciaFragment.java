/*
 * Fills an event's card and handles rating it, commenting, voting, opening its map and listing its
 * speakers. onCreateView binds the views and the image loader. onActivityCreated then opens the
 * database helper, reloads the event if needed and calls showEvent, which needs both, so that
 * order must hold. Rating, comments and questionnaire are each gated by a time window, compared
 * with the device clock shifted by Config.GMT_OFFSET. A rating is sent through
 * RatingSubmitListener and SubmitRatingTask, and a successful send is stored in the
 * valoracionevento table, from which showEvent fills the bar on the next visit.
 */
package es.rentador.pickpack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.Evento;
import es.rentador.pickpack.model.EventosContacto;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.ValoracionEvento;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Detail card for one event: text, times, rating, agenda checkbox and speakers. The event is set
 * by newInstance, which also keeps its id in the arguments, so the fragment must be built through it.
 */
public class ConferenciaFragment extends Fragment
{

	private View rootView;
	/**
	 * Created in onActivityCreated before showEvent runs; SubmitRatingTask, as an inner class,
	 * also writes through this helper.
	 */
	PickpackDbHelper dbHelper;

	private TextView nameLabel;
	private TextView descriptionText;
	private TextView dateText;
	private TextView scheduleText;
	private TextView locationText;
	private TextView typeText;
	private TextView sponsorText;
	private TextView accessTypeLabel;
	private TextView accessTypeText;
	
	private ImageView logoView;

	private LinearLayout ratingLayout;
	private TextView ratingLabel;
	/**
	 * Package-private so RatingSubmitListener can read the chosen value when the send button is
	 * pressed.
	 */
	RatingBar ratingBar;
	private Button submitRatingButton;

	/**
	 * Package-private; CitaDialogListener receives this fragment and handles clicks on the box.
	 */
	CheckBox agendaCheckBox;
	private LinearLayout speakersLayout;
	
	/**
	 * Set by newInstance, or read again from the database in onActivityCreated when the system
	 * rebuilt the fragment; RatingSubmitListener reads its IdEvent.
	 */
	Evento event;
	ImageLoader imageLoader;
	/**
	 * Action bar title; if it is still empty when the menu is built, the generic conferences
	 * string is used instead.
	 */
	private String titleText="";
	
	/**
	 * The event object is kept in the field for immediate use, and only its id goes into the
	 * arguments, which are what survive a rebuild.
	 */
	public static ConferenciaFragment newInstance(Evento p)
	{
		ConferenciaFragment fragment = new ConferenciaFragment();
		fragment.event = p;
		Bundle args = new Bundle();
		args.putInt("IdEvent", p.IdEvent);
		fragment.setArguments(args);
		
		// With this flag on, the action bar shows the event type, for example the type text of a
		// workshop, instead of the generic title.
		if (Config.TITULO_CONFERENCIAS_TIPO) fragment.titleText=p.Tipo;
		
		return fragment;
	}
	
	/**
	 * Uses the views bound in onCreateView and the imageLoader and dbHelper fields, so it must not
	 * run before onCreateView and the creation of dbHelper. Text fields come from the parameter,
	 * while the logo and rating parts read the field event; in the shown call both are the same
	 * object.
	 */
	public void showEvent (Evento evento)
	{
		String title=evento.Nombre;
		String description=evento.Descripcion;
		// Only the exact value "en" switches to the English fields; any other language keeps the
		// Spanish name and description.
		if(Config.idioma.equals("en")) {
			title = evento.NombreEn;
			description = evento.DescripcionEn;
		}
				
		nameLabel.setText(title);
		// The description is stored as HTML and is rendered with its markup, not shown as raw
		// tags.
		descriptionText.setText(Html.fromHtml(description));		

		SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
		// With the zone fixed to GMT, stored times are printed without conversion to the device
		// zone: a start stored as 09:30 GMT prints "09:30" on any phone.
		df1.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		// Start and end go on two lines in the schedule label, for example "09:30" then "11:00".
		String fromto =df1.format(evento.FechaInicio)+"\n"+df1.format(evento.FechaFin);
		
		// Day plus abbreviated month name in the device language, also in GMT so the date matches
		// the printed times.
		SimpleDateFormat df = new SimpleDateFormat("dd MMM", Locale.getDefault());
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		
		String date=df.format(evento.FechaInicio);
		
		dateText.setText(date);
		scheduleText.setText(fromto);
		locationText.setText(evento.Ubicacion);
		typeText.setText(evento.Tipo);
		sponsorText.setText(evento.PatrocinadoPor);
		accessTypeText.setText(evento.TipoAcceso);

		
		// An empty logo URL shows the placeholder image instead of starting a download.
		if(!event.UrlLogotipo.equals(""))
		{
			String url= event.UrlLogotipo;
			imageLoader.displayImage(url,logoView);
		} else
		{
			logoView.setImageResource(R.drawable.ic_no_image_custom);
		}
		
		// INVISIBLE, unlike GONE, keeps the logo's space in the layout.
		if(!Config.MUESTRA_LOGO_CONFERENCIAS) logoView.setVisibility(View.INVISIBLE);
	
		if (event.TieneValoracion) {
			Date now=new Date();
			// The current time is moved by Config.GMT_OFFSET milliseconds so it can be compared
			// with the stored window dates; an offset of 3600000 moves it forward by one hour.
			Date dGMT = new Date(now.getTime()+Config.GMT_OFFSET);
			// Window not open yet: the label shows its opening time and the bar can't be changed.
			// The check below is separate, so unless the end is already past, the else branch
			// still loads any saved rating.
			if (event.ValoracionInicio.after(dGMT)) {
				SimpleDateFormat dfVal = new SimpleDateFormat("dd MMM HH:mm");
				dfVal.setTimeZone(TimeZone.getTimeZone("GMT"));

				ratingLabel.setText(getString(R.string.valoracion_fecha_inicio)+" "+dfVal.format(event.ValoracionInicio));
				ratingBar.setIsIndicator(true);
				submitRatingButton.setVisibility(View.GONE);
			}
			// Window closed: the average is shown rounded to one decimal, so 3.46 becomes 34.6,
			// rounds to 35 and shows as 3.5; the 0.1 step lets the bar draw that fraction.
			if(event.ValoracionFin.before(dGMT)) {
				ratingLabel.setText(R.string.valoracion_media);
				ratingBar.setStepSize(0.1f);
				ratingBar.setRating( Math.round(event.ValoracionMedia * 10) / 10.0f);
				ratingBar.setIsIndicator(true);
				submitRatingButton.setVisibility(View.GONE);
			}
			else {
				// While the window is open or not yet open, the bar is prefilled with the rating
				// saved by SubmitRatingTask; only the first row is used, and none leaves the bar
				// at its default.
				List<ValoracionEvento> myRatings = dbHelper.query(ValoracionEvento.class, " where idevent="+event.IdEvent,"");
				if (myRatings.size()>0) {
					ratingBar.setRating(myRatings.get(0).Valor);
				}
			}
			ratingLayout.setVisibility(View.VISIBLE);
			
			// The listener is attached in every rating case; where the button is GONE it simply
			// can't be pressed.
			submitRatingButton.setOnClickListener(new RatingSubmitListener(this));
			
		} else {
			ratingLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Without this call onCreateOptionsMenu would never be invoked for this fragment.
		this.setHasOptionsMenu(true);
		((BaseActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		dbHelper = new PickpackDbHelper(getActivity());
		// Rebuilt by the system (a rotation), the fragment has only its arguments: the event is read again.
		if (event == null) {
			event = dbHelper.query(Evento.class, " where IdEvent=?", "", String.valueOf(getArguments().getInt("IdEvent"))).get(0);
			if (Config.TITULO_CONFERENCIAS_TIPO) titleText = event.Tipo;
		}
		showEvent(event);
		
		// The explanation appears only for events with comments or a questionnaire, and only until
		// the no-show preference is saved as true.
		if (event.TieneComentarios || event.TieneCuestionario) {
			Activity activity = getActivity();
			SharedPreferences prefs = activity.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
			
			boolean dontShow = prefs.getBoolean("no_mostrar_explicacion_conferencias", false);
			
			if(!dontShow) {
				//no mostrar no esta marcado
				final Dialog explica = new Dialog(getActivity());
				explica.setTitle(R.string.opcion_conferencias);
				explica.setContentView(R.layout.dialog_explica_conferencias);
				Button button = (Button) explica.findViewById(R.id.btnDialogoExplicaConferenciasAceptar);
				
				CheckBox chkNoMostrar = (CheckBox) explica.findViewById(R.id.chkExplicaConferenciasNoMostrar);
				
				
				// ExplanationDismissListener gets the box, the preferences and the dialog, so it
				// can store the choice and close the dialog.
				button.setOnClickListener(new ExplanationDismissListener(this, chkNoMostrar, prefs, explica));
				explica.show();
			}
		}
		
		if (Config.TIENE_AGENDA && Config.BOTON_AGENDA_CONFERENCIAS) {
			// Any agenda row for this event marks the box as checked; an empty result leaves it
			// unchecked.
			List<Long> horas=dbHelper.queryColumn(Long.class,"select "+"fechahora"+" from Miagenda where idevent="+event.IdEvent);
				if(horas.size()>0){
				agendaCheckBox.setChecked(true);
			} 
				agendaCheckBox.setOnClickListener(new CitaDialogListener(this));
		}
		else
		{
			//sin agenda en config se oculta el checkbox de agenda
			agendaCheckBox.setVisibility(View.GONE);
		}
		// Obtain the Firebase Analytics instance.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

		// Firebase Analytics
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Conferencia");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, event.Nombre);
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "acceso");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);	
		
		// Links whose idtipo equals 4 are left out, so only the other contacts count as speakers
		// here.
		String wWhere = " where idtipo<>"+4 +" and idevento="+event.IdEvent;
		List<EventosContacto> eventosContacto = dbHelper.query(EventosContacto.class,wWhere,"");

		if (eventosContacto.size()>0) {
			speakersLayout.setVisibility(View.VISIBLE);
			PonentesFragment pList = PonentesFragment.newInstance(event.IdEvent);
			// replace, not add, so the container never holds two speaker lists at once.
			getChildFragmentManager().beginTransaction().replace(R.id.fichaConferenciaPonentesContainer,pList).commit();
		}
	    else {
	    	speakersLayout.setVisibility(View.GONE);
	    }
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clears items added by the activity or earlier fragments before inflating this card's own
		// menu.
		menu.clear();	

		//inflar menu
		inflater.inflate(R.menu.ficha_conferencia, menu);
		
		
		if(titleText.equals("")) titleText=getString(R.string.opcion_conferencias);
		((MainActivity)getActivity()).getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_STANDARD
		);
		((MainActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
		((MainActivity)getActivity()).getSupportActionBar().setTitle(titleText);
		
		// The map item needs both a location and the map option in the configuration; comment and
		// vote items follow the event's own flags.
		if(event.Ubicacion.equals("") || !Config.TIENE_BOTON_PLANO_CONFERENCIAS ) {
			menu.findItem(R.id.FichaConferenciaPlano).setVisible(false);
		}

		if(!event.TieneComentarios) {
			menu.findItem(R.id.FichaConferenciaComentario).setVisible(false);
		}
		
		if(!event.TieneCuestionario) {
			menu.findItem(R.id.FichaConferenciaVotacion).setVisible(false);
		}
		
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_ficha_conferencia, container, false);

		nameLabel	= (TextView)rootView.findViewById(R.id.lblFichaConferenciaNombre);
		descriptionText	= (TextView)rootView.findViewById(R.id.lblFichaConferenciaDescripcion);
		dateText = (TextView)rootView.findViewById(R.id.lblFichaConferenciaFecha);
		scheduleText = (TextView)rootView.findViewById(R.id.lblFichaConferenciaHorario);
		locationText	= (TextView)rootView.findViewById(R.id.lblFichaConferenciaUbicacion);
		typeText	= (TextView)rootView.findViewById(R.id.lblFichaConferenciaTipo);
		sponsorText = (TextView)rootView.findViewById(R.id.lblFichaConferenciaPatrocinado);
		accessTypeLabel = (TextView)rootView.findViewById(R.id.lblFichaConferenciaTipoAccesoRotulo);
		accessTypeText = (TextView)rootView.findViewById(R.id.lblFichaConferenciaTipoAcceso);
		accessTypeLabel.setVisibility(Config.TIENE_CONFERENCIA_TIPO_PASE ? View.VISIBLE : View.GONE);
		accessTypeText.setVisibility(Config.TIENE_CONFERENCIA_TIPO_PASE ? View.VISIBLE : View.GONE);
		speakersLayout = (LinearLayout)rootView.findViewById(R.id.llFichaConferenciaPonentes);
		agendaCheckBox = (CheckBox)rootView.findViewById(R.id.chkFichaConferenciaAgendado);
		logoView = (ImageView)rootView.findViewById(R.id.imgConferenciaLogoFicha);
		ratingLayout = (LinearLayout)rootView.findViewById(R.id.llValoracion);
		ratingLabel  = (TextView)rootView.findViewById(R.id.lblValoraConferencia);
		ratingBar = (RatingBar)rootView.findViewById(R.id.rtbConferencia);
		submitRatingButton = (Button)rootView.findViewById(R.id.btnEnviaValoracionConferencia);

		imageLoader=new ImageLoader(getActivity());

		if(Config.AGENDA_EXPOSITORES) {
			agendaCheckBox.setVisibility(View.GONE);
		}
		
		
		return rootView;
				
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		Date now=new Date();
		// Same shifted clock as in showEvent, so menu windows and the rating window are compared
		// alike.
		Date dGMT = new Date(now.getTime()+Config.GMT_OFFSET);
		
        switch (item.getItemId()) {
        case R.id.FichaConferenciaComentario:
        	// after and before are strict, so the exact start or end instant still counts as
        	// inside the window and opens the dialog.
        	if(event.ComentariosInicio.after(dGMT) || event.ComentariosFin.before(dGMT)) {
        		Toast.makeText(getActivity(), R.string.comentarios_disponibles_hora,Toast.LENGTH_LONG).show();
        	} else {
	        	final Dialog comentar = new CommentDialog(getActivity(),event.IdEvent);
				comentar.setTitle(R.string.envia_comentario);
				comentar.show();
        	}
			// Each branch ends by returning the superclass result, so the item is not reported as
			// handled here.
			return super.onOptionsItemSelected(item);
        case R.id.FichaConferenciaVotacion:        	
        	// Outside the questionnaire window a toast explains it; inside, the voting page opens
        	// in a web fragment.
        	if(event.CuestionarioInicio.after(dGMT) || event.CuestionarioFin.before(dGMT)) {
        		Toast.makeText(getActivity(), R.string.votaciones_disponibles_hora,Toast.LENGTH_LONG).show();
        	} else {
        		WebFragment wf = WebFragment.newInstance(Config.app.URLVotacion,true,"",getString(R.string.votaciones));
            	wf.showToolbar=false;
            	FragmentManager fm = getActivity().getSupportFragmentManager();
            	// Added over the container with a back stack entry, so Back returns to this card.
            	fm.beginTransaction().add(R.id.container, wf,"votacion").addToBackStack("votacion").commit();
        	}
			return super.onOptionsItemSelected(item);
        case R.id.FichaConferenciaPlano:
        	FragmentManager fm = getActivity().getSupportFragmentManager();
        	PlanoFragment pf = PlanoFragment.newInstance(-1, event.Ubicacion);
        	// Also put on the back stack, so leaving the map comes back to this card.
        	fm.beginTransaction().add(R.id.container, pf,"planoconferencia").addToBackStack("planoconferencia").commit();
            return super.onOptionsItemSelected(item);
        default:
            return super.onOptionsItemSelected(item);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Back on a list the drawer opens again; on the speaker card that opened it, it stays locked.
		if (getFragmentManager().getBackStackEntryCount() == 0) ((MainActivity)getActivity()).unlockDrawer();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);

	    // Only a fixed string is written; the event itself is restored from the arguments, not
	    // from this bundle.
	    outState.putString("test", "test");	    
	    
	}
	
/**
 * Sends one rating off the main thread and records it locally when the server accepts it. As an
 * inner class it reaches the fragment's dbHelper.
 */
class SubmitRatingTask extends AsyncTask<RatingRequest, Void, RatingRequest>
{
	private Context context;
	private String registrationKey="registration_id";
	
	SubmitRatingTask(Context context) { this.context = context; }
	
	@Override
	protected RatingRequest doInBackground(RatingRequest... requestToSend)
	{
		// The registration id is read from the "GCM" preferences; an empty string is sent when
		// none is stored.
		SharedPreferences prefs = context.getSharedPreferences("GCM",Context.MODE_PRIVATE);
		String regId = prefs.getString(registrationKey, "");
		
		// Only the first request is sent; for event 12 rated 4 the query ends with
		// "idRegistro=12&deviceid=" plus the id, then "&valor=4".
		String urlToSend =  Config.WS_ENVIA_VALORACION + "?tabla=event&idRegistro="+
				requestToSend[0].eventId+"&deviceid="+regId+"&valor="+requestToSend[0].value;
		
		String response = HttpUtils.getJson(urlToSend);
		
		// The response is kept on the request object, so onPostExecute gets the ids and the answer
		// together on the main thread.
		requestToSend[0].response = response;
			
		return requestToSend[0];
	}
	
	@Override
	protected void onPostExecute(RatingRequest request)
	{
	

		// A response that starts with "err" counts as a failure and nothing is saved.
		if (request.response.startsWith("err"))
		{
			Toast.makeText(context, R.string.error_envio, Toast.LENGTH_LONG).show();
		} else
		{
			// guardo localmente
			dbHelper.getWritableDatabase().execSQL("delete from valoracionevento  where idevent="+request.eventId);
			dbHelper.getWritableDatabase().execSQL("insert into valoracionevento (idevent,valor)  " +
					"values("+request.eventId+","+request.value+")");

			Toast.makeText(context, R.string.envio_correcto, Toast.LENGTH_SHORT).show();
		}
	}
}
	
	/**
	 * Data of one send: RatingSubmitListener sets eventId and value, and SubmitRatingTask fills
	 * response.
	 */
	class RatingRequest
	{
		public int eventId;
		public int value;
		public String response;
	}

}
