package beltavel.apps.promosan;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Every setting that the launcher and Promotions read, kept in the default preferences file
 * beltavel.apps.promosan_preferences.
 */
public class Preferencias extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
