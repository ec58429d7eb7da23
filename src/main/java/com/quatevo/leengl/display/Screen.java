package com.quatevo.leengl.display;

/**
 * The display density and the surface's width / height, both 1 until the view sets them.
 */
public final class Screen {
	private static volatile float scale = 1.0f;
	private static volatile float aspect = 1.0f;

	public static float scale() {
		return scale;
	}

	public static float aspect() {
		return aspect;
	}

	public static void set(float scale, float aspect) {
		Screen.scale = scale;
		Screen.aspect = aspect;
	}
}
