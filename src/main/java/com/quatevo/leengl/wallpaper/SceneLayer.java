/*
 * A scene object made of named quads kept in insertion order, all drawn with one GL program.
 * Elements are placed by offsets relative to one another through placeRelative and
 * placeWithOffset. render finds the horizontal span of all elements and shifts the row so its
 * centre lands on the layer's x. For each element in order it calls applyTransform, skips hidden
 * ones, calls applyUniforms, then builds the model, view-model and MVP matrices and draws. The
 * depth used for sorting is the layer's z plus its lowest element z.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.quatevo.leengl.geom.Point;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A scene object built from elements, each placed by an offset from the layer's position and drawn
 * with the layer's program. The row of elements is centred on the position.
 */
public abstract class SceneLayer extends SceneObject {
	private final int program;
	/**
	 * Insertion order of ids; this is the draw order, and getLastId and getPreviousId read its
	 * tail.
	 */
	private final ArrayList<String> ids = new ArrayList<String>();
	private final HashMap<String, SceneElement> elements = new HashMap<String, SceneElement>();
	private float x;
	private float y;
	private final float[] model = new float[16];
	private final float[] viewModel = new float[16];
	private final float[] mvp = new float[16];

	public SceneLayer(int program) {
		this.program = program;
	}

	public void addElement(SceneView view, String id, float width, float height) {
		elements.put(id, createElement(view, width, height));
		ids.add(id);
	}

	protected SceneElement createElement(SceneView view, float width, float height) {
		return new SceneElement(view, width, height);
	}

	public SceneElement getElement(String id) {
		return elements.get(id);
	}

	public String getLastId() {
		// Throws IndexOutOfBoundsException when no element has been added.
		return ids.get(ids.size() - 1);
	}

	public String getPreviousId() {
		return ids.size() < 2 ? null : ids.get(ids.size() - 2);
	}

	public String getId(int i) {
		return ids.get(i);
	}

	public int getCount() {
		return ids.size();
	}

	/**
	 * Places the element touching the other one on its right, or at the layer's origin when there
	 * is no other.
	 */
	public void placeRelative(String id, RelativePosition position, String otherId) {
		SceneElement element = elements.get(id);
		if (otherId == null) {
			element.offset.set(Point.zero());
			return;
		}
		SceneElement other = elements.get(otherId);
		// The element's width is right minus left; e.g. other spanning [-1, 1] and a 4-wide
		// element gives offset.x = 1 + 2 = 3, so its left edge meets the other's right edge.
		element.offset.x = other.right() + (element.right() - element.left()) / 2;
		element.offset.y = other.offset.y;
	}

	public void placeWithOffset(String id, Point offset, String otherId) {
		// The offset builds on the other element's current offset, so the other has to be placed
		// first.
		Point base = otherId == null ? Point.zero() : elements.get(otherId).offset;
		elements.get(id).offset.set(new Point(base.x + offset.x, base.y + offset.y));
	}

	public Point getRelativeOffset(String id, String otherId) {
		Point a = elements.get(id).offset;
		Point b = elements.get(otherId).offset;
		return new Point(a.x - b.x, a.y - b.y);
	}

	public void setElementZ(String id, float z) {
		elements.get(id).z = z;
	}

	@Override
	protected float getDepth() {
		float deepest = Float.POSITIVE_INFINITY;
		for (SceneElement element : elements.values()) {
			deepest = Math.min(deepest, element.z);
		}
		// More negative element z pulls the whole layer back; e.g. layer z -5 with element z
		// values 0 and -1 sorts at -6.
		return elements.isEmpty() ? z : z + deepest;
	}

	public void setTexture(String id, String colorPath, String alphaPath) {
		elements.get(id).setTextures(colorPath, alphaPath);
	}

	public void clearTextures() {
		for (SceneElement element : elements.values()) {
			element.clearTextures();
		}
	}

	public void setUniform(String name, float r, float g, float b) {
		GLES20.glUniform3f(GLES20.glGetUniformLocation(program, name), r, g, b);
	}

	public void setUniform(String name, float value) {
		GLES20.glUniform1f(GLES20.glGetUniformLocation(program, name), value);
	}

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	protected void applyTransform(String id) {
	}

	protected void applyUniforms(String id) {
	}

	@Override
	public void render() {
		// Worked: elements spanning [-1, 1] and [1, 5] give centre 2, so drawing at x - 2 +
		// offset.x centres the row on x.
		float left = Float.POSITIVE_INFINITY;
		float right = Float.NEGATIVE_INFINITY;
		for (SceneElement element : elements.values()) {
			left = Math.min(left, element.left());
			right = Math.max(right, element.right());
		}
		float centre = (left + right) / 2;
		// Uniform setters and draws act on the program in use, so it is selected before any
		// applyUniforms call.
		GLES20.glUseProgram(program);
		for (String id : ids) {
			// applyTransform runs for hidden elements too, before the visibility check.
			applyTransform(id);
			SceneElement element = elements.get(id);
			if (!element.isVisible()) continue;
			applyUniforms(id);
			element.getModelMatrix(model, x - centre + element.offset.x, y + element.offset.y, z + element.z);
			// The matrices come from setMatrices and are combined as projection times view times
			// model.
			Matrix.multiplyMM(viewModel, 0, viewMatrix, 0, model, 0);
			Matrix.multiplyMM(mvp, 0, projectionMatrix, 0, viewModel, 0);
			element.draw(program, mvp);
		}
	}
}
