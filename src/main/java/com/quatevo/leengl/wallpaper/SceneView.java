/*
 * A GLSurfaceView that is its own renderer: it owns a SceneBase, loads textures for it and drives
 * it from the GL callbacks. onSurfaceChanged records the size, publishes density and aspect to
 * Screen, and builds a camera at the origin looking down -z with an 80-degree perspective. It then
 * destroys and recreates the scene, hands it the matrices and applies all preferences. A
 * preference change only raises a flag, which onDrawFrame consumes before rendering. Textures are
 * cached by asset path, and the cache is emptied when a surface is created.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.ETC1;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.preference.PreferenceManager;

import com.quatevo.leengl.display.Screen;
import com.quatevo.leengl.geom.Point;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a scene with OpenGL ES 2: creates it for each surface, applies the default preferences to
 * it, and draws it every frame. Textures are loaded from ETC1 PKM assets, one per path.
 */
public class SceneView extends GLSurfaceView implements GLSurfaceView.Renderer,
		SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Vertical field of view in degrees, shared by the projection and toScenePoint.
	 */
	private static final float FIELD_OF_VIEW = 80f;
	/**
	 * Distance of the lion's plane, where touches land.
	 */
	private static final float TOUCH_DISTANCE = 5f;

	private final SceneBase scene;
	private final SharedPreferences prefs;
	/**
	 * Asset path to GL texture id, valid for the context that was current when the texture was
	 * loaded.
	 */
	private final HashMap<String, Integer> textures = new HashMap<String, Integer>();
	private final float[] viewMatrix = new float[16];
	private final float[] projectionMatrix = new float[16];
	/**
	 * Set by the preference listener and read and cleared on the renderer thread, hence volatile;
	 * several changes between frames collapse into one applyPreferences call.
	 */
	private volatile boolean preferencesChanged = false;
	private int width = 1;
	private int height = 1;

	public SceneView(Context context, SceneBase scene) {
		super(context);
		this.scene = scene;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(this);
		setEGLContextClientVersion(2);
		setPreserveEGLContextOnPause(true);
		setRenderer(this);
	}

	public int loadTexture(String assetPath) {
		Integer pooled = textures.get(assetPath);
		// A repeated path returns the cached id without reading the asset again.
		if (pooled != null) return pooled;
		byte[] pkm = readAsset(assetPath);
		// The first 16 bytes are a header; width and height are read as big-endian shorts at bytes
		// 8 and 10, and & 0xffff keeps values above 32767 positive.
		ByteBuffer header = ByteBuffer.wrap(pkm).order(ByteOrder.BIG_ENDIAN);
		int textureWidth = header.getShort(8) & 0xffff;
		int textureHeight = header.getShort(10) & 0xffff;
		// The data after the header is copied into a direct buffer and rewound to 0 for GL to
		// read.
		ByteBuffer data = ByteBuffer.allocateDirect(pkm.length - 16).order(ByteOrder.nativeOrder());
		data.put(pkm, 16, pkm.length - 16).position(0);
		int[] id = new int[1];
		GLES20.glGenTextures(1, id, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, 0, ETC1.ETC1_RGB8_OES, textureWidth, textureHeight,
				0, data.capacity(), data);
		textures.put(assetPath, id[0]);
		return id[0];
	}

	private byte[] readAsset(String assetPath) {
		try (InputStream in = getContext().getAssets().open(assetPath)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Appends 4096-byte chunks until read returns -1.
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException("Could not read texture " + assetPath, e);
		}
	}

	/**
	 * The scene point on the lion's plane under a pixel of the view.
	 */
	public Point toScenePoint(float x, float y) {
		// Half the visible height at TOUCH_DISTANCE is tan(40°) times 5, about 4.2; the half width
		// scales that by width over height.
		float halfHeight = (float) Math.tan(Math.toRadians(FIELD_OF_VIEW / 2)) * TOUCH_DISTANCE;
		float halfWidth = halfHeight * width / height;
		// Pixel y grows downward and scene y upward, so the centre pixel maps to (0, 0) and pixel
		// (0, 0) maps to (-halfWidth, halfHeight).
		return new Point((2 * x / width - 1) * halfWidth, (1 - 2 * y / height) * halfHeight);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		preferencesChanged = true;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Ids from an earlier context are not valid here; clearing makes loadTexture upload each
		// texture again.
		textures.clear();
		// With no depth test, draw order alone decides overlap, which is why SceneObjectList sorts
		// objects back to front.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		GLES20.glViewport(0, 0, width, height);
		float aspect = (float) width / height;
		Screen.set(getResources().getDisplayMetrics().density, aspect);
		// Eye at the origin, looking toward -z, with y up.
		Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 0f, 0f, 0f, -1f, 0f, 1f, 0f);
		Matrix.perspectiveM(projectionMatrix, 0, FIELD_OF_VIEW, aspect, 0.1f, 100f);
		// Tearing down before create rebuilds the scene for the new size and orientation.
		scene.destroy(false);
		scene.create(this, width > height);
		scene.onMatricesChanged(viewMatrix, projectionMatrix);
		// Clearing the flag before the forced apply means a change that arrives during it still
		// triggers a later apply.
		preferencesChanged = false;
		scene.applyPreferences(prefs, true);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (preferencesChanged) {
			preferencesChanged = false;
			scene.applyPreferences(prefs, false);
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		scene.render();
	}

	/**
	 * Stops drawing and ends the scene.
	 */
	public void destroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		// Calling onDetachedFromWindow directly ends GLSurfaceView's renderer thread before the
		// scene is torn down.
		onDetachedFromWindow();
		scene.destroy(true);
	}
}
