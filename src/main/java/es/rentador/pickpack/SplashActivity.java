/*
 * Splash screen that locks non-tablet devices to portrait and starts a SplashThread loader. Above
 * API 22, the loader waits until the storage permission request is answered and then starts
 * whether or not permission was granted. Earlier versions start the loader at once.
 */
package es.rentador.pickpack;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.widget.Toast;

public class SplashActivity extends Activity {

	protected boolean active = true;
	protected int splashDelay = 2000;
	Thread loaderThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Only a tipo_dispositivo resource of "tablet" leaves orientation free.
		if (!this.getString(R.string.tipo_dispositivo).equals("tablet")) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		loaderThread = new SplashThread(this);
		// The loader starts once the permission request has been answered
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 ) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					1);
		}else {
			loaderThread.start();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       String permissions[], int[] grantResults) {
		switch (requestCode) {
			// Request code 1 matches the storage permission request, and an empty result counts as
			// denied.
			case 1: {
				if (grantResults.length <= 0
						|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this, R.string.permiso_denegado, Toast.LENGTH_LONG).show();
				}
				loaderThread.start();
				return;
			}
		}


	}


	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// A touch-down clears active, and every touch event is consumed.
		if (evt.getAction() == MotionEvent.ACTION_DOWN && active) {
			active = false;
		}
		return true;
	}
}
