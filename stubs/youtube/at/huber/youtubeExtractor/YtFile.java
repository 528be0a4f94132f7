/* Stand-in for the at.huber.youtubeExtractor library: one stream's address (see YouTubeExtractor). */
package at.huber.youtubeExtractor;

public class YtFile {

	private String url;

	public YtFile(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}
