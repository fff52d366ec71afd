/*
 * Seven media category values; they carry no behavior.
 */
package app.voice;

public enum MediaCategory {
	ALL, LIVE, VOD, PLAYBACK, CR_LIVE, CR_VOD, MARKET
}
