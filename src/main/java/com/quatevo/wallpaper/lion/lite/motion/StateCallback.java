/*
 * Receives the machine's notifyFinished calls from the motion states.
 */
package com.quatevo.wallpaper.lion.lite.motion;

public interface StateCallback {

	void onFinished();

}
