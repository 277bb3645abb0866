/*
 * Shows the locally stored profile and lets the user change the interests text, the sub-sector,
 * the photo and the logo, then sends those changes to the server. onCreateView binds the views;
 * onActivityCreated wires the listeners, loads the first Perfil row and calls showProfile, or,
 * when there is no row, shows an error, removes itself and opens LoginActivity. Chosen images come
 * back through onActivityResult, which sets bFotoCambiada or bLogoCambiado. SaveProfileTask, given
 * a PerfilChanges, uploads the images, updates the interests, stores the merged profile locally
 * and closes the fragment on success. The field perfil is shared between the UI thread and that
 * task.
 */
package es.rentador.pickpack.networking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.rentador.pickpack.AppUtils;
import es.rentador.pickpack.BaseActivity;
import es.rentador.pickpack.Config;
import es.rentador.pickpack.HttpUtils;
import es.rentador.pickpack.MainActivity;
import es.rentador.pickpack.R;
import es.rentador.pickpack.image.ImageLoader;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.networking.Perfil;

import java.util.List;

public class PerfilFragment extends Fragment {

	private PickpackDbHelper database;

	private TextView lblPerfilModificaPAssword;
	private TextView lblPerfilDardeBaja;
	private TextView lblPerfilNombre;
	private TextView lblPerfilEmpresa;
	private TextView txtPerfilAreasInteres;
	private TextView lblPerfilRotuloAreasInteres;
	EditText txtPerfilIntereses;

	Spinner spPerfilAreasInteres;
	ImageView imgPerfilFoto;
	ImageView imgPerfilLogo;

	/**
	 * Filesystem path of the last gallery image, read from the MediaStore DATA column in
	 * onActivityResult.
	 */
	String imagePath;

	ImageLoader imageLoader;
	/**
	 * Spinner index that matches the profile's SubSector; showProfile sets it only when SubSector
	 * is an exact entry of the array, otherwise it keeps its previous value (0 at first).
	 */
	int iOpcionAreaInteres = 0;
	int iPosicionGuardada = 0;

	/**
	 * onActivityResult sets these to true after it shows a new photo or logo.
	 */
	boolean bFotoCambiada = false;
	boolean bLogoCambiado = false;
	boolean bMostrando = false;

	// Constants
	private static final int SELECT_PHOTO = 2;
	/**
	 * SELECT_PHOTO and SELECT_LOGO are gallery request codes; onActivityResult reads 0 and 1 as
	 * camera captures, so these must not take the values 0 or 1.
	 */
	private static final int SELECT_LOGO = 3;

	//Datos del perfil
	private Perfil perfil;

	// Views

	private View rootView;
	private Button btnPerfilGuardar;

	/**
	 * Pending edits passed to SaveProfileTask; a null photo or logo is not uploaded, and the
	 * interests request is skipped only when interests and subsector are both null.
	 */
	class PerfilChanges {
		public String interests;
		public String subsector;
		public Bitmap photo;
		public Bitmap logo;
	}

	/**
	 * Returns true when any request failed; every request still runs even after an earlier one has
	 * failed.
	 */
	class SaveProfileTask extends AsyncTask<PerfilChanges, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(PerfilChanges... param) {
			boolean error = false;
			String url;

			if( param[0].photo != null )
			{
				url = Config.WS_NETW_PERFIL_SUBE_FOTO + "&user=" + Uri.encode(Config.email)
						+ "&password=" + Uri.encode(Config.password);
				HttpUtils client = new HttpUtils();
				String response = client.uploadImage(url, param[0].photo, "imagen");
				// A response that begins with "err" in any letter case counts as a failure, e.g.
				// "Error" or "ERR:".
				if( response.toLowerCase().startsWith("err") )
					error = true;
			}

