/*
 * Moves y at 0.002 per ms toward a target drawn once per entry, either the resting height or the
 * higher sway height, then enters the scheduled change state.
 */
package com.quatevo.wallpaper.lion.lite.motion;

import com.quatevo.leengl.geom.Rand;

public class RandomSwayState extends SpringState {

	private float stopThreshold;

	public RandomSwayState(WallpaperStateMachine machine) {
		super(machine);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		stopThreshold = getMachine().isPreview() ? -0.6f : -1.4f;
	}

	@Override
	public boolean update() {
		boolean result = super.update();
		if (result) {
			// y has just been clamped to the target, so only the resting target (-2 in preview,
			// below -0.6) fires the callback.
			if (getMachine().getMotion().y < stopThreshold) {
				getMachine().notifyFinished();
			}
		}
		return result;
	}

	@Override
	protected float getStep() {
		return -0.002f;
	}

	@Override
	protected float getTarget() {
		float target;
		if (Rand.rangeInt(0, 100) > 70) {
			target = getMachine().isPreview() ? -2f : -2.4f;
		} else {
			target = getMachine().isPreview() ? -0.6f : -1.4f;
		}
		return target;
	}

	@Override
	public WallpaperState getNext() {
		return getMachine().getScheduledChangeState();
	}

}
