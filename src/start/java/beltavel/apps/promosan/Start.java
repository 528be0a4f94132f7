/*
 * Runs one screen of the app under Robolectric from a plain main method and reports what it shows.
 * The test reads main's arguments as settings, a screen name or a run time, then commits the
 * settings and picks screen qualifiers. It builds the activity and advances the main looper
 * alongside real time. Finally it prints the toasts, the visible view tree, the started intents
 * and a PNG of the window.
 */
package beltavel.apps.promosan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app in its host here, Robolectric, as the device would: storage granted, the settings
 * given as key=value arguments, the manifest's launcher activity (or the activity named first)
 * started and run for seconds=N (7 unless given). It prints what the screen shows, the toasts and
 * the screens it starts, and writes target/screen.png. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		// The test runs in Robolectric's own class loader, which sees system properties, not this class's fields.
		System.setProperty("start.args", String.join("\n", args));
		// The exit code is 0 only when the test passed, and each failure's trace is printed first.
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the activity is built so the launcher can build its screen directly,
		// without waiting for a storage-permission answer.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SharedPreferences.Editor prefs = app.getSharedPreferences("beltavel.apps.promosan_preferences", Context.MODE_PRIVATE).edit();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		int seconds = 7;
		boolean vertical = false;
		// Each argument is either empty (skipped), a bare class name in beltavel.apps.promosan to
		// start instead of the launcher, seconds=N, or key=value. A key=value is stored as a
		// boolean when the value is true or false, and as a string otherwise. For example,
		// orientation=VERTICAL is stored as a string and also selects portrait.
		for (String arg : System.getProperty("start.args", "").split("\n")) {
			int eq = arg.indexOf('=');
			// This check comes before eq < 0 because with no arguments the property is empty and
			// split yields one empty string, which would otherwise be loaded as a class name.
			if (arg.isEmpty()) {
				continue;
			} else if (eq < 0) {
				intent = new Intent(app, Class.forName("beltavel.apps.promosan." + arg));
				continue;
			}
			// Splitting at the first '=' lets a value contain '=' itself.
			String key = arg.substring(0, eq), value = arg.substring(eq + 1);
			if (key.equals("seconds")) {
				seconds = Integer.parseInt(value);
			} else if (value.equals("true") || value.equals("false")) {
				prefs.putBoolean(key, Boolean.parseBoolean(value));
			} else {
				prefs.putString(key, value);
				vertical |= key.equals("orientation") && value.equals("VERTICAL");
			}
		}
		prefs.commit();
		// A screen other than the launcher finds the image folder that an earlier launch made.
		if (!intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
			new File(Environment.getExternalStorageDirectory(), app.getSharedPreferences("beltavel.apps.promosan_preferences",
					Context.MODE_PRIVATE).getString("imagepath", "Imgssanpromo")).mkdirs();
		}
		// Selects a 960 by 540 dp screen, or the same screen turned to portrait when
		// orientation=VERTICAL was given.
		RuntimeEnvironment.setQualifiers(vertical ? "w540dp-h960dp-port" : "w960dp-h540dp-land");
		Activity activity = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// Runs seconds × 10 steps of 100 ms. Each step sleeps in real time so background threads
		// such as network calls can progress, then runs the main-looper tasks due in that span.
		// The default of 7 gives 70 steps.
		for (int i = 0; i < seconds * 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		for (Toast toast : shadowOf(app).getShownToasts()) {
			System.out.println("toast: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
		}
		System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (closed)" : ""));
		print(activity.getWindow().getDecorView(), "");
		// getNextStartedActivity removes each intent it returns, so the loop ends once every
		// started intent has been printed.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
			System.out.println("started: " + started);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so a target folder must exist there or
		// this throws.
		try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("screenshot: target/screen.png");
	}

	static void print(View view, String indent) {
		// A view that is not visible is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The TextView check also catches subclasses such as Button and EditText, printed with
		// their text. Images print only their class, and videos print their class and path.
		if (view instanceof TextView) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		} else if (view instanceof ImageView || view instanceof VideoView) {
			System.out.println(indent + view.getClass().getSimpleName()
					+ (view instanceof VideoView ? ": " + shadowOf((VideoView) view).getVideoPath() : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + " ");
			}
		}
	}
}
