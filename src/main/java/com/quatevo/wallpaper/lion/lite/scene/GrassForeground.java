/*
 * Draws a foreground grass strip of four sprites laid left to right at a fixed height below the
 * center. Every update recomputes a tint from the hue cycle: the current color, or a linear blend
 * toward the next key's color while the current key is a transition. Unlike the other grass
 * layers, it sets its textures in loadAssets by asset prefix, not in the constructor.
 */
package com.quatevo.wallpaper.lion.lite.scene;

import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.leengl.wallpaper.SceneElement;
import com.quatevo.leengl.wallpaper.SceneLayer;
import com.quatevo.wallpaper.sprite.TransformSprite;

public class GrassForeground  extends SceneLayer
{
	private boolean highRes;
	/**
	 * RGB tint written by updateTint and sent as hueColor for each sprite.
	 */
	private float[] tint = new float[3];

	public GrassForeground(SceneView view, int program, boolean highRes)
	{
		super(program);
		this.highRes = highRes;
		// High-res sprites are twice the low-res size.
		float size = highRes ? 4.8f : 2.4f;
		for (int i = 1; i <= 4; i++)
		{
			String id = Integer.toString(i);
			addElement(view, id, size, size); 
			placeRelative(getLastId(), RelativePosition.RightOf, getPreviousId()); 	
			// Each of the four sprites gets element depth -5.
			setElementZ(getLastId(), -5.0f);
		}
	}

	@Override
	public void update(long time, boolean colorsChanged)
	{
		updateTint();
	}
	
	@Override
	protected void applyUniforms(String id)
	{
		setUniform("hueColor", tint[0], tint[1], tint[2]);
	}

	@Override
	public void loadAssets(String assetPrefix, boolean reload) 
	{
		// Clearing first lets a later call with another prefix replace the whole set of four
		// textures.
		clearTextures();
		// For example, prefix "day" gives Foreground/day_p1.pkm and Foreground/day_p1_alpha.pkm
		// for sprite "1".
		String prefix = "Foreground/" + assetPrefix + "_p"; 
		for (int i = 1; i <= 4; i++)
		{
			String id = Integer.toString(i);
			setTexture(id, prefix + id + ".pkm",  prefix + id + "_alpha.pkm");
			getChild(id).bindTexture(0,0);
			getChild(id).bindTexture(1,1);
		}	
	}
	
	@Override
	public SceneElement getElement(String id)
	{
		return getChild(id);
	}
	
	public TransformSprite getChild(String id)
	{
		return (TransformSprite)super.getElement(id);
	}
	
	@Override
	protected SceneElement createElement(SceneView view, float width, float height)
	{
		return createSprite(view, width, height);
	}
	
	/**
	 * Kept separate from createElement so a subclass can supply its own TransformSprite.
	 */
	protected TransformSprite createSprite(SceneView view, float width, float height)
	{
		return new TransformSprite(view, width, height);
	}
	
	@Override
	public void render()
	{
		// The strip sits lower at high resolution: -3.2 instead of -2.9.
		setPosition(0f, highRes ? -3.2f : -2.9f);
		super.render();
	}

	@Override
	public String getName() { return "Foreground";}
	
	private void updateTint()
	{
		if (!com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().isTransition())
		{
			System.arraycopy(com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getColor(), 0, tint, 0, 3);
			return;
		}
		// ft 0 gives the current color and 1 the next one. For example, a channel of 1.0 blending
		// toward 0.5 at ft 0.25 gives 0.875.
		float ft = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getBlend(0);
		float[] currentHue = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getColor();
		float[] nextHue = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getColor(com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().next());
		for (int i=0;i<3;i++)
		{
			tint[i] = currentHue[i] * (1-ft) + nextHue[i] * ft; 
		}
	}
}
