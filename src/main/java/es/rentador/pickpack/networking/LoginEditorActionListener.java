/*
 * Editor action listener that starts a login attempt when the action id is R.id.login or IME_NULL
 * and returns true to mark it handled; any other action returns false, so default handling goes
 * on.
 */
package es.rentador.pickpack.networking;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import es.rentador.pickpack.R;

class LoginEditorActionListener implements TextView.OnEditorActionListener {
    final LoginActivity activity;

    LoginEditorActionListener(LoginActivity act) {
        activity = act;
    }
    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        if (id == R.id.login || id == EditorInfo.IME_NULL) {
            activity.attemptLogin();
            return true;
        }
        return false;
    }
}
