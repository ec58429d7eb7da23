/*
 * Raises y at 0.004 per ms to the top height (0.75 in preview, -0.4 otherwise), then enters the
 * rotate state.
 */
package com.quatevo.wallpaper.lion.lite.motion;

public class RiseState extends SpringState {

	public RiseState(WallpaperStateMachine machine) {
		super(machine);
	}

	@Override
	protected float getStep() {
		return 0.004f;
	}

	@Override
	protected float getTarget() {
		return getMachine().isPreview() ? 0.75f : -0.4f;
	}

	@Override
	public WallpaperState getNext() {
		return getMachine().getRotateState();
	}

}
