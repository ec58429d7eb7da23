/*
 * Draws the sun as one sprite whose colour and alpha textures are loaded and bound once, in the
 * constructor. loadAssets does nothing, so a new asset prefix leaves the sun unchanged. Its
 * position is also set only once, in the constructor, rather than each frame.
 */
package com.quatevo.wallpaper.lion.lite.scene;

import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.leengl.wallpaper.SceneLayer;

/**
 * The sun, high in the sky behind the clouds, textured once here.
 */
public class SkyLayer extends SceneLayer
{
	public SkyLayer(SceneView view, int program, boolean highRes)
	{
		super(program);
		float size = highRes ? 16f : 12f;
		addElement(view, "1", size, size);
		setTexture("1", "Sky/sun.pkm", "Sky/sun_alpha.pkm");
		getElement("1").bindTexture(0, 0);
		getElement("1").bindTexture(1, 1);
		setPosition(highRes ? 30f : 8f, highRes ? 26f : 30f);
		setZ(-58f);
	}

	@Override
	public void update(long time, boolean colorsChanged) {}

	@Override
	public void loadAssets(String assetPrefix, boolean reload) {}

	@Override
	public String getName() { return "Sun";}
}
