/*
 * Told of each transition; onStateChanged fires only for continuous states, and carries their
 * upcoming next state.
 */
package com.quatevo.wallpaper.lion.lite.motion;

public interface StateListener {

	void onStateChanged(WallpaperState from, WallpaperState to);

	void onStateExited(WallpaperState from, WallpaperState to);

}
