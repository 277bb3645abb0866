package es.rentador.pickpack.networking;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import es.rentador.pickpack.HttpUtils;
import es.rentador.pickpack.AppUtils;
import es.rentador.pickpack.Config;
import es.rentador.pickpack.MainActivity;
import es.rentador.pickpack.R;
import es.rentador.pickpack.model.Cita;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.UserContact;
import es.rentador.pickpack.model.networking.MatchMakingCheck;
import es.rentador.pickpack.model.networking.Perfil;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Una actividad de inicio de sesión de la cuenta de usuario. Se muestran los campos de email y
 * contraseña.
 */
public class LoginActivity extends AppCompatActivity {

	// Valores para mantenere el estado de la actividad
	private UserLoginTask userLoginTask = null;
	private PasswordLoginTask passwordLoginTask = null;


	// UI componentes
	private AutoCompleteTextView emailField;
	private EditText passwordField;
	private CheckBox rememberCheckBox;
	View progressView;
	View formView;
	private TextView forgotPasswordLabel;
	private Button downloadVersionButton;


	/**
	 * Active la tarea de verificación. Nos aseguramos de que no hay campos en blanco
	 * y si es correcto se giramos un proceso en segundo plano
	 */
	final void attemptLogin() {


		if (!rememberCheckBox.isChecked()) {
			SharedPreferences preferencias = getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
			preferencias.edit().putBoolean("RecordarUsuario", false).commit();
			preferencias.edit().putString("Email", "").commit();
			preferencias.edit().putString("Password", "").commit();
		}

		if (userLoginTask != null || passwordLoginTask != null) {
			return;
		}
		// Restablezca los errores.
		emailField.setError(null);
		passwordField.setError(null);

		// Guarde los valores reales de la generación inicial.
		String email = emailField.getText().toString();
		String password = passwordField.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Compruebe que el usuario ingresó una contraseña válida.
		if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
			passwordField.setError(getString(R.string.error_invalid_password));
			focusView = passwordField;
			cancel = true;
		}

		// Compruebe que el usuario ingresó una dirección de correo electrónico válida.
		if (TextUtils.isEmpty(email)) {
			emailField.setError(getString(R.string.error_field_required));
			focusView = emailField;
			cancel = true;
		} else if (!isEmailValid(email)) {
			emailField.setError(getString(R.string.error_invalid_email));
			focusView = emailField;
			cancel = true;
		}

