package com.quatevo.wallpaper.lion.lite.effect.color;

/**
 * The keys of the day's colour cycle, in the order they follow each other.
 */
public enum ColorKey {
	NIGHT_SKY,
	SUN_LIGHT,
	SUN_GLOW,
	CLOUD_LIGHT,
	CLOUD_GLOW,
	SUNSET_LIGHT,
	SUNSET_GLOW,
	NIGHT_LIGHT;

	public ColorKey next() {
		ColorKey[] keys = values();
		return keys[(ordinal() + 1) % keys.length];
	}

	/**
	 * True for the keys that blend toward the next key over their slot.
	 */
	public boolean isTransition() {
		return this == NIGHT_SKY || this == SUN_GLOW || this == CLOUD_GLOW || this == SUNSET_GLOW;
	}
}
