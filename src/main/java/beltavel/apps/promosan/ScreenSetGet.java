package beltavel.apps.promosan;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;

import beltavel.apps.beans.ScreenVars;

/**
 * Applies the orientation setting to an activity and gives the screen's size in that orientation.
 */
public class ScreenSetGet {

	private Activity activity;

	public ScreenSetGet(Activity activity) {
		this.activity = activity;
	}

	/**
	 * VERTICAL requests portrait, any other value landscape. The sizes are those of the display
	 * turned to the requested orientation: the longer side is the width in landscape.
	 */
	public ScreenVars SetScreenOrientation(String orientation) {
		int requested = orientation.equals("VERTICAL") ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		activity.setRequestedOrientation(requested);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int longer = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		int shorter = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		if (requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			return new ScreenVars(requested, longer, shorter);
		}
		return new ScreenVars(requested, shorter, longer);
	}
}
