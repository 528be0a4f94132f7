/*
 * Tests Promotions against a separate SAN server process that is started once for the class. It
 * runs on free ports: one for its HTTP answers and one it sends change notices to. Each test
 * writes settings with start, makes the image folder and builds the activity. The helpers then
 * poll both the main looper and real time, because lists, media and notices arrive on background
 * threads.
 */
package beltavel.apps.promosan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Promotions against the SAN replacement of stubs/san, run as the README starts it. */
@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {

	/**
	 * Shared by all tests: the server process, its two ports, its copy of the product data and its
	 * output log.
	 */
	static Process san;
	static int sanPort, noticePort;
	static File data, sanLog;
	ActivityController<Promotions> controller;

	@BeforeClass
	public static void startSan() throws Exception {
		// Binding to port 0 picks free ports. The sockets close at once so that the server and the
		// app can bind those ports later.
		try (ServerSocket s = new ServerSocket(0); DatagramSocket d = new DatagramSocket(0)) {
			sanPort = s.getLocalPort();
			noticePort = d.getLocalPort();
		}
		// A temporary copy lets the change-notice test edit the product data without touching
		// stubs/san/products.xml.
		data = File.createTempFile("products", ".xml");
		sanLog = File.createTempFile("san", ".log");
		Files.copy(Paths.get("stubs/san/products.xml"), data.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Runs the server's source file directly with this JDK's java launcher. The arguments are
		// the HTTP port, the data file, the media folder and the notice address.
		san = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/san/SanServer.java",
				"" + sanPort, data.getPath(), "stubs/san/media", "127.0.0.1:" + noticePort)
				.redirectErrorStream(true).redirectOutput(sanLog).start();
		System.setProperty("ytstub.base", "http://127.0.0.1:" + sanPort + "/media");
		// Polls up to 300 × 100 ms = 30 s until the server accepts a connection. If it never does,
		// the method still ends normally and later tests fail on their own.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", sanPort)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	@AfterClass
	public static void stopSan() {
		san.destroy();
	}

	@After
	public void close() {
		// controller is null when a test built nothing or already destroyed the activity itself,
		// as the resume test does.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("beltavel.apps.promosan_preferences", Context.MODE_PRIVATE);
	}

	/** Settings as key=value, the image folder as the launcher made it, then Promotions. */
	Promotions start(String... settings) {
		// Every test gets these defaults: the stub server, serversocketport 0 and promotime 600,
		// so pages do not turn unless a test asks. The given settings are applied after them and
		// override them.
		SharedPreferences.Editor editor = pref().edit().putString("server", "127.0.0.1:" + sanPort)
				.putString("serversocketport", "0").putString("promotime", "600");
		for (String setting : settings) {
			// Limit 2 lets a value contain '='. A setting with no '=' leaves kv with one element,
			// so kv[1] throws.
			String[] kv = setting.split("=", 2);
			if (kv[1].equals("true") || kv[1].equals("false")) {
				editor.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
			} else {
				editor.putString(kv[0], kv[1]);
			}
		}
		editor.commit();
		folder().mkdirs();
		controller = Robolectric.buildActivity(Promotions.class).setup();
		return controller.get();
	}

	static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "Imgssanpromo");
	}

	/** Waits for the grid that the next refresh shows. */
	GridLayout nextPage(Promotions promotions, GridLayout previous) throws InterruptedException {
		// Runs up to 200 rounds of looper idle plus a 50 ms sleep, about 10 s. Any GridLayout
		// child other than previous counts, so null accepts the grid already shown and a grid
		// argument waits for its replacement.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < promotions.linearLayout1.getChildCount(); c++) {
				View child = promotions.linearLayout1.getChildAt(c);
				if (child instanceof GridLayout && child != previous) {
					return (GridLayout) child;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no refresh");
	}

	static void waitFor(File file, boolean exists) throws InterruptedException {
		// Waits about 10 s at most for the file to appear or vanish, then asserts the final state
		// with the file name as the message.
		for (int i = 0; i < 200 && file.exists() != exists; i++) {
			Thread.sleep(50);
		}
		assertEquals(file.getName(), exists, file.exists());
	}

	/**
	 * Collects texts depth first in child order, the order the assertions list them. A null view
	 * adds nothing, which the change-notice loop relies on in its first round.
	 */
	static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	static boolean holds(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holds(((ViewGroup) view).getChildAt(i), type)) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void gridShowsTheSanPromotionsWithTheirMediaAndPagesOn() throws Exception {
		// Two columns and two rows make a page of four cells. Each cell's texts are its
		// description, then its price, which may be empty.
		Promotions promotions = start("promocolumns=2", "promorows=2", "promotime=3", "promoprice=1",
				"promoprefixdesc=Offers", "promosufixdesc=This week only");
		GridLayout page = nextPage(promotions, null);
		assertEquals(4, page.getChildCount());
		assertEquals(List.of("New Coffee 500 g", "Only$5.49 each"), texts(page.getChildAt(0), new ArrayList<>()));
		assertEquals(List.of("Rice 1 kg", "$1.65"), texts(page.getChildAt(1), new ArrayList<>()));
		assertEquals(List.of("Olive oil 1 l", ""), texts(page.getChildAt(2), new ArrayList<>()));
		List<String> screen = texts(promotions.linearLayout1, new ArrayList<>());
		assertEquals("Offers", screen.get(0));
		// One more text view follows the suffix on screen, so the suffix is at size - 2.
		assertEquals("This week only", screen.get(screen.size() - 2));

		// The SAN's images, and the YouTube link through the extractor, land in the image folder.
		for (String file : new String[] {"7501000000011.png", "7501000000028.png", "7501000000035.png", "7501000000042.png", "7501000000059.mp4"}) {
			// Downloads run in the background, so each file is awaited instead of checked once.
			waitFor(new File(folder(), file), true);
		}
		// After masterindx is set to 4, the next page begins with the fifth promotion, Chocolate
		// bar, and continues with the first, New Coffee, as the asserts below show.
		pref().edit().putInt("masterindx", 4).commit();
		page = nextPage(promotions, page);
		assertEquals("Chocolate bar", texts(page.getChildAt(0), new ArrayList<>()).get(0));
		assertEquals("New Coffee 500 g", texts(page.getChildAt(1), new ArrayList<>()).get(0));
		// The video is the cell's first child, and it plays the downloaded mp4 from the image
		// folder.
		VideoView video = (VideoView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
		assertEquals(new File(folder(), "7501000000059.mp4").getPath(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
		assertTrue(holds(page.getChildAt(1), ImageView.class));
		assertTrue(holds(page.getChildAt(3), ImageView.class));
		// No refresh while the video plays.
		Thread.sleep(3500);
		// The real sleep is longer than promotime=3 before the idle. A page turn would have
		// replaced the grid and left it without a parent.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(page.getParent() == promotions.linearLayout1);
	}

	@Test
	public void showCodePutsTheCodeFirstAndZeroLinkDeletesTheMedia() throws Exception {
		// These files are made in advance for 7501000000066, so the test can see them deleted once
		// group 2's list is loaded.
		File png = new File(folder(), "7501000000066.png"), mp4 = new File(folder(), "7501000000066.mp4");
		folder().mkdirs();
		png.createNewFile();
		mp4.createNewFile();
		Promotions promotions = start("promosangroup=2", "showcode=true");
		assertEquals("7501000000066\nBread loaf", texts(nextPage(promotions, null), new ArrayList<>()).get(0));
		waitFor(png, false);
		waitFor(mp4, false);
	}

	@Test
	public void unreachableSanGivesTheConnectionMessage() {
		// Binding and then closing a socket gives a port with no listener, so the connection is
		// refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			pref().edit().putString("server", "127.0.0.1:" + closed.getLocalPort()).commit();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		folder().mkdirs();
		// Built without start, so only the server setting is stored. The toast is read right after
		// setup, with no looper idle.
		controller = Robolectric.buildActivity(Promotions.class).setup();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connection refused"));
	}

	@Test
	public void changeNoticeIsAnsweredLoggedAndReloadsTheList() throws Exception {
		Promotions promotions = start("serversocketport=" + noticePort, "promotime=1");
		File log = new File(folder(), "LogComsSan.txt");
		// Waits up to about 5 s for the app to log that it is about to receive on the notice port,
		// so the change made next is not missed.
		for (int i = 0; i < 100 && !new String(Files.readAllBytes(log.toPath())).contains("antes de recibir"); i++) {
			Thread.sleep(50);
		}
		Files.write(data.toPath(), new String(Files.readAllBytes(data.toPath())).replace("Orange juice 2 l", "Orange juice 3 l").getBytes());
		for (int i = 0; i < 100 && !new String(Files.readAllBytes(sanLog.toPath())).contains("answered: ok"); i++) {
			Thread.sleep(100);
		}
		assertTrue(new String(Files.readAllBytes(sanLog.toPath())).contains("change notice answered: ok"));
		assertTrue(new String(Files.readAllBytes(log.toPath())).contains("OK aviso de cambio recibido del SAN"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("OK recibido"));
		GridLayout page = null;
		// Each round makes the next page start at index 3, for at most ten pages, until a
		// refreshed grid shows the new name. The reload after the notice may land a few pages
		// later.
		for (int i = 0; i < 10 && !texts(page, new ArrayList<>()).contains("Orange juice 3 l"); i++) {
			pref().edit().putInt("masterindx", 3).commit();
			page = nextPage(promotions, page);
		}
		assertEquals("Orange juice 3 l", texts(page, new ArrayList<>()).get(0));
	}

	/** Types a code in the field under the grid and presses Enter, as a scanner does. */
	static void scan(Promotions promotions, String code) {
		promotions.editText1.setText(code);
		promotions.editText1.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void priceCheckShowsEachFormatForTimespSeconds() throws Exception {
		// Only the format is chosen: the prices of formats 1 and 2 are left at their defaults.
		Promotions promotions = start("timesp=2");
		nextPage(promotions, null);
		// These are the expected dialog texts for formatlist 0 to 3. Extended price is quantity
		// times unit price: 6 × 5.49 = 32.94, 12 × 4.99 = 59.88, 24 × 4.79 = 114.96 and 48 × 4.49
		// = 215.52.
		String[][] formats = {
				{"Producto", "Coffee 500 g", "$5.99"},
				{"Producto", "Coffee 500 g", "Menudeo", "$5.99", "Mayoreo Desde 6 Piezas", "$5.49"},
				{"Producto", "Coffee 500 g", "Menudeo", "$5.99", "Mayoreo Desde 6 Piezas", "Precio Unitario", "$5.49", "Precio Extendido", "$32.94"},
				{"Producto", "Coffee 500 g", "   Desde     Precio Unitario     Precio Extendido",
						"      1.00                    $5.99                        $5.99",
						"      6.00                    $5.49                       $32.94",
						"     12.00                    $4.99                       $59.88",
						"     24.00                    $4.79                      $114.96",
						"     48.00                    $4.49                      $215.52"}};
		for (int format = 0; format < formats.length; format++) {
			pref().edit().putString("formatlist", "" + format).commit();
			scan(promotions, "7501000000011");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(List.of(formats[format]), texts(promotions.verifllo1, new ArrayList<>()));
			// With timesp=2, two seconds of looper time close the dialog.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertFalse(dialog.isShowing());
		}
		scan(promotions, "999");
		assertEquals("Product 999 not found", ShadowToast.getTextOfLatestToast());
		// A timesp that is not a number toasts parerror, yet the dialog still opens and closes
		// within four seconds.
		pref().edit().putString("timesp", "two").commit();
		scan(promotions, "7501000000073");
		assertEquals(promotions.getString(R.string.parerror), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void voiceGreetsWhenReadyAndSpeaksTheOffer() throws Exception {
		Promotions promotions = start("voice=true");
		nextPage(promotions, null);
		// A code scanned before the speech check answers is shown, unspoken.
		scan(promotions, "7501000000011");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The app started the engine's data check for a result. Answering PASS makes it create the
		// TextToSpeech whose shadow is read next.
		Intent check = shadowOf(promotions).getNextStartedActivityForResult().intent;
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
		shadowOf(promotions).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
		ShadowTextToSpeech talker = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The engine tells the app that it is ready.
		talker.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertTrue(talker.getLastSpokenText().startsWith("Hola amigos"));
		scan(promotions, "7501000000011");
		assertEquals("Coffee is on offer this week", talker.getLastSpokenText());

		// Answering FAIL to the same check sends the user to install voice data instead.
		shadowOf(promotions).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(promotions).getNextStartedActivity().getAction());
	}

	@Test
	public void resumeTurnsThePagesAgainAndDestroyFreesTheNoticePort() throws Exception {
		Promotions promotions = start("serversocketport=" + noticePort, "promotime=1");
		GridLayout page = nextPage(promotions, null);
		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		// While paused, nextPage with null just returns the grid now shown. After resume a
		// different grid must appear, which shows the paging started again.
		page = nextPage(promotions, null);
		controller.resume();
		nextPage(promotions, page);
		File log = new File(folder(), "LogComsSan.txt");
		for (int i = 0; i < 100 && !new String(Files.readAllBytes(log.toPath())).contains("antes de recibir"); i++) {
			Thread.sleep(50);
		}
		controller.pause().stop().destroy();
		controller = null;
		// Binding a new DatagramSocket to the port throws if the destroyed activity still holds
		// it.
		new DatagramSocket(noticePort).close();
	}

	@Test
	public void backAsksAndYesStopsTheRefreshAndCloses() {
		Promotions promotions = start();
		assertTrue(promotions.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(promotions.getString(R.string.really_quit), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(promotions.isFinishing());
		assertFalse(Promotions.active);
	}
}
