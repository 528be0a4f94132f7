/* Stand-in for the at.huber.youtubeExtractor library: a video's details, none of which are read. */
package at.huber.youtubeExtractor;

public class VideoMeta {
}
