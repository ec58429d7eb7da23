/*
 * Waits a random 3.5 to 6 seconds after entry, measured on the machine's tick clock, then names
 * the slow rise as next and reports done.
 */
package com.quatevo.wallpaper.lion.lite.motion;

import com.quatevo.leengl.geom.Rand;

public class ShortPauseState extends WallpaperState {

	private long endTime;

	public ShortPauseState(WallpaperStateMachine machine) {
		super(machine);
	}

	@Override
	public void onEnter() {
		endTime = getMachine().getTime() + Rand.rangeInt(3500, 6000);
	}

	@Override
	public boolean update() {
		if (getMachine().getTime() >= endTime) {
			setNext(getMachine().getSlowRiseState());
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isContinuous() {
		return false;
	}

}
