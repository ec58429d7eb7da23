/*
 * Lowers y at 0.004 per ms to the resting height (-2 in preview, -2.4 otherwise), then enters the
 * pause state.
 */
package com.quatevo.wallpaper.lion.lite.motion;

public class QuickSettleState extends SpringState {

	public QuickSettleState(WallpaperStateMachine machine) {
		super(machine);
	}

	@Override
	protected float getStep() {
		return -0.004f;
	}

	@Override
	protected float getTarget() {
		return getMachine().isPreview() ? -2f : -2.4f;
	}

	@Override
	public WallpaperState getNext() {
		return getMachine().getPauseState();
	}

}
