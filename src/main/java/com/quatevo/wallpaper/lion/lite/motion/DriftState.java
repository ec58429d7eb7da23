/*
 * Moves y at 0.002 per ms toward the resting height (-2 in preview, -2.4 otherwise), then enters
 * the short pause.
 */
package com.quatevo.wallpaper.lion.lite.motion;

public class DriftState extends SpringState {

	public DriftState(WallpaperStateMachine machine) {
		super(machine);
	}

	@Override
	protected float getStep() {
		return 0.002f;
	}

	@Override
	protected float getTarget() {
		return getMachine().isPreview() ? -2f : -2.4f;
	}

	@Override
	public WallpaperState getNext() {
		return getMachine().getShortPauseState();
	}

}