			if( param[0].logo != null )
			{
				url = Config.WS_NETW_PERFIL_SUBE_LOGO + "&user=" + Uri.encode(Config.email)
						+ "&password=" + Uri.encode(Config.password);

				HttpUtils client = new HttpUtils();
				String response = client.uploadImage( url, param[0].logo, "imagen" );
				if( response.toLowerCase().startsWith("err") )
					error = true;
			}

			// An empty subsector counts as no change: it is neither sent as a parameter nor stored
			// in the local profile.
			String areas = param[0].subsector != null ? param[0].subsector : "";
			// Example: interests "x" with a null subsector sends intereses=x and no subsector
			// parameter; null interests with subsector "A" sends an empty intereses value plus
			// subsector=A.
			if( param[0].interests != null || param[0].subsector != null )
			{
				String intereses = param[0].interests != null ? param[0].interests : "";
				String sSubSector = (areas.equals("") ? "" : "&subsector=" + Uri.encode(areas));
				String request = Config.WS_NETW_PERFIL_ACTUALIZA_INTERESES + "&user=" + Uri.encode(Config.email)
						+ "&password=" + Uri.encode(Config.password)
						+ "&intereses=" + Uri.encode(intereses)
						+ sSubSector;

				String response = HttpUtils.getJson( request );
				if( response.toLowerCase().startsWith("err") )
				{
					error = true;
				}
			}

			// Actualizar el perfil en la base de datos
			if( perfil.TieneFoto == false )
				perfil.TieneFoto = param[0].photo != null;
			// Image flags only go from false to true: an existing image keeps its flag, and a new
			// image sets it whether or not its upload reported an error.
			if( perfil.TieneLogo == false )
				perfil.TieneLogo = param[0].logo != null;
			// The local copy keeps its old interests text when none was given.
			perfil.DescripcionIntereses = param[0].interests != null ? param[0].interests : perfil.DescripcionIntereses;
			if( !areas.equals("") )
				perfil.SubSector = areas;
			// The local row is written on the background thread whether or not any request failed.
			database.update(perfil);

