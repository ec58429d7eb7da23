package com.quatevo.leengl.wallpaper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The scene's objects. After an add the list is not ready to draw until it has been sorted back to
 * front.
 */
public class SceneObjectList extends ArrayList<SceneObject> {
	private boolean ready = false;

	@Override
	public boolean add(SceneObject object) {
		ready = false;
		return super.add(object);
	}

	public SceneObject findByName(String name) {
		for (SceneObject object : this) {
			if (object.getName().equals(name)) return object;
		}
		return null;
	}

	public ArrayList<SceneObject> findAllByName(String name) {
		ArrayList<SceneObject> found = new ArrayList<SceneObject>();
		for (SceneObject object : this) {
			if (object.getName().contains(name)) found.add(object);
		}
		return found;
	}

	public void sortObjects() {
		Collections.sort(this, new Comparator<SceneObject>() {
			@Override
			public int compare(SceneObject a, SceneObject b) {
				return Float.compare(a.getDepth(), b.getDepth());
			}
		});
		ready = true;
	}

	public boolean isReady() {
		return ready;
	}
}
