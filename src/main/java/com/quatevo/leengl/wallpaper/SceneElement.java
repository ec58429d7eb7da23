package com.quatevo.leengl.wallpaper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.math.Pair;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured quad of a layer: a colour texture and an alpha texture, bound to texture units when
 * drawn.
 */
public class SceneElement {
	/**
	 * x, y, u, v of a unit quad drawn as a triangle strip; the first texture row is the image's top.
	 */
	private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(16 * 4)
			.order(ByteOrder.nativeOrder()).asFloatBuffer()
			.put(new float[]{-0.5f, -0.5f, 0f, 1f, 0.5f, -0.5f, 1f, 1f, -0.5f, 0.5f, 0f, 0f, 0.5f, 0.5f, 1f, 0f});

	private final SceneView view;
	private final float width;
	private final float height;
	private boolean visible = true;
	private final int[] textures = new int[2];
	private final int[] slotsByUnit = {-1, -1};
	final Point offset = new Point();
	float z;

	public SceneElement(SceneView view, float width, float height) {
		this.view = view;
		this.width = width;
		this.height = height;
	}

	public Pair<Float, Float> getSize() {
		return new Pair<Float, Float>(width, height);
	}

	/**
	 * Binds a texture slot (0 colour, 1 alpha) to a texture unit.
	 */
	public void bindTexture(int unit, int slot) {
		slotsByUnit[unit] = slot;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	boolean isVisible() {
		return visible;
	}

	void setTextures(String colorPath, String alphaPath) {
		textures[0] = view.loadTexture(colorPath);
		textures[1] = alphaPath == null ? 0 : view.loadTexture(alphaPath);
	}

	void clearTextures() {
		textures[0] = 0;
		textures[1] = 0;
	}

	float left() {
		return offset.x - width / 2;
	}

	float right() {
		return offset.x + width / 2;
	}

	/**
	 * Turns, moves or scales the quad about its centre before it is sized; nothing here.
	 */
	protected void transform(float[] model) {
	}

	void getModelMatrix(float[] model, float x, float y, float z) {
		Matrix.setIdentityM(model, 0);
		Matrix.translateM(model, 0, x, y, z);
		transform(model);
		Matrix.scaleM(model, 0, width, height, 1f);
	}

	void draw(int program, float[] mvp) {
		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
		QUAD.position(0);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, QUAD);
		GLES20.glEnableVertexAttribArray(position);
		QUAD.position(2);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, QUAD);
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0);
		for (int unit = 0; unit < slotsByUnit.length; unit++) {
			if (slotsByUnit[unit] == -1) continue;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[slotsByUnit[unit]]);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture" + unit), unit);
		}
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}
}
