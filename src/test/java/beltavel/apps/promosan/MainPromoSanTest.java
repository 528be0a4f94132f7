/*
 * Robolectric tests of MainPromoSan covering the screen for each orientation setting, the storage
 * permission request, the countdown that ends in the activation check, the four-tap menu, the
 * option menu items, the settings round trip and the back-key question. launch writes the
 * orientation and grants storage before building the activity, since both are read during setup.
 * Tests that call buildActivity directly get the permission request instead.
 */
package beltavel.apps.promosan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPromoSanTest {

	MainPromoSan launch(String orientation) {
		RuntimeEnvironment.getApplication().getSharedPreferences("beltavel.apps.promosan_preferences", Context.MODE_PRIVATE)
				.edit().putString("orientation", orientation).commit();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return Robolectric.buildActivity(MainPromoSan.class).setup().get();
	}

	@Test
	public void screenFollowsTheOrientationSettingAndMakesTheImageFolder() {
		// The first launch below creates this folder and toasts about it. The second launch finds
		// the folder already there and must not toast again.
		File folder = new File(Environment.getExternalStorageDirectory(), "Imgssanpromo");
		MainPromoSan main = launch("HORIZONTAL");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		// Index 5 means textView5 is the sixth child of the launcher's layout.
		assertEquals(5, main.linearLayout1.indexOfChild(main.textView5));
		assertEquals(main.getString(R.string.promosan), main.textView1.getText().toString());
		assertEquals(main.getString(R.string.version), main.textView2.getText().toString());
		assertEquals(main.getString(R.string.instructions), main.textView3.getText().toString());
		assertTrue(main.imageView1.getDrawable() != null);
		assertTrue(main.textView1.getTextSize() > main.textView2.getTextSize());
		assertTrue(folder.isDirectory());
		assertTrue(ShadowToast.showedToast("New Folder Created"));

		// showedToast looks at every toast since the last reset, so without this reset the first
		// launch's toast would satisfy the check below.
		ShadowToast.reset();
		main = launch("VERTICAL");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		assertTrue(main.textView1.getHeight() > main.textView1.getWidth() / 4);
		assertFalse(ShadowToast.showedToast("New Folder Created"));
	}

	@Test
	public void storageIsAskedForAndDenialCloses() {
		// No permission is granted here, so setup stops at the request and no view is built yet,
		// as the assertNull on textView1 shows.
		MainPromoSan main = Robolectric.buildActivity(MainPromoSan.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		assertEquals(112, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertNull(main.textView1);
		// Only the first result decides. DENIED first toasts permnotgranted and finishes, while
		// GRANTED first (in the second call) builds the screen even though the second entry is
		// denied.
		main.onRequestPermissionsResult(112, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		assertEquals(main.getString(R.string.permnotgranted), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());

		main = Robolectric.buildActivity(MainPromoSan.class).setup().get();
		main.onRequestPermissionsResult(112, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
		assertEquals(main.getString(R.string.promosan), main.textView1.getText().toString());
	}

	@Test
	public void countdownEndsInNotActivated() {
		MainPromoSan main = launch("HORIZONTAL");
		// Six seconds of looper time outlast the countdown. The check that follows finds no key
		// stored, so it toasts, hides the count and starts no screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(main.getString(R.string.devicenotactivated), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, main.textView5.getVisibility());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void fourQuickTapsOpenTheMenu() {
		MainPromoSan main = launch("HORIZONTAL");
		// Three taps, then a 700 ms gap, then three more. The gap resets the tap count, so the
		// menu appears only on the fourth tap of the second burst.
		for (int i = 0; i < 3; i++) {
			main.textView3.performClick();
		}
		// A pause longer than 600 ms starts the count again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		for (int i = 0; i < 3; i++) {
			main.textView3.performClick();
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.textView3.performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		// The dialog has six entries with activation first, and the entry at index 3 opens the
		// about screen.
		assertEquals(6, menu.getListView().getAdapter().getCount());
		assertEquals(main.getString(R.string.activation), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(3);
		assertEquals(AcercaDe.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		MainPromoSan main = launch("HORIZONTAL");
		// Pairs each menu id with the screen it must start through plain startActivity.
		Object[][] screens = {{R.id.activation, Activate.class}, {R.id.licencereq, LicRequest.class},
				{R.id.about, AcercaDe.class}};
		for (Object[] screen : screens) {
			shadowOf(main).clickMenuItem((Integer) screen[0]);
			assertEquals(((Class<?>) screen[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		// Only the settings screen is started for a result, with request code 0. Its return is
		// what restarts the countdown in the long-press test.
		shadowOf(main).clickMenuItem(R.id.action_settings);
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Preferencias.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(0, settings.requestCode);

		ShadowToast.reset();
		// Starting the promotions from the menu is refused while the device is not activated.
		shadowOf(main).clickMenuItem(R.id.initprom);
		assertEquals(main.getString(R.string.devicenotactivated), ShadowToast.getTextOfLatestToast());
		shadowOf(main).clickMenuItem(R.id.exit);
		// The dialog's button click is handled through a posted message, so the looper must idle
		// before isFinishing turns true.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void longPressOnTheTitleOpensTheSettingsAndTheReturnRestartsTheCountdown() {
		MainPromoSan main = launch("HORIZONTAL");
		// Lets the first countdown end, so the count seen after the settings return is a new one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		main.textView1.performLongClick();
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Preferencias.class.getName(), settings.intent.getComponent().getClassName());
		// Changing the orientation while the settings screen is open checks that the return reads
		// the preferences again and applies them.
		main.pref.edit().putString("orientation", "VERTICAL").commit();
		ShadowToast.reset();
		// Result code 0 with no data.
		shadowOf(main).receiveResult(settings.intent, 0, null);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		assertEquals(View.VISIBLE, main.textView5.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(main.getString(R.string.devicenotactivated), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksAndOnlyYesCloses() {
		MainPromoSan main = launch("HORIZONTAL");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// onKeyDown consumes back and only opens a question. NEGATIVE leaves the activity running,
		// while POSITIVE finishes it.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
