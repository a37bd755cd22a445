package com.app.scene;

import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.Animator;
import com.b.e.scene2.PositionedActor;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.Style;

/**
 * Scene whose menu items are placed into a layer given by setMenuLayer; that layer must be set
 * before items are resolved.
 */
public class MenuScene extends SceneOverlayController {
	private ChildContainer menuLayer;
	public MenuScene(SplashScene screen,int id,int depth,Style s) {
		super(screen,id,depth,s);
		normalizeKey("SceneMenu");
	}
	protected void setMenuLayer(ChildContainer d) {
		menuLayer=d;
	}
	protected void resolveRenderer(SceneNode item) {
		// Scene items join the menu layer as child scenes with flags applied; plain nodes are
		// added directly.
		if (item instanceof SceneBase2) {
			SceneBase2 t=(SceneBase2)item;
			t.setBits(3,16384);
			t.enterScene((SceneNode)menuLayer,-5);
		}
		else {
			menuLayer.addChild(item);
		}
	}
	@Override
	protected void onStarted() {
		super.onStarted();
		Animator r=createMenu();
		if (r!=null) {
			PositionedActor e=r.getExtra();
			if (e!=null) {
				e.setParentGroup(getMenuLayer());
			}
			// Called after super.onStarted so the menu already exists; a null menu is skipped. Bit 22,
			// which the menu's constructor sets, is cleared, so the menu keeps its band's margins.
			r.clearBits(0,0x400000);
		}
	}
	protected final ChildContainer getMenuLayer() {
		return menuLayer;
	}
}
