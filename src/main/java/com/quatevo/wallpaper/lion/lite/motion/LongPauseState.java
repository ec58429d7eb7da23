/*
 * Waits a random 8 to 12 seconds after entry, then names the drift state as next and reports done;
 * being non-continuous, its entry triggers only the exit notification.
 */
package com.quatevo.wallpaper.lion.lite.motion;

import com.quatevo.leengl.geom.Rand;

public class LongPauseState extends WallpaperState {

	private long endTime = 0;

	public LongPauseState(WallpaperStateMachine machine) {
		super(machine);
	}

	@Override
	public void onEnter() {
		endTime = getMachine().getTime() + Rand.rangeInt(8000, 12000);
	}

	@Override
	public boolean update() {
		if (getMachine().getTime() >= endTime) {
			setNext(getMachine().getDriftState());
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