		if (cancel) {
			// Se ha producido un error; no intentes iniciar sesión y devolver el primer campo de formulario
			// con un error.
			focusView.requestFocus();
		} else {

			if (!AppUtils.isNetworkAvailable(this)) {
				Toast.makeText(this, getString(R.string.internet_requerido), Toast.LENGTH_LONG).show();
				return;
			} else {
				// Show a progreso giratorio y iniciar tarea de verificación en segundo plano.
				showProgress(true);

				if (Config.TIENE_LOGIN_CON_PASSWORD) {
					passwordLoginTask = new PasswordLoginTask(this, email, password);
					passwordLoginTask.execute();
				} else {
					userLoginTask = new UserLoginTask(this, email, password);
					userLoginTask.execute((Void) null);
				}
			}
		}

	}

	/**
	 * Muestra la interfaz de usuario de "carga" en el modo de carga y oculta el formulario de la sesión.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void showProgress(final boolean show) {
		int shortAnimTime;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			 shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			formView.setVisibility(show ? View.GONE : View.VISIBLE);
			formView.animate().setDuration(shortAnimTime).alpha(
					show ? 0 : 1).setListener(new FormVisibilityListener(this, show));

			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			progressView.animate().setDuration(shortAnimTime).alpha(
					show ? 1 : 0).setListener(new ProgressVisibilityListener(this, show));
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show and hide the relevant UI components.
			progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			formView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}

	private boolean isEmailValid(String email) {
		return email.contains("@");
	}

	private boolean isPasswordValid(String password) {
		return password.length() > 4;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Busca los componentes que exista el XML
		emailField = (AutoCompleteTextView) findViewById(R.id.login_email);
		forgotPasswordLabel = (TextView) findViewById(R.id.lblLoginOlvidoPassword);
		forgotPasswordLabel.setVisibility(View.VISIBLE);
		forgotPasswordLabel.setOnClickListener(new ForgotPasswordClickListener(this));

		rememberCheckBox = (CheckBox) findViewById(R.id.login_recordar_password);
		passwordField = (EditText) findViewById(R.id.login_password);


		passwordField.setOnEditorActionListener(new LoginEditorActionListener(this));


		SharedPreferences p = getSharedPreferences(Config.PACKAGE, MODE_PRIVATE);
		boolean recuerdame = p.getBoolean("RecordarUsuario", false);
		if (recuerdame) {
			passwordField.setText(p.getString("Password", ""));
			emailField.setText(p.getString("Email", ""));
			rememberCheckBox.setChecked(true);
		}


		Button loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new LoginClickListener(this));

		downloadVersionButton = (Button) findViewById(R.id.btnLoginBtnDescargaUltimaVersion);

		formView = findViewById(R.id.login_form);
		progressView = findViewById(R.id.login_progress);

	}

	@Override
	protected void onResume() {
		super.onResume();


		FirebaseInstanceId
				.getInstance().getInstanceId()
				.addOnSuccessListener(this, new TokenRefreshListener(this));
	}

	public class UserLoginTask extends AsyncTask<Void, Void, Perfil> {

		private Context context;
		private String registrationIdKey = "registration_id";

		private final String email;
		private final String password;

		UserLoginTask(Context pContext, String email, String password) {
			this.email = email;
			this.password = password;
			context = pContext;
		}

		@Override
		protected Perfil doInBackground(Void... params) {
			SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
			String registrationId = prefs.getString(this.registrationIdKey, "");

			String url = Config.WS_NETW_LOGIN + "&user=" + Uri.encode(email)
					+ "&password=" + Uri.encode(password) + "&pushid=" + registrationId + "&tipo=Android";

			// Realiza la llamada JSON para autenticar
			String resultado = HttpUtils.getJson(url);

			PickpackDbHelper helper = new PickpackDbHelper(context);

			if (resultado.equals("") || resultado.startsWith("error")) {
				return null; // Error de autenticación
			} else {
				JSONObject json = null;
				try {
					json = new JSONObject(resultado);


				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				// Lee los datos de usuario
				Perfil perfil = PickpackDbHelper.parseObject(Perfil.class, json);

				try {
					SQLiteDatabase db = helper.getDatabase();
					db.execSQL("delete from perfil");
					Field idField = Perfil.class.getField("IdPerfil");
					helper.saveByField(perfil, idField);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}

				return perfil;
			}
		}

		@Override
		protected void onPostExecute(final Perfil perfil) {
			userLoginTask = null;
			showProgress(false);


			if (perfil != null) {

				Config.roles = perfil.Roles;
				Config.ID_PERFIL_NETWORKING = perfil.IdPerfil;
				Config.ID_CONTACTO_LOGIN = perfil.IdUsuario;

				// Desactiva los candados
				for (ImageView iv : Config.NETWORKING_LOCKS) {
					iv.setVisibility(View.GONE);
				}


				String[] roles = perfil.Roles.split("\\|");
				if (roles.length > 1)
					Config.multiRole = true;
				else
					Config.multiRole = false;


				// Si el usuario es distinto al anterior borra las conversaciones cacheadas
				// (y los participantes si hay networking multirol)
				if (!Config.email.toLowerCase().trim().equals(email.toLowerCase().trim())) {
					PickpackDbHelper helper = new PickpackDbHelper(context);
					SQLiteDatabase db = helper.getDatabase();
					if (Config.TIENE_NETWORKING_MULTIROLE) {
						db.execSQL("delete from participante");
					}
					db.execSQL("delete from conversacion");
				}


				// Guarda los datos de sesión en las preferencias
				SharedPreferences p = context.getSharedPreferences(Config.PACKAGE, MODE_PRIVATE);
				p.edit().putString("RentadorCode", perfil.RentadorCode).commit();
				p.edit().putInt("IdContacto", perfil.IdUsuario).commit();
				p.edit().putString("NombreContacto", perfil.Nombre).commit();
				p.edit().putString("Email", email).commit();
				p.edit().putString("QR", perfil.QR).commit();

				if (rememberCheckBox.isChecked()) {
					// acordarme del usuario, por defecto no lo esta
					SharedPreferences preferencias = context.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
					preferencias.edit().putBoolean("RecordarUsuario", true).commit();
					preferencias.edit().putString("Email", email).commit();
					preferencias.edit().putString("Password", password).commit();

					// y recargarme los datos
					Config.email = email;
					Config.password = password;

					// actualiza los datos
					Config.actualizaEntidadesConLogin(context);
				}

				// Login completado, vamos a la actividad principal
				LoginActivity.this.finish();
				startActivity(new Intent(LoginActivity.this, MainActivity.class));
			} else {

				// Error en login
				passwordField.setError(getString(R.string.error_incorrect_password));
				passwordField.requestFocus();
			}
		}

		@Override
		protected void onCancelled() {
			userLoginTask = null;
			showProgress(false);
		}
	}


	public class PasswordLoginTask extends AsyncTask<Void, Void, UserContact> {

		private Context context;
		private String registrationIdKey = "registration_id";
		private final String email;
		private final String password;

		PasswordLoginTask(Context pcontext, String pemail, String ppassword) {
			email = pemail;
			password = ppassword;
			context = pcontext;
		}

		@Override
		protected UserContact doInBackground(Void... params) {
			SharedPreferences prefs = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
			String registrationId = prefs.getString(this.registrationIdKey, "");
			registrationId = Uri.encode(registrationId);

			String url =  Config.WS_URL + "/ValidaCodigo/" + Config.WS_CLAVE + "/?email=" + Uri.encode(email) + "&passext=" + Uri.encode(password) + "&pushid=" + registrationId;

			// Realiza la llamada JSON para autenticar
			String resultado = HttpUtils.getJson(url);

			JSONObject json = null;
			PickpackDbHelper helper = new PickpackDbHelper(context);
			boolean tieneCitas = false;

			// Si la respuesta no es errónea
			if (!resultado.equals("") && !resultado.startsWith("error")) {

				// Lectura de usuario
				try {
					json = new JSONObject(resultado);
					tieneCitas = json.getBoolean("TieneCitas");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Lee el contacto
				UserContact userContact = PickpackDbHelper.parseObject(UserContact.class, json);

				// Borra las citas anteriores
				SQLiteDatabase db = helper.getDatabase();
				db.execSQL("delete from cita");

				String soloAceptadas = "";
				if (Config.TIENE_SOLO_CITAS_ACEPTADAS) {
					soloAceptadas = "&soloaceptadas=1";
				}


				if (tieneCitas) {

					// Crea el mapeo para la sincronizacion de la agenda
					Cita cita = new Cita();
					PickpackDbHelper.SyncEntry mapCitas = new PickpackDbHelper.SyncEntry(cita, "",
							Config.WS_CITA + "?passext=" + Uri.encode(password) + "&email=" + Uri.encode(email) + soloAceptadas, "", true);

					// Descarga las citas
					helper.sync(mapCitas);

					// Crea el mapeo para la sincronizacion de entrevistas
					MatchMakingCheck matchMakingCheck = new MatchMakingCheck();
					PickpackDbHelper.SyncEntry mapCheck = new PickpackDbHelper.SyncEntry(matchMakingCheck, "",
							Config.WS_DAME_CHECK_CITAS + "?pwd=" + Uri.encode(password) + "&email=" + Uri.encode(email), "", true);

					// Y los datos de MatchMaking
					helper.sync(mapCheck);
				}

				return userContact; // Devuelve el contacto
			} else {
				return null;
			}
		}

		@Override
		protected void onPostExecute(final UserContact u) {
			passwordLoginTask = null;
			showProgress(false);


			if (u != null) {

				SharedPreferences preferencias = context.getSharedPreferences(Config.PACKAGE, Context.MODE_PRIVATE);
				if (rememberCheckBox.isChecked()) {
					// acordarme del usuario, por defecto no lo esta
					preferencias.edit().putBoolean("RecordarUsuario", true).commit();
					preferencias.edit().putString("Email", email).commit();
					preferencias.edit().putString("Password", password).commit();
				}

				// y recargarme los datos
				Config.email = email;
				Config.password = password;

				// Actualiza los datos de la sesión
				Config.VERSION_REQUERIDA = u.AndroidVersion;
				Config.ID_CONTACTO_LOGIN = u.ContactId;
				preferencias.edit().putInt("IdContacto", u.ContactId).commit();

				if (Config.VERSION_OBLIGATORIA && !Config.VERSION_REQUERIDA.equals("")) {
					if (!"1.3".equals(u.AndroidVersion)) {
						downloadVersionButton.setVisibility(View.VISIBLE);
						downloadVersionButton.setOnClickListener(new DownloadVersionClickListener(this));
					} else {
						// Actualiza los datos de los listados
						Config.actualizaEntidadesConLogin(context);

						// Salimos a la actividad principal
						LoginActivity.this.finish();
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
					}
				} else {
					// Actualiza los datos de los listados
					Config.actualizaEntidadesConLogin(context);

					// Salimos a la actividad principal
					LoginActivity.this.finish();
					startActivity(new Intent(LoginActivity.this, MainActivity.class));
				}
			} else {
				passwordField.setError(getString(R.string.error_incorrect_password));
				passwordField.requestFocus();
			}
		}

		@Override
		protected void onCancelled() {
			passwordLoginTask = null;
			showProgress(false);
		}
	}


	public class RegisterPushTask extends AsyncTask<String, Void, Boolean> {

		public String sectors;
		public boolean useStoredDeviceId;
		public String deviceId;

		@Override
		protected Boolean doInBackground(String... params) {

			String id = params[0];

			String url = Config.WS_CGM_REGISTRA_ID + "?tipo=Android&deviceid=" + id + "&sectores=" + sectors;

			if (useStoredDeviceId) {
				url = Config.WS_CGM_REGISTRA_ID + "?tipo=Android&deviceid=" + deviceId + "&b=1" + "&sectores=" + sectors;

			}

			String respuesta = HttpUtils.getJson(url);
			if (respuesta.equals("ok"))
				return true;
			else
				return false;

		}

	}


}
