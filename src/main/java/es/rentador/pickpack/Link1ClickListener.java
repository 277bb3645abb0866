/*
 * Shows the configured voting URL in a WebFragment titled from the link1Rotulo string. It is added
 * over the container and can be removed with Back.
 */
package es.rentador.pickpack;

import android.view.View;

class Link1ClickListener implements View.OnClickListener {
    final InicioFragment fragment;

    Link1ClickListener(InicioFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Ejemplo de carga de URL
        WebFragment web = WebFragment.newInstance(Config.app.URLVotacion, true, "", fragment.getString(R.string.link1Rotulo));
        // Set after newInstance and before the transaction commits, so the flag is in place before
        // the fragment is shown.
        web.showHomeButton = false;
        fragment.getActivity().getSupportFragmentManager().beginTransaction().add(R.id.container, web, "link1").addToBackStack("link1").commit();
    }
}
