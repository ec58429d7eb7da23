/*
 * Waits a random 5 to 10 seconds after entry, measured on the machine's tick clock, then names the
 * rise state as next and reports done.
 */
package com.quatevo.wallpaper.lion.lite.motion;

import com.quatevo.leengl.geom.Rand;

public class PauseState extends WallpaperState {

	private long endTime = 0;
	private int counter = 0;

	public PauseState(WallpaperStateMachine machine) {
		super(machine);
	}

	@Override
	public void onEnter() {
		counter = 0;
		endTime = getMachine().getTime() + Rand.rangeInt(5000, 10000);
	}

	@Override
	public boolean update() {
		if (getMachine().getTime() >= endTime) {
			setNext(getMachine().getRiseState());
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
