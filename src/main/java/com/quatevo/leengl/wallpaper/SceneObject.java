package com.quatevo.leengl.wallpaper;

/**
 * Something the scene updates and draws. Objects are drawn back to front by their depth.
 */
public abstract class SceneObject implements Updatable {
	public volatile boolean visible = true;
	protected float z;
	protected float[] viewMatrix;
	protected float[] projectionMatrix;

	public void setMatrices(float[] view, float[] projection) {
		viewMatrix = view;
		projectionMatrix = projection;
	}

	public void setZ(float z) {
		this.z = z;
	}

	/**
	 * The depth the object list sorts by: more negative lies further back.
	 */
	protected float getDepth() {
		return z;
	}

	public abstract void render();

	public abstract void loadAssets(String variant, boolean reload);

	public abstract String getName();

	public void release() {
	}
}
