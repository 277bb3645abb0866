package es.rentador.pickpack.networking;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the profile as changed when the interests are edited, so that saving uploads them.
 */
class InterestsTextWatcher implements TextWatcher {
    final PerfilFragment fragment;

    InterestsTextWatcher(PerfilFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.bMostrando = true;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
