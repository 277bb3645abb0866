/*
 * Links the user's registration, an email plus a locator code, to the app in two steps. Asociar
 * sends both values to Config.WS_VALIDA_XERIACODE through ValidarAcreditacionTask. On success,
 * onPostExecute stores the returned contact and enables Aceptar. Aceptar then saves the code,
 * contact id, name, email and QR in shared preferences, mirrors the code and email into Config,
 * and notifies the listener. Because Aceptar reads contact, it is disabled until a validation
 * succeeds. Cancelar dismisses the dialog and runs the optional cancel callback.
 */
package es.rentador.pickpack;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import es.rentador.pickpack.model.Cita;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.UserContact;

import org.json.JSONException;
import org.json.JSONObject;

public class AsociarAcreditacionDialog extends Dialog implements android.view.View.OnClickListener {

	private EditText emailField;
	private EditText localizadorField;
	private TextView urlLabel;
	private ProgressBar progressBar;
	private Button aceptarButton;
	private Button asociarButton;
	private Button cancelarButton;
	private Context context;
	private OnAsociadaListener listener;
	private CancelCallback cancelCallback;
	private UserContact contact;
	private String rentadorCode;
	/**
	 * email is set only after a successful validation, trimmed and lower-cased; localizador is
	 * only used to prefill the locator field.
	 */
	private String email = "";
	private String localizador = "";

	public interface OnAsociadaListener {
		void onAsociada();
	}
	public interface CancelCallback { void onCancel(); }

	public AsociarAcreditacionDialog(Context context, String localizador) {
		super(context);
		this.context = context;
		this.localizador = localizador;
	}
	
	/**
	 * This callback is optional, because onClick checks it for null.
	 */
	protected void setCancelCallback(CancelCallback callback) {
		cancelCallback = callback;
	}

	/**
	 * This must be set before Aceptar is pressed, because onAsociada is called without a null
	 * check.
	 */
	protected void setListener(OnAsociadaListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(View view) {
		StringPair params;
		switch (view.getId()) {
		case R.id.btnDialogoAsociaAcreditacionAceptar:
			SharedPreferences sp = context.getSharedPreferences(
					Config.PACKAGE, Context.MODE_PRIVATE);
			// Each value is written and committed as its own edit.
			sp.edit().putString("RentadorCode", rentadorCode).commit();
			sp.edit().putInt("IdContacto",
					contact.ContactId).commit();
			sp.edit().putString("NombreContacto",
					contact.Nombre).commit();
			sp.edit().putString("Email", email).commit();
			sp.edit().putString("QR", contact.QR).commit();
			// The Config statics hold the same values for use in the running process.
			Config.rentadorCode = rentadorCode;
			Config.email = email;
			listener.onAsociada();
			dismiss();
			break;
		case R.id.btnDialogoAsociaAcreditacionAsociar:
			String email = emailField.getText().toString();
			// The locator is upper-cased. If either field is empty, the click does nothing and
			// gives no message.
			String localizador= localizadorField.getText().toString().toUpperCase();
			if(email.equals("") || localizador.equals("")) {
				break;
			}
			ValidarAcreditacionTask task = new ValidarAcreditacionTask(context);
			// In StringPair, first carries the email and second the locator, which is what
			// doInBackground expects.
			params = new StringPair();
			params.second = localizador;
			params.first = email;
			task.execute(params);
			break;
		case R.id.btnDialogoAsociaAcreditacionCancelar:
			dismiss();
			if(cancelCallback != null) {
				cancelCallback.onCancel();
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_asocia_acreditacion);
		asociarButton = (Button) findViewById(R.id.btnDialogoAsociaAcreditacionAsociar);
		aceptarButton = (Button) findViewById(R.id.btnDialogoAsociaAcreditacionAceptar);
		cancelarButton = (Button) findViewById(R.id.btnDialogoAsociaAcreditacionCancelar);
		// Aceptar stays disabled until onPostExecute gets a contact.
		aceptarButton.setEnabled(false);
		urlLabel = (TextView) findViewById(R.id.lblDialogoAsociaAcreditacionURL);
		emailField = (EditText) findViewById(R.id.txtDialogoAsociaAcreditacionEmail);
		localizadorField = (EditText) findViewById(R.id.txtDialogoAsociaAcreditacionLocalizador);
		localizadorField.setText(localizador);
		progressBar = (ProgressBar) findViewById(R.id.pbDialogoAsociaAcreditacion);
		asociarButton.setOnClickListener(this);
		aceptarButton.setOnClickListener(this);
		cancelarButton.setOnClickListener(this);
		urlLabel.setText(Config.inscripcionURL);
		Linkify.addLinks(urlLabel , Linkify.ALL);
	}
	
	class ValidarAcreditacionTask extends AsyncTask<StringPair, Void, UserContact> {

		private Context context;
		private String registrationKey = "registration_id";

		ValidarAcreditacionTask(Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected UserContact doInBackground(StringPair... params) {
			SharedPreferences prefs = context.getSharedPreferences(
					"GCM", Context.MODE_PRIVATE);
			// The push registration id comes from the "GCM" preferences and is empty if none is
			// stored.
			String registrationId = prefs.getString(
					registrationKey, "");
			String server = Config.WS_VALIDA_XERIACODE;
			server += "?email=" + Uri.encode(params[0].first) + "&xeriacode=" + Uri.encode(params[0].second)
					+ "&pushid=" + registrationId;
			String parsed = HttpUtils.getJson(server);
			PickpackDbHelper dbHelper = new PickpackDbHelper(context);
			JSONObject obj = null;
			boolean tieneCitas = false;
			UserContact contacto = null;
			// An empty response or one starting with "error" leaves the local appointments
			// untouched and returns null.
			if (!parsed.equals("") && !parsed.startsWith("error")) {
				try {
					obj = new JSONObject(parsed);
					tieneCitas = obj.getBoolean("TieneCitas");
				} catch (JSONException e) {
					e.printStackTrace();
					// If the JSON cannot be parsed, no contact is returned and nothing local is
					// deleted.
					return null;
				}
				contacto = PickpackDbHelper.parseObject(
						UserContact.class, obj);
				// All local appointments are dropped once the response parses, even when
				// TieneCitas is false, in which case the table is left empty.
				dbHelper.getDatabase().execSQL("delete from cita");
			}
			if(tieneCitas) {
				// With Config.TIENE_SOLO_CITAS_ACEPTADAS set, the request asks the server for
				// accepted appointments only.
				String soloAceptadas = Config.TIENE_SOLO_CITAS_ACEPTADAS?
						"&soloaceptadas=1":"";
				dbHelper.sync(new PickpackDbHelper.SyncEntry(new Cita(), "",
						Config.WS_CITA + "?xeriacode="
						+ Uri.encode(params[0].second) + "&email=" + Uri.encode(params[0].first) + soloAceptadas, "", true));
			}
			return contacto;
		}

		@Override
		protected void onPostExecute(UserContact result) {
			progressBar.setVisibility(View.GONE);
			if(result != null) {
				contact = result;
				// The code and email are read back from the fields when the task finishes, not
				// taken from the request parameters.
				rentadorCode = localizadorField.getText().toString().toUpperCase();
				email = emailField.getText().toString().trim().toLowerCase();
				aceptarButton.setEnabled(true);
				// The green background marks Aceptar as ready to confirm.
				aceptarButton.setBackgroundColor(
						AsociarAcreditacionDialog.this.context.getResources().getColor(R.color.LightGreen));
				Toast.makeText(context,
						context.getString(R.string.asociar_acreditacion_correcta),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context,
						context.getString(R.string.error_asociando_acreditacion),
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
