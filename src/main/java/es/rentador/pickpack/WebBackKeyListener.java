/*
 * Makes the Back key step through the web view's history while it has pages to go back to and the
 * fragment allows it.
 */
package es.rentador.pickpack;

import android.view.KeyEvent;
import android.view.View;

class WebBackKeyListener implements View.OnKeyListener {
	final WebFragment webFragment;

	WebBackKeyListener(WebFragment webFragment) {
		this.webFragment = webFragment;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Capturamos si ha pulsado el botón de navegar para atrás:
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK: {
					if (webFragment.webView.canGoBack() && (webFragment.backEnabled)) {
						webFragment.webView.goBack();
						return true;
					}
				}
			}
		}
		// Returning false leaves the key to normal handling, such as leaving the screen.
		return false;
	}

}
