/*
 * Bounces a value back and forth between two randomized limits at a randomized speed, all scaled
 * by Screen.scale(). Each limit and the speed are picked within a third of the base values given
 * to the constructor. They are picked again after every 40 bounces. The stored Point is only kept
 * and returned for callers.
 */
package com.quatevo.wallpaper.lion.lite.effect;

import com.quatevo.leengl.display.Screen;
import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.geom.Rand;

public class Oscillator {
	private Point point;
	private float minBound;
	private float maxBound;
	private float speed;
	private float direction = 1;
	private float value = 0;
	private float baseX;
	private float baseY;
	private float baseSpeed;
	
	private int bounceCount = 0;
	
	public Oscillator(float x, float y, float speed) {
		this.baseX = x;
		this.baseY = y;
		this.baseSpeed = speed;
		randomize();
	}
	
	private void randomize() {
		// For example, x = 30 gives a lower limit between 20 and 40.
		minBound = Rand.range(baseX - baseX / 3, baseX + baseX / 3);
		maxBound = Rand.range(baseY - baseY / 3, baseY + baseY / 3);
		this.speed = Rand.range(baseSpeed - baseSpeed / 3, baseSpeed + baseSpeed / 3);
		
	}
	
	public float getValue() {
		return value;
	}
	
	public void setPoint(Point point) {
		this.point = point;
	}
	
	// bounces the value between the bounds, picking new bounds every 40 bounces
	public void advance(long delta) {
		float x = minBound * Screen.scale();
		float y =  maxBound * Screen.scale();
		// Moves speed * scale * delta in the current direction; speed 0.1, scale 1 and delta 16
		// take 59 upward to 60.6, which an upper limit of 60 clamps while direction flips.
		value += speed * Screen.scale() * delta * direction;
		if ( value <= x ) {
			value = x;
			direction *= -1;
			bounceCount++;
		} 
		if ( value >= y ) {
			value = y;
			direction *= -1;
			bounceCount++;
		}
		if ( bounceCount >= 40 ) {
			randomize();
			bounceCount = 0;
		}
	}
	
	public Point getPoint() {
		return point;
	}
	
}
