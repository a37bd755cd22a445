/*
 * Card-game scene that registers its sprite-sheet frame groups and builds custom scene elements by
 * element key. onReset registers the fixed UI frames from UI/SS1 and the card-back frame from
 * UI/SS2, while onReady adds frames only for store products that exist. createInstance maps keys
 * 503, 512, 566, 589 and 601 to custom nodes and hands every other key, and any null result, to
 * the superclass. Creating a 566 element sets a flag that later gives 512/1 animators a card-image
 * mask, so that element must be created before the animator for the mask to appear.
 */
package com.game.app.ui.cards;

import com.b.e.view.ColorLayer;
import com.zaldarel.draw.ColorFrameGroup;
import com.zaldarel.draw.FrameGroup;
import com.zaldarel.draw.GridLayout;
import com.zaldarel.draw.ImageFragment;
import com.zaldarel.draw.OutlineSprite;
import com.b.e.q.geom.BoundingBox;
import com.b.e.props.PropertyBag;
import com.b.e.engine.GameEngine;
import com.b.e.scene.SceneNode;
import com.game.core.scene.widget.Box;
import com.b.e.scene2.Animator;
import com.b.e.scene2.Style;
import com.b.e.purchase.Product;
import com.b.e.purchase.ProductStore;
import com.b.e.purchase.PurchaseManager;
import com.util.array.IntList;
import com.studio.app.game.cards.GameScreen;
import com.seltetix.scene.SeltetixScene;
import com.seltetix.scene.SceneStyles;
import com.b.e.aa.uri.UriUtils;
import com.b.e.c.game.BaseGameScreen;

public class CardsScreen extends SeltetixScene{

	/**
	 * Set once a 566 element is created and never cleared in this class; it gates the card-image
	 * mask on 512/1 animators.
	 */
	private boolean cardsShown;

	public CardsScreen(GameEngine engine){
		super(engine);
	}

	// three-part button: fixed-width left and right caps around a stretched middle
	private ColorFrameGroup buildButtonRow(int coordinateBase,String path,GridLayout buttonGroup,
	                                       int[] buttonIds,float buttonScale){
		// For the 1005, 1938, 360 by 110 cell passed in, this gives a left cap at x 1005 of width
		// 60. The middle starts at 1065 with width 240, and the right cap starts at 1305 with
		// width 60. Each cap also gets a copy scaled by coordinateBase.
		float buttonSpacing=60f;
		float buttonX=buttonGroup.getCellLeft(0);
		float buttonY=buttonGroup.getCellTop(0);
		float groupWidth=buttonGroup.getCellWidth();
		float actionsX=buttonX+buttonSpacing;
		float actionsWidth=groupWidth-buttonSpacing*2;
		float actionsHeight=buttonGroup.getCellHeight();
		GridLayout leftLayout=new GridLayout(buttonX,buttonY,buttonSpacing,actionsHeight,1,1,36);
		GridLayout scaledLeft=leftLayout.scaled(coordinateBase);
		GridLayout middleLayout=new GridLayout(actionsX,buttonY,actionsWidth,actionsHeight,1,1,36);
		GridLayout scaledMiddle=middleLayout.scaled(coordinateBase);
		GridLayout rightLayout=new GridLayout(buttonX+groupWidth-buttonSpacing,buttonY,buttonSpacing,actionsHeight,1,1,36);
		GridLayout scaledRight=rightLayout.scaled(coordinateBase);
		ColorFrameGroup frameGroup=new ColorFrameGroup(buttonIds,path,new ImageFragment[]{
				new ImageFragment(scaledLeft,leftLayout).setScale(buttonScale),
				new ImageFragment(scaledMiddle,middleLayout).setScale(buttonScale),
				new ImageFragment(scaledRight,rightLayout).setScale(buttonScale)
		}).useDefaultTint();
		frameGroup.setBlend(524,1);
		return frameGroup;
	}

	/**
	 * Missing products are skipped, so only products the store returns get a frame group, keyed by
	 * the product's key and value.
	 */
	private void addElementIfPresent(Product product,String buttonSheet,ImageFragment imageFragment){
		if(product!=null)
			addFrameGroup(new FrameGroup(product.getKey(),product.getValue(),buttonSheet,imageFragment));
	}

	// Frame groups are the scene's drawables.
	protected final void addFrameGroup(FrameGroup group){
		addDrawable(group);
	}

	/**
	 * Registers one 930 by 830 region at the sheet origin as frame 510/2.
	 */
	protected void loadSpriteSheet(){
		String path=UriUtils.resolvePath("assets", "UI/SS2", null);
		GridLayout cardsBacks=new GridLayout(0f,0f,930f,830f,1,1,9);
		addFrameGroup(new FrameGroup(510,2,path,new ImageFragment(cardsBacks,2048)));
	}

