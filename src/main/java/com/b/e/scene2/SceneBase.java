package com.b.e.scene2;

import com.b.e.behavior.Behavior;
import com.app.core.pairs.PairSet;
import com.b.e.resource.ResourceBank;
import com.b.e.engine.GameEngine;
import com.game.level.LevelManager;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.b.e.props.PropertyBag;
import com.b.e.tag.StringTable;
import com.b.e.resource.EntryListener;
import com.b.e.resource.ResourceEntry;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.app.engine.scene.layout.Container;
import com.game.core.scene.widget.Meta;
import com.b.e.text.sequence.RangeSequence;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextSequence;
import com.b.e.view.ColorMath;
import com.b.e.view.RectUtils;
import com.dalravik.bank.Renderer;
import com.b.e.view.SceneContainer;
import com.b.e.view.SceneRenderer;
import com.zaldarel.draw.OutlineSprite;
import com.zaldarel.draw.TextEntity;
import com.b.e.n.text.FontFace;
import com.b.e.n.text.FontManager;
import com.b.e.n.text.TextBase;

/**
* Base class for all HUD scenes.
*/
public abstract class SceneBase extends SceneRenderer implements EntryListener {
	
	/** The width. */
	private int width;
	
	/** The height. */
	private int height;
	
	/** The base width. */
	private int baseWidth;
	
	/** The base height. */
	private int baseHeight;
	
	/** The scale x. */
	private float scaleX;
	
	/** The scale y. */
	private float scaleY;
	
	/** The scale. */
	private float scale;
	
	/** The handles. */
	private PairSet[] handles = new PairSet[2];
	
	/** The focus element. */
	private SceneNode focusElement;

	/**
	 * Instantiates a new scene base.
	 *
	 * @param screen
	 *       the screen
	 * @param ui
	 *       the ui
	 * @param stack
	 *       the stack
	 * @param width
	 *       the width
	 * @param height
	 *       the height
	 */
	public SceneBase(final GameEngine screen, final SceneContainer ui, final com.app.engine.render.Renderer stack, final int width,
			final int height) {
		// setBaseSize must run before anything reads the scale, and the slots must exist before
		// attachNode looks them up with getNode.
		super(screen, ui, stack);
		this.setBaseSize(width, height);
		stack.setParamValue(this.getCache().getIntValue("colorBackgroundDefault"));
		// Slot order matters: 1, 3 and 5 derive from slot 0, and 4 derives from slot 2, so each
		// base slot is added before the slots built from it.
		this.addSlot(0);
		this.addSlot(1);
		this.addSlot(3);
		this.addSlot(5);
		this.addSlot(2);
		this.addSlot(4);
		// Nodes 7 to 11 are attached under nodes created just above, so these lines must follow
		// the addSlot calls.
		this.attachNode(7, this.getNode(1));
		this.attachNode(8, this.getNode(3));
		this.attachNode(9, this.getNode(7));
		this.attachNode(10, this.getNode(7));
		this.attachNode(11, this.getNode(8));
		// initResources also calls refreshDrawables, so subclasses see their drawables refreshed
		// once the scene is built.
		this.onReset();
	}

	/**
	 * Applies scale to the provided element.
	 *
	 * @param element
	 *       the element
	 * @param s
	 *       the s
	 */
	public final void applyScaleTo(final SceneNode element, final float s) {
		// Defaults to both flags: bit 0 multiplies by the average scale and bit 1 keeps depth at
		// 1.
		this.applyScaleTo(element, s, 1 | 1 << 1);
	}

