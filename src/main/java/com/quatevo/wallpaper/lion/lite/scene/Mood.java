/*
 * Four named mood states; the enum carries no data or behavior.
 */
package com.quatevo.wallpaper.lion.lite.scene;

public enum Mood
{
    None,
    Active,
    Sleeping,
    Angry
}
