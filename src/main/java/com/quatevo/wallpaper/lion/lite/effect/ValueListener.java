/*
 * Callback taking one float; SparkSystem passes it each new spark's scale.
 */
package com.quatevo.wallpaper.lion.lite.effect;

public interface ValueListener {
	void onValueChanged(float value);
}