	/**
	 * Applies scale to the provided element.
	 *
	 * @param element
	 *       the element
	 * @param s
	 *       the s
	 * @param flags
	 *       the flags
	 */
	public void applyScaleTo(final SceneNode element, final float s, final int flags) {
		// Invalidated first so the transform rebuilt below is picked up on the next update.
		element.invalidate();
		// Example: s = 2, gameElementToUIScale = 1 and average scale 1.5 with bit 0 set give a
		// scale of 3.
		float scale = s * this.getGameToUiScale();
		if ((flags & 1) != 0x0) {
			scale *= this.getAverageScale();
		}
		final BoundingBox bbox = element.getPickShape();
		final Transform trs = element.getTransformForUpdate();
		trs.reset();
		final boolean flat = (flags & 1 << 1) != 0x0;
		// A flat element keeps unit depth, and only X and Y are scaled.
		final float depth = flat ? 1.0f : scale;
		trs.scaleBy(1, scale, scale, depth);
		trs.setComponentVector(1, 0.0f, 3.1415927f, this.getConfig().getFloatValue("gameElementToUIYaw"));
		if (flat) {
			// Moves the flat element along Z by the far Z edge of its pick shape; depth is 1 here,
			// so the offset is that edge's value.
			trs.translateBy(1, 0.0f, 0.0f, bbox.getZ2() * depth);
		}
	}

	/**
	 * Read color vector.
	 *
	 * @param bag
	 *       the bag
	 * @param key
	 *       the key
	 * @return the vector3, or null if the stored array is empty
	 */
	protected static Vector3 readColorVector(final PropertyBag bag, final String key) {
		// Expects a float array stored under the key, as putVector writes it; an empty array,
		// which putVector stores for a null vector, gives null.
		final float[] floats = (float[]) bag.lookup(key);
		return (floats.length > 0) ? new Vector3(floats[0], floats[1], floats[2]) : null;
	}

	/**
	 * Sets the handle.
	 *
	 * @param index
	 *       the index
	 * @param handle
	 *       the handle
	 */
	private void setHandle(final int index, final PairSet handle) {
		final int handleSize = handle.size();
		// The copy gets a capacity of at least 8, so small handle sets can grow without resizing
		// straight away.
		this.handles[index] = new PairSet(handleSize, Math.max(handleSize, 8));
		this.handles[index].addAll(handle);
	}

	/**
	 * Creates the cell.
	 *
	 * @param style
	 *       the style
	 * @param color
	 *       the color
	 * @param bold
	 *       the bold
	 * @return the text base
	 */
	private TextBase createCell(final int style, final int color, final int bold) {
		final FontManager fonts = this.getHandler();
		return fonts.loadFont(style, color, fonts.getSizeLevel(color), fonts.getLanguage(), bold);
	}

	/**
	 * Adds the slot.
	 *
	 * @param id
	 *       the id
	 * @return the text base
	 */
	private TextBase addSlot(final int id) {
		final TextBase slot = this.createSlotFor(id);
		this.attachNode(id, slot);
		return slot;
	}

	/**
	 * Gets the game to ui scale.
	 *
	 * @return the game to ui scale
	 */
	public final float getGameToUiScale() {
		return this.getConfig().getFloatValue("gameElementToUIScale");
	}

	/**
	 * Create a box widget.
	 *
	 * @return the scene node
	 */
	public SceneNode createBoxWidget() {
		final SceneNode node = this.createNodeFor(1, false);
		node.setBits(1 << 1, 128);
		return node;
	}

	/**
	 * Gets the scaled metric.
	 *
	 * @param key
	 *       the key
	 * @param index
	 *       the index
	 * @return the scaled metric
	 */
	public final float scaledMetric(final String key, final int index) {
		// Index 0 uses scaleX, 1 uses scaleY, any other index uses the average scale.
		return this.getConfig().getFloatAt(key, index) * this.getScaleAt(index);
	}

	/**
	 * Create a track.
	 *
	 * @param id
	 *       the id
	 * @param anchorLeft
	 *       the anchor left
	 * @param padding
	 *       the padding
	 * @return the scene node
	 */
	public SceneNode createTrack(final int id, final int anchorLeft, final float padding) {
		final Container track = (Container) this.createTyped(23);
		track.setOption(id, true);
		track.setLayout(anchorLeft, padding, 36);
		return track;
	}

