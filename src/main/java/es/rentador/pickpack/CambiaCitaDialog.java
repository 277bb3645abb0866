/*
 * Dialog that lets the user accept or reject the appointment with the given id, adding optional
 * notes. Either button first checks for a network; if there is one it runs UpdateCitaTask. The
 * task disables both buttons and calls the change-appointment web service with the stored
 * credentials. It then parses the returned appointment and saves it locally by IdCita. On success
 * the dialog closes and the ResultListener learns whether the appointment was accepted; on failure
 * both buttons are re-enabled so the user can retry.
 */
package es.rentador.pickpack;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import es.rentador.pickpack.model.Cita;
import es.rentador.pickpack.model.PickpackDbHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class CambiaCitaDialog extends Dialog implements View.OnClickListener {

	private int citaId;
	private Button acceptButton;
	private Button rejectButton;
	private ProgressBar progressBar;
	private EditText notesInput;
	/**
	 * Must be set before a request succeeds, because onPostExecute calls it directly after
	 * dismissing.
	 */
	private ResultListener resultListener;
	private Context context = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cambia_cita_agenda);
        acceptButton = (Button) findViewById(R.id.btnDialogoCambiaCitaAgendaAceptar);
        rejectButton = (Button) findViewById(R.id.btnDialogoCambiaCitaAgendaRechazar);
        progressBar = (ProgressBar) findViewById(R.id.pbDialogoCambiaCitaAgenda);
        notesInput = (EditText) findViewById(R.id.txtDialogoCambiaCitaNotas);
        acceptButton.setOnClickListener(this);
        rejectButton.setOnClickListener(this);
        // Conecta con la BD
        PickpackDbHelper dbHelper = new PickpackDbHelper(context);
        dbHelper.getDatabase();
    }
    
    /**
     * The context is kept for toasts, string lookups and the database helpers created in onCreate
     * and in the task.
     */
    public CambiaCitaDialog(Context context, int citaId) {
		super(context);
		this.context=context;
		this.citaId = citaId;  	
    }

	public void setResultListener(ResultListener listener) {
		resultListener = listener;                              
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btnDialogoCambiaCitaAgendaAceptar:
			// With no network nothing is sent; a long toast says internet is required and the
			// dialog stays open.
			if (AppUtils.isNetworkAvailable(context)) {
				// true means accept; the task sends it as estado=1.
				new UpdateCitaTask().execute(true);
				break;
			}
			else {
				Toast.makeText(context,context.getString(R.string.internet_requerido), Toast.LENGTH_LONG).show();
				break;
			}
			
		case R.id.btnDialogoCambiaCitaAgendaRechazar:			
			if (AppUtils.isNetworkAvailable(context)) {
				// false means reject; the task sends it as estado=0.
				new UpdateCitaTask().execute(false);
				break;
			}
			else {
				Toast.makeText(context,context.getString(R.string.internet_requerido), Toast.LENGTH_LONG).show();
				break;
			}
		}
		
	}
	
	public interface ResultListener {
		public void onResult(Boolean aceptada);
	}

	
	/**
	 * Runs the state change off the UI thread. The Boolean selects accept (true) or reject
	 * (false). The result is "1", "0" or a value starting with "error".
	 */
	class UpdateCitaTask extends AsyncTask<Boolean, Void, String> {

		String rentadorCode;
		String email;
		String password="";
		String notes;
		// Hecho en UI thread
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
			acceptButton.setEnabled(false);
			rejectButton.setEnabled(false);
			// Values are read and URL-encoded here on the UI thread, because the notes come from
			// an EditText; the background step only joins them into the query string.
			rentadorCode = Uri.encode(Config.rentadorCode);
			email = Uri.encode(Config.email);
			password = Uri.encode(Config.password);
			notes = Uri.encode(notesInput.getText().toString());
		}

		@Override
		protected String doInBackground(Boolean... params) {
			String resultado="";
			String str="";
			if (params[0])
				str = "1";
			else
				str = "0";
			// Example: accepting appointment 42 sends idcita=42&estado=1, together with the
			// encoded email, xeriacode, notas and passext parameters.
			resultado =  HttpUtils.getJson(Config.WS_CAMBIA_CITA + "?email="+email+"&xeriacode="+rentadorCode+"&idcita="+citaId+"&estado="+str+"&notas="+notes+"&passext="+password);
			// An empty reply, or one starting with "error", counts as failure and the database is
			// not touched.
			if (!resultado.equals("") && !resultado.startsWith("error")) {
                PickpackDbHelper dbHelper = new PickpackDbHelper(context);

                dbHelper.getDatabase();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(resultado);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "error";
                }

                // The reply must be a JSON object describing the updated appointment; it is mapped
                // onto a Cita.
                Cita cita = PickpackDbHelper.parseObject(Cita.class, jsonObject);

                try {
                    // Passes the public IdCita field so the helper stores the record keyed by that
                    // field; if the field lookup fails, the result is "error".
                    dbHelper.saveByField(cita, Cita.class.getField("IdCita"));
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    return "error";
                }
                // Returning the "1"/"0" flag, not the reply, tells onPostExecute which button was
                // pressed.
                return str;
            } else {
                return "error";
            }
        }


		// Ejecutado en UI Thread
		@Override
		protected void onPostExecute(String str) {
			progressBar.setVisibility(View.GONE);
			// Both buttons were disabled in onPreExecute; re-enabling them keeps the open dialog
			// usable for another try.
			if (str.startsWith("error")) {
				Toast.makeText(context,context.getString(R.string.error_peticion_cita), Toast.LENGTH_LONG).show();
				acceptButton.setEnabled(true);
				rejectButton.setEnabled(true);
			}
			else {
				Toast.makeText(context,context.getString(R.string.ok_cambio_cita), Toast.LENGTH_LONG).show();
				dismiss();
				// The listener gets true only for "1", that is, an accepted appointment.
				resultListener.onResult(str.equals("1"));
			}
		}
	}
}
