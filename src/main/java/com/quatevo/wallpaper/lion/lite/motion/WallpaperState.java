/*
 * Base for every motion state: keeps its owning machine and a next pointer that tick follows once
 * update returns true.
 */
package com.quatevo.wallpaper.lion.lite.motion;

public abstract class WallpaperState {

	private WallpaperStateMachine machine;
	private WallpaperState next;

	public WallpaperState(WallpaperStateMachine machine) {
		super();
		this.machine = machine;
	}

	public abstract void onEnter();

	public abstract boolean update();

	/**
	 * Decides whether transitionTo sends onStateChanged.
	 */
	public abstract boolean isContinuous();

	protected void setNext(WallpaperState state) {
		next = state;
	}

	public WallpaperState getNext() {
		return next;
	}

	protected WallpaperStateMachine getMachine() {
		return machine;
	}

}
