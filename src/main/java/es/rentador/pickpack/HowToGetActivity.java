package es.rentador.pickpack;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

/**
 * How to get to the venue: opens its position (R.string.geoPosRecinto) in a maps app.
 */
public class HowToGetActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.geoPosRecinto))));
		} catch (Exception e) {
			Toast.makeText(this, R.string.como_llegar, Toast.LENGTH_LONG).show();
		}
		finish();
	}
}
