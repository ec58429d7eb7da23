/*
 * Moves y linearly to a subclass-chosen target. Each update adds step times the milliseconds since
 * the last update. Once y reaches or passes the target, it is clamped there and update returns
 * true.
 */
package com.quatevo.wallpaper.lion.lite.motion;

public abstract class SpringState extends WallpaperState {

	private float target;
	private float step;
	private long lastTime;

	public SpringState(WallpaperStateMachine machine) {
		super(machine);
	}

	@Override
	public void onEnter() {
		// Read once per entry, so a random target stays fixed for the whole move.
		this.target = getTarget();
		lastTime = getMachine().getTime();
		step = getStep();
		// make the step point towards the target
		if ((getMachine().getMotion().y < target && step < 0) ||
				(getMachine().getMotion().y > target && step > 0)) {
			// e.g. y 0.75 with target -2.4 turns a 0.002 step into -0.002.
			step *= -1f;
		}
	}

	@Override
	public boolean update() {
		getMachine().getMotion().y += step * (getMachine().getTime() - lastTime);
		if ((step > 0 && getMachine().getMotion().y >= target) ||
				(step < 0 && getMachine().getMotion().y <= target)) {
			getMachine().getMotion().y = target;
			return true;
		} else {
			lastTime = getMachine().getTime();
			return false;
		}
	}

	protected abstract float getTarget();

	protected abstract float getStep();

	@Override
	public boolean isContinuous() {
		return true;
	}

}
