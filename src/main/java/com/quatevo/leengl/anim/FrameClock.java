package com.quatevo.leengl.anim;

import android.os.SystemClock;

/**
 * The time of the current frame, recorded once per frame so that everything reading it agrees.
 */
public final class FrameClock {
	private static volatile long frameTime;

	public static void tick() {
		frameTime = SystemClock.uptimeMillis();
	}

	public static long now() {
		return frameTime;
	}
}
