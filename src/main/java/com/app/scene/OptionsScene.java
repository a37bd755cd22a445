/*
 * Options menu whose items come from feature flags and whose values live in the game settings
 * store. prepareEvent decides which items exist. onAttach, also run from onEnter, copies stored
 * values into them, and onDetach writes them back; both look items up by id with childAt and skip
 * any that are absent. acceptsElement also stores depth and volume changes at once and handles the
 * reset and rating entries, and onRelease clears the current level when the stored difficulty no
 * longer matches it.
 */
package com.app.scene;

import com.b.e.mediation.AdCache;
import com.b.e.props.PropertyBag;
import com.b.e.engine.GameEngine;
import com.b.e.engine.GameSettings;
import com.b.e.c.game.BaseGameScreen;
import com.b.e.c.game.GameSession;
import com.app.pool.Poolable;
import com.app.core.util.ArrayTypes;
import com.game.level.SavedGame;
import com.b.e.tag.TagUtils;
import com.b.e.scene2.SceneObject;
import com.b.e.aa.cache.ResourceCatalog;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.text.sequence.NumericRangeSequence;
import com.b.e.text.sequence.PrefixedSequence;
import com.b.e.text.sequence.RangeListSequence;
import com.b.e.text.sequence.RangeSequence;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.SequenceHolder;
import com.b.e.al.b.frames.Frame;
import com.b.e.scene2.AnimatedEffect;
import com.b.e.scene2.Animator;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;

public class OptionsScene extends MenuScene {
	/**
	 * Label ids for the two states of the vibration item.
	 */
	private static final int[]
	audioOptionIds={1986617966,1986617977};
	private static final int[]
	touchOptionIds={1684632172,1684632178};
	/**
	 * Null unless a sound manager exists and isAllowedSmall is true; the button with id 82 is
	 * added only when this is non-null, so acceptsElement sees id 82 only then.
	 */
	private SceneBase2 ratingItem;

