/*
 * Shows a dialog that records a matchmaking check for an appointment (Cita) and sends it to the
 * server. The constructor builds the MatchMakingCheck from the appointment and the code that is
 * passed in. onCreate binds the views and opens the local database. Pressing accept starts
 * SaveCheckTask: onPreExecute copies the notes and manual code from the form into that check and
 * turns it into JSON, doInBackground posts it and stores the result, and onPostExecute reports the
 * outcome with a toast and to the optional CitaCheckListener.
 */
package es.rentador.pickpack.networking;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import es.rentador.pickpack.HttpUtils;
import es.rentador.pickpack.AppUtils;
import es.rentador.pickpack.Config;
import es.rentador.pickpack.R;
import es.rentador.pickpack.model.Cita;
import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.networking.MatchMakingCheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Muestra formulario de opciones cita
 */
public class CitaCheckDialog extends Dialog implements View.OnClickListener {

	private EditText codeField;
	private EditText notesField;

	private ProgressBar progressBar;
	private Button saveButton;
	private Button cancelButton;
	private CitaCheckListener listener;
	/**
	 * An empty code means the user has to type it: the constructor sets isManual from it, and
	 * onCreate then leaves the code field editable.
	 */
	private String code = "";
	private Boolean isManual = false;
	private Context context;
	private Cita cita;
	private MatchMakingCheck check;
	private PickpackDbHelper database;


	/**
	 * Inicia el diáogo para la citas
	 * @param ctt Contexto
	 * @param _cita Cita asociada al codigo
	 * @param pcode Código
	 */
	public CitaCheckDialog(Context ctt, Cita _cita, String pcode) {
		super(ctt);
		context = ctt;
		this.cita = _cita;
		this.code = pcode;

		// A code counts as manual only when it is blank after trimming, so a code of spaces such
		// as "  " is manual too.
		if (pcode.trim().equals(""))
			isManual = true;

		check = new MatchMakingCheck();
		check.Codigo = pcode;
		check.CodigoManual = "";
		if (isManual)
			check.CodigoManual = pcode;
		check.Fecha = new Date();
		check.IdCita = _cita.IdCita;

		// Picks the other party of the appointment. With origin 7, destination 9 and login 7 this
		// gives 9; with login 9 the origin 7 is kept.
		int id_contacto_usuario = _cita.IdContactoOrigen;
		if (id_contacto_usuario == Config.ID_CONTACTO_LOGIN) {
			id_contacto_usuario = _cita.IdContactoDestino;
		}

		check.IdContacto = Config.ID_CONTACTO_LOGIN;
		check.IdContactoCita = id_contacto_usuario;

	}

	public void setListener(CitaCheckListener pListener) {
		listener = pListener;
	}


	/**
	 * Señala la atención al pulsar los botones del diálogo
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.btnDialogoCheckCitaAceptar:
				// The connection is checked before the task starts, so with no network nothing is
				// sent or stored locally.
				if (!AppUtils.isNetworkAvailable(context)) {
					Toast.makeText(context, context.getString(R.string.internet_requerido), Toast.LENGTH_LONG).show();
				} else {
					new SaveCheckTask().execute();
				}
				break;

			case R.id.btnDialogoCheckCitaCancelar:
				this.cancel();
				break;

			default:

				break;
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_check_cita);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// asocia los componentes
		saveButton = (Button) findViewById(R.id.btnDialogoCheckCitaAceptar);
		cancelButton = (Button) findViewById(R.id.btnDialogoCheckCitaCancelar);
		progressBar = (ProgressBar) findViewById(R.id.pbDialogoCheckCita);
		notesField = (EditText) findViewById(R.id.txtDialogoCheckCitaNotas);
		codeField = (EditText) findViewById(R.id.txtDialogoCheckCitaCodigo);
		// A code that was passed in is shown and locked so it can't be edited; only a manual code
		// is read back from this field in onPreExecute.
		if (!code.equals("")) {
			codeField.setText(code);
			codeField.setEnabled(false);
		}
		saveButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// The database is kept because onPreExecute uses it to turn the check into JSON on the UI
		// thread.
		database = new PickpackDbHelper(context);
		database.getDatabase();
	}


	/**
	 * Guarda los datos del match making
	 */
	class SaveCheckTask extends AsyncTask<Void, Void, String> {

		String password;
		String email;
		long time;
		String manualCode;
		String notes;
		String payload;


		@Override
		protected String doInBackground(Void... params) {

			// The credentials go URL-encoded in the query string, while the check's JSON array is
			// sent as the request body.
			String response = HttpUtils.requestJson(Config.WS_CHECK_CITAS
							+ "?"
							+ "email=" + Uri.encode(email)
							+ "&passext=" + Uri.encode(password)
					, payload);

			PickpackDbHelper database = new PickpackDbHelper(context);
			database.getDatabase();
			// An empty or error response still ends in "ok": the check is kept in the local table,
			// so the user sees the saved message.
			if (response.equals("") || response.startsWith("error")) {
				database.insert(check);
			} else {
				JSONArray array = null;
				try {
					array = new JSONArray(response);
				} catch (JSONException ex) {
					ex.printStackTrace();
					return "error";
				}
				// The server answers with the stored checks as a JSON array, and each of them is
				// inserted locally in place of the check built here.
				List<MatchMakingCheck> checks = PickpackDbHelper.parseArray(MatchMakingCheck.class, array);

				try {
					for (MatchMakingCheck o : checks) {
						database.insert(o);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					return "error";

				}
			}

			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			progressBar.setVisibility(View.GONE);
			// "error" comes only from an unparseable response or a failed insert, and the save
			// button is enabled again so the user can retry.
			if (result.startsWith("error")) {
				Toast.makeText(context, context.getString(R.string.error_de_conexion), Toast.LENGTH_LONG).show();
				saveButton.setEnabled(true);

				if (listener != null) {
					listener.onCheckFailed();
				}
			} else {

				Toast.makeText(context, context.getString(R.string.datos_guardados), Toast.LENGTH_LONG).show();

				if (listener != null) {
					// The listener gets the check built in this dialog, not the rows the server
					// returned.
					listener.onCheckSaved(check);
				}
				CitaCheckDialog.this.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			// The save button stays disabled until the task ends, so a second submission can't
			// start while one is running.
			saveButton.setEnabled(false);
			// This runs on the UI thread, so the form fields and the Config credentials are copied
			// into task fields here for doInBackground to use.
			password = Config.password;
			email = Config.email;
			time = new Date().getTime();
			List<MatchMakingCheck> toSave = new ArrayList<MatchMakingCheck>();
			notes = notesField.getText().toString();
			if (isManual)
				manualCode = codeField.getText().toString();

			check.CodigoManual = manualCode;
			check.Notas = notes;

			toSave.add(check);
			JSONArray jsonArray = database.toJsonArray(toSave);

			payload = jsonArray.toString();
		}
	}

	public interface CitaCheckListener {

		/**
		 * Ejecutado cuando la acción se ha guardado correctamente
		 *
		 * @param check Registro de la acción guardada
		 */
		void onCheckSaved(MatchMakingCheck check);


		/**
		 * Ejecutado cuando se produce un error al guardar la acción
		 */
		void onCheckFailed();
	}
}
