/*
 * Sprite scene variant that rewrites the texture coordinates of sprites 2 and 3 onto a vertical
 * centre line. After the base scaling, it adds sprites 2, 3 and 1 to the container in that order
 * and skips any that are null.
 */
package com.app.scene;

import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.SpriteSpec;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.StyleArray;

public class ImageTopBottomScene extends SceneImage
{
	private static SpriteSpec withTexCoords(SpriteSpec spec, float texU1, float texV1, float uCoord, float vCoord)
	{
		return new SpriteSpec(spec.name, spec.image, texU1, texV1, uCoord, vCoord, spec.tint, spec.spriteScale);
	}

	private static SpriteSpec[] splitTopBottom(SpriteSpec[] data)
	{
		// Items 0 and 1 pass through unchanged; the input must hold at least four specs, and any
		// beyond index 3 are dropped.
		SpriteSpec[] dataNew = new SpriteSpec[]
		{
			data[0],
			data[1],
			withTexCoords(data[2], 0.5f, 0, 0.5f, 0),
			withTexCoords(data[3], 0.5f, 1, 0.5f, 1)
		};

		return dataNew;
	}

	public ImageTopBottomScene(SplashScene name, int x, int y, StyleArray scene)
	{
		super(name, x, y, new StyleArray(scene, splitTopBottom(scene.getItems())));
		setLanguage("SceneImageTopBottom");
	}

	protected void applyScale(SceneNode container, SceneBase sceneBase, float prevArrowX, float nextArrowX)
	{
		super.applyScale(container, sceneBase, prevArrowX, nextArrowX);

		Bitmap2 prevArrowImage = this.getSprite(1);
		Bitmap2 nextArrowImage = this.getSprite(2);
		Bitmap2 leftBox = this.getSprite(3);

		// The adds run in the order 2, 3, 1, so sprite 1 ends up as the container's last child.
		if (nextArrowImage != null)
		{
			SceneNode node = layoutSprite(nextArrowImage, prevArrowX, nextArrowX, this.getSpriteData(2));
			container.addChild(node);
		}

		if (leftBox != null)
		{
			SceneNode node = layoutSprite(leftBox, prevArrowX, nextArrowX, this.getSpriteData(3));
			container.addChild(node);
		}

		if (prevArrowImage != null)
		{
			SceneNode node = layoutSprite(prevArrowImage, prevArrowX, nextArrowX, this.getSpriteData(1));
			container.addChild(node);
		}
	}
}
