package es.rentador.pickpack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * Opens one of the exhibitor card's links (web, LinkedIn, Twitter, Facebook) in a viewer app.
 */
class WebLinkClickListener implements View.OnClickListener {

	final String url;
	final ExpositorFichaFragment fragment;

	WebLinkClickListener(ExpositorFichaFragment fichaFragment, String link) {
		fragment = fichaFragment;
		url = link;
	}

	@Override
	public void onClick(View view) {
		try {
			fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_hay_app_para_abrir_enlace), Toast.LENGTH_SHORT).show();
		}
	}
}
