/*
 * Stand-in for the at.huber.youtubeExtractor library, which no package registry here serves; nor
 * can YouTube be reached from here. It finds no real streams: for a youtu.be link it gives one
 * stream, itag 18, at <base>/<video id>.mp4, where <base> is the system property ytstub.base (a
 * local server, such as the SAN replacement's /media). A link it can't read, or no base, gives null.
 */
package at.huber.youtubeExtractor;

import android.content.Context;
import android.util.SparseArray;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YouTubeExtractor {

	private static final Pattern SHORT_LINK = Pattern.compile("^https?://youtu\\.be/([A-Za-z0-9_-]+)");

	public YouTubeExtractor(Context context) {
	}

	public abstract void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta);

	/** Delivers onExtractionComplete later, on a thread of its own. */
	public void extract(final String youtubeLink, boolean parseDashManifest, boolean includeWebM) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Matcher link = SHORT_LINK.matcher(youtubeLink);
				String base = System.getProperty("ytstub.base");
				if (!link.find() || base == null) {
					onExtractionComplete(null, null);
					return;
				}
				SparseArray<YtFile> files = new SparseArray<YtFile>();
				files.put(18, new YtFile(base + "/" + link.group(1) + ".mp4"));
				onExtractionComplete(files, new VideoMeta());
			}
		}).start();
	}
}
