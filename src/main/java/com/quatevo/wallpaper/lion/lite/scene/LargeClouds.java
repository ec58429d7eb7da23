/*
 * Draws two large cloud sprites whose textures are picked by index and bound in the constructor,
 * so loadAssets has nothing to do. Each render reads the cloud's position from DriftGroup. update
 * chooses the tint: white for most color keys, and the hue color for NIGHT_LIGHT. During the
 * SUNSET_GLOW transition it blends from white toward the next key's color. During the NIGHT_SKY
 * transition it blends from the current color toward white. release clears the weak scene
 * reference before the base release.
 */
package com.quatevo.wallpaper.lion.lite.scene;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.anim.DriftGroup;
import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.SceneElement;
import com.quatevo.leengl.wallpaper.SceneLayer;
import com.quatevo.wallpaper.lion.lite.effect.color.ColorKey;
import com.quatevo.wallpaper.lion.lite.LionScene;

import java.lang.ref.WeakReference;
import java.util.Arrays;

/**
 * Two large cloud sprites placed side by side and moved every frame along the DriftGroup path for
 * this index.
 */
public class LargeClouds extends SceneLayer 
{
	private int index;
	/**
	 * Scene passed to DriftGroup on each render; held weakly and cleared in release.
	 */
	private WeakReference sceneRef;
	private float[] tint = new float[3];
	private String prefix;

	public LargeClouds(SceneView view, LionScene scene, int program,
			boolean highRes, int index, String prefix)
	{
		super(program);
		sceneRef = new WeakReference(scene);
		this.index = index;
		this.prefix = prefix;
		float size = highRes ? 63f : 38f;
		String file = "Sky/Clouds/large_cloud" + index + "_p";	

		for (int i = 0; i < 2; i++)
		{
			addElement(view, Integer.toString(i+1), size, size);
			// The first sprite has no reference element, and the second is placed right of "1".
			placeRelative(getLastId(), RelativePosition.RightOf, i == 0 ? null : Integer.toString(i)); 
			setTexture(getLastId(), file + (i+1)+ ".pkm",  file + (i+1)+"_alpha.pkm");
			getChild(getLastId()).bindTexture(0,0);
			getChild(getLastId()).bindTexture(1,1);
		}
		// Depth is based on index, so each cloud gets its own value, e.g. index 1 gives -50.01 and
		// index 2 gives -50.02.
		setZ(-50f -index/100.0f);
	}

	@Override
	public void update(long time, boolean colorsChanged)
	{
		boolean mixColors = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().isTransition();
		if (!mixColors)
		{
			// Outside transitions, only NIGHT_LIGHT takes the hue color; every other key leaves
			// the clouds white.
			if (com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().equals(ColorKey.NIGHT_LIGHT))
			{
				System.arraycopy(com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getColor(), 0, tint, 0, 3);
			}
			else
			{
				Arrays.fill(tint, 1.0f);				
			}
			return;
		}
		// Transitions other than these two also leave the clouds white.
		if (!com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().equals(ColorKey.SUNSET_GLOW) && !com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().equals(ColorKey.NIGHT_SKY))
		{
			Arrays.fill(tint, 1.0f);				
			return;			
		}
		float ft = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getBlend(0);
		float[] currentHue = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getColor();
		// With these defaults, NIGHT_SKY fades from its color toward white as ft grows. For
		// SUNSET_GLOW the ends are swapped: white fades toward the next key's color, e.g. next red
		// 0.6 at ft 0.5 gives 0.8.
		float[] nextHue = new float[] {1.0f, 1.0f, 1.0f};
		if (com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().equals(ColorKey.SUNSET_GLOW))
		{
			currentHue = new float[] {1.0f, 1.0f, 1.0f};
			nextHue = com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.getColor(com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().next());
		}
		for (int i=0;i<3;i++)
		{
			tint[i] = currentHue[i] * (1-ft) + nextHue[i] * ft; 
		}		
	}
	
	@Override
	protected void applyUniforms(String id)
	{
		setUniform("hueColor", tint[0], tint[1], tint[2]);
	}
	
	@Override
	public void loadAssets(String assetPrefix, boolean reload){}
	
	@Override
	public SceneElement getElement(String id)
	{
		return getChild(id);
	}
	
	public SceneElement getChild(String id)
	{
		return super.getElement(id);
	}
	
	@Override
	protected SceneElement createElement(SceneView view, float width,
			float height)
	{
		return new SceneElement(view, width, height);
	}
	
	@Override
	public void render()
	{
		// index counts from 1 here, while DriftGroup is given index-1.
		Point point = DriftGroup.getPosition(prefix, (SceneBase)sceneRef.get(), index-1);
		setPosition(point.x,point.y);
		super.render();
	}
	
	@Override
	public void release()
	{
		sceneRef.clear();
		super.release();
	}
	
	@Override
	public String getName() { return "LargeCloud" + index;}

}
