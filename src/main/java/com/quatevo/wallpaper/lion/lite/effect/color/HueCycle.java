package com.quatevo.wallpaper.lion.lite.effect.color;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.TimeZone;

/**
 * Splits the local day evenly among the enabled keys (all keys when none is enabled), in
 * ColorKey order, and tracks which key's slot the time is in. Safe to use from several threads.
 */
public final class HueCycle {
	private static final long DAY_MS = 24L * 60 * 60 * 1000;

	private static final EnumMap<ColorKey, float[]> colors = new EnumMap<>(ColorKey.class);
	private static final EnumSet<ColorKey> enabled = EnumSet.noneOf(ColorKey.class);
	private static ColorKey[] cycle = ColorKey.values();
	private static ColorKey current;

	static {
		for (ColorKey key : ColorKey.values()) {
			colors.put(key, new float[]{1.0f, 1.0f, 1.0f});
		}
	}

	public static synchronized void setKeyColor(ColorKey key, float[] color) {
		colors.put(key, color.clone());
	}

	public static synchronized void setKeyEnabled(ColorKey key, boolean on) {
		if (on) {
			enabled.add(key);
		} else {
			enabled.remove(key);
		}
		cycle = enabled.isEmpty() ? ColorKey.values() : enabled.toArray(new ColorKey[0]);
	}

	/**
	 * Sets the current key to the one whose slot holds now + offsetMs; true when it changed.
	 */
	public static synchronized boolean advance(long offsetMs) {
		ColorKey before = currentKey();
		current = cycle[slotIndex(timeOfDay(offsetMs))];
		return current != before;
	}

	public static synchronized ColorKey currentKey() {
		return current != null ? current : cycle[0];
	}

	/**
	 * The fraction of the current key's slot gone at now + offsetMs.
	 */
	public static synchronized float getBlend(long offsetMs) {
		long slot = DAY_MS / cycle.length;
		return (float) (timeOfDay(offsetMs) % slot) / slot;
	}

	public static synchronized float[] getColor() {
		return colors.get(currentKey());
	}

	public static synchronized float[] getColor(ColorKey key) {
		return colors.get(key);
	}

	/**
	 * True when more than one key takes part in the cycle.
	 */
	public static synchronized boolean isActive() {
		return cycle.length > 1;
	}

	private static int slotIndex(long timeOfDay) {
		return (int) Math.min(cycle.length - 1, timeOfDay / (DAY_MS / cycle.length));
	}

	private static long timeOfDay(long offsetMs) {
		long utc = System.currentTimeMillis() + offsetMs;
		return Math.floorMod(utc + TimeZone.getDefault().getOffset(utc), DAY_MS);
	}
}
