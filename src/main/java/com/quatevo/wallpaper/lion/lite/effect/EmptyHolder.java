/*
 * Declares an empty package-private class with no members.
 */
package com.quatevo.wallpaper.lion.lite.effect;

class EmptyHolder {

}
