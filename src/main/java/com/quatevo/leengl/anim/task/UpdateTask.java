/*
 * Wraps one scene object so its per-frame update can run as a Callable: the caller sets the frame
 * time and the colour flag before submitting, and call passes both to the object's update.
 */
package com.quatevo.leengl.anim.task;

import com.quatevo.leengl.wallpaper.SceneObject;

import java.util.concurrent.Callable;

/**
 * Updates one scene object for a frame on the scene's executor.
 */
public class UpdateTask implements Callable<Void> {
	final SceneObject object;
	private long time;
	private boolean colorsChanged;

	public UpdateTask(SceneObject object) {
		this.object = object;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setColorsChanged(boolean colorsChanged) {
		this.colorsChanged = colorsChanged;
	}

	@Override
	public Void call() {
		object.update(time, colorsChanged);
		return null;
	}
}