	/**
	 * Create a rect.
	 *
	 * @param id
	 *       the id
	 * @param anchor
	 *       the anchor
	 * @param left
	 *       the left
	 * @param top
	 *       the top
	 * @param right
	 *       the right
	 * @param bottom
	 *       the bottom
	 * @return the scene node
	 */
	public SceneNode createRect(final int id, final int anchor, final float left, final float top, final float right,
			final float bottom) {
		final Meta node = (Meta) this.createTyped(26, id);
		node.setPadding(left, top, right, bottom);
		node.setOption(anchor, true);
		return node;
	}

	/**
	 * Create a link.
	 *
	 * @param heads
	 *       receives the created list item at index 0
	 * @param linkId
	 *       the link id
	 * @return the scene node
	 */
	public SceneNode createLinked(final ChildContainer[] heads, final int linkId) {
		final SceneNode root = this.createEdgeWidget(1, 1);
		final SceneNode node = this.createListItem(linkId);
		root.addChildAt(node);
		heads[0] = node;
		return root;
	}

	/**
	 * Gets the handle.
	 *
	 * @param id
	 *       the id
	 * @return the handle, or null if not existent
	 */
	public final PairSet getHandle(final int id) {
		// Only ids 0 and 1 are valid; an id with no handle added yet returns null.
		return this.handles[id];
	}

	/**
	 * Create a query item.
	 *
	 * @param id
	 *       the id
	 * @param b
	 *       the b
	 * @param label
	 *       the label
	 * @return the selectable item
	 */
	public final SelectableItem addQueryItem(final int id, final int b, final TextBase label) {
		return this.addTargetItem(id, new RangeSequence(this.getStringTable(), b), label);
	}

	/**
	 * Create a query target item
	 *
	 * @param id
	 *       the id
	 * @param source
	 *       the source
	 * @param label
	 *       the label
	 * @return the selectable item
	 */
	public final SelectableItem addTargetItem(final int id, final Sequence source, final TextBase label) {
		final TargetQuery query = new TargetQuery(source, label);
		return this.addItem(id, query);
	}

	/**
	 * Create item
	 * 
	 * @param id
	 * @param query
	 * @return selectable item
	 */
	public SelectableItem addItem(final int id, final TargetQuery query) {
		return (SelectableItem) this.createWith(508, id, query);
	}

	/**
	 * Create an item for the given label and behavior.
	 *
	 * @param id
	 *       the id
	 * @param label
	 *       the label
	 * @param behavior
	 *       the behavior
	 * @return the selectable item
	 */
	public abstract SelectableItem createItem(int id, TextBase label, Behavior behavior);

	/**
	 * Create a frame item.
	 *
	 * @param id
	 *       the id
	 * @param count
	 *       the count
	 * @return the action node
	 */
	public final ActionNode addFlaggedFrame(final int id, final int count) {
		final int flags = this.getConfig().getIntValue("itemFrameFlags");
		// Bit 23 of the configured flags is always cleared before use, so the itemFrameFlags
		// default of 1 << 23 results in 0.
		return (Animator) this.addIndexedItem(id, count, flags & 0xFF7FFFFF);
	}

	/**
	 * Adds the indexed item.
	 *
	 * @param id
	 *       the id
	 * @param count
	 *       the count
	 * @param link
	 *       the link
	 * @return the action node
	 */
	public final ActionNode addIndexedItem(final int id, final int count, final int link) {
		return (ActionNode) this.createWith(id, count, Integer.valueOf(link));
	}

	/**
	 * Create a sized item.
	 *
	 * @param id
	 *       the id
	 * @param a
	 *       the a
	 * @param b
	 *       the b
	 * @param sizeC
	 *       the size c
	 * @return the animated effect
	 */
	public final AnimatedEffect addSizedItem(final int id, final int a, final int b, final float sizeC) {
		final KeyFrame frame = new KeyFrame(a, b, sizeC);
		return this.addPaddedItem(id, frame);
	}

