/*
 * Moves a point along a chain of random quadratic Bézier segments inside the given rectangle.
 * start picks the first start, control and end points and sets the clocks, and advance then
 * evaluates the curve at a parameter proportional to the time since lastTime. Once the current
 * point equals end, nextSegment begins a new segment that leaves the old end in the same heading
 * the curve arrived with. The running and stopped flags are only set and reported; advance does
 * not read them.
 */
package com.quatevo.wallpaper.lion.lite.effect;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Rand;
import com.quatevo.leengl.geom.Rect;
import com.quatevo.leengl.geom.Vector;
import com.quatevo.leengl.math.MathUtil;

public class BezierPath {
	private long startTime = 0;
	private long lastTime = 0;

	private int steps = 0;
	private float step;
	private Rect area;
	
	private Point current;
	private Point start;
	private Point end;
	private Point control;

	private boolean running = false;
	private boolean stopped = false;

	public BezierPath(Rect area, float speed) {
		this.area = new Rect(area);
		setSpeed(speed);
	}

	/**
	 * Quadratic Bézier in one coordinate: t = 0 returns p1, t = 1 returns p3 exactly, and p2 bends
	 * the curve without being passed through.
	 */
	private float bezier(float p1, float p2, float p3, float t) {
		return (1 - t) * (1 - t) * p1 + 2 * t * (1 - t) * p2
				+ t * t * p3;
	}

	private void setSpeed(float fingerSpeed) {
		// For example, speed 0.5 gives steps = 200 and step = 0.005, so a segment finishes once
		// time - lastTime reaches 200.
		steps = Math.round(100 / fingerSpeed);
		step = 1.0f / steps;
	}

	private void nextSegment(long time) {
		// The new control lies on the ray from the old control through the old end, half their
		// distance beyond it, so the joined curve keeps its heading; control (0,0) and end (4,0)
		// give new start (4,0) and new control (6,0).
		float distance = (float) (control.distance(end) / 2.0);
		Vector normal = MathUtil.normalize(MathUtil.direction(control, end));
		start.set(end);
		control = new Point(start.x + normal.x
				* distance, start.y + normal.y
				* distance);
		end = new Point(Rand.range(area.left, area.right), Rand.range(area.bottom,
				area.top));
		// The parameter of the new segment is measured from this time.
		lastTime = time;
	}

	private boolean moveAlong(long timeDelta) {
		// With step 0.005, a delta of 100 gives t = 0.5, and any delta from 200 on gives 1.
		float runningTime = MathUtil.clamp(step * timeDelta, 0.0f, 1.0f);

		current.x = bezier(start.x, control.x, end.x,
				runningTime);
		current.y = bezier(start.y, control.y, end.y,
				runningTime);

		// At t = 1 the formula yields end's coordinates, which is when this reports the segment
		// finished, as Point.equals judges it.
		return current.equals(end);
	}

	public void stop() {
		running = false;
		stopped = true;
		startTime = 0;
		lastTime = 0;
	}

	public void setCurrent(Point position) {
		current.set(position);
	}

	/**
	 * current is null until this runs, so start must come before setCurrent, advance or any use of
	 * getCurrent's result.
	 */
	public void start(long time) {
		running = false;
		stopped = false;
		start = new Point(Rand.range(area.left, area.right), Rand.range(
				area.bottom, area.top));
		control = new Point(Rand.range(area.left, area.right), Rand.range(
				area.bottom, area.top));
		end = new Point(Rand.range(area.left, area.right), Rand.range(area.bottom,
				area.top));
		current = new Point(start);
		startTime = lastTime = time;
	}

	public Rect getArea() {
		return area;
	}

	public Vector getDirection(Point position) {
		// Normalized direction from the given position toward the point on the curve.
		return MathUtil.normalize(MathUtil.direction(position, this.current));
	}

	public void resume(long time) {
		running = true;
		stopped = false;
		this.startTime = time;
		lastTime = time;
	}

	public Point getCurrent() {
		return current;
	}

	public void advance(long time) {
		boolean reached = moveAlong(time - lastTime);
		if (reached) {
			nextSegment(time);
		}
	}

	public long elapsed(long time) {
		return time - startTime;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isStopped() {
		return stopped;
	}

}
