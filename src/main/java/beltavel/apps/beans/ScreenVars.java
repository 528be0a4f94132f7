package beltavel.apps.beans;

/**
 * Screen size in the orientation that ScreenSetGet requested: the orientation as an ActivityInfo
 * SCREEN_ORIENTATION_ constant, the sizes in whole pixels and as float.
 */
public class ScreenVars {

	private int orientation;
	private int iwidth, iheight;

	public ScreenVars(int orientation, int iwidth, int iheight) {
		this.orientation = orientation;
		this.iwidth = iwidth;
		this.iheight = iheight;
	}

	public int getOrientation() {
		return orientation;
	}

	public int getIwidth() {
		return iwidth;
	}

	public int getIheight() {
		return iheight;
	}

	public float getFwidth() {
		return iwidth;
	}

	public float getFheight() {
		return iheight;
	}
}