	@Override
	protected SceneNode createTiledView(FrameGroup ref,int display,int cause){
		SceneNode result;
		// Frame 508/7 is the two-image group registered in buildElements. It gets a one-entry flag
		// list instead of the cause code.
		if(ref.matchesFrame(508,7,true)){
			IntList flags=new IntList(1,0);
			// The flag is 1 when the current widget's key is 550 and 0 otherwise.
			flags.set(getContext().getGame().currentNode().getCurrentWidget().getKey()==550?1:0,0);
			result=createTiledView(ref,display,flags);
		}else{
			result=super.createTiledView(ref,display,cause);
		}
		return result;
	}

	@Override
	protected Object createInstance(int elementKey,int elementValue,Object capacity){
		Object result;
		switch(elementKey){
			case 503:
				// Element 503/6 splits node 2 into a top box and a bottom box with bounds meeting
				// at 0.6. The top box is filled with the default background colour and the bottom
				// with the overlay colour. Node 2 itself is returned.
				if(elementValue==6){
					Box topContainer=(Box)createTyped(27);
					Box bottomContainer=(Box)createTyped(27);
					OutlineSprite top=getRectRoot();
					OutlineSprite bottom=getRectRoot();
					topContainer.initChildren(1,false);
					topContainer.setBounds(.0f,.0f,.0f,.6f,1f,1f);
					bottomContainer.initChildren(1,false);
					bottomContainer.setBounds(.6f,.0f,.0f,1f,1f,1f);
					top.setColor(0,getCache().getIntValue("colorBackgroundDefault"));
					top.setFlagBits(2,16);
					bottom.setColor(0,getCache().getIntValue("colorOverlay"));
					bottom.setFlagBits(2,16);
					topContainer.addChildAt(top);
					bottomContainer.addChildAt(bottom);
					SceneNode imageBox=getNodeById(2);
					result=imageBox;
					imageBox.addChildAt(topContainer);
					imageBox.addChildAt(bottomContainer);
				}else{
					result=super.createInstance(elementKey,elementValue,capacity);
					// Other 503 values come from the superclass; value 2 is cast to ColorLayer and
					// given the default background colour.
					if(elementValue==2)
						((ColorLayer)result).setColor(0,getCache().getIntValue("colorBackgroundDefault"));
				}
				break;
			case 512:
				Animator animator=(Animator)super.createInstance(elementKey,elementValue,capacity);
				result=animator;
				// Only 512/1 animators get the mask, and only after a 566 element has set
				// cardsShown.
				if(elementValue==1){
					if(cardsShown){
						SceneNode imageNode=(SceneNode)createWith(601,0,null);
						animator.setMask(imageNode);
						// Flag bit 22 is added whenever the mask is set, and bit 21 only on
						// screens that are not wide.
						animator.addFlags(1<<22);
						if(!SceneStyles.isWideScreen(getContext()))
							animator.addFlags(1<<21);
					}
				}
				break;
			case 566:
				// Sets the flag before delegating, so animators created afterwards see it.
				cardsShown=true;
				result=super.createInstance(elementKey,elementValue,capacity);
				break;
			case 589:
				// The capacity argument is the Style to copy for the result screen.
				result=new CardsResultScreen(this,elementKey,elementValue,Style.of((Style)capacity));
				break;
			case 601:
				CardsScreen endStack=this;
				// The card image view receives the game's controller as its GameScreen. When that
				// is null, the view adds no card back.
				result=new CardImageView(endStack,elementKey,elementValue,(GameScreen)((BaseGameScreen)getContext().getGame()).getController());
				break;
			default:
				result=null;
		}
		// Keys outside the switch, and cases that produced null such as a missing node 2, fall
		// back to the superclass.
		if(result==null)
			result=super.createInstance(elementKey,elementValue,capacity);
		return result;
	}

	@Override
	protected void setGlyphInstance(PropertyBag properties){
		super.setGlyphInstance(properties);
		// Written after the superclass call, so these values replace whatever it put for these
		// keys.
		properties.putFloat("gameElementToUIScale",1.0f);
		properties.putFloat("gameElementToUIYaw",0.0f);
	}

	@Override
	public void onReady(PurchaseManager purchaseManager){
		super.onReady(purchaseManager);
		// With a purchase manager, buildElements registers only the store-product frames.
		buildElements(purchaseManager);
	}

	@Override
	protected void onReset(){
		super.onReset();
		// Passing null selects the branch that registers the fixed UI frames. The card-back frame
		// from the second sheet is added afterwards.
		buildElements((PurchaseManager)null);
		loadSpriteSheet();
	}

