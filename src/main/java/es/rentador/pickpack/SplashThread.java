package es.rentador.pickpack;

import android.content.Intent;

import es.rentador.pickpack.model.PickpackDbHelper;
import es.rentador.pickpack.model.Sector;
import es.rentador.pickpack.networking.LoginActivity;

/**
 * Holds the splash for up to splashDelay ms in 100 ms steps, then opens the next screen.
 */
class SplashThread extends Thread {
	final SplashActivity splashActivity;

	SplashThread(SplashActivity splashActivity) {
		this.splashActivity = splashActivity;
	}

	public void run() {
		// The bundled database is copied on first run, before any screen opens it.
		PickpackDbHelper helper = new PickpackDbHelper(splashActivity);
		helper.createDatabase();
		// The sector choice comes before the main screen's sync, so it gets the sectors itself.
		if (Config.pideSectores) {
			helper.getDatabase();
			helper.sync(new PickpackDbHelper.SyncEntry(new Sector(), "", "", "", true));
		}
		try {
			// Tiempo que dejamos el splash en espera:
			int waited = 0;

			// Clearing active ends the wait at the next check.
			while (splashActivity.active && (waited < splashActivity.splashDelay)) {
				Thread.sleep(100);
				if (splashActivity.active) {
					waited += 100;
				}
			}
		} catch (InterruptedException e) {
			// no implementado.
		} finally {
			// Runs even after an interruption. Priority is sector selection, then login, then the
			// main screen.
			Intent intent = null;
			if (Config.pideSectores) {
				intent = new Intent(splashActivity, SeleccionSectorActivity.class);
			} else if(Config.TIENE_LOGIN_ACCESO) {
				intent = new Intent(splashActivity, LoginActivity.class);
			} else {
				intent = new Intent(splashActivity, MainActivity.class);
			}

			splashActivity.startActivity(intent);
			splashActivity.finish();
			splashActivity.overridePendingTransition(
					android.R.anim.slide_in_left,
					android.R.anim.fade_out
			);
		}
	}
}