	/**
	 * Create a padded item.
	 *
	 * @param id
	 *       the id
	 * @param frame
	 *       the frame
	 * @return the animated effect
	 */
	public final AnimatedEffect addPaddedItem(final int id, final KeyFrame frame) {
		return (AnimatedEffect) this.createWith(506, id, frame);
	}

	/**
	 * Adds the widget.
	 *
	 * @param id
	 *       the id
	 * @param title
	 *       the title
	 * @param style
	 *       the style
	 * @return the scene base2
	 */
	public final SceneBase2 addWidget(final int id, final int title, final Style style) {
		return this.addWidget(id, title, style, false);
	}

	/**
	 * Adds the widget.
	 *
	 * @param id
	 *       the id
	 * @param title
	 *       the title
	 * @param style
	 *       the style
	 * @param scratch
	 *       the scratch
	 * @return the scene base2
	 */
	public final SceneBase2 addWidget(final int id, final int title, final Style style, final boolean scratch) {
		// In scratch mode the widget is created without the pool; in either case deferred creation
		// runs only when a widget is returned.
		final SceneBase2 widget = (SceneBase2) (scratch ? this.createNoPool(id, title, style) : this.createWith(id, title, style));
		if (widget != null) {
			widget.runDeferredCreation();
		}
		return widget;
	}

	/**
	 * Create a slot.
	 *
	 * @param spec
	 *       the spec
	 * @param color
	 *       the color
	 * @param size
	 *       the size
	 * @return the text base
	 */
	public final TextBase createSlot(final FontFace spec, final int color, final float size) {
		return this.createSlot(spec, color, size, 0);
	}

	/**
	 * Create a slot.
	 *
	 * @param spec
	 *       the spec
	 * @param color
	 *       the color
	 * @param width
	 *       the width
	 * @param id
	 *       the id
	 * @return the text base
	 */
	public TextBase createSlot(final FontFace spec, final int color, final float width, final int id) {
		return this.getHandler().getStyledInstance(spec, color, width, id);
	}

	/**
	 * Creates the object for the given kind.
	 *
	 * @param kind
	 *            the kind
	 * @param subKind
	 *            the sub kind
	 * @param arg
	 *            the argument
	 * @return the created object
	 */
	@Override
	protected Object createInstance(final int kind, final int subKind, final Object arg) {
		Object result = null;
		// Kinds not listed here fall through to the parent factory.
		switch (kind) {
		case 112: {
			final TextEntity text = (TextEntity) super.createInstance(kind, subKind, arg);
			text.setColor(0, this.getConfig().getIntValue("colorTextDefault"));
			result = text;
			break;
		}
		case 515: {
			final OutlineSprite sprite = this.getRectNode(520);
			// Takes the opaque black value and changes channel 0 to 255.
			sprite.setColor(0, ColorMath.setChannel(-16777216, 0, 255));
			result = sprite;
			break;
		}
		case 513: {
			result = new HighlightWidget(this, kind, subKind);
			break;
		}
		case 514: {
			result = new BorderedWidget(this, kind, subKind);
			break;
		}
		case 523: {
			switch (subKind) {
			case 1: {
				result = new SlideAction().setDirection(2);
				break;
			}
			case 2: {
				result = new SlideAction().setDirection(0);
				break;
			}
			case 3: {
				result = new SlideAction().setDirection(1);
				break;
			}
			case 4: {
				result = new SlideAction().setDirection(3);
				break;
			}
			// This case is subKind 5; any subKind other than 1 to 5 gives a StateListener.
			case 1 | 1 << 2: {
				result = new ScaleAction();
				break;
			}
			default: {
				result = new StateListener();
				break;
			}
			}
			break;
		}
		default: {
			result = super.createInstance(kind, subKind, arg);
			break;
		}
		}
		return result;
	}

