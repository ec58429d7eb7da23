/*
 * A per-frame update callback; UpdateTask passes its frame time and colour flag here.
 */
package com.quatevo.leengl.wallpaper;

public interface Updatable {
	void update(long time, boolean flag);
}
