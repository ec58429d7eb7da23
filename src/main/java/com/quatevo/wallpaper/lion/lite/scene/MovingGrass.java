/*
 * Draws nine overlapping grass sprites in a row, each swaying about its own anchor point. A
 * separate Oscillator for each sprite is stored by element id. update sets the tint the same way
 * as the other grass layers, then advances every oscillator by the elapsed time. applyTransform
 * rotates each sprite around its oscillator's anchor by the oscillator's current value. initSways
 * runs at the end of the constructor because it needs all nine elements and the size of sprite
 * "1".
 */
package com.quatevo.wallpaper.lion.lite.scene;

import com.quatevo.leengl.math.Pair;
import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.leengl.wallpaper.SceneElement;
import com.quatevo.leengl.wallpaper.SceneLayer;
import com.quatevo.wallpaper.lion.lite.effect.Oscillator;
import com.quatevo.wallpaper.sprite.TransformSprite;

import java.util.Collection;
import java.util.Hashtable;

public class MovingGrass  extends SceneLayer
{
	private float[] tint = new float[3];
	private long lastTime = 0;
	/**
	 * Maps element ids "1" to "9" to their Oscillator; stays null until initSways runs.
	 */
	private Hashtable swayers;
	private boolean highRes;

	public MovingGrass(SceneView view, int program, boolean highRes)
	{
		super(program);
		this.highRes = highRes;	
		float size = highRes ? 4f : 2.8f;
		// Each sprite is shifted right of the previous one by offset times size: 1.6 at high-res
		// (0.4 × 4) and 0.84 at low-res (0.3 × 2.8). That is less than a sprite width, so the
		// pieces overlap.
		float offset = highRes ? 0.4f : 0.3f;
		for (int i = 1; i <= 9; i++)
		{
			String id = Integer.toString(i);
			addElement(view, id, size, size);
			placeWithOffset(getLastId(), new Point(offset * size, 0), getPreviousId());
			setTexture(getLastId(), "Foreground/field_grass_moving_p" + getLastId() + ".pkm",  "Foreground/field_grass_moving_p" + getLastId() +"_alpha.pkm");
			getChild(getLastId()).bindTexture(0,0);
			getChild(getLastId()).bindTexture(1,1);
		}	
		// Differs slightly from StillGrass's -4.998, so the two grass layers never share a depth.
		setZ(-4.997f);
		initSways();
	}

	@Override
	public void update(long time, boolean colorsChanged)
	{
		updateTint();
		updateSway(time);
	}
	
	@Override
	protected void applyUniforms(String id)
	{
		setUniform("hueColor", tint[0], tint[1], tint[2]);
	}

	@Override
	public void loadAssets(String assetPrefix, boolean reload){}
	
	@Override
	protected void applyTransform(String id)
	{
		// Ids without an oscillator are drawn unrotated.
		if (swayers == null) return;
		Oscillator swayer = (Oscillator)swayers.get(id);
		if (swayer == null) return;
		this.getChild(id).setRotation(swayer.getPoint().x, swayer.getPoint().y, swayer.getValue());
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
	protected SceneElement createElement(SceneView view, float width,
			float height)
	{
		return new TransformSprite(view, width, height);
	}
	
	@Override
	public void render()
	{
		setPosition(0, highRes ? -3f : -3.2f);
		super.render();
	}	

	@Override
	public String getName() { return "ForegroundLeaves2";}
	
	private void updateTint()
	{
		if (!com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().isTransition())
		{
			System.arraycopy(com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getColor(), 0, tint, 0, 3);
			return;
		}
		float ft = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getBlend(0);
		float[] currentHue = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getColor();
		float[] nextHue = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getColor(com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().next());
		for (int i=0;i<3;i++)
		{
			tint[i] = currentHue[i] * (1-ft) + nextHue[i] * ft; 
		}
	}
	
	private void updateSway(long time)
	{
		if (swayers == null) return;
		// On the first call lastTime is set to time, so the first step is 0 instead of the whole
		// time value.
		if (lastTime == 0) lastTime = time;
		long diff = time-lastTime;
		for (Oscillator so : (Collection<Oscillator>)swayers.values())
		{
			// All oscillators advance by the same elapsed time.
			so.advance(diff);
		}
		lastTime=time;
	}
	
	private void initSways()
	{
	swayers = new Hashtable();
	for (int i=0;i<getCount();i++)
	{
		String id = getId(i);
		// All nine get identical constructor arguments; only their anchor points differ.
		Oscillator swayer = new Oscillator(-0.9f,0.9f,0.0022f);
		swayers.put(id, swayer);
	}	
	// Anchors use the size of sprite "1" for all nine, since they share one size. Each anchor is
	// half a height up, with a per-sprite horizontal offset; e.g. at high-res width 4, sprite "2"
	// pivots at x ≈ 4/3.26 ≈ 1.23.
	Pair chunkSize = getChild("1").getSize();
	//Set anchor points
	((Oscillator)swayers.get("1")).setPoint(new Point(0, (Float)chunkSize.second/2));
	((Oscillator)swayers.get("2")).setPoint(new Point((Float)chunkSize.first/3.26f, (Float)chunkSize.second/2));
	((Oscillator)swayers.get("3")).setPoint(new Point(-(Float)chunkSize.first/8.39f, (Float)chunkSize.second/2));
	((Oscillator)swayers.get("4")).setPoint(new Point(0, (Float)chunkSize.second/2));
	((Oscillator)swayers.get("5")).setPoint(new Point(-(Float)chunkSize.first/7.6f, (Float)chunkSize.second/2));
	((Oscillator)swayers.get("6")).setPoint(new Point(-(Float)chunkSize.first/3f, (Float)chunkSize.second/2));
	((Oscillator)swayers.get("7")).setPoint(new Point(0, (Float)chunkSize.second/2));
	((Oscillator)swayers.get("8")).setPoint(new Point(0, (Float)chunkSize.second/2));
	((Oscillator)swayers.get("9")).setPoint(new Point(-(Float)chunkSize.first/9.85f, (Float)chunkSize.second/2));
	}
}
