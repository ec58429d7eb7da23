package com.quatevo.wallpaper.lion.lite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.wallpaper.lion.lite.scene.LionCharacter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Plays the Android host's part: starts the wallpaper service's engine, makes it visible, gives its
 * view a surface and runs the GL thread's frames at 60 a second on Robolectric's clock.
 */
class WallpaperHost {
	static final long FRAME_MS = 16;

	final LionWallpaperService service;
	final WallpaperService.Engine engine;
	final SceneView view;
	final LionScene scene;

	WallpaperHost() {
		// The rumble is the only media the wallpaper plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		service = Robolectric.setupService(LionWallpaperService.class);
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		view = ReflectionHelpers.getField(engine, "view");
		scene = ReflectionHelpers.getField(engine, "scene");
	}

	WallpaperHost surface(int width, int height) {
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, width, height);
		return this;
	}

	WallpaperHost frames(long millis) {
		for (long t = 0; t < millis; t += FRAME_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			view.onDrawFrame(null);
		}
		return this;
	}

	LionCharacter lion() {
		return ReflectionHelpers.getField(scene, "lion");
	}
}
