package com.quatevo.leengl.geom;

import java.util.Random;

/**
 * Random numbers from one shared generator; java.util.Random is safe to use from several threads.
 */
public final class Rand {
	private static final Random RANDOM = new Random();

	/**
	 * A float in [a, b).
	 */
	public static float range(float a, float b) {
		return a + RANDOM.nextFloat() * (b - a);
	}

	/**
	 * An int in [a, b], both ends included.
	 */
	public static int rangeInt(int a, int b) {
		return a + RANDOM.nextInt(b - a + 1);
	}

	/**
	 * An int in [0, n).
	 */
	public static int index(int n) {
		return RANDOM.nextInt(n);
	}

	public static void reseed() {
		RANDOM.setSeed(System.nanoTime());
	}
}
