/*
 * Click listener that passes any click on its view to the login activity's attemptLogin.
 */
package es.rentador.pickpack.networking;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LoginClickListener(LoginActivity act) {
        activity = act;
    }
    @Override
    public void onClick(View view) {
        activity.attemptLogin();
    }
}
