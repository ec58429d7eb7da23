/*
 * update always returns false, so tick never leaves this state; only configure's transitionTo
 * moves the machine on.
 */
package com.quatevo.wallpaper.lion.lite.motion;

public class IdleState extends WallpaperState {

	public IdleState(WallpaperStateMachine machine) {
		super(machine);
	}

	@Override
	public void onEnter()  {
	}

	@Override
	public boolean update()  {
		return false;
	}

	@Override
	public boolean isContinuous() {
		return true;
	}

}
