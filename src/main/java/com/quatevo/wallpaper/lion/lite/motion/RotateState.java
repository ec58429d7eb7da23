/*
 * Holds the wallpaper at the top height and decides what moves next. Each update tries a bounce
 * first, then a slow drop, each behind its own time window and random roll. If neither is chosen,
 * it starts a random sway once nextChangeTime passes. onEnter restarts both windows and recomputes
 * nextChangeTime from the active, all-night and mode settings and the machine-level next marker,
 * which it always resets to idle.
 */
package com.quatevo.wallpaper.lion.lite.motion;

import com.quatevo.leengl.geom.Rand;
import com.quatevo.wallpaper.lion.lite.effect.color.ColorKey;
import com.quatevo.wallpaper.lion.lite.effect.color.HueCycle;

public class RotateState extends WallpaperState {

	/**
	 * -1 means no timed sway; bounces and slow drops can still happen.
	 */
	private long nextChangeTime = 0;
	private long lastChangeTime = 0;
	private long lastSwapTime = 0;

	public RotateState(WallpaperStateMachine machine) {
		super(machine);
	}

	private boolean shouldBounce() {
		if (!getMachine().allowsChange()) return false;
		// At most one bounce is allowed per 70 s window.
		if (getMachine().getTime() - lastChangeTime < 70000) return false;
		// A roll below 70 declines and pushes the window 10 s later. For example, a bounce
		// declined at 70 s is next tried at 80 s.
		if (Rand.rangeInt(0, 100) < 70) {
			lastChangeTime += 10000;
			return false;
		} else {
			lastChangeTime = getMachine().getTime();
			return true;
		}
	}

	private boolean shouldSlowDrop() {
		// Same scheme as shouldBounce, with a 45 s window.
		if (getMachine().getTime() - lastSwapTime < 45000) return false;
		if (Rand.rangeInt(0, 100) < 70) {
			lastSwapTime += 10000;
			return false;
		} else {
			lastSwapTime = getMachine().getTime();
			return true;
		}
	}

	@Override
	public void onEnter() {
		// Entering restarts both windows, so no bounce comes within 70 s and no slow drop within
		// 45 s.
		lastChangeTime = getMachine().getTime();
		lastSwapTime = getMachine().getTime();

		try {
			long time;
			// An idle marker means no extra delay; otherwise the change waits a random 7 to 10 s.
			if (getMachine().getNext().equals(getMachine().getIdleState())) {
				time = 0;
			} else {
				time = Rand.rangeInt(7000, 10000);
			}
			time += getMachine().getTime();
			if (!getMachine().isActive()) {
				nextChangeTime = -1;
			} else if ((getMachine().isAllNight() && HueCycle.currentKey().equals(ColorKey.NIGHT_LIGHT)) || getMachine().getMode().equals("always")) {
				nextChangeTime = time;
			} else if (getMachine().getNext().equals(getMachine().getScheduledChangeState())) {
				// only move the change forward when the scheduled one lies beyond it
				if (getMachine().getScheduledChangeState().getNextTime() > time) {
					nextChangeTime = time;
				}
			} else if (getMachine().getNext().equals(getMachine().getRotateState())) {
				// Keeps a later pending time and only raises an earlier one.
				if (nextChangeTime <= time) {
					nextChangeTime = time;
				}
			} else {
				if (getMachine().getMode().equals("sometimes")) {
					// 90 minutes is 5,400,000 ms; modes other than these two leave the previous
					// value.
					nextChangeTime = getMachine().getTime() + (60 * 90) * 1000;
				} else if (getMachine().getMode().equals("often")) {
					nextChangeTime = getMachine().getTime() + (60 * 30) * 1000;
				}
			}
		} finally {
			// finally resets the marker even if a lookup above throws.
			getMachine().setNext(getMachine().getIdleState());
		}
	}

	@Override
	public boolean update() {
		WallpaperState next = null;
		// shouldSlowDrop is only evaluated when no bounce is chosen, so its window moves only on
		// those updates.
		if (shouldBounce()) {
			next = getMachine().getBounceState();
		} else if (shouldSlowDrop()) {
			next = getMachine().getSlowDropState();
		} else if (nextChangeTime == -1) {
			return false;
		} else {
			if (getMachine().getTime() < nextChangeTime) return false;
			next = getMachine().getRandomSwayState();
		}
		setNext(next);
		return true;
	}

	@Override
	public boolean isContinuous() {
		return false;
	}

	public long getNextChangeTime() {
		return nextChangeTime;
	}
}
