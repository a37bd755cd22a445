/*
 * Result screen for the card game that writes hand descriptions into text slots 9 and 10. It reads
 * the selected and target hands from the board card stack. While the state reports
 * hasAnyBit(3,64), each update deactivates the slot and the left text shows the selected hand
 * instead of the default. It also recolours the default child's text black from the cached colour.
 */
package com.game.app.ui.cards;

import com.game.engine.level.hand.HoleHand;
import com.zaldarel.draw.TextEntity;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Style;
import com.b.e.tag.StringTable;
import com.app.game.wheel.WheelMatch;
import com.studio.app.game.cards.BoardCardStack;
import com.seltetix.scene.SeltetixScene;
import com.seltetix.scene.ResultScreen;

public class CardsResultScreen extends ResultScreen{

	public CardsResultScreen(SeltetixScene scene, int formId, int elemId, Style style){
		super(scene,formId,elemId,style);
	}

	/**
	 * Builds the hand's description from the font set and the scene's string table. It appends the
	 * description at offset 0 of the shared text buffer and sets it as the text at the given
	 * index.
	 */
	private void setSlotData(int index,HoleHand slot){
		StringTable stringTable=((SceneBase)getGameContext()).getStringTable();
		StringBuffer buffer=getTextBuffer();
		com.studio.app.game.cards.GameResources.getFontSet().describeHand(stringTable,slot,0).appendTo(buffer,0);
		setText(index,buffer);
	}

	@Override
	protected SceneNode getDefaultChild(){
		SceneNode node=super.getDefaultChild();
		// The text entity is child 1 of child 4, and the null check skips the recolour when it is
		// absent.
		TextEntity textEntity=(TextEntity)node.getChildAt(4).getChildAt(1);
		if(textEntity!=null)
			textEntity.setColor(0,getGameContext().getCache().getIntValue("colorBlack"));
		return node;
	}

	@Override
	public void onUpdate(){
		super.onUpdate();
		WheelMatch state=getGameState3();
		// This check runs on every update, so the slot stays inactive for as long as the bits
		// remain set.
		if(state.hasAnyBit(3,64))
			state.setSlotActive(false);
	}

	@Override
	protected void showLeftText(){
		BoardCardStack stack=(BoardCardStack)getGameState3();
		if(stack.hasAnyBit(3,64))
			setSlotData(9,stack.getSelectedSlot());
		else
			super.showLeftText();
	}

	@Override
	protected void onBeforeTally(){
		BoardCardStack stack=(BoardCardStack)getGameState3();
		setSlotData(9,stack.getSelectedSlot());
		HoleHand handSlot=stack.getTargetSlot();
		// With no target hand, or one whose rank is -1, slot 10 falls back to the default right
		// text.
		if(handSlot==null||handSlot.getRank()==-1)
			showRightText();
		else
			setSlotData(10,handSlot);
	}
}
