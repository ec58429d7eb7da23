/*
 * Tests name lookup and back-to-front sorting in SceneObjectList, using bare layers. Each layer is
 * built by layer with one layer z and one element per given element z.
 */
package com.quatevo.leengl.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SceneObjectListTest {

	/**
	 * The anonymous layer's update and loadAssets do nothing, so only its name and z values matter
	 * to these tests.
	 */
	private static SceneLayer layer(final String name, float z, float... elementZs) {
		SceneLayer layer = new SceneLayer(0) {
			@Override
			public void update(long time, boolean flag) {
			}

			@Override
			public void loadAssets(String variant, boolean reload) {
			}

			@Override
			public String getName() {
				return name;
			}
		};
		for (int i = 0; i < elementZs.length; i++) {
			layer.addElement(null, Integer.toString(i), 1f, 1f);
			layer.setElementZ(Integer.toString(i), elementZs[i]);
		}
		layer.setZ(z);
		return layer;
	}

	@Test
	public void findsByExactNameOrByPart() {
		SceneObjectList list = new SceneObjectList();
		SceneLayer far = layer("butterflies_farButterfly1", -11f, 0f);
		list.add(far);
		list.add(layer("butterflies_nearButterfly1", -4.7f, 0f));
		list.add(layer("Lion", 0f, -5f));
		// findByName matches whole names only, while findAllByName also matches on a part of a
		// name, which here finds both butterflies.
		assertNull(list.findByName("Butterfly"));
		assertSame(far, list.findByName("butterflies_farButterfly1"));
		assertEquals(2, list.findAllByName("Butterfly").size());
	}

	@Test
	public void sortsBackToFrontByLayerAndDeepestElementAndIsReadyOnlyAfterASort() {
		SceneObjectList list = new SceneObjectList();
		list.add(layer("Leaves", -4.998f, 0f));
		list.add(layer("Foreground", 0f, -5f, -5f));
		list.add(layer("Lion", 0f, -5.003f, -5.007f));
		list.add(layer("Sky", -60f, 0f));
		assertFalse(list.isReady());
		list.sortObjects();
		assertTrue(list.isReady());
		String order = "";
		for (SceneObject o : list) order += o.getName() + " ";
		// The order matches a ranking by layer z plus deepest element z: Sky -60, Lion -5.007,
		// Foreground -5, Leaves -4.998.
		assertEquals("Sky Lion Foreground Leaves ", order);
		list.add(layer("Paws", -4.999f, 0f));
		// An add after a sort clears the ready flag until sortObjects runs again.
		assertFalse(list.isReady());
	}
}
