/*
 * A list of update tasks that can drop every task wrapping a given object, matched by identity.
 */
package com.quatevo.leengl.anim.task;

import com.quatevo.leengl.wallpaper.SceneObject;

import java.util.ArrayList;
import java.util.Iterator;

public class UpdateTaskList extends ArrayList<UpdateTask> {

	public void removeFor(SceneObject object) {
		Iterator<UpdateTask> it = iterator();
		while (it.hasNext()) {
			if (it.next().object == object) it.remove();
		}
	}
}