	public OptionsScene(SplashScene screen,int id,int flags,Style style) {
		super(screen,id,flags,style);
		normalizeKey("SceneOptions");
		GameEngine engine=this.getGameState();
		AdCache sounds=engine.getSoundManager();
		ratingItem=(sounds!=null && sounds.isAllowedSmall())?createChild(561,1,new Style()):null;
	}
	/**
	 * Copies the stored int under key into the child whose id is parentId.
	 */
	private void setSliderValue(AnimatedEffect s,int parentId,String key) {
		SceneObject n=(SceneObject)s.childAt(parentId);
		// the item is missing when the matching option is not shown
		if (n==null) {
			return;
		}
		GameSettings settings=this.getSceneStore().getState().getStore();
		int value=settings.getIntValue(key);
		n.setValue(value);
	}
	/**
	 * Items are created before setMenuLayer is called, and the layer from createLayerFor goes into
	 * group 36.
	 */
	@Override
	protected SceneNode getDefaultChild() {
		Animator r=this.obtainOverlayMenu();
		AnimatedEffect d=getGameContext().createDefaultItem();
		prepareEvent(d);
		PropertyBag properties=this.getSceneStore().getProperties();
		if (properties.getBooleanValue("OPTIONS_RESET_TO_DEFAULTS_ENABLED")) {
			SceneNode n=d.createAt(1919251301,this);
			n.setFlags(1919251301);
		}
		createLayerFor(r).getLayer().setGroup(36);
		r.setBase(d);
		this.setMenuLayer((ChildContainer)d);
		return r;
	}
	@Override
	protected SelectableItem createSelectableItem(int id,Sequence s) {
		SelectableItem item=super.createSelectableItem(id,s);
		item.getLayer().setBits(3,32);
		return item;
	}
	protected void prepareEvent(AnimatedEffect d) {
		GameEngine g=getGameState();
		PropertyBag settings=getSceneStore().getProperties();
		ResourceCatalog strings=g.getCommandPipeline();
		// The locale item is added only when more than one locale exists.
		int num=strings.getLocaleCount();
		if (num>1) {
			SceneNode n=d.createAt(1818324583,this);
			n.setFlags(1818324583);
			SceneBase2.pushScene(n.getLayer(),34,535,0);
		}
		if (this.ratingItem!=null) {
			d.addChild(this.createDrawable(82));
		}
		// With AUDIO_CONTROL_SINGLE one toggle reuses the sound slider's id 1987013729, so
		// acceptsElement and onDetach write its value to both volume keys; otherwise separate
		// sound and background sliders are built.
		if (settings.getBooleanValue("AUDIO_ENABLED")) {
			if (settings.getBooleanValue("AUDIO_CONTROL_SINGLE")) {
				addToggle(d,1987013729);
			}
			else {
				addSlider(d,1987013729,1987013741,0);
				addSlider(d,1987013730,1987013730,0);
			}
		}
		if (settings.getBooleanValue("VIBRATION_ENABLED")) {
			SceneNode n=d.createAt(1986617977,this);
			n.setFlags(1986617977);
			n.getLayer().configure(0,1986617977,0);
			((SequenceHolder)n).setSequence(new RangeListSequence(strings,audioOptionIds));
		}
		if (settings.getBooleanValue("OPTION_SET_CONTROL_ELEMENTS_ENABLED")) {
			addHandednessItems(d,settings);
		}
		// The 3D depth toggle is offered only while stereo is not already active.
		if (settings.getBooleanValue("STEREO_3D_ENABLED") && !g.isStereoActive()) {
			addToggle(d,862217317);
		}
		if (settings.getBooleanValue("OPTION_SET_DIFFICULTY_ENABLED")) {
			GameSession model=(GameSession)getSceneStore().getState();
			SavedGame level=model.getLevel();
			// Difficulty is offered only when the current level has no task. The data array holds
			// one more key than the completed count, so 2 completed difficulties give 3 entries,
			// filled by TagUtils.fillKeys.
			if (level.getTask()==null) {
				int ca=model.getState().getIntValue("NUM_DIFFICULTIES_COMPLETED");
				int[] data=new int[ca+1];
				TagUtils.fillKeys(1684811824,0,data);
				SceneNode n=d.createAt(1935960422,this);
				n.setFlags(1935960422);
				n.getLayer().configure(0,1935960422,0);
				((SequenceHolder)n).setSequence(new PrefixedSequence(strings,new RangeSequence(strings,1935960422),data));
			}
		}
	}
	protected void addToggle(AnimatedEffect d,int tag) {
		addSlider(d,tag,tag,0);
	}
	/**
	 * Builds a value item whose sequence runs from base to base+9: 0 to 9 for toggles and volume
	 * sliders, and 1 to 10 for the sensitivity slider.
	 */
	protected void addSlider(AnimatedEffect d,int id,int gtag,int base) {
		SceneNode n=d.createAt(gtag,this);
		n.setFlags(id);
		n.getLayer().configure(0,id,0);
		ResourceCatalog s=getGameState().getCommandPipeline();
		((SequenceHolder)n).setSequence(new NumericRangeSequence(s.getDescription(gtag),base+0,base+9));
	}
	protected void addChoice(AnimatedEffect d,int id,int tag,int[] data) {
		SceneBase sc=getGameContext();
		GameEngine g=this.getGameState();
		ResourceCatalog rm=g.getCommandPipeline();
		PrefixedSequence gi=new PrefixedSequence(rm,sc.createDirectionItem(tag),data);
		String s=getResourceManager().fetchData(tag);
		SceneNode n=d.createNamed(s,this);
		n.setFlags(id);
		n.getLayer().configure(0,id,0);
		((SequenceHolder)n).setSequence(gi);
	}
	/**
	 * The handedness choice depends on its own flag; the sensitivity slider is added whenever this
	 * method runs.
	 */
	protected void addHandednessItems(AnimatedEffect d,PropertyBag settings) {
		if (settings.getBooleanValue("OPTION_USER_HANDEDNESS_ENABLED")) {
			addChoice(d,1752065395,1752065395,touchOptionIds);
		}
		addSlider(d,1668506990,1668506990,1);
	}
	/**
	 * Both volume sliders are reloaded from the store only for a Frame with index 1 and one of the
	 * two listed kinds; other items only reach the superclass.
	 */
	@Override
	public void setSequence(Poolable item) {
		super.setSequence(item);
		int g=item.index;
		if (g==1) {
			Frame index=(Frame)item;
			int kind=index.kind;
			switch (kind) {
				case -2147483643:
				case -2147483642:
					AnimatedEffect s=(AnimatedEffect)createMenu().getBase();
					setSliderValue(s,1987013729,"SOUND_VOLUME");
					setSliderValue(s,1987013730,"SOUND_VOLUME_BACKGROUND");
			}
		}
	}
	/**
	 * Only depth, both volumes, reset and rating are acted on here; vibration, handedness,
	 * sensitivity and difficulty fall to default, return false, and are saved by onDetach.
	 */
	@Override
	protected boolean acceptsElement(SceneNode n) {
		boolean ok=super.acceptsElement(n);
		if (!ok) {
			if (n.getKey()==508 && n.getValue()==82) {
				// Attached only if it is not already starting or running, so a press while it runs
				// does nothing more.
				if (!ratingItem.isStartingOrRunning()) {
					this.getSceneController().attachWidget(ratingItem);
				}
				ok=true;
			}
			else {
				GameSettings settings=this.getSceneStore().getState().getStore();
				// Any other node is cast to SceneObject, so every other menu child must be a value
				// item.
				SceneObject v=(SceneObject)n;
				int id=n.getKey2();
				switch (id) {
				case 862217317:
					settings.putInt("DEPTH_3D",v.getCurrentValue());
					return true;
				case 1919251301:
					// The store is restored before tryPush is called.
					settings.restore();
					getSceneController().tryPush();
					return true;
				case 1987013729:
					settings.putInt("SOUND_VOLUME",v.getCurrentValue());
					PropertyBag vol=getSceneStore().getProperties();
					if (vol.getBooleanValue("AUDIO_CONTROL_SINGLE")) {
						settings.putInt("SOUND_VOLUME_BACKGROUND",v.getCurrentValue());
					}
					return true;
				case 1987013730:
					settings.putInt("SOUND_VOLUME_BACKGROUND",v.getCurrentValue());
					return true;
				default:
					break;
				}
			}
		}
		return ok;
	}
	/**
	 * The vibration boolean becomes an int through ArrayTypes.toInt, and onDetach converts it back
	 * with toBoolean.
	 */
	@Override
	public void onAttach() {
		super.onAttach();
		GameSettings settings=getSceneStore().getState().getStore();
		AnimatedEffect d=(AnimatedEffect)createMenu().getBase();
		SceneObject valueSound=(SceneObject)d.childAt(1987013729);
		if (valueSound!=null) {
			valueSound.setValue(settings.getIntValue("SOUND_VOLUME"));
		}
		SceneObject valueMusic=(SceneObject)d.childAt(1987013730);
		if (valueMusic!=null) {
			valueMusic.setValue(settings.getIntValue("SOUND_VOLUME_BACKGROUND"));
		}
		valueSound=(SceneObject)d.childAt(1986617977);
		if (valueSound!=null) {
			valueSound.setValue(ArrayTypes.toInt(settings.getBooleanValue("VIBRATION_ENABLED")));
		}
		valueSound=(SceneObject)d.childAt(1752065395);
		if (valueSound!=null) {
			valueSound.setValue(settings.getIntValue("BSTAT_HANDEDNESS"));
		}
		valueSound=(SceneObject)d.childAt(1668506990);
		if (valueSound!=null) {
			valueSound.setValue(settings.getIntValue("ACCELEROMETER_SENSITIVITY"));
		}
		// DEPTH_3D is read here but only written by acceptsElement, not in onDetach.
		valueSound=(SceneObject)d.childAt(862217317);
		if (valueSound!=null) {
			valueSound.setValue(settings.getIntValue("DEPTH_3D"));
		}
		valueSound=(SceneObject)d.childAt(1935960422);
		if (valueSound!=null) {
			valueSound.setValue(settings.getIntValue("GAME_DIFFICULTY"));
		}
	}
	/**
	 * The sound value is written before the background slider's, so if both items existed, the
	 * background slider's value would be the one kept for SOUND_VOLUME_BACKGROUND.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		GameSettings settings=getSceneStore().getState().getStore();
		AnimatedEffect d=(AnimatedEffect)createMenu().getBase();
		SceneObject valueSound=(SceneObject)d.childAt(1987013729);
		if (valueSound!=null) {
			settings.putInt("SOUND_VOLUME",valueSound.getValue());
			PropertyBag vol=getSceneStore().getProperties();
			if (vol.getBooleanValue("AUDIO_CONTROL_SINGLE")) {
				settings.putInt("SOUND_VOLUME_BACKGROUND",valueSound.getValue());
			}
		}
		valueSound=(SceneObject)d.childAt(1987013730);
		if (valueSound!=null) {
			settings.putInt("SOUND_VOLUME_BACKGROUND",valueSound.getValue());
		}
		valueSound=(SceneObject)d.childAt(1986617977);
		if (valueSound!=null) {
			settings.putBoolean("VIBRATION_ENABLED",ArrayTypes.toBoolean(valueSound.getValue()));
		}
		valueSound=(SceneObject)d.childAt(1752065395);
		if (valueSound!=null) {
			settings.putInt("BSTAT_HANDEDNESS",valueSound.getValue());
		}
		valueSound=(SceneObject)d.childAt(1668506990);
		if (valueSound!=null) {
			settings.putInt("ACCELEROMETER_SENSITIVITY",valueSound.getValue());
		}
		valueSound=(SceneObject)d.childAt(1935960422);
		if (valueSound!=null) {
			settings.putInt("GAME_DIFFICULTY",valueSound.getValue());
		}
	}
	/**
	 * Runs only with the difficulty option enabled and no task on the level. Example: a level at
	 * difficulty 1 with 2 stored clears the current level; equal values keep it.
	 */
	@Override
	protected void onRelease() {
		super.onRelease();
		BaseGameScreen key=(BaseGameScreen)getSceneStore();
		PropertyBag p=key.getProperties();
		if (p.getBooleanValue("OPTION_SET_DIFFICULTY_ENABLED")) {
			GameSession model=(GameSession)key.getState();
			SavedGame level=model.getLevel();
			if (level.getTask()==null) {
				GameSettings settings=model.getStore();
				int diff=settings.getIntValue("GAME_DIFFICULTY");
				// a changed difficulty invalidates the current level
				if (level.getDifficulty()!=diff) {
					key.clearCurrentLevel();
				}
			}
		}
	}
	/**
	 * Reloads all item values from the store on every entry.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		onAttach();
	}
}
