/*
 * Animates one point for EffectManager along random quadratic Bézier segments within the owner's
 * bounds, at the owner's speed. The owner sets start, control and end, and calls tick to fix the
 * segment's start time. Before each frame it sets stepTime and runs the task through call.
 * Reaching end starts a new segment timed from that frame.
 */
package com.quatevo.wallpaper.lion.lite.effect;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Rand;
import com.quatevo.leengl.geom.Vector;
import com.quatevo.leengl.math.MathUtil;

import java.util.concurrent.Callable;

class BezierTask implements Callable {
	final EffectManager owner;
	private long segmentStart;
	private int steps;
	private float stepSize;
	private long stepTime;
	
	public Point start;
	public Point current;
	public Point control;
	public Point end;

	BezierTask(EffectManager manager) {
		this.owner = manager;
		segmentStart = 0;
		steps = 0;
		// NaN until tick runs computeSteps.
		stepSize = Float.NaN;
		current = new Point();
	}

	private float bezier(float p1, float p2, float p3, float scale) {
		float comp = 1 - scale;
		return comp * comp * p1
				+ 2 * scale * comp * p2
				+ scale * scale * p3;
	}

	/**
	 * Starts timing a segment at this time and rereads owner.speed, so a speed change takes effect
	 * from the next segment.
	 */
	final void tick(long time) {
		this.segmentStart = time;
		computeSteps();
	}

	private boolean moveAlongCurve() {
		long timeDelta = stepTime - segmentStart;
		// For example, speed 0.5 gives stepSize 0.005, so 100 ms into the segment the scale is
		// 0.5.
		float runningScale = MathUtil.clamp(stepSize * timeDelta, 0.0f, 1.0f);
		current.x = bezier(start.x, control.x,
				end.x, runningScale);
		current.y = bezier(start.y, control.y,
				end.y, runningScale);
		return current.equals(end);
	}

	// continues smoothly from the reached end point towards a new random target
	private void nextSegment() {
		float distance = control.distance(end) / 2.0f;
		Vector normal = MathUtil.normalize(MathUtil.direction(control, end));
		start.set(end);
		control = new Point(start.x + normal.x
				* distance, start.y + normal.y
				* distance);
		end = new Point(
				Rand.range(owner.bounds.left, owner.bounds.right),
				Rand.range(owner.bounds.bottom, owner.bounds.top));
		// The new segment is timed from the frame that completed the old one.
		tick(stepTime);
	}

	private void computeSteps() {
		steps = Math.round(100.0f / owner.speed);
		stepSize = 1.0f / steps;
	}

	/**
	 * Always returns 0; the result of the step is what it writes into current.
	 */
	public Integer runStep() {
		boolean reached = moveAlongCurve();
		if ( reached ) nextSegment();
		return 0;
	}
	
	public void setStepTime(long time) {
		this.stepTime = time;
	}
	
	@Override
	public Object call() {
		return runStep();
	}
}
