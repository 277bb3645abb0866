package es.rentador.pickpack;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The floor plan as a page or image (Config.URL_PLANO_IMAGEN or App.URLPlano, passed as extra
 * "url"), full screen and zoomable.
 */
public class MapImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.opcion_plano);
		WebView webView = new WebView(this);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
