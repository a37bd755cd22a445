/*
 * Shows a more-games prompt whose single button, id 63, opens the description URL from the
 * engine's UI layer lookup, records MoreGamesStatus as Done and restarts the scene. The
 * constructor registers its key pairs and takes title and secondary text from the string table,
 * and onEnter stores the time of each showing in the game state.
 */
package com.app.scene;

import com.app.core.pairs.PairSet;
import com.b.e.engine.GameEngine;
import com.b.e.engine.StoreKeyLookup;
import com.zaldarel.draw.FrameGroup;
import com.b.e.tag.StringTable;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.text.StringUtils;
import com.b.e.scene2.Style;

public class MoreGamesScene extends AbstractSceneLayout {
	/**
	 * Key 508 with value 63 matches the button populate adds; key 0x254 with value 0 is what
	 * createHeader asks createTyped for.
	 */
	private static final PairSet moreGamesKeys=new PairSet(new int[]{
		508,63,
		0x254,0
	});
	private final StoreKeyLookup moreGamesInfo;
	
	public MoreGamesScene(SplashScene sc,int id,int layer,Style data) {
		super(sc,id,layer,data,true);
		GameEngine engine=sc.getContext();
		moreGamesInfo=engine.getUiLayer();
		mergeSlotData(0,new PairSet(moreGamesKeys));
		StringTable l=sc.getStringTable();
		String s=l.getDefault(1836020327);
		String s2=l.getDefault(1836020340);
		if (s!=null) {
			this.setSequence(sc.createNamedItem(s));
		}
		if (s2!=null) {
			// The secondary text gets string 1886741100 formatted in when that string exists;
			// otherwise it is used as is.
			String sCheck=l.getDefault(1886741100);
			String s3=(sCheck != null)?StringUtils.format(s2,(Object)sCheck):s2;
			this.setSecondaryNormal(sc.createNamedItem(s3));
		}
	}
	public static Style emptyData() {
		return Style.of((Object)null);
	}
	@Override
	protected void populate(ChildContainer layer) {
		layer.addChild(addEntity(63,getGameContext().createDirectionItem(1819567983),getFrameImage()));
	}
	@Override
	protected boolean acceptsElement(SceneNode n) {
		boolean ok=super.acceptsElement(n);
		if (!ok) {
			// The press is reported handled even when there is no lookup or URL, in which case
			// nothing else happens.
			if (n.getKey()==508) {
				if (n.getValue()==63) {
					GameEngine engine=getGameState();
					StoreKeyLookup p=engine.getUiLayer();
					if (p!=null) {
						String url=p.getDescription();
						if (url!=null) {
							engine.openLink(url);
							engine.getGame().getState().getState().putObject("MoreGamesStatus",(Object)"Done");
							this.restart();
						}
					}
					ok=true;
				}
			}
		}
		return ok;
	}
	@Override
	protected void onEnter() {
		super.onEnter();
		GameEngine engine=getGameState();
		engine.getGame().getState().getState().putLong("MoreGamesPromptTimeLast",System.currentTimeMillis());
	}
	@Override
	protected SceneNode createHeader() {
		SplashScene sc=(SplashScene)getGameContext();
		FrameGroup g=(FrameGroup) sc.createTyped(0x254,0);
		if (g!=null) {
			return sc.createTiledView(g,1,g.getOffsetAt(0));
		}
		return null;
	}
}
