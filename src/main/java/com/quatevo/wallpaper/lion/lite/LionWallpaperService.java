package com.quatevo.wallpaper.lion.lite;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.quatevo.leengl.wallpaper.SceneView;

/**
 * The live wallpaper the system starts: each engine draws a LionScene on its surface.
 */
public class LionWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new LionEngine();
	}

	class LionEngine extends Engine {
		private LionScene scene;
		private SceneView view;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			setTouchEventsEnabled(true);
			scene = new LionScene();
			// The view draws on this engine's surface rather than on a window of its own.
			view = new SceneView(LionWallpaperService.this, scene) {
				@Override
				public SurfaceHolder getHolder() {
					return getSurfaceHolder();
				}
			};
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				view.onResume();
				scene.resumeLion();
			} else {
				view.onPause();
				scene.pauseLion();
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			scene.setLookTarget(view.toScenePoint(event.getX(), event.getY()));
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			view.destroy();
		}
	}
}