	/**
	 * Releases the scene and clears the focus element.
	 */
	@Override
	protected void getGlyphInstance() {
		// The parent releases first, and only then is the focus element disposed.
		super.getGlyphInstance();
		this.clearFocus();
	}

	/**
	 * Adds the handle.
	 *
	 * @param id
	 *       the id
	 * @param handle
	 *       the handle
	 */
	protected final void addHandle(final int id, final PairSet handle) {
		// The first handle for an id is copied, so later unions never change the set passed in by
		// the caller.
		if (this.handles[id] == null) {
			this.setHandle(id, handle);
		} else {
			this.handles[id].unionWith(handle);
		}
	}

	/**
	 * Ignores entry events.
	 *
	 * @param item
	 * @param arg
	 * @param key
	 */
	@Override
	public void onEvent(final ResourceEntry item, final int arg, final Object key) {

	};

	/**
	 * Hook for a scene; does nothing by default.
	 * 
	 * @param scene
	 */
	protected void onSceneAttached(final SceneBase2 scene) {
		// nop
	}

	/**
	 * Registers the default configuration values.
	 *
	 * @param staticCfg
	 *       the configuration
	 */
	@Override
	protected void setGlyphInstance(final PropertyBag staticCfg) {
		super.setGlyphInstance(staticCfg);
		// Colors are packed ints; -1 has every bit set.
		staticCfg.putInt("colorBackgroundDefault", -16777148);
		staticCfg.putInt("colorTextDefault", -1);
		staticCfg.putInt("colorTextTitleMinor", -1);
		staticCfg.putInt("colorTextTitleTitle", -1);
		staticCfg.putInt("colorTextTitleLabel", -1);
		staticCfg.putInt("fontFaceStyleFlagsText", 32 | 1 << 6);
		staticCfg.putInt("fontFaceStyleFlagsTitle", 32 | 1 << 5 | 1 << 7);
		staticCfg.putInt("itemFrameFlags", 1 << 23);
		staticCfg.putInt("listDirectionDefault", 1);
		this.putDefaultBBox(staticCfg, "listElementGapIdeal");
		this.putDefaultBBox(staticCfg, "listEdgeGapIdealMin");
		this.putDefaultBBox(staticCfg, "listEdgeGapIdealMax");
		this.putDefaultBBox(staticCfg, "buttonGroupEdgeGapIdeal");
		this.putDefaultBBox(staticCfg, "buttonGroupSceneMainEdgeGapIdeal");
		staticCfg.putFloat("buttonGroupGapIdeal", 0.0f);
		this.putVector(staticCfg, "buttonGroupAnchorIdealPositive", RectUtils.createTransform(1 << 1 | 1 << 4));
		this.putVector(staticCfg, "buttonGroupAnchorIdealNegative", RectUtils.createTransform(1 | 1 << 4));
		this.putVector(staticCfg, "buttonGroupLineAnchorIdealPositive", RectUtils.createTransform(1 << 1 | 1 << 5));
		this.putVector(staticCfg, "buttonGroupLineAnchorIdealNegative", RectUtils.createTransform(1 | 1 << 5));
		staticCfg.putBoolean("singleSceneScreensNested", true);
		final BoundingBox unitBox = BoundingBox.unitBox();
		this.putBBox(staticCfg, "sceneOverlayBBoxMedium", BoundingBox.copyOf(unitBox));
		this.putBBox(staticCfg, "sceneOverlayBBoxLarge", BoundingBox.copyOf(unitBox));
		this.putBBox(staticCfg, "sceneOverlayBBoxMax", BoundingBox.copyOf(unitBox));
		this.putBBox(staticCfg, "sceneOverlayBBoxEditor", new BoundingBox(0.0f, 0.0f, 0.0f, 1.0f, 0.925f, 1.0f));
		this.putBBox(staticCfg, "sceneOverlayBBoxCoverage", BoundingBox.copyOf(unitBox));
		this.putBBox(staticCfg, "sceneOverlayBBoxCoverageEditor", new BoundingBox(0.01f, 0.05f, 0.0f, 0.99f, 1.0f, 1.0f));
		staticCfg.putInt("sceneOverlayBBoxDir", -1);
		staticCfg.putBoolean("sceneOverlayBBoxFullEnabled", true);
		// Platforms that track controllers (the input manager's NUM_TRACKED_CONTROLLERS, none by
		// default) get a smaller centered coverage box; setSize scales by its width and height.
		this.putBBox(staticCfg, "sceneOverlayControllerBBoxCoverage",
				(this.getContext().getRenderManager().getSettings().getIntValue("NUM_TRACKED_CONTROLLERS") > 0 ? new BoundingBox(0.25f, 0.3f, 0.75f, 0.7f) : BoundingBox.unitBox()));
		staticCfg.putBoolean("sceneBackgroundFullCoverageDefault", false);
		staticCfg.putBoolean("sceneTitleSplitLinesEnabledDefault", true);
		staticCfg.putFloat("gameElementToUIScale", 1.0f);
		staticCfg.putFloat("gameElementToUIYaw", 3.1415927f);
	}

