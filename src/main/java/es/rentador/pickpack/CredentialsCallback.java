/*
 * Runs after the association dialog succeeds. It reads the code, contact name and QR URL back from
 * the shared preferences and writes them into the fragment's views, so the dialog must have stored
 * them under these keys.
 */
package es.rentador.pickpack;

import android.content.SharedPreferences;

import es.rentador.pickpack.image.ImageLoader;

class CredentialsCallback implements es.rentador.pickpack.AsociarAcreditacionDialog.OnAsociadaListener {
    final AccreditationFragment fragment;
    final SharedPreferences preferences;

    CredentialsCallback(AccreditationFragment accreditationFragment, SharedPreferences sharedPreferences) {
        super();
        fragment = accreditationFragment;
        preferences = sharedPreferences;
    }

    @Override
    public void onAsociada() {
        fragment.localizerText.setText(preferences.getString("RentadorCode", ""));
        fragment.nameText.setText(preferences.getString("NombreContacto", ""));
        // A new ImageLoader is created here because the fragment's own field is null when no QR
        // was stored at start.
        new ImageLoader(fragment.getActivity()).displayImage(preferences.getString("QR", ""), fragment.qrImage);
    }
}
