/*
 * Runs the whole wallpaper on a 720 by 1280 surface for 180 simulated seconds and prints one
 * status line a second. Each line gives the lion's state class and motion point, where it looks,
 * whether the rumble plays, the first near butterfly, the first large cloud and the object count.
 * Private fields are read by reflection, and nothing is asserted.
 */
package com.quatevo.wallpaper.lion.lite;

import android.media.MediaPlayer;
import android.view.MotionEvent;

import com.quatevo.leengl.anim.DriftGroup;
import com.quatevo.leengl.geom.Point;
import com.quatevo.wallpaper.lion.lite.motion.WallpaperStateMachine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * Runs the wallpaper for three simulated minutes on a portrait surface, with one touch, and prints
 * what it does once a second. Started by the README: mvn -q test -Dtest=LionWallpaperRun
 */
@RunWith(RobolectricTestRunner.class)
public class LionWallpaperRun {

	/**
	 * Fixed-width fields keep the printed columns aligned from line to line.
	 */
	private static String format(Point p) {
		return String.format("(%6.2f, %6.2f)", p.x, p.y);
	}

	@Test
	public void run() {
		WallpaperHost host = new WallpaperHost().surface(720, 1280);
		for (int second = 1; second <= 180; second++) {
			// The touch is sent before that second's frames, so its effect shows on the same
			// printed line.
			if (second == 60) {
				System.out.println("touch at pixel (600, 300), scene point " + format(host.view.toScenePoint(600, 300)));
				host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 300, 0));
			}
			host.frames(1000);
			WallpaperStateMachine machine = host.lion().getStateMachine();
			MediaPlayer rumble = ReflectionHelpers.getField(host.lion(), "mediaPlayer");
			List objects = ReflectionHelpers.getField(host.scene, "sceneObjects");
			System.out.println(String.format("%3d s  lion %-15s at %s  looks at %s  rumble %-7s  butterfly %s  cloud %s  objects %d",
					second, machine.getCurrent().getClass().getSimpleName(), format(machine.getMotion()),
					format(host.lion().getLookPath().getCurrent()), rumble.isPlaying() ? "playing" : "off",
					format(host.scene.getNearButterflyAt(0)), format(DriftGroup.getPosition("large_clouds", host.scene, 0)),
					objects.size()));
		}
	}
}
