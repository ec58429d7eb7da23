/*
 * Drops y at 0.007 per ms to the low limit (-5 in preview, -4.4 otherwise), then enters the long
 * pause.
 */
package com.quatevo.wallpaper.lion.lite.motion;

public class FastDropState extends SpringState {

	public FastDropState(WallpaperStateMachine machine) {
		super(machine);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// The callback fires at the start of the drop, not on arrival.
		getMachine().notifyFinished();
	}

	@Override
	protected float getStep() {
		return -0.007f;
	}

	@Override
	protected float getTarget() {
		return getMachine().isPreview() ? -5f : -4.4f;
	}

	@Override
	public WallpaperState getNext() {
		return getMachine().getLongPauseState();
	}

}
