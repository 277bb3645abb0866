/*
 * Loads the settings screen from R.xml.preferences and wires the notification tone preference to a
 * SummaryPreferenceChangeListener.
 */
package es.rentador.pickpack;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * The app's settings: the notification tone, whose chosen value is shown as summary.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		Preference tone = findPreference("notificaciones_tono");
		SummaryPreferenceChangeListener listener = new SummaryPreferenceChangeListener();
		tone.setOnPreferenceChangeListener(listener);
		// Called once by hand with the stored value, or an empty string if none is stored, because
		// otherwise the listener runs only when the user changes the tone.
		listener.onPreferenceChange(tone, PreferenceManager.getDefaultSharedPreferences(this).getString(tone.getKey(), ""));
	}
}
