/*
 * Callbacks through which playback changes reach the screen showing a video.
 */
package com.zalmerio.media.video;

/**
 * What the media player side tells the screen that shows a video.
 */
public interface IVideoPlayer {
	void onVideoPlay();

	void onVideoPause();

	void onVideoBufferingUpdate(int percent);
}
