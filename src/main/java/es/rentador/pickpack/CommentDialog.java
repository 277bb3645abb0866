/*
 * Collects a comment about one event and posts it to a web service in the background. Accept first
 * checks connectivity and a minimum length, then starts SendCommentTask. The task disables the
 * accept button before it runs and sends the text together with the stored push registration id.
 * When it finishes, it either re-enables the button after a failure or closes the dialog. Cancel
 * simply cancels the dialog.
 */
package es.rentador.pickpack;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import es.rentador.pickpack.model.PickpackDbHelper;

public class CommentDialog extends Dialog implements android.view.View.OnClickListener {

  /** The accept and cancel buttons. */
  private Button acceptButton, cancelButton;

  private EditText commentInput;

  /** The context. */
  private Context context = null;

  /**
   * Event the comment belongs to; sent as idRegistro in the request.
   */
  private int eventId;

  public CommentDialog(Context context, int idEvento) {
    super(context);
    this.context = context;
    eventId = idEvento;

  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      case R.id.btnEnviaComentarioAceptar:

        if (!AppUtils.isNetworkAvailable(context)) {
          Toast.makeText(context, context.getString(R.string.internet_requerido),
              Toast.LENGTH_LONG).show();
        } else if (commentInput.getText().toString().trim().length() < 10) {
          Toast.makeText(context, context.getString(R.string.introduzca_n_caracteres, 10),
              Toast.LENGTH_LONG).show();
        } else {

          SendCommentTask task = new SendCommentTask(getContext());
          // From Honeycomb on, execute() queues on the serial default executor; the thread pool
          // lets the send run without waiting behind other tasks.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, commentInput.getText().toString());
          } else {
            task.execute(commentInput.getText().toString());
          }

        }

        break;

      case R.id.btnEnviaComentarioCancelar:
        this.cancel();

        break;
      default:

        break;
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // LAYOUT DEL DIALOGO
    setContentView(R.layout.dialog_envia_comentario);

    // CREAMOS LOS BOTONES
    acceptButton = (Button) findViewById(R.id.btnEnviaComentarioAceptar);
    cancelButton = (Button) findViewById(R.id.btnEnviaComentarioCancelar);

    commentInput = (EditText) findViewById(R.id.txtEnviaComentario);

    // LOS PRIMEROS DOS EVENTOS QUE CONTROLAREMOS SON
    // LOS CLICKS SOBRE LOS BOTONES

    acceptButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);

    PickpackDbHelper dbHelper = new PickpackDbHelper(this.context);

    dbHelper.getDatabase();

  }

  /**
   * Runs the HTTP request off the UI thread and reduces the response to "ok" or "error" for
   * onPostExecute.
   */
  class SendCommentTask extends AsyncTask<String, Void, String> {

    // Preference Registration Key
    private String registrationKey = "registration_id";
    Context context;

    SendCommentTask(Context context) {
      this.context = context;
    }

    @Override
    protected String doInBackground(String... comentario) {
      String registrationId = "";
      // Obtenemos la referencia a la zona compartida de la información de
      // registro
      SharedPreferences mLoginPreferences = context.getSharedPreferences("GCM", Context.MODE_PRIVATE);
      // Yields an empty string when no registration id has been stored, and the request then goes
      // out with an empty deviceid.
      registrationId = mLoginPreferences.getString(registrationKey, "");

      // Obtenemos el comentario a enviar
      String descripcion = comentario[0];

      // Encoding stops spaces, & and = inside the comment from breaking the query string.
      descripcion = Uri.encode(descripcion);

      // Generate URL parameters
      String params =
          "tabla=event&idRegistro=" + eventId + "&deviceid=" + registrationId + "&texto="
              + descripcion;

      String result =
          HttpUtils.getJson(Config.WS_ENVIA_COMENTARIO + "?"
              + params);

      // An empty response and any response beginning with "error" both count as failure.
      if (result.equals("") || result.startsWith("error")) {
        return "error";
      }

      return "ok";
    }

    /**
     * Muestra el resultado de la operación en formato de Toast. Si ha habido algún fallo se
     * vuelve a habilitar el botón de envío; si no, se cierra el diálogo.
     */
    @Override
    protected void onPostExecute(String result) {
      if (result.startsWith("error")) {
        Toast.makeText(context, R.string.error_al_enviar, Toast.LENGTH_LONG).show();

        acceptButton.setEnabled(true);
      } else {

        Toast.makeText(CommentDialog.this.context, R.string.comentario_enviado, Toast.LENGTH_LONG).show();

        dismiss();
      }
    }

    /**
     * Runs on the UI thread before the request starts, so a second tap cannot send a duplicate;
     * onPostExecute re-enables the button only on failure.
     */
    @Override
    protected void onPreExecute() {
      acceptButton.setEnabled(false);
    }

  }

}
