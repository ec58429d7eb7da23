/*
 * Tests a path that moves a point through chained segments, each with a start, a control and an
 * end point, inside a rectangle. The first two tests drive the path with explicit millisecond
 * times and read its private fields by reflection to check where segments end and how they join.
 * The last test goes through EffectManager, which is called statically with a name and the scene,
 * so its moves come from Robolectric's shadowed clock.
 */
package com.quatevo.wallpaper.lion.lite.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Rect;
import com.quatevo.wallpaper.lion.lite.LionScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BezierPathTest {
	/**
	 * Here top is 2 and bottom is -2, so y grows upward.
	 */
	private static final Rect AREA = new Rect(-4f, 2f, 4f, -2f);

	private static boolean inside(Point p) {
		// Left and bottom edges count as inside, right and top edges do not.
		return p.x >= AREA.left && p.x < AREA.right && p.y >= AREA.bottom && p.y < AREA.top;
	}

	@Test
	public void segmentsEndAtTheirEndAndChainSmoothlyInsideTheArea() {
		// Speed 2 makes a segment last 50 ms.
		BezierPath path = new BezierPath(AREA, 2f);
		path.start(1000);
		Point start = new Point(path.getCurrent());
		assertTrue(inside(start));
		// At 1025 the 50 ms segment is half done, so the point must have left its start.
		path.advance(1025);
		assertNotEquals(start, path.getCurrent());
		Point control = ReflectionHelpers.getField(path, "control");
		// Copied so that the path cannot change the value checked below.
		Point end = new Point((Point) ReflectionHelpers.getField(path, "end"));
		// At 1050 the segment's 50 ms are up, so the point sits on the old end and the next
		// segment has begun.
		path.advance(1050);
		assertEquals(end, path.getCurrent());
		// The next segment starts where this one ended, heading on the way it came.
		assertEquals(end, ReflectionHelpers.getField(path, "start"));
		Point nextControl = ReflectionHelpers.getField(path, "control");
		// 2D cross product of the incoming direction (end minus control) and the outgoing one
		// (nextControl minus end); zero means they are collinear. For example, control (0,0), end
		// (1,1) and nextControl (2,2) give 1*1 - 1*1 = 0.
		float cross = (end.x - control.x) * (nextControl.y - end.y) - (end.y - control.y) * (nextControl.x - end.x);
		assertEquals(0f, cross, 0.0001f);
		Point nextEnd = new Point((Point) ReflectionHelpers.getField(path, "end"));
		assertTrue(inside(nextEnd));
		// 1100 is another 50 ms on, the end of the second segment.
		path.advance(1100);
		assertEquals(nextEnd, path.getCurrent());
	}

	@Test
	public void stopHoldsTheCurrentPointAndResumeRestartsTheClock() {
		BezierPath path = new BezierPath(AREA, 2f);
		path.start(1000);
		path.stop();
		assertTrue(path.isStopped());
		assertFalse(path.isRunning());
		path.setCurrent(new Point(1f, 1f));
		assertEquals(new Point(1f, 1f), path.getCurrent());
		path.resume(5000);
		assertTrue(path.isRunning());
		assertFalse(path.isStopped());
		// elapsed counts from the resume at 5000, so 7000 gives 2000.
		assertEquals(2000, path.elapsed(7000));
		// The segment goes on from the resume, not from the clock's zero.
		Point end = new Point((Point) ReflectionHelpers.getField(path, "end"));
		// 10 ms after the resume is a fifth of the segment, so the point has not reached the end.
		path.advance(5010);
		assertNotEquals(end, path.getCurrent());
	}

	@Test
	public void managedPointsMoveOnlyWhileRunning() {
		LionScene scene = new LionScene();
		// Before create, the name has no points and index 0 reads as the zero point.
		assertEquals(Point.zero(), EffectManager.getPoint("butterflies", scene, 0));
		EffectManager.create("butterflies", scene, AREA, 2, 2f);
		Point before = new Point(EffectManager.getPoint("butterflies", scene, 1));
		// Moves Robolectric's clock 20 ms so that a running update would move the point.
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		EffectManager.pause("butterflies", scene);
		EffectManager.update("butterflies", scene);
		assertEquals(before, EffectManager.getPoint("butterflies", scene, 1));
		EffectManager.resume("butterflies", scene);
		EffectManager.update("butterflies", scene);
		assertNotEquals(before, EffectManager.getPoint("butterflies", scene, 1));
		EffectManager.disposeAll(scene);
	}
}
