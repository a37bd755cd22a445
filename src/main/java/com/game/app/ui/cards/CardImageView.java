/*
 * Attaches a tilted card-back image to this overlay node as child 4 when a game screen is
 * supplied. The back's index depends on which name the shared hand indexer reports. The image is
 * created only if a drawable exists for it. Each draw disables that child after the normal content
 * is drawn, and each clip pass moves it to the clip box's left x at 0.47 of its y span.
 */
package com.game.app.ui.cards;

import com.game.engine.level.hand.HandIndexer;
import com.game.engine.level.hand.RankIndexer;
import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.Sequence;
import com.util.array.IntList;
import com.util.array.ObjectList;
import com.studio.app.game.cards.GameScreen;
import com.seltetix.scene.OverlayNode;
import com.seltetix.scene.SceneStyles;

public class CardImageView extends OverlayNode{

	public CardImageView(CardsScreen container,int formId,int elemId,GameScreen resources){
		super(container,formId,elemId);
		if(resources!=null){
			HandIndexer indexer=com.studio.app.game.cards.GameResources.getResources();
			int backId;
			int handData;
			// An "S40" indexer uses rotation 3 with its high index, which needs the RankIndexer
			// cast. "ALPHA" uses rotation 0 with index 0, and any other indexer uses rotation 1
			// with 0.
			if(indexer.hasName("S40")){
				handData=((RankIndexer)indexer).getHighIndex();
				backId=indexer.rotatedIndex(3,handData);
			}else if(indexer.hasName("ALPHA")){
				backId=indexer.rotatedIndex(0,0);
			}else{
				handData=0;
				backId=indexer.rotatedIndex(1,handData);
			}
			// If resource 2011 has no drawable at this index, no child 4 is set.
			if(resources.getDrawableAt(2011,backId).getDrawable()!=null){
				SceneNode cardBack=(SceneNode)resources.createTyped(2011,backId);
				// The final scale is the container's game-to-UI scale times 1.25 on wide screens
				// or times 2.0 otherwise.
				float scaleFactor=SceneStyles.isWideScreen(container.getContext())?1.25f:2.0f;
				container.applyScaleTo(cardBack,container.getGameToUiScale()*scaleFactor);
				// tilt the card back by -22.5 degrees
				cardBack.getTransformForUpdate().addAngle(1,-0.3926991f,0f,0f,1f);
				setChild(4,cardBack);
			}
		}
	}

	@Override
	public void drawContent(ObjectList transform,IntList drawable,IntList overlay,Sequence colorStack,int glBuffers,Sequence length,int timeElapsed,int event){
		super.drawContent(transform,drawable,overlay,colorStack,glBuffers,length,timeElapsed,event);
		// The capacity check keeps index 4 in range before the child is touched.
		if(getChildCapacity()>4)
			getChildAt(4).setEnabled(false);
	}

	@Override
	protected void applyClip(BoundingBox event){
		super.applyClip(event);
		// The card back follows the clip box, so its position updates whenever the clip changes.
		if(getChildCapacity()>4)
			getChildAt(4).getTransformForUpdate().setTranslation(event.getX(),event.lerpY(.47f),0);
	}
}
