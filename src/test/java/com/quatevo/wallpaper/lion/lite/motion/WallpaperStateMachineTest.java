/*
 * Drives WallpaperStateMachine in simulated 100 ms ticks and checks which states it passes through
 * and where its motion point ends up. The listener records each state entered, with the machine's
 * time at that moment, and the callback counts finishes. Each test first enables a HueCycle key
 * and calls configure, which clears the records, then ticks until a target state is reached.
 */
package com.quatevo.wallpaper.lion.lite.motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatevo.leengl.geom.Point;
import com.quatevo.wallpaper.lion.lite.effect.color.ColorKey;
import com.quatevo.wallpaper.lion.lite.effect.color.HueCycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WallpaperStateMachineTest {
	private static final long STEP = 100;

	private WallpaperStateMachine machine;
	private long time;
	/**
	 * Parallel to enteredAt: one entry for each exit, holding the state entered.
	 */
	private final ArrayList<WallpaperState> entered = new ArrayList<WallpaperState>();
	private final ArrayList<Long> enteredAt = new ArrayList<Long>();
	private int finished;
	private final StateListener listener = new StateListener() {
		@Override
		public void onStateChanged(WallpaperState from, WallpaperState to) {
		}

		@Override
		public void onStateExited(WallpaperState from, WallpaperState to) {
			entered.add(to);
			// The machine's own time, not the test's, so the delays checked below are measured by
			// the machine.
			enteredAt.add(machine.getTime());
		}
	};
	private final StateCallback callback = new StateCallback() {
		@Override
		public void onFinished() {
			finished++;
		}
	};

	@Before
	public void setUp() {
		// The point's y of -0.4 is the height the tests expect the lion to rise back to.
		machine = new WallpaperStateMachine(new Point(0f, -0.4f), false);
		machine.addListener(listener);
		machine.setCallback(callback);
		time = machine.getTime();
	}

	/** Leaves the day at noon, as the wallpaper sets it. */
	@After
	public void restoreNoon() {
		enableOnly(ColorKey.CLOUD_LIGHT);
	}

	private static void enableOnly(ColorKey only) {
		for (ColorKey key : ColorKey.values()) HueCycle.setKeyEnabled(key, key == only);
		// Advancing by zero makes the single enabled key current at once.
		HueCycle.advance(0);
	}

	private void configure(boolean active, boolean allNight, String mode, boolean allowChanges) {
		machine.configure(active, allNight, mode, true, allowChanges);
		entered.clear();
		enteredAt.clear();
	}

	/** Ticks until the machine is in the state, for at most the given simulated time. */
	private void runUntil(WallpaperState state, long limit) {
		// Stops on reaching the state or when the limit runs out; STEP 100 with a one-hour limit
		// is at most 36000 ticks. The assert fails if the limit runs out first.
		for (long t = 0; t < limit && machine.getCurrent() != state; t += STEP) {
			time += STEP;
			machine.tick(time);
		}
		assertEquals(state, machine.getCurrent());
	}

	@Test
	public void swapCrouchesIntoTheShortPauseAndRisesAgain() {
		long start = time;
		configure(false, false, "often", false);
		// The first state entered is the slow drop, not before 45 s, and crouching sets y to -2.4.
		runUntil(machine.getShortPauseState(), 3600000);
		assertEquals(machine.getSlowDropState(), entered.get(0));
		assertTrue(enteredAt.get(0) - start >= 45000);
		assertEquals(-2.4f, machine.getMotion().y, 0.0001f);
		runUntil(machine.getRotateState(), 60000);
		// Index 0 is the slow drop, 1 the short pause and 2 the slow rise.
		assertEquals(machine.getSlowRiseState(), entered.get(2));
		assertEquals(-0.4f, machine.getMotion().y, 0.0001f);
		// With changes not allowed, the swap never calls onFinished.
		assertEquals(0, finished);
	}

	@Test
	public void bounceReportsTheLionDownOnceAndLandsAtANewPlace() {
		configure(false, false, "often", true);
		// Each rest tries a swap from 45 s and a bounce from 70 s, each taken three times in ten.
		runUntil(machine.getBounceState(), 6 * 3600000);
		assertEquals(machine.getBounceState(), machine.getCurrent());
		// Only the finish that comes after the bounce is counted.
		finished = 0;
		runUntil(machine.getShortPauseState(), 10000);
		assertEquals(1, finished);
		assertEquals(-2.4f, machine.getMotion().y, 0.0001f);
		assertTrue(Math.abs(machine.getMotion().x) <= 2.4f);
	}

	@Test
	public void sleepsWhenActiveAndSleepModeIsAlways() {
		configure(true, false, "always", false);
		runUntil(machine.getScheduledChangeState(), 5000);
		assertEquals(machine.getRandomSwayState(), entered.get(0));
		assertTrue(machine.getMotion().y <= -1.4f);
		// An hour later the machine is still in the scheduled-change state.
		time += 3600000;
		machine.tick(time);
		assertEquals(machine.getScheduledChangeState(), machine.getCurrent());
		// Reconfiguring to "often" moves it straight to rotate, back at the rest height.
		configure(true, false, "often", false);
		assertEquals(machine.getRotateState(), machine.getCurrent());
		assertEquals(-0.4f, machine.getMotion().y, 0.0001f);
	}

	@Test
	public void allNightSleepsOnlyUnderTheNightKey() {
		enableOnly(ColorKey.NIGHT_LIGHT);
		configure(true, true, "often", false);
		runUntil(machine.getScheduledChangeState(), 5000);
		// Under the night key with all night set, no next time is scheduled.
		assertEquals(-1, machine.getScheduledChangeState().getNextTime());

		enableOnly(ColorKey.CLOUD_LIGHT);
		configure(true, false, "often", false);
		// Switching all night on under CLOUD_LIGHT schedules rotate's next change 30 minutes after
		// the machine's time.
		configure(true, true, "often", false);
		assertEquals(machine.getTime() + 30 * 60000, machine.getRotateState().getNextChangeTime());
	}
}
