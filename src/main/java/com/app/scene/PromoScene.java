/*
 * Shows one of several numbered promotions, chosen by an Integer in the Style value, which
 * createPromo builds. The index picks the title, secondary text, link and header through
 * TagUtils.codeAt, and the button with id 63 opens that link and restarts the scene.
 */
package com.app.scene;

import com.app.core.pairs.PairSet;
import com.b.e.engine.GameEngine;
import com.zaldarel.draw.FrameGroup;
import com.b.e.tag.StringTable;
import com.b.e.tag.TagUtils;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.text.StringUtils;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;

public class PromoScene extends AbstractSceneLayout {
	private static final PairSet promoKeys=new PairSet(new int[]{
		508,57
	});
	private int promoIndex;
	
	public PromoScene(SplashScene sc,int id,int layer,Style data) {
		super(sc,id,layer,data,true);
		Object zv=data.value;
		// A missing or non-Integer value selects promotion 0.
		promoIndex=(zv instanceof Integer)?((Integer)zv).intValue():0;
		PairSet keys=new PairSet(promoKeys);
		// Key 0x255 paired with the index matches what createHeader asks createTyped for.
		keys.addPair(0x255,promoIndex+0);
		mergeSlotData(0,keys);
		StringTable log=sc.getStringTable();
		String s1=log.getDefault(TagUtils.codeAt(1868640304,promoIndex));
		String s2=log.getDefault(TagUtils.codeAt(1868836912,promoIndex));
		if (s1!=null) {
			// The description 1634759785 is formatted in only when the title text has a format
			// argument.
			if (StringUtils.hasFormatArg(s1)) {
				String nm=log.getDescription(1634759785);
				s1=StringUtils.format(s1,(Object)nm);
			}
			this.setSequence(sc.createNamedItem(s1));
		}
		if (s2!=null) {
			this.setSecondaryNormal(sc.createNamedItem(s2));
		}
	}
	public static Style createPromo(int n) {
		return Style.of(Integer.valueOf(n));
	}
	@Override
	protected void populate(ChildContainer layer) {
		layer.addChild(addEntity(63,getGameContext().createDirectionItem(1819567983),getFrameImage()));
	}
	@Override
	protected boolean acceptsElement(SceneNode n) {
		boolean ok=super.acceptsElement(n);
		if (!ok) {
			if (n.getKey()==508) {
				if (n.getValue()==63) {
					GameEngine engine=this.getGameState();
					// As in MoreGamesScene, a missing URL still leaves the press reported as
					// handled; no status is recorded here.
					String url=engine.getDisplayElement().getStringTable().getName(TagUtils.codeAt(1869951024,promoIndex));
					if (url!=null) {
						engine.openLink(url);
						restart();
					}
					ok=true;
				}
			}
		}
		return ok;
	}
	@Override
	protected SceneNode createHeader() {
		SceneBase sc=getGameContext();
		FrameGroup g=(FrameGroup)sc.createTyped(0x255,promoIndex+0);
		return sc.createLayout(g,sc.getAverageScale());
	}
}