	/**
	 * Put default bounding box.
	 */
	protected final void putDefaultBBox(final PropertyBag memoryConfig, final String name) {
		this.putVector(memoryConfig, name, RectUtils.createTransform(1 | 1 << 3));
	}

	/**
	 * Put bounding box.
	 *
	 * @param name
	 *       the name
	 * @param box
	 *       the box
	 */
	protected void putBBox(final PropertyBag memoryConfig, final String name, final BoundingBox box) {
		memoryConfig.putObject(name, box);
	}

	/**
	 * Put vector.
	 *
	 * @param name
	 *       the name
	 * @param vec
	 *       the vec
	 */
	protected final void putVector(final PropertyBag memoryConfig, final String name, final Vector3 vec) {
		if (vec == null) {
			// A null vector is stored as an empty array, and readColorVector maps that back to
			// null.
			memoryConfig.putObject(name, new float[0]);
		} else {
			memoryConfig.putObject(name, new float[] { vec.x, vec.y, vec.z });
		}
	}

	/**
	 * Create element for edge tray.
	 * 
	 * @param id
	 * @param alignId
	 * @return
	 */
	public final SceneNode createEdgeWidget(final int id, final int alignId) {
		return this.createRect(id, alignId, this.scaledMetric("listEdgeGapIdealMin", 0),
				this.scaledMetric("listEdgeGapIdealMin", 1), this.scaledMetric("listEdgeGapIdealMax", 0),
				this.scaledMetric("listEdgeGapIdealMax", 1));
	}

	/**
	 * @param index
	 * @return
	 */
	public final AnimatedEffect createFrameItem(final int index) {
		return this.createGappedItem(0, 0, index);
	}

	/**
	 * Initializes resources and refreshes the drawables.
	 */
	@Override
	protected void onReset() {
		super.onReset();
		this.refreshDrawables();
	}

	/**
	 * Create a list item.
	 *
	 * @param linkId
	 *       the link id
	 * @return the scene node
	 */
	public final SceneNode createListItem(final int linkId) {
		final int index = this.getConfig().getIntValue("listDirectionDefault");
		return this.createTrack(linkId, index, this.scaledMetric("listElementGapIdeal", index));
	}

	/**
	 * Create a text sequence for the given text.
	 *  
	 * @param name
	 * @return
	 */
	public final TextSequence createNamedItem(final String name) {
		return new TextSequence(name);
	}