			return error;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The fragment may be gone (the user left, or a rotation), and its activity with it
			if (getActivity() == null)
				return;
			// On true the fragment stays open and shows an error toast; otherwise the keyboard is
			// hidden and the fragment removes itself.
			if( result == true )
			{
				Toast.makeText( getActivity(), R.string.error_actualizando, Toast.LENGTH_LONG ).show();
			}
			else
			{
				AppUtils.hideKeyboard(getActivity());
				getActivity().getSupportFragmentManager().beginTransaction().remove(PerfilFragment.this).commit();
			}
		}
	}

	/**
	 * Offers the camera or the gallery for the image selected by option; CameraClickListener uses
	 * option as the request code for the capture, and GalleryClickListener receives the same
	 * value.
	 */
	protected void showImageSourceDialog( int option )
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(R.string.selecciona_imagen);

		alertDialog.setPositiveButton( R.string.desde_camara, new CameraClickListener(this, option) );
		alertDialog.setNegativeButton(R.string.desde_galeria, new GalleryClickListener(this, option) );

		alertDialog.create().show();
	}


	// Muestra los datos del perfil en la vista
	public void showProfile(Perfil profile) {
		// Must run after onCreateView has bound the views and after onActivityCreated has created
		// imageLoader.
		lblPerfilNombre.setText(profile.Nombre);
		lblPerfilEmpresa.setText(profile.Empresa);
		txtPerfilIntereses.setText(profile.DescripcionIntereses);
		bMostrando = false;

		// Images are requested from the server by IdPerfil with side Config.SIZE_IMAGENES; when
		// the flag is false the placeholder drawable is shown and no request is made.
		if (profile.TieneFoto == true) {
			String sImageURL =  Config.WS_NETW_PERFIL_FOTO + "&id=" +
					Integer.toString(profile.IdPerfil) +
					"&lado=" + Config.SIZE_IMAGENES;
			imageLoader.displayImage(sImageURL, imgPerfilFoto, true);
		} else {
			imgPerfilFoto.setImageResource(R.drawable.ic_foto);
		}

		if (profile.TieneLogo == true) {
			String sImageURL =  Config.WS_NETW_PERFIL_LOGO + "&id=" +
					Integer.toString(profile.IdPerfil) +
					"&lado=" + Config.SIZE_IMAGENES;
			imageLoader.displayImage(sImageURL, imgPerfilLogo, true);
		} else {
			imgPerfilLogo.setImageResource(R.drawable.ic_logo);
		}
		txtPerfilAreasInteres.setText( profile.SubSector);

		// A null or blank sub-sector (for example "  ") shows the spinner so one can be chosen;
		// otherwise the stored value appears as plain text and the spinner is hidden.
		boolean bSectorVacio = (profile.SubSector == null) || profile.SubSector.trim().equals("");
		if (bSectorVacio == true) {
			spPerfilAreasInteres.setVisibility(View.VISIBLE);
			txtPerfilAreasInteres.setVisibility(View.GONE);
		} else {
			spPerfilAreasInteres.setVisibility(View.GONE);
			txtPerfilAreasInteres.setVisibility(View.VISIBLE);
		}

		lblPerfilRotuloAreasInteres.setVisibility(View.GONE);

		String sectorPerfil = profile.SubSector;
        final ArrayAdapter<CharSequence> spinnerAdapter;
        // This adapter over the same array is built only to look up the index; getPosition returns
        // -1 when SubSector is not an exact entry, and the selection then stays as it was.
        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.areas_perfil, android.R.layout.simple_spinner_item);

        if (sectorPerfil != null) {
            int spinnerPosition = spinnerAdapter.getPosition(sectorPerfil);
            if (spinnerPosition != -1) {
                spPerfilAreasInteres.setSelection(spinnerPosition);
                iOpcionAreaInteres = spinnerPosition;
            }
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host activity to be a BaseActivity.
		setHasOptionsMenu(true);

		((BaseActivity)getActivity()).getSupportActionBar ().setDisplayHomeAsUpEnabled(true);

		// imageLoader must exist before showProfile runs further down.
		imageLoader = new ImageLoader( getActivity());
		database = new PickpackDbHelper(getActivity());

		// Listener del botón Guardar
		final Context context = getActivity();
		btnPerfilGuardar.setOnClickListener(new SubmitClickListener(this));

		txtPerfilIntereses.addTextChangedListener(new InterestsTextWatcher(this));

		// Seleccionar imagen desde cámara o galería
		imgPerfilFoto.setOnClickListener(new PhotoClickListener(this));
		imgPerfilLogo.setOnClickListener(new LogoClickListener(this));

		lblPerfilModificaPAssword.setOnClickListener(new PasswordClickListener(this));
		lblPerfilDardeBaja.setOnClickListener(new UnsubscribeClickListener(this));

		// A new helper replaces the one created above, and getDatabase is called on it before the
		// query.
		database = new PickpackDbHelper(getActivity());
		database.getDatabase();


		//Se recuperan los datos del perfil
		List<Perfil> perfiles = database.query(Perfil.class, "", "");
		// The Perfil query passes empty selection arguments, and only the first returned row is
		// used.
		if (perfiles.size() == 0) {
			Toast.makeText(this.getActivity(), this.getString(R.string.error_carga_perfil),
					Toast.LENGTH_LONG).show();
			getActivity().getSupportFragmentManager().beginTransaction().remove(PerfilFragment.this).commit();
			startActivity(new Intent(this.getActivity(), LoginActivity.class));
		} else {
			//Selector de áreas de interés
			ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
					R.array.areas_perfil, android.R.layout.simple_spinner_item);
	        // The spinner adapter is installed before showProfile, which calls setSelection on the
	        // spinner.
	        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spPerfilAreasInteres.setAdapter(spinnerAdapter);

			// Recuperar el perfil de la base de datos
			perfil = perfiles.get(0);

			// Show profile
			showProfile(perfiles.get(0));

			//Enviar analytics
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
			// Logs one SELECT_CONTENT event each time the profile loads, with the profile id as
			// the item name.
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Conferencia");
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, Integer.toString ( perfil.IdPerfil ));
			bundle.putString("content_type", "acceso");
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 0 and 1 are camera captures for the photo and the logo; the bitmap arrives in the
		// intent's "data" extra.
		if ((requestCode == 0) || (requestCode == 1))
		{
			if (resultCode == Activity.RESULT_OK)
			{
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				if( requestCode == 0 )
				{
					imgPerfilFoto.setImageBitmap(bitmap);
					bFotoCambiada = true;
				}
				else
				{
					imgPerfilLogo.setImageBitmap(bitmap);
					bLogoCambiado = true;
				}
			}

		} else if ((requestCode == SELECT_PHOTO) || (requestCode == SELECT_LOGO)) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {

					try {

						// Resolves the picked content Uri to a file path through the MediaStore
						// DATA column; any exception in the lookup or the decoding shows the error
						// toast and leaves the changed flags as they were.
						Uri selectedImage = data.getData();
						String[] filePathColumn = { MediaColumns.DATA };

						Cursor cursor = getActivity().getContentResolver().query(selectedImage,
								filePathColumn, null, null, null);
						try {
							cursor.moveToFirst();

							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							imagePath = cursor.getString(columnIndex);
						} finally {
							// The cursor is closed in finally, so it is released even when reading
							// the path fails.
							cursor.close();
						}

						if (requestCode == SELECT_PHOTO) {
							imgPerfilFoto.setImageBitmap(BitmapFactory.decodeFile(imagePath));
							bFotoCambiada = true;
						} else {
							imgPerfilLogo.setImageBitmap(BitmapFactory.decodeFile(imagePath));
							bLogoCambiado = true;
						}

					} catch (Exception e) {
						Toast.makeText(getActivity(), R.string.error_obteniendo_imagen,	Toast.LENGTH_LONG).show();
					}

				}
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The cast requires the host to be a MainActivity; clear removes items already in the
		// menu, and no new items are added.
		menu.clear();
		ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar ();

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);

		((MainActivity)getActivity()).getSupportActionBar ().setTitle(
				getString(R.string.opcion_perfil));
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Views are only looked up here; the listeners and data come later in onActivityCreated,
		// which depends on these fields being set.
		rootView = inflater.inflate(R.layout.fragment_perfil, container, false);

		// Definir las vistas
		lblPerfilNombre = (TextView) rootView.findViewById(R.id.lblPerfilNombre);
		lblPerfilEmpresa = (TextView) rootView.findViewById(R.id.lblPerfilEmpresa);
		txtPerfilIntereses = (EditText) rootView.findViewById(R.id.txtPerfilIntereses);
		txtPerfilAreasInteres = (TextView) rootView.findViewById(R.id.txtPerfilAreasInteres);
		lblPerfilRotuloAreasInteres = (TextView) rootView.findViewById(R.id.lblPerfilRotuloAreasInteres);

		imgPerfilFoto = (ImageView) rootView.findViewById(R.id.imgPerfilFoto);
		imgPerfilLogo = (ImageView) rootView.findViewById(R.id.imgPerfilLogo);

		btnPerfilGuardar = (Button) rootView.findViewById(R.id.btnPerfilGuardar);

		lblPerfilModificaPAssword = (TextView) rootView.findViewById(R.id.lblPerfilModificaPAssword);
		lblPerfilDardeBaja = (TextView) rootView.findViewById(R.id.lblPerfilDardeBaja);

		spPerfilAreasInteres = (Spinner)rootView.findViewById(R.id.spPerfilAreasInteres);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a constant entry is saved; no profile data or pending image state goes into the
		// bundle, so nothing here restores unsaved edits.
		outState.putString("test", "test");
	}

}
