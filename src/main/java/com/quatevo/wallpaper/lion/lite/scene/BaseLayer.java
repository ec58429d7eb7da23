package com.quatevo.wallpaper.lion.lite.scene;

import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.leengl.wallpaper.SceneLayer;

/**
 * The sky behind everything: one sprite filling the view, textured per time of day. It has no
 * alpha texture, so it is drawn with the single-texture program.
 */
public class BaseLayer extends SceneLayer
{
	public BaseLayer(SceneView view, int program, int blendProgram, boolean highRes)
	{
		super(program);
		float size = highRes ? 180f : 102f;
		addElement(view, "1", size, size);
		setZ(-60f);
	}

	@Override
	public void update(long time, boolean colorsChanged) {}

	@Override
	public void loadAssets(String assetPrefix, boolean reload)
	{
		// For example, prefix "day" gives "Sky/day.pkm".
		setTexture("1", "Sky/" + assetPrefix + ".pkm", null);
		getElement("1").bindTexture(0, 0);
	}

	@Override
	public String getName() { return "Sky";}
}
