/*
 * The contract SceneView drives. On each surface change it destroys the scene, creates it again,
 * passes the view and projection matrices and applies preferences with forceUpdate true. On each
 * frame it applies any changed preferences and then calls render.
 */
package com.quatevo.leengl.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A scene that a SceneView creates for its surface, updates and draws every frame.
 */
public abstract class SceneBase {

	protected abstract int getSingleTexProgram(Context context);

	protected abstract int getMultiTexProgram(Context context);

	protected abstract SceneObject findObject(String name);

	protected abstract void addObject(SceneObject object);

	protected abstract boolean removeObject(SceneObject object);

	protected abstract void applyPreferences(SharedPreferences prefs, boolean forceUpdate);

	protected abstract void applyLayers(SharedPreferences prefs, boolean pauseAnimation, boolean forceUpdate);

	/**
	 * isWide is true when the surface is wider than it is tall.
	 */
	protected abstract void create(SceneView scene, boolean isWide);

	protected abstract void destroy(boolean renderOnly);

	protected abstract boolean isCreated();

	protected abstract void onMatricesChanged(float[] viewMatrix, float[] projMatrix);

	protected abstract void update();

	public abstract boolean render();
}
