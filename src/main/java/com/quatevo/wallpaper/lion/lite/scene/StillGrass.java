/*
 * Draws four still grass sprites in a row, with textures set and bound in the constructor. Each
 * update tints them with the current hue color, or with a linear blend toward the next key's color
 * while the key is a transition. The strip is drawn at a fixed height below the center and does
 * not move.
 */
package com.quatevo.wallpaper.lion.lite.scene;

import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.leengl.wallpaper.SceneElement;
import com.quatevo.leengl.wallpaper.SceneLayer;
import com.quatevo.wallpaper.sprite.TransformSprite;

public class StillGrass  extends SceneLayer
{
	private boolean highRes;
	/**
	 * RGB tint refreshed on each update and sent as hueColor for every sprite.
	 */
	private float[] tint = new float[3];

	public StillGrass(SceneView view, int program, boolean highRes)
	{
		super(program);
		this.highRes = highRes;
		// Sprites are 4.8 units at high-res and 2.6 at low-res.
		float size = highRes ? 4.8f : 2.6f;
		for (int i = 1; i <= 4; i++)
		{
			String id = Integer.toString(i);
			addElement(view, id, size, size);
			placeRelative(getLastId(), RelativePosition.RightOf, getPreviousId());
			setTexture(getLastId(), "Foreground/field_grass_still_p" + getLastId() + ".pkm",  "Foreground/field_grass_still_p" + getLastId() + "_alpha.pkm");
			getChild(getLastId()).bindTexture(0,0);
			getChild(getLastId()).bindTexture(1,1);
			
		}
		setZ(-4.998f);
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
	public void loadAssets(String assetPrefix, boolean reload) {}
	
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
		return new TransformSprite(view, width, height);
	}
	
	@Override
	public void render()
	{
		// Uses the same heights as MovingGrass (-3 or -3.2), so the two strips line up vertically.
		setPosition(0f, highRes ? -3f : -3.2f);
		super.render();
	}

	@Override
	public String getName() { return "ForegroundLeaves1";}
	
	private void updateTint()
	{
		if (!com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().isTransition())
		{
			System.arraycopy(com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getColor(), 0, tint, 0, 3);
			return;
		}
		// ft 0 keeps the current color and 1 gives the next one. For example, 0.8 blending toward
		// 0.4 at ft 0.5 gives 0.6.
		float ft = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getBlend(0);
		float[] currentHue = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getColor();
		float[] nextHue = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getColor(com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().next());
		for (int i=0;i<3;i++)
		{
			tint[i] = currentHue[i] * (1-ft) + nextHue[i] * ft; 
		}
	}



}
