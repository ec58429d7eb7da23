/*
 * Waits until nextTime, then names the soft rise as next and reports done. onEnter resets the
 * machine's next marker to idle and recomputes nextTime. It is set to never (-1) at night in
 * all-night mode or in always mode, and to now when inactive or when all-night outside night.
 * Otherwise it is set to an hour past RotateState's next change when the stored time is due or not
 * beyond that change.
 */
package com.quatevo.wallpaper.lion.lite.motion;

import com.quatevo.wallpaper.lion.lite.effect.color.ColorKey;
import com.quatevo.wallpaper.lion.lite.effect.color.HueCycle;

public class ScheduledChangeState extends WallpaperState {

	private long nextTime = 0;

	public ScheduledChangeState(WallpaperStateMachine machine) {
		super(machine);
	}

	@Override
	public void onEnter() {
		getMachine().setNext(getMachine().getIdleState());
		if (getMachine().isActive()) {
			if ((getMachine().isAllNight() && HueCycle.currentKey().equals(ColorKey.NIGHT_LIGHT)) || getMachine().getMode().equals("always")) {
				// All night at night, or "always" mode, hands timing to RotateState alone.
				nextTime = -1;
			} else if (getMachine().isAllNight() && !HueCycle.currentKey().equals(ColorKey.NIGHT_LIGHT)) {
				nextTime = getMachine().getTime();
			} else if (nextTime <= getMachine().getTime() || nextTime <= getMachine().getRotateState().getNextChangeTime()) {
				// reschedule an hour after the rotate state's next change
				if (getMachine().getMode().equals("sometimes") || getMachine().getMode().equals("often")) {
					// e.g. a rotate change at 1,800,000 ms gives 5,400,000 ms.
					nextTime = getMachine().getRotateState().getNextChangeTime() + (60 * 60) * 1000;
				}
			}
		} else {
			nextTime = getMachine().getTime();
		}
	}

	@Override
	public boolean update() {
		// -1 keeps this state waiting on every tick.
		if (nextTime == -1) return false;
		if (getMachine().getTime() >= nextTime) {
			setNext(getMachine().getSoftRiseState());
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isContinuous() {
		return false;
	}

	protected long getNextTime() {
		return nextTime;
	}

}