	/**
	 * Every fragment here reads from UI/SS1. Deck-sheet cell indices used in this method run from
	 * 0 to 17, and scaled copies use base 2048.
	 */
	protected void buildElements(PurchaseManager purchaseManager){
		final String path=UriUtils.resolvePath("assets", "UI/SS1", null);
		final GridLayout deckSheet=new GridLayout(0,0,225,225,9,2,9);
		final GridLayout deckSheetScaled=deckSheet.scaled(2048);
		final GridLayout deckBackSheet=new GridLayout(0,790,225,225,1,1,9);
		GridLayout deckBackSheetScaled=deckBackSheet.scaled(2048);
		if(purchaseManager!=null){
			ProductStore productStore=purchaseManager.getProductStore();
			String buttonSheet=path;
			final GridLayout buttonFrame=new GridLayout(0,0,225,225,9,2,9);
			GridLayout scaledButtons=buttonFrame.scaled(2048);
			// Each product gets its cell only when the store returns it.
			addElementIfPresent(productStore.getProduct("remove_adverts"),buttonSheet,new ImageFragment(scaledButtons,buttonFrame,3,1));
			// The lives products take two cells that no button uses.
			addElementIfPresent(productStore.getProduct("lives_add"),buttonSheet,new ImageFragment(scaledButtons,buttonFrame,7,1));
			addElementIfPresent(productStore.getProduct("lives_refill"),buttonSheet,new ImageFragment(scaledButtons,buttonFrame,8,1));
		}else{
			String folder=path;
			// This two-image group is the frame that createTiledView builds with the widget-550
			// flag.
			addFrameGroup(new FrameGroup(508,7,folder,new ImageFragment[]{
					new ImageFragment(deckSheetScaled,deckSheet,4,1).setScale(0.75f),
					new ImageFragment(deckSheetScaled,deckSheet,5,1).setScale(0.75f)}));
			addFrameGroup(new FrameGroup(508,22,folder,new ImageFragment(deckSheetScaled,deckSheet,4,1).setScale(0.75f)));
			// The menu back is a single 280 by 260 region outside the deck grid.
			final GridLayout menuBack=new GridLayout(1417,1148,280,260,1,1,36);
			final GridLayout menuBackScaled=menuBack.scaled(2048);
			addFrameGroup(new FrameGroup(508,27,folder,new ImageFragment(menuBackScaled,menuBack,0,1)));
			addFrameGroup(new FrameGroup(508,32,folder,new ImageFragment(deckSheetScaled,deckSheet,12,1).setScale(1.65f)));
			addFrameGroup(new FrameGroup(508,30,folder,new ImageFragment(deckSheetScaled,deckSheet,3,1).setScale(0.75f)));
			addFrameGroup(new FrameGroup(508,28,folder,new ImageFragment(deckSheetScaled,deckSheet,0,1).setScale(0.75f)));
			// The lives button's part: its frame is the lives count (524/4), which takes this cell
			// as its icon and scales it itself.
			FrameGroup livesPart=new FrameGroup(508,76,folder,new ImageFragment(deckSheetScaled,deckSheet,0,1));
			livesPart.setBounds(524,4);
			addFrameGroup(livesPart);
			addFrameGroup(new FrameGroup(508,34,folder,new ImageFragment(deckSheetScaled,deckSheet,16,1).setScale(1.65f)));
			addFrameGroup(new FrameGroup(508,33,folder,new ImageFragment(deckSheetScaled,deckSheet,15,1).setScale(1.65f)));
			registerSocialParts();
			addFrameGroup(new FrameGroup(508,69,folder,new ImageFragment(deckSheetScaled,deckSheet,13,1).setScale(1.65f)));
			// Frames 69 and 67 share cell 13 at the same scale.
			addFrameGroup(new FrameGroup(508,67,folder,new ImageFragment(deckSheetScaled,deckSheet,13,1).setScale(1.65f)));
			// The pairs 70/72 and 71/73 use identical fragments of cell 6, differing only in the
			// fragment's last argument.
			addFrameGroup(new FrameGroup(508,70,folder,new ImageFragment(deckSheetScaled,deckSheet,6,2).setScale(1.65f)));
			addFrameGroup(new FrameGroup(508,71,folder,new ImageFragment(deckSheetScaled,deckSheet,6,1).setScale(1.65f)));
			addFrameGroup(new FrameGroup(508,72,folder,new ImageFragment(deckSheetScaled,deckSheet,6,2).setScale(1.65f)));
			addFrameGroup(new FrameGroup(508,73,folder,new ImageFragment(deckSheetScaled,deckSheet,6,1).setScale(1.65f)));
			final GridLayout deckButtonBack=new GridLayout(878f,1408f,530f,530f,1,1,9);
			GridLayout deckButtonBackScaled=deckButtonBack.scaled(2048);
			// scale the large image to the size of a 1.65-scaled deck sheet cell
			float dbScaleRatio=(deckSheet.getCellWidth()*1.65f)/deckButtonBack.getCellWidth();
			addFrameGroup(new FrameGroup(508,74,folder,new ImageFragment(deckButtonBackScaled,deckButtonBack,0,1).setScale(dbScaleRatio)));
			addFrameGroup(new FrameGroup(508,13,folder,new ImageFragment(deckSheetScaled,deckSheet,15,1).setScale(1.65f)));
			// One group serves all four ids with the same cell and scale.
			addFrameGroup(new FrameGroup(new int[]{
					508,19,
					508,46,
					508,20,
					508,21},folder,new ImageFragment(deckSheetScaled,deckSheet,10,2).setScale(1.65f)));
			addFrameGroup(new FrameGroup(508,11,folder,new ImageFragment(deckSheetScaled,deckSheet,2,1).setScale(0.75f)));
			addFrameGroup(new FrameGroup(508,41,folder,new ImageFragment(deckSheetScaled,deckSheet,4,1).setScale(1.65f)));
			addFrameGroup(new FrameGroup(508,42,folder,new ImageFragment(deckSheetScaled,deckSheet,17,1).setScale(1.65f)));
			addFrameGroup(new FrameGroup(508,43,folder,new ImageFragment(deckSheetScaled,deckSheet,9,1).setScale(1.65f)));
			addFrameGroup(new FrameGroup(508,44,folder,new ImageFragment(deckSheetScaled,deckSheet,3,1).setScale(1.65f)));
			addFrameGroup(new FrameGroup(508,45,folder,new ImageFragment(deckSheetScaled,deckSheet,1,1).setScale(0.75f)));
			addFrameGroup(new FrameGroup(508,47,folder,new ImageFragment(deckSheetScaled,deckSheet,0,1).setScale(1.65f)));
			addFrameGroup(new FrameGroup(508,59,folder,new ImageFragment(deckSheetScaled,deckSheet,17,1).setScale(0.75f)));
			// The card-back cell is drawn at 0.75 with a tint inset of 0.1 on every side and mode
			// 8.
			addFrameGroup(new ColorFrameGroup(508,60,folder,new ImageFragment(deckBackSheetScaled,deckBackSheet,0,1).setScale(0.75f))
					.setTint(new BoundingBox(0.1f,0.1f,0.9f,0.9f))
					.setMode(8));
			addFrameGroup(new FrameGroup(596,0,folder,new ImageFragment(deckSheetScaled,deckSheet,14,1)));
			// These five ids share the card-back cell at scale 1.65, with a tint inset of 0.15 on
			// each side and mode 14.
			addFrameGroup(new ColorFrameGroup(new int[]{
					508,3,
					508,8,
					508,14,
					508,82,
					508,35},
					folder,new ImageFragment(deckBackSheetScaled,deckBackSheet,0,1).setScale(1.65f))
					.setTint(new BoundingBox(0.15f,0.15f,0.85f,0.85f))
					.setMode(14));
			// Frame 595/0 is built from this strip of cells with argument 4 passed to the group.
			final GridLayout statsSlot=new GridLayout(832,620,208,170,5,1,36);
			final GridLayout statsSlotScaled=statsSlot.scaled(2048);
			addFrameGroup(new FrameGroup(595,0,folder,statsSlotScaled,statsSlot,4));
			final GridLayout viewIcon=new GridLayout(1862,1153,20,20,1,1,36);
			final GridLayout viewIconScaled=viewIcon.scaled(2048);
			// Elements 503/2 and 503/4 both use the same 20 by 20 icon region.
			addFrameGroup(new FrameGroup(new int[]{
					503,2,
					503,4,
			},folder,new ImageFragment(viewIconScaled,viewIcon,0,1)));
			// Ids laid out as key and value pairs, all sharing the three-part button frame built
			// below.
			int[] iconIds=new int[]{
					508,86,
					508,23,
					508,57,
					508,60,
					508,64,
					508,61,
					508,62,
					508,63,
					508,80,
					508,81
			};
			// The button row is cut from a 360 by 110 region at 1005, 1938 and drawn unscaled.
			addFrameGroup(buildButtonRow(2048,folder,new GridLayout(1005f,1938f,360f,110f,1,1,36),iconIds,1.0f));
		}
	}
}
