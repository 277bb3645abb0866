/*
 * Ends the session on request, asking for confirmation only when a contact is logged in.
 */
package es.rentador.pickpack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class LogoutHandler implements SessionCloser {
    @Override
    public void closeSession(Context context) {
        // A contact id of 0 means nobody is logged in, so the app closes at once with nothing to
        // clear. Otherwise the dialog's "yes" runs LogoutConfirmListener, and "no" just dismisses
        // it.
        if (Config.ID_CONTACTO_LOGIN == 0) {
            ((Activity) context).finish();
            System.exit(0);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.cerrar_sesion);
            dialog.setMessage(R.string.desea_cerrar_sesion);
            dialog.setNegativeButton(R.string.no, null);
            dialog.setPositiveButton(R.string.si, new LogoutConfirmListener(this, context));
            dialog.show();
        }
    }
}
