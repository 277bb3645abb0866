/*
 * Opens a mail link from the exhibitor sheet with an ACTION_VIEW intent, and does nothing when the
 * link is only the bare scheme.
 */
package es.rentador.pickpack;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

class MailLinkListener implements android.view.View.OnClickListener {

	final String url;
	final ExpositorFichaFragment fragment;

	MailLinkListener(ExpositorFichaFragment fichaFragment, String link) {
		fragment = fichaFragment;
		url = link;
	}

	@Override
	public void onClick(View view) {
		// A link that is just "mailto:" after trimming has no address. Any exception while
		// starting the intent, such as no app for the link, shows a short toast instead.
		if (!url.trim().equals("mailto:")) {
			try {
				Intent goWebIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));

				fragment.startActivity(goWebIntent);
			} catch (Exception e) {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.no_hay_app_para_abrir_enlace), Toast.LENGTH_SHORT).show();
			}
		}

	}

}
