/*
 * Tests HueCycle, whose enabled keys and current key are static and which is advanced by an offset
 * from the current time. Each test enables keys, advances to a chosen time of the local day and
 * checks which key is current, the blend and whether the key changed. offsetTo turns a time of day
 * into such an offset, so the results hold whatever the real clock reads.
 */
package com.quatevo.wallpaper.lion.lite.effect.color;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

public class HueCycleTest {
	private static final long HOUR = 3600000L;

	@After
	public void disableAll() {
		// The flags are static, so each test starts with no key enabled.
		for (ColorKey key : ColorKey.values()) HueCycle.setKeyEnabled(key, false);
	}

	/** The offset from now to the given time of the local day. */
	private static long offsetTo(long timeOfDay) {
		long now = System.currentTimeMillis();
		// Milliseconds since local midnight; floorMod keeps the result in 0 to 24 hours. At 10:00
		// local time, offsetTo for 13:30 gives 3.5 hours.
		long today = Math.floorMod(now + TimeZone.getDefault().getOffset(now), 24 * HOUR);
		return timeOfDay - today;
	}

	@Test
	public void keysFollowEachOtherInOrderAndWrap() {
		assertArrayEquals(new ColorKey[]{ColorKey.NIGHT_SKY, ColorKey.SUN_LIGHT, ColorKey.SUN_GLOW,
				ColorKey.CLOUD_LIGHT, ColorKey.CLOUD_GLOW, ColorKey.SUNSET_LIGHT, ColorKey.SUNSET_GLOW,
				ColorKey.NIGHT_LIGHT}, ColorKey.values());
		assertEquals(ColorKey.NIGHT_SKY, ColorKey.NIGHT_LIGHT.next());
		for (ColorKey key : ColorKey.values()) {
			// NIGHT_SKY and the three GLOW keys are the transition keys.
			boolean transition = key == ColorKey.NIGHT_SKY || key == ColorKey.SUN_GLOW
					|| key == ColorKey.CLOUD_GLOW || key == ColorKey.SUNSET_GLOW;
			assertEquals(key.name(), transition, key.isTransition());
		}
	}

	@Test
	public void theDayIsSplitEvenlyAmongTheEnabledKeys() {
		HueCycle.setKeyEnabled(ColorKey.SUN_LIGHT, true);
		HueCycle.setKeyEnabled(ColorKey.CLOUD_LIGHT, true);
		HueCycle.setKeyEnabled(ColorKey.SUNSET_LIGHT, true);
		HueCycle.setKeyEnabled(ColorKey.NIGHT_LIGHT, true);
		HueCycle.setKeyColor(ColorKey.SUNSET_LIGHT, new float[]{0.99f, 0.7f, 0.17f});
		assertTrue(HueCycle.isActive());
		// Six hours each: 13:30 lies a quarter into the third slot.
		long offset = offsetTo(13 * HOUR + 30 * 60000);
		HueCycle.advance(offset);
		assertEquals(ColorKey.SUNSET_LIGHT, HueCycle.currentKey());
		assertEquals(0.25f, HueCycle.getBlend(offset), 0.001f);
		assertArrayEquals(new float[]{0.99f, 0.7f, 0.17f}, HueCycle.getColor(), 0f);
		// advance returns false while the key stays the same; 23:00 in the fourth slot changes it.
		assertFalse(HueCycle.advance(offset));
		assertTrue(HueCycle.advance(offsetTo(23 * HOUR)));
		assertEquals(ColorKey.NIGHT_LIGHT, HueCycle.currentKey());
	}

	@Test
	public void withNoKeyEnabledAllTakePart() {
		assertTrue(HueCycle.isActive());
		// All eight keys give three-hour slots; 7:00 falls in the third, 6:00 to 9:00, which is
		// SUN_GLOW.
		HueCycle.advance(offsetTo(7 * HOUR));
		assertEquals(ColorKey.SUN_GLOW, HueCycle.currentKey());
	}

	@Test
	public void oneKeyHoldsTheWholeDay() {
		HueCycle.setKeyEnabled(ColorKey.CLOUD_LIGHT, true);
		// isActive is false with a single enabled key, though true with none, since then all eight
		// take part.
		assertFalse(HueCycle.isActive());
		HueCycle.advance(offsetTo(2 * HOUR));
		assertEquals(ColorKey.CLOUD_LIGHT, HueCycle.currentKey());
		assertFalse(HueCycle.advance(offsetTo(20 * HOUR)));
	}
}
