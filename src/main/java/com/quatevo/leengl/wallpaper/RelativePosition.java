/*
 * How placeRelative lays one element against another; only to the right.
 */
package com.quatevo.leengl.wallpaper;

public enum RelativePosition {
	RightOf
}
