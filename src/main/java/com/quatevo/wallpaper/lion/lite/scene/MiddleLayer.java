/*
 * Draws the far field as two sprites side by side, tinted from the shared hue cycle. Each sprite
 * has a colour texture and an alpha texture, chosen by the asset prefix. update copies the hue
 * colour into tint, and applyUniforms sends it for each element. render pins the layer to a fixed
 * height every frame.
 */
package com.quatevo.wallpaper.lion.lite.scene;

import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.leengl.wallpaper.SceneLayer;
import com.quatevo.wallpaper.lion.lite.effect.color.HueCycle;

/**
 * The far field behind the lion: two sprites side by side, textured per asset prefix and tinted
 * from the hue cycle.
 */
public class MiddleLayer extends SceneLayer
{
	private boolean highRes;
	private float[] tint = new float[3];

	public MiddleLayer(SceneView view, int program, boolean highRes)
	{
		super(program);
		this.highRes = highRes;
		float size = highRes ? 24f : 9f;
		// The ids "1" and "2" also serve as the texture file suffixes in loadAssets.
		for (int i = 1; i <= 2; i++)
		{
			addElement(view, Integer.toString(i), size, size);
			placeRelative(getLastId(), RelativePosition.RightOf, getPreviousId());
		}
		setZ(-15f);
	}

	@Override
	public void update(long time, boolean colorsChanged)
	{
		System.arraycopy(HueCycle.getColor(), 0, tint, 0, 3);
	}

	@Override
	protected void applyUniforms(String id)
	{
		setUniform("hueColor", tint[0], tint[1], tint[2]);
	}

	@Override
	public void loadAssets(String assetPrefix, boolean reload)
	{
		// Drops the previous prefix's textures before the new pair is loaded.
		clearTextures();
		// For example, prefix "field" gives "MiddleBackground/field_p1.pkm".
		String prefix = "MiddleBackground/" + assetPrefix + "_p";
		for (int i = 0; i < getCount(); i++)
		{
			String id = getId(i);
			setTexture(id, prefix + id + ".pkm", prefix + id + "_alpha.pkm");
			getElement(id).bindTexture(0, 0);
			getElement(id).bindTexture(1, 1);
		}
	}

	@Override
	public void render()
	{
		setPosition(0f, highRes ? -8f : -7f);
		super.render();
	}

	@Override
	public String getName() { return "MiddleBackground";}
}