	/**
	 * Create a wrapped item at the specified index.
	 *
	 * @param id
	 *       the id
	 * @param count
	 *       the count
	 * @param index
	 *       the index
	 * @return the box
	 */
	public final AnimatedEffect createGappedItem(final int id, final int count, final int index) {
		return this.addSizedItem(id, count, index, this.scaledMetric("listElementGapIdeal", index));
	}

	/**
	 * Sets the base size.
	 */
	protected void setBaseSize(final int baseWidth, final int baseHeight) {
		this.baseWidth = baseWidth;
		this.baseHeight = baseHeight;
	}

	/**
	 * Create an item with an empty query.
	 *
	 * @param id
	 *       the id
	 * @return the selectable item
	 */
	public final SelectableItem addEmptyItem(final int id) {
		return this.addItem(id, new TargetQuery());
	}

	/**
	 * Gets the overlay bounding box.
	 *
	 * @param tag
	 *       the tag
	 * @return the overlay bounding box
	 */
	public BoundingBox getOverlayBBox(final String tag) {
		return (BoundingBox) this.getConfig().lookup(tag);
	}

	/**
	 * Sets the current size and recomputes the scales. The base size is taken
	 * from the current size if it is not set yet.
	 *
	 * @param width
	 *       the width
	 * @param height
	 *       the height
	 */
	public void setSize(final int width, final int height) {
		this.width = width;
		this.height = height;
		// A zero base dimension takes the current size, so on that first call scaleX and scaleY
		// equal the coverage width and height.
		if (this.baseWidth == 0 || this.baseHeight == 0) {
			this.setBaseSize(width, height);
		}
		final BoundingBox coverage = this.getOverlayBBox("sceneOverlayControllerBBoxCoverage");
		final float w = width;
		// Example: width 1600, base width 800 and coverage width 1 give a scaleX of 2.
		this.scaleX = w / this.baseWidth * coverage.getWidth();
		final float h = height;
		this.scaleY = h / this.baseHeight * coverage.getHeight();
		// average scale relative to an 800x480 reference size
		this.scale = (w / 800.0f + h / 480.0f) / 2.0f;
	}

	/**
	 * Hook called when resources are initialized.
	 */
	public void refreshDrawables() {
		// nop
	}

	/**
	 * @return
	 */
	public final AnimatedEffect createDefaultItem() {
		return this.createFrameItem(this.getConfig().getIntValue("listDirectionDefault"));
	}

	/**
	 * Sets the element with focus.
	 *
	 * @param element
	 *       the element
	 */
	protected void setFocus(final SceneNode element) {
		this.focusElement = element;
	}

	/**
	 * Gets the platform.
	 *
	 * @return the platform
	 */
	public final GameEngine getPlatform() {
		return this.getContext();
	}

	/**
	 * Dispose unused element.
	 *
	 * @param element
	 *       the element
	 */
	public void releaseElement(final SceneNode element) {
		// The focus element is never disposed here; clearFocus handles it.
		if (element != this.focusElement) {
			element.dispose();
		}
	}

	/**
	 * Gets the renderer.
	 *
	 * @return the renderer
	 */
	public final Renderer getRenderer() {
		return this.getEngine().getGame().getRenderer();
	}

	/**
	 * Gets the average scale.
	 *
	 * @return the average scale
	 */
	public final float getAverageScale() {
		return (this.scaleX + this.scaleY) / 2.0f;
	}

	/**
	 * Gets the scale factor.
	 *
	 * @return the scale factor
	 */
	public final float getScaleFactor() {
		return this.scale;
	}

	/**
	 * Create a directional item.
	 *
	 * @param flags
	 *       the flags
	 * @return the range sequence
	 */
	public final RangeSequence createDirectionItem(final int flags) {
		return new RangeSequence(this.getStringTable(), flags, this.getStringTable().getDefaultIndex());
	}

