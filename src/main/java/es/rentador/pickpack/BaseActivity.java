/*
 * Base activity for the app's screens. On creation it reads a string resource to decide whether
 * the device is a tablet, and locks any other device to portrait. On each start it logs a
 * select-content analytics event named after the concrete subclass. It also holds public state
 * that other code reads and sets directly: modules, drawing elements, the drawer toggle, the
 * tablet flag and a selection index.
 */
package es.rentador.pickpack;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.google.firebase.analytics.FirebaseAnalytics;

import es.rentador.pickpack.model.ElementoDibujo;
import es.rentador.pickpack.model.Modulo;

import java.util.List;

public class BaseActivity extends AppCompatActivity {

		public List<Modulo> modules;
		public List<ElementoDibujo> drawingElements;
		public ActionBarDrawerToggle drawerToggle;
		public boolean isTablet = false;
		public int selectedIndex = -1;
		private ActionBar actionBar;


	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// Window features must be requested before any content view is set, so this call stays
			// right after super.onCreate.
			supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			
			// Only a "tablet" value leaves rotation free; any other value locks the screen to
			// portrait.
			if (getString(R.string.tipo_dispositivo).equals("tablet"))
				isTablet = true;
			else 
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			actionBar = getSupportActionBar();

		}

		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
		}

		// Firebase Analytics event
	@Override
	protected void onStart() {
		super.onStart();
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		Bundle bundle = new Bundle();
		// getSimpleName returns the runtime subclass's name, so each screen logs under its own
		// name rather than BaseActivity.
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getClass().getSimpleName());
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
