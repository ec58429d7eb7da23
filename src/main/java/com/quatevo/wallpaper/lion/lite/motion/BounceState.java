/*
 * Moves the shared motion point down and back up once, scaling each step by the milliseconds since
 * the previous update. On the way down it fires the finished callback once when y crosses
 * settleThreshold. At bottomLimit it clamps y, picks a random x and reverses. On the way up it
 * clamps at topLimit and reports done, after which the machine enters the short pause.
 */
package com.quatevo.wallpaper.lion.lite.motion;

import com.quatevo.leengl.geom.Rand;

public class BounceState extends WallpaperState {

	private float velocity;
	private float downVelocity = -0.004f;
	private float upVelocity = 0.002f;
	private float settleThreshold;
	private boolean bottomReached;

	private float bottomLimit;
	private float topLimit;

	private long lastTime;

	public BounceState(WallpaperStateMachine machine) {
		super(machine);
	}

	@Override
	public void onEnter() {
		velocity = downVelocity;
		bottomReached = false;
		settleThreshold = getMachine().isPreview() ? -2f : -2.4f;
		bottomLimit = getMachine().isPreview() ? -5f : -4.4f;
		topLimit = getMachine().isPreview() ? -2f : -2.4f;
		lastTime = getMachine().getTime();
	}

	@Override
	public boolean update() {
		// Elapsed time sets the distance; e.g. 16 ms at -0.004 lowers y by 0.064.
		getMachine().getMotion().y += velocity * (getMachine().getTime() - lastTime);

		if (velocity < 0) {
			// bottomReached limits the callback to one call per entry.
			if (!bottomReached && getMachine().getMotion().y <= settleThreshold) {
				getMachine().notifyFinished();
				bottomReached = true;
			}

			// at the bottom: pick a new horizontal offset and head back up
			if (getMachine().getMotion().y <= bottomLimit) {
				getMachine().getMotion().y = bottomLimit;
				getMachine().getMotion().x = getMachine().isPreview() ? Rand.range(-4.8f, 4.8f) : Rand.range(-2.4f, 2.4f);
				velocity = upVelocity;
			}
		} else {
			if (getMachine().getMotion().y >= topLimit) {
				getMachine().getMotion().y = topLimit;
				return true;
			}
		}

		lastTime = getMachine().getTime();
		return false;
	}

	@Override
	public boolean isContinuous() {
		return true;
	}

	@Override
	public WallpaperState getNext() {
		return getMachine().getShortPauseState();
	}

}
