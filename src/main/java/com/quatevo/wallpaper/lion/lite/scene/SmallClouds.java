/*
 * Draws one small cloud sprite, textured by its index. Each frame its position is read from the
 * DriftGroup named by prefix for this scene. update copies the shared hue colour into tint, and
 * applyUniforms sends it along with a fixed opacity of 0.7. The scene is held only through a weak
 * reference, and release clears that reference before releasing the layer.
 */
package com.quatevo.wallpaper.lion.lite.scene;

import com.quatevo.leengl.anim.DriftGroup;
import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.SceneLayer;
import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.wallpaper.lion.lite.LionScene;
import com.quatevo.wallpaper.lion.lite.effect.color.HueCycle;

import java.lang.ref.WeakReference;

/**
 * One small, half-transparent cloud beyond the large ones, moved every frame to the DriftGroup
 * point for this index.
 */
public class SmallClouds extends SceneLayer
{
	private int index;
	private WeakReference sceneRef;
	private float[] tint = new float[3];
	private String prefix;

	public SmallClouds(SceneView view, LionScene scene, int program,
			boolean highRes, int index, String prefix)
	{
		super(program);
		sceneRef = new WeakReference(scene);
		this.index = index;
		this.prefix = prefix;
		float size = highRes ? 30f : 20f;
		String file = "Sky/Clouds/small_cloud" + index;
		addElement(view, "1", size, size);
		setTexture("1", file + ".pkm", file + "_alpha.pkm");
		getElement("1").bindTexture(0, 0);
		getElement("1").bindTexture(1, 1);
		// Each higher index pushes its cloud slightly further back, so different indices get
		// different depths; for example, index 3 gives -55.03.
		setZ(-55f - index / 100.0f);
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
		setUniform("opacity", 0.7f);
	}

	@Override
	public void loadAssets(String assetPrefix, boolean reload) {}

	@Override
	public void render()
	{
		// Cloud indices start at 1, while drifter slots in the group start at 0.
		Point point = DriftGroup.getPosition(prefix, (SceneBase)sceneRef.get(), index-1);
		setPosition(point.x, point.y);
		super.render();
	}

	@Override
	public void release()
	{
		sceneRef.clear();
		super.release();
	}

	@Override
	public String getName() { return "SmallCloud" + index;}
}
