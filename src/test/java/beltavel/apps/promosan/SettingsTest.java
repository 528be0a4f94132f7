/*
 * Robolectric tests of the settings, about, activation and licence-request screens. The first test
 * scans the MainPromoSan and Promotions sources for preference reads and checks that each key
 * exists on the Preferencias screen, and that a key with a single default has that default stored
 * once the screen is opened. The activation and licence tests share the preferences from pref()
 * and the device identifier from Security.deviceId, so the id that is shown and sent is the same
 * one that signatures are checked against.
 */
package beltavel.apps.promosan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Base64;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings, about, activation and licence request. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Opens the package's default preferences file (package name plus "_preferences"), the one the
	 * settings screen writes to.
	 */
	SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("beltavel.apps.promosan_preferences", Context.MODE_PRIVATE);
	}

	@Test
	public void settingsHoldEveryKeyTheCodeReadsWithTheCodesDefault() throws Exception {
		// Every getString/getBoolean("key", default) of the two screens, and the defaults each key has there.
		Map<String, Set<String>> read = new HashMap<>();
		// Group 1 is the key and group 2 is the default without quotes: getString("k", "x") gives
		// k and x, and getBoolean("k", false) gives k and false.
		Pattern call = Pattern.compile("get(?:String|Boolean)\\(\"(\\w+)\",\\s*\"?([^\")]*)\"?\\)");
		for (String screen : new String[] {"MainPromoSan", "Promotions"}) {
			// The path is relative, so the test must run with the module root as its working
			// directory.
			Matcher m = call.matcher(new String(Files.readAllBytes(Paths.get("src/main/java/beltavel/apps/promosan/" + screen + ".java"))));
			while (m.find()) {
				// Collects the distinct defaults per key; a key read with two different defaults
				// gets a set of two, and only its presence is checked.
				read.computeIfAbsent(m.group(1), k -> new HashSet<>()).add(m.group(2));
			}
		}
		// Guards against the pattern matching nothing, which would let the loop below pass with no
		// checks.
		assertTrue(read.size() > 50);
		// setup() runs the activity through create, start and resume, which builds the preference
		// hierarchy and stores its defaults.
		PreferenceActivity settings = Robolectric.buildActivity(Preferencias.class).setup().get();
		for (Map.Entry<String, Set<String>> key : read.entrySet()) {
			Preference preference = settings.findPreference(key.getKey());
			assertTrue(key.getKey(), preference != null && preference.getTitle().length() > 0);
			// A setting with one default in the code has it here; opening the screen stores it.
			if (key.getValue().size() == 1) {
				// String.valueOf turns stored booleans into "true" or "false" to match the text
				// taken from the source; a key never stored gives "null" and fails.
				assertEquals(key.getKey(), key.getValue().iterator().next(), String.valueOf(pref().getAll().get(key.getKey())));
			}
		}
	}

	@Test
	public void aboutShowsNameAndVersion() {
		AcercaDe about = Robolectric.buildActivity(AcercaDe.class).setup().get();
		// The content view's first child is the screen layout; the test relies on child 1 holding
		// the name and child 2 the version.
		LinearLayout screen = (LinearLayout) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.promosan), ((TextView) screen.getChildAt(1)).getText().toString());
		assertEquals(about.getString(R.string.version), ((TextView) screen.getChildAt(2)).getText().toString());
	}

	@Test
	public void activateRefusesAnEmptyKeyAndAKeyNotMadeForThisDevice() throws Exception {
		Activate activate = Robolectric.buildActivity(Activate.class).setup().get();
		// Only spaces must count as an empty key; the button tapped is the third child of the
		// field's parent.
		activate.editText1.setText("  ");
		((Button) ((LinearLayout) activate.editText1.getParent()).getChildAt(2)).performClick();
		assertEquals(activate.getString(R.string.emptykey), ShadowToast.getTextOfLatestToast());
		// A refused empty key must leave nothing stored.
		assertFalse(pref().contains("activationkey"));

		// A well-formed signature of this device's identifier, by a key that is not the vendor's.
		KeyPair other = KeyPairGenerator.getInstance("EC").generateKeyPair();
		// A validly formed ECDSA signature over the real device id, made with a freshly generated
		// key, so only the check against the vendor key can reject it.
		Signature signature = Signature.getInstance("SHA256withECDSA");
		signature.initSign(other.getPrivate());
		signature.update(new Security().deviceId(pref()).getBytes("UTF-8"));
		String forged = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		activate.activar(forged);
		assertEquals(activate.getString(R.string.invalidkey), ShadowToast.getTextOfLatestToast());
		// The refused key is still stored, so okgo1 below must reject it on its own when it reads
		// it back.
		assertEquals(forged, pref().getString("activationkey", ""));
		assertFalse(new Security().okgo1(pref()));
		// Text that is not Base64 must also leave okgo1 false rather than throw.
		activate.activar("not a key");
		assertFalse(new Security().okgo1(pref()));
		// The activity stays open after each refusal.
		assertFalse(activate.isFinishing());
	}

	@Test
	public void licenceRequestShowsAndSendsTheIdentifierThatKeysAreMadeFor() {
		LicRequest request = Robolectric.buildActivity(LicRequest.class).setup().get();
		String id = new Security().deviceId(pref());
		// Both ids are computed from the same preferences, so the id shown is the one that keys
		// are signed for.
		assertEquals(request.deviceid, id);
		LinearLayout screen = (LinearLayout) ((android.view.ViewGroup) request.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(((TextView) screen.getChildAt(0)).getText().toString().endsWith(id));
		// Tapping the second child starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND that
		// carries the id.
		screen.getChildAt(1).performClick();
		Intent chooser = shadowOf(request).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(id));
	}
}
