/*
 * Draws the lion's two front paws as two sprites with colour and alpha textures, tinted from the
 * shared hue cycle. Each frame they are placed below the state machine's motion point. The machine
 * calls onFinished to hide them, and update shows them again once the machine's current state is
 * its rotate state. Colour reaches the shader in two steps: update copies it into tint, then
 * applyUniforms sends tint for each element while drawing.
 */
package com.quatevo.wallpaper.lion.lite.scene;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.leengl.wallpaper.SceneLayer;
import com.quatevo.wallpaper.lion.lite.effect.color.HueCycle;
import com.quatevo.wallpaper.lion.lite.motion.StateCallback;
import com.quatevo.wallpaper.lion.lite.motion.WallpaperStateMachine;

/**
 * The lion's two front paws, at its feet just in front of the grass. The state machine reports
 * through onFinished that the lion went down; the paws then hide until it is awake again.
 */
public class LionCallback extends SceneLayer implements StateCallback
{
	private LionCharacter lion;
	private boolean highRes;
	private float[] tint = new float[3];

	public LionCallback(LionCharacter lion, SceneView view, int program, boolean highRes)
	{
		super(program);
		this.lion = lion;
		this.highRes = highRes;
		float size = highRes ? 1.6f : 1.15f;
		addElement(view, "left", size, size);
		placeRelative(getLastId(), RelativePosition.RightOf, null);
		addElement(view, "right", size, size);
		// The right paw sits 1.2 paw widths right of the left one, for example 1.15 × 1.2 = 1.38
		// at low resolution.
		placeWithOffset(getLastId(), new Point(size * 1.2f, 0f), "left");
		setZ(-4.999f);
	}

	@Override
	public void onFinished()
	{
		visible = false;
	}

	@Override
	public void update(long time, boolean colorsChanged)
	{
		WallpaperStateMachine machine = lion.getStateMachine();
		// This line can only show the paws and never hides them; hiding is left to onFinished.
		if (!visible && machine.getCurrent().equals(machine.getRotateState())) visible = true;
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
		// An empty variant gives "Lion/paw_left.pkm" and "Lion/paw_right.pkm".
		String prefix = "Lion/paw" + assetPrefix + "_";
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
		Point feet = lion.getStateMachine().getMotion();
		// Recomputed every frame before drawing, so the paws follow the lion; a motion y of -0.4
		// at low resolution puts them at y -1.8.
		setPosition(feet.x, feet.y - (highRes ? 1.9f : 1.4f));
		super.render();
	}

	@Override
	public String getName() { return "Paws";}
}
