package com.quatevo.wallpaper.sprite;

import android.opengl.Matrix;

import com.quatevo.leengl.wallpaper.SceneElement;
import com.quatevo.leengl.wallpaper.SceneView;

/**
 * An element that can be moved, turned about pivots and scaled. Pivots are in element units from
 * its centre; angles are in degrees.
 */
public class TransformSprite extends SceneElement {
	private final float[] translation = new float[3];
	private final float[] baseRotation = new float[3];
	private final float[] rotation = new float[3];
	private final float[] flapRotation = new float[3];
	private final float[] scale = {1f, 1f, 1f};

	public TransformSprite(SceneView view, float width, float height) {
		super(view, width, height);
	}

	public void setTranslation(float x, float y, float z) {
		set(translation, x, y, z);
	}

	public void setBaseRotation(float px, float py, float angle) {
		set(baseRotation, px, py, angle);
	}

	/**
	 * Turns in the screen plane about the pivot.
	 */
	public void setRotation(float px, float py, float angle) {
		set(rotation, px, py, angle);
	}

	/**
	 * Turns about the vertical axis through the pivot, as a wing flaps.
	 */
	public void setFlapRotation(float px, float py, float angle) {
		set(flapRotation, px, py, angle);
	}

	public void setScale(float x, float y, float z) {
		set(scale, x, y, z);
	}

	@Override
	protected void transform(float[] model) {
		Matrix.translateM(model, 0, translation[0], translation[1], translation[2]);
		rotate(model, baseRotation, 0f, 0f, 1f);
		rotate(model, rotation, 0f, 0f, 1f);
		rotate(model, flapRotation, 0f, 1f, 0f);
		Matrix.scaleM(model, 0, scale[0], scale[1], scale[2]);
	}

	private static void rotate(float[] model, float[] pivotAngle, float x, float y, float z) {
		Matrix.translateM(model, 0, pivotAngle[0], pivotAngle[1], 0f);
		Matrix.rotateM(model, 0, pivotAngle[2], x, y, z);
		Matrix.translateM(model, 0, -pivotAngle[0], -pivotAngle[1], 0f);
	}

	private static void set(float[] values, float a, float b, float c) {
		values[0] = a;
		values[1] = b;
		values[2] = c;
	}
}