	/**
	 * Unset the focus element and dispose it.
	 */
	public void clearFocus() {
		final SceneNode node = this.focusElement;
		if (node != null) {
			// Focus is cleared before disposing, so focusElement never points to a disposed node.
			this.setFocus(null);
			node.dispose();
		}
	}

	/**
	 * Create root element instance.
	 *
	 * @return the level manager
	 */
	public abstract LevelManager createLayoutRoot();

	/**
	 * Gets the current size along the given axis.
	 *
	 * @param param
	 *       the param
	 * @return the size
	 */
	public final float getBaseSize(final int param) {
		// Any axis other than 0 returns height; the value is the current size, not the base size.
		return (param == 0) ? this.width : this.height;
	}

	/**
	 * Gets the base size of the provided length parameter. The base size is the
	 * unscaled scene size.
	 *
	 * @param param
	 *       a length parameter
	 * @return the base size of the specified parameter
	 */
	public final float getBaseSizeOf(final int param) {
		return (param == 0) ? this.baseWidth : this.baseHeight;
	}

	/**
	 * Gets the scale at.
	 *
	 * @param param
	 *       the param
	 * @return the scale at
	 */
	public final float getScaleAt(final int param) {
		if (param == 0) {
			return this.scaleX;
		}
		if (param == 1) {
			return this.scaleY;
		}
		return this.getAverageScale();
	}

	/**
	 * Create a slot.
	 *
	 * @param id
	 *       the id
	 * @return the text base
	 */
	protected TextBase createSlotFor(final int id) {
		TextBase slot = null;
		FontManager fonts = null;
		switch (id) {
		case 0: {
			slot = this.createCell(32 | 1 << 5 | 1 << 7, 4, 1);
			break;
		}
		case 1: {
			fonts = this.getHandler();
			// Slots 1, 3 and 5 derive from slot 0, so slot 0 must be attached first.
			slot = this.getNode(0);
			slot = fonts.deriveFont(slot, 3);
			break;
		}
		case 2: {
			final int textFlags = this.getConfig().getIntValue("fontFaceStyleFlagsText");
			// If the text and title flags are equal, control falls through to case 3, and slot 2
			// is derived from slot 0 like slot 3.
			if (textFlags != this.getConfig().getIntValue("fontFaceStyleFlagsTitle")) {
				slot = this.createCell(textFlags, 2, 1);
				break;
			}
		}
		case 3: {
			fonts = this.getHandler();
			slot = this.getNode(0);
			slot = fonts.deriveFont(slot, 2);
			break;
		}
		case 4: {
			fonts = this.getHandler();
			// Derives from slot 2, so slot 2 must be attached before slot 4.
			slot = this.getNode(2);
			slot = fonts.deriveFont(slot, 1);
			break;
		}
		case 5: {
			fonts = this.getHandler();
			slot = this.getNode(0);
			slot = fonts.deriveFont(slot, 1);
			break;
		}
		}
		// Ids with no case return null.
		return slot;
	}

	// Names other parts of the engine use for existing members.
	public final SceneNode allocateSlots(final ChildContainer[] heads, final int linkId) {
		return this.createLinked(heads, linkId);
	}

	public final AnimatedEffect getFrame(final int index) {
		return this.createFrameItem(index);
	}

	public final StringTable getStrings() {
		return this.getStringTable();
	}

	public final PropertyBag getConfig() {
		return this.getCache();
	}

	public final PropertyBag getPropertyBag() {
		return this.getCache();
	}

	/** An element of the given type, or null where none can be made (a background with no board). */
	public final Object getElement(final int type, final int subType) {
		return this.createNoPool(type, subType, null);
	}

	public final SelectableItem createItem(final int id) {
		return this.addEmptyItem(id);
	}

	public final void processWith(final ResourceBank res, final PairSet set) {
		this.onAttachWith(res, set);
	}

	public final TextEntity createLabel() {
		return this.getTextNode();
	}

	public final Object createWidget(final int type) {
		return this.createTyped(type);
	}
}
