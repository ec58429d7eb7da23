/*
 * Draws one butterfly as two wing sprites side by side, and hides it while the hue cycle is on
 * SUNSET_GLOW, NIGHT_LIGHT or NIGHT_SKY. Each update moves a flap value that bounces between plus
 * and minus wobbleRange. It also fetches this butterfly's point from EffectManager and turns the
 * move since the previous point into a heading angle. applyTransform then turns both wings by that
 * heading and flaps them in mirrored directions. render moves the layer to the point stored by the
 * latest update, so update must have set it first.
 */
package com.quatevo.wallpaper.lion.lite.scene;

import com.quatevo.leengl.geom.Point;
import com.quatevo.leengl.wallpaper.RelativePosition;
import com.quatevo.leengl.wallpaper.SceneView;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.SceneElement;
import com.quatevo.leengl.wallpaper.SceneLayer;
import com.quatevo.wallpaper.lion.lite.effect.EffectManager;
import com.quatevo.wallpaper.lion.lite.effect.color.ColorKey;
import com.quatevo.wallpaper.lion.lite.LionScene;
import com.quatevo.wallpaper.sprite.TransformSprite;

import java.lang.ref.WeakReference;

public class ButterflyGroup  extends SceneLayer
{

	private int index;
	/**
	 * Scene passed to EffectManager.getPoint on each update; held weakly.
	 */
	private WeakReference sceneRef;
	private long lastTime=0;
	private float wobble=0f;
	/**
	 * Flap limit in each direction; wobble stays within [-80, 80] and reverses at either end.
	 */
	private float wobbleRange=80.0f;
	/**
	 * Sign of the flap change, +1 or -1; it flips each time wobble reaches a limit.
	 */
	private int direction=1;

	private Point lastPosition = new Point();

	private Point position;
	private float angle = 0f;
	private String prefix;

	public ButterflyGroup(SceneView view, LionScene scene, int program,
			boolean highRes, int index, float z, String prefix) {
		super(program);
		sceneRef = new WeakReference(scene);
		this.index = index;
		this.prefix = prefix;	
		float size = highRes ? 0.4f : 0.3f;
		// Wings "1" and "2" are added in order, and the second is placed to the right of the
		// first.
		for (int i = 1; i <= 2; i++)
		{
			String id = Integer.toString(i);
			addElement(view, id, size, size); 
			placeRelative(getLastId(), RelativePosition.RightOf, getPreviousId()); 
		}	
		setZ(z);
	}
	
	@Override
	protected SceneElement createElement(SceneView view, float width, float height)
	{
		return new TransformSprite(view, width, height);
	}
	@Override
	public void update(long time, boolean colorsChanged)
	{
		// Butterflies are hidden for these color keys
		visible = !com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().equals(ColorKey.SUNSET_GLOW) && 
				!com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().equals(ColorKey.NIGHT_LIGHT) &&
				!com.quatevo.wallpaper.lion.lite.effect.color.HueCycle.currentKey().equals(ColorKey.NIGHT_SKY);
		if (!visible) return;
		// The flap moves one unit per elapsed time unit, e.g. wobble 70, direction 1 and 15 units
		// elapsed give 85, which is clamped to 80 and flips direction. On the first call lastTime
		// is 0, so the whole time value is added and then clamped.
		wobble += (time-lastTime)*direction;
		if (wobble >= wobbleRange)
		{
			wobble=wobbleRange;
			direction *= -1;
		}
		if (wobble <= -wobbleRange)
		{
			wobble=-wobbleRange;
			direction *= -1;
		}
		lastTime = time;
		// index counts from 1 here, while EffectManager is given index-1.
		position = EffectManager.getPoint(prefix, (SceneBase)sceneRef.get(), index-1);
		// The heading is recomputed only when the point has moved, so a butterfly that stays still
		// keeps its last angle.
		if (position != null && lastPosition != null && !position.equals(lastPosition))
		{
			// atan only spans -90 to 90 degrees, so 270 is added for rightward motion and 90 for
			// leftward. For example, moving from (0,0) to (1,1) gives atan(1) = 45 and 45 + 270 =
			// 315.
			float directionFactor = position.x >= lastPosition.x ? 270 : 90;
			angle = (float)(Math.atan((lastPosition.y - position.y)/(lastPosition.x - position.x)) * 180/Math.PI) + directionFactor;
			// The largest possible sum, 90 + 270, wraps to 0.
			if (angle >= 360) angle=0;
		}
		if (position != null)
		{
			lastPosition.set(position);
		}
	}
	
	@Override
	protected void applyTransform(String id)
	{
		TransformSprite child = getChild(id);
		// Wing "1" gets -1, so its pivot offset and flap angle mirror those of wing "2".
		int direction = id.equals("1") ? -1 : 1;
		child.setBaseRotation(0,-1, -90);
		// Rotates by the heading around a point half a wing width to the side, toward the body
		// between the wings.
		child.setRotation(direction  * child.getSize().first/2, 0, angle);
		child.setFlapRotation(direction * child.getSize().first/2, -1, wobble * direction);
	}
	
	@Override
	protected void applyUniforms(String id)
	{
		// Plain white, so the butterfly is never tinted by the hue cycle.
		setUniform("hueColor", 1.0f, 1.0f, 1.0f);
	}
	
	@Override
	public void loadAssets(String assetPrefix, boolean reload)
	{
		// Each wing gets a color texture and an alpha texture, both named from assetPrefix.
		String filePrefix = "Butterflies/butterfly" + assetPrefix;
		setTexture("1", filePrefix + "_left.pkm", filePrefix + "_left_alpha.pkm"); 
		setTexture("2", filePrefix + "_right.pkm", filePrefix + "_right_alpha.pkm"); 		
		for (int i = 0; i < 2; i++)
		{
			String id = getId(i);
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
	public void render()
	{
		// A hidden butterfly skips positioning and drawing entirely.
		if (!visible) return;		
		setPosition(position.x,position.y);
		super.render();
	}
	
	@Override
	public String getName() { return prefix + "Butterfly" + index;}

}
