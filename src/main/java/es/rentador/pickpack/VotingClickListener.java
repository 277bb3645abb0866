/*
 * Adds the configured voting web page on top of the start fragment's container, with error display
 * off. It goes under the tag and back stack name "votacion", so Back returns to the screen below.
 */
package es.rentador.pickpack;

import android.view.View;

class VotingClickListener implements View.OnClickListener {

    final InicioFragment f;

    VotingClickListener(InicioFragment f) {
        this.f = f;
    }

    @Override
    public void onClick(View v) {
        WebFragment webFragment = WebFragment.newInstance(Config.app.URLVotacion, true, "", f.getString(R.string.votaciones));
        webFragment.showErrors = false;

        f.getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, webFragment, "votacion")
                .addToBackStack("votacion")
                .commit();
    }
}
