/*
 * Converts between playback milliseconds, a clock-style text and a 0..100 seek-bar value; the
 * three methods keep no state and can be called in any order.
 */
package com.valradex.media.filemanager;

public class MediaPlayerUtilities {

	// "m:ss", or "h:mm:ss" from one hour on
	public String milliSecondsToTimer(long milliseconds){
		// Each unit takes the remainder left by the larger one, e.g. 3725000 ms gives 1 hour, 2
		// minutes and 5 seconds, shown as "1:02:05".
		long hours = milliseconds / 3600000;
		long minutes = (milliseconds % 3600000) / 60000;
		long seconds = (milliseconds % 60000) / 1000;

		String secondsString = (seconds < 10 ? "0" : "") + seconds;
		if(hours > 0){
			String minutesString = (minutes < 10 ? "0" : "") + minutes;
			return hours + ":" + minutesString + ":" + secondsString;
		}
		return minutes + ":" + secondsString;
	}

	// 0..100 for the seek bar
	public int getProgressPercentage(long currentDuration, long totalDuration){
		double percentage = (double) currentDuration / totalDuration * 100;
		return (int) percentage;
	}

	// seek bar progress (0..100) to milliseconds
	public int progressToTimer(int progress, int totalDuration){
		return (int) ((long) progress * totalDuration / 100);
	}

}
