/*
 * Runs a scene with two child slots: slot 0 holds the background from createBackground, and slot 1
 * holds an Animator model layer whose base holds the scene content. Child-container calls are
 * forwarded to the base of the first kind-512 animator found under that content. Order matters:
 * onCreate builds overlayBase, onStarted fills the slots, menu, overlay item and title, onEnter
 * attaches overlayBase, and onRelease releases the background and disposes the model layer. When
 * bounds are set, computeBounds and layoutBounds fit the layout to them, and drawContent picks a
 * renderer for each child.
 */
package com.app.scene;

import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.app.core.pairs.PairSet;
import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.transform2.Transform;
import com.b.e.q.transform2.TransformStack;
import com.b.e.props.PropertyBag;
import com.b.e.scene.ChildContainer;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.game.core.scene.widget.Box;
import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.Animator;
import com.b.e.scene2.Matcher;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SceneBase2;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;
import com.b.e.al.visitors.InputNode;
import com.b.e.view.ColorMath;
import com.b.e.view.Drawable;
import com.b.e.view.Graphics;
import com.b.e.view.RectUtils;
import com.app.engine.render.Renderer;
import com.app.engine.render.RendererProvider;
import com.b.e.n.text.TextBase;
import com.zaldarel.draw.TextEntity;
import com.b.e.n.text.FontStateListener;
import com.b.e.n.scene.Lens;
import com.b.e.n.scene.RenderPipeline;
import com.b.e.n.scene.Renderer3D;
import com.b.e.n.text.TextBase;
import com.b.e.q.geom.Proportional;

// Scene widget with a primary child and a model layer, optionally fitted to overlay bounds and drawn with split title lines.
public class SceneOverlayController extends SceneBase2 implements ChildContainer, Matcher
{
	protected static int defaultLineColor;
	private static final PairSet splitLineStyle;
	private SceneBase2 overlayBase;
	protected static int highlightLineColor;

	private BoundingBox overlayBounds;
	private Sequence overlayAlignment;
	private SelectableItem primaryOverlay;
	private SelectableItem secondaryOverlay;
	private boolean splitLinesEnabled;

	static
	{
		defaultLineColor = ColorMath.packArgb(144, 155, 163, 255);
		highlightLineColor = -16711936;
		splitLineStyle = new PairSet(new int[] { 508, 22 });
	}

	@Override
	protected int defaultSize()
	{
		return 4;
	}

	public SceneOverlayController(SplashScene scene, int priority, int mode, Style style)
	{
		super(scene, priority, mode, style);
		overlayAlignment = Sequence.EMPTY;
		setBits(2, 256);
		// These are the group-3 bits that hasAnyBit tests later. The value contains 2, 4, 8,
		// 8388608 and 16777216, but not 4194304 or 1048576.
		setBits(3, 25165870);
		setFlag(2, false);
		// Slots for the primary child and the model layer.
		initChildren(2, true);
		InputNode layer = getFirstLayer();
		if (layer != null)
		{
			layer.initialize(31743);
			layer.clearOverride();
			layer.setMarked(true);
			layer.ensureChildren();
		}
		mergeSlotData(0, SceneOverlayController.splitLineStyle);
		// The cached default stays in splitLinesEnabled, and setTitle passes it on with each new
		// title.
		splitLinesEnabled = scene.getCache().getBooleanValue("sceneTitleSplitLinesEnabledDefault");
	}

	/**
	 * Only called for children that are both Drawable and RendererProvider, so the cast cannot fail
	 * here.
	 */
	private void drawDirectChild(Graphics graphics, Transform transform1, int i, SceneNode node)
	{
		Drawable drawable = (Drawable)node;
		drawable.draw(graphics, transform1, i);
	}

	@Override
	public int size()
	{
		return getModelTarget().size();
	}

	private void drawWithRenderFlags(Graphics graphics, Transform transform, int i, Renderer sprite, SceneNode node)
	{
		// Starts from the renderer's own frame flags and adjusts them from group 3. Bit 4194304
		// forces flag 2 on, lacking 8388608 clears flag 4, and lacking 16777216 clears flag 8. For
		// example, a frame of 12 becomes 8 when 8388608 is absent.
		int frame = sprite.getFrame(false);
		if (hasAnyBit(3, 4194304))
		{
			frame|=2;
		}
		if(!hasAnyBit(3, 8388608))
		{
			frame&=~4;
		}
		if(!hasAnyBit(3, 16777216))
		{
			frame&=~8;
		}
		sprite.draw(graphics, node, i, frame);
	}

	@Override
	protected void onLeave()
	{
		InputNode layer = getLayer();
		if (layer != null)
			layer.detach();

		super.onLeave();
	}

	private boolean isDirectlyRenderable(SceneNode e)
	{
		return (e instanceof Drawable) && (e instanceof RendererProvider);
	}

	protected boolean popSceneIfTop()
	{
		// If this scene is the controller's current widget, the result of handleKeyFlags(1) is
		// returned. Otherwise the scene restarts and the press counts as handled.
		AppScreen widget = getSceneController();
		if (widget.getCurrentWidget() == this)
			return widget.handleKeyFlags(1);
		restart();
		return true;
	}

	@Override
	public int matchesAny(SceneNode target, int pattern)
	{
		return 1;
	}

	protected SceneNode getOverlayTarget()
	{
		return null;
	}

	/**
	 * The content each scene builds (its menu), held by the model layer; none by default.
	 */
	protected SceneNode getDefaultChild()
	{
		return null;
	}

	protected SelectableItem createSelectableItem(int typeId, Sequence sequence)
	{
		SelectableItem item = addEntity(typeId, sequence, null);
		item.getLayer().setStatusFlags(65541);
		return item;
	}

	public final SelectableItem attachLayer(Animator animator, int i)
	{
		return attachChildLayer(animator, 7, i);
	}

	public final SelectableItem attachChildLayer(Animator animator, int i, int slot)
	{
		SelectableItem selectableItem;
		// The secondary overlay item exists only for a full-screen scene with group-3 bit 4.
		// applyCommands covers the bounded case with the primary item, so at most one of the two
		// is made per scene.
		if (hasAnyBit(3, 4) && !hasOverlayBounds())
		{
			selectableItem = createSelectableItem(i, getGameContext().createDirectionItem(slot));
			animator.attach(selectableItem);
			secondaryOverlay = selectableItem;
		}
		else
		{
			selectableItem = null;
		}
		return selectableItem;
	}

	@Override
	protected BoundingBox computeBounds(BoundingBox boundingbox1, BoundingBox boundingbox2)
	{
		BoundingBox boundingbox3 = boundingbox1;
		BoundingBox overlayBox = getBounds();
		if (overlayBox != null)
		{
			BoundingBox pickShape = getPickShape();
			// When the incoming box equals the current pick shape, the box cached on an earlier
			// call is passed on. Any other box replaces the cache and is used as it is.
			if (pickShape != null && pickShape.sameAs(boundingbox1))
				boundingbox3 = overlayBounds != null ? overlayBounds : boundingbox1;
			else
			{
				if (overlayBounds == null)
					overlayBounds = new BoundingBox();
				overlayBounds.setTo(boundingbox1);
				boundingbox3 = boundingbox1;
			}
		}
		return layoutBounds(boundingbox3, boundingbox2, overlayBox, getViewIndex(), isExclusive());
	}

	protected BoundingBox layoutBounds(BoundingBox boundingbox1, BoundingBox outBox, BoundingBox overlayBox, int alignIndex, boolean exclusiveFlag)
	{
		// Without an overlay box the source box passes through unchanged. With one, outBox is
		// first set relative to the overlay box. If the primary child is text and alignIndex is
		// not -1, outBox is then refitted to the text's aspect around the same centre.
		if (overlayBox == null)
			outBox.setTo(boundingbox1);
		else
		{
			outBox.setRelative(boundingbox1, overlayBox);
			SceneNode e = getPrimaryChild();
			if(e instanceof TextEntity && alignIndex != -1)
			{
				TextEntity xLabel = (TextEntity)e;
				Proportional layout = xLabel.getLayout();
				float f4 = outBox.centerX();
				float f5 = outBox.centerY();
				float f6;
				float f7;
				if (alignIndex == 0)
				{
					float f11 = outBox.width();
					// In exclusive mode the kept width is rescaled by the ratio of the average
					// scale to the axis-0 scale, keeping the same centre.
					if (exclusiveFlag)
					{
						f11 *= getGameContext().getAverageScale() / getGameContext().getScaleAt(0);
						float f14 = f11 / 2.0F;
						outBox.minX = f4 - f14;
						outBox.maxX = f14 + f4;
					}
					f6 = RectUtils.isRotated(xLabel.getRotation()) ? layout.getAspectX() * f11 : layout.getAspectY() * f11;
					f7 = f11;
					float f10 = outBox.height();
					// Example: a width of 200 with aspect 0.5 asks for a height of 100. In an
					// 80-high box the half-width shrinks to 200 * (80 / 100) / 2 = 80, and the
					// height is clamped to 80.
					if (f6 > f10)
					{
						float f12 = f7 * (f10 / f6) / 2.0F;
						outBox.minX = f4 - f12;
						outBox.maxX = f4 + f12;
						f6 = f10;
					}
					float f8 = f6 / 2.0F;
					outBox.minY = f5 - f8;
					outBox.maxY = f5 + f8;
				}
				else
				{
					float f9 = outBox.height();
					float f21 = f9;
					if (exclusiveFlag)
					{
						f21 *= getGameContext().getAverageScale() / getGameContext().getScaleAt(1);
						float f23 = f21 / 2.0F;
						outBox.minY = f5 - f23;
						outBox.maxY = f23 + f5;
					}
					f6 = RectUtils.isRotated(xLabel.getRotation()) ? layout.getAspectY() * f21 : layout.getAspectX() * f21;
					f7 = f21;
					// The height branch mirrors the width branch with the axes swapped, and takes
					// its width limit from boundingbox1 rather than outBox.
					float f11 = boundingbox1.width();
					if (f6 > f11)
					{
						float f22 = f7 * (f11 / f6) / 2.0F;
						outBox.minY = f5 - f22;
						outBox.maxY = f5 + f22;
						f6 = f11;
					}
					float f15 = f6 / 2.0F;
					outBox.minX = f4 - f15;
					outBox.maxX = f4 + f15;
				}
			}
		}
		return outBox;
	}

	/**
	 * Chooses which extent of the overlay box a text child keeps when it is fitted (see
	 * layoutBounds): 0 keeps the width, any other value the height, -1 skips fitting. Kinds 552 and
	 * 561 are turned to suit the screen's orientation this way.
	 */
	public void setGravity(int alignIndex)
	{
		setBounds(getBounds(), alignIndex);
	}

	public void setOverlayAlignment(Sequence sequence, boolean splitLinesEnabled)
	{
		overlayAlignment = sequence;
		setSplitLinesEnabled(splitLinesEnabled);
		updateModelAnimation();
	}

	@Override
	public void drawContent(Graphics graphics, Transform transform1, int i)
	{
		if (hasAnyFlag(1024))
		{
			SceneNode primaryChild = getPrimaryChild();
			SceneNode secondaryChild = getSecondaryChild();
			boolean primaryDirect = isDirectlyRenderable(primaryChild);
			boolean secondaryDirect = isDirectlyRenderable(secondaryChild);
			Renderer primarySprite = resolveRenderer(primaryChild);
			Renderer secondarySprite = resolveRenderer(secondaryChild);
			Renderer sprite;
			SceneNode target;
			// When either child can draw itself, the children are drawn one after the other: the
			// primary first, then the secondary, each directly or through its renderer.
			if (primaryDirect || secondaryDirect)
			{
				int alpha = getAlpha();
				// The group alpha scales the incoming alpha; for example, alpha 128 with i of 255
				// gives 128.
				if (alpha != 255)
					i = alpha * i / 255;
				if (primaryDirect)
					drawDirectChild(graphics, transform1, i, primaryChild);
				else if (primaryChild != null)
					drawWithRenderFlags(graphics, transform1, i, primarySprite, primaryChild);

				if (secondaryDirect)
				{
					drawDirectChild(graphics, transform1, i, secondaryChild);
					return;
				}
				if (secondaryChild == null)
					return;

				sprite = secondarySprite;
				target = secondaryChild;
			}
			else
			{
				// When neither child draws itself, a single renderer draws this whole node once.
				// It is the primary's renderer if that resolves, otherwise the secondary's.
				// resolveRenderer falls back to the context sprite, so this returns early only
				// when no renderer is found at all.
				sprite = primarySprite != null ? primarySprite : secondarySprite;
				if (sprite == null)
					return;

				if (primaryChild == null && secondaryChild == null)
					return;

				target = this;
			}
			drawWithRenderFlags(graphics, transform1, i, sprite, target);
		}
	}

	@Override
	public void updateTransforms(TransformStack stack, boolean dirtyFlag)
	{
		GameEngine gameState;
		Transform transform;
		// Only the base pass (stack index 0) in stereo mode gets the extra transform.
		if (stack.getIndex() == 0 && (gameState = getGameState()).isStereoActive())
		{
			RenderPipeline stereoModule = gameState.getStereoModule();
			Renderer3D renderer3d = (Renderer3D)stereoModule.getActiveTween();
			Rect2D viewport = renderer3d.getStereoViewport();
			float baseDistance = stereoModule.getTexturePool().getDistance();
			float aspect = (float)viewport.width / (float)viewport.height;
			float halfAngle = MathUtils.halfAngleDivide(stereoModule.getMaxAngle(), aspect);
			float halfHeight = Lens.computeHalfHeight(viewport.height, baseDistance, halfAngle);
			BoundingBox pickShape = getPickShape();
			Transform clone = getWorldTransform();
			Transform transform2 = clone.obtain(1);
			transform2.reset();
			transform2.scale(halfHeight);
			// The translation puts the pick-shape centre at the viewport centre after scaling. For
			// example, a viewport at x 0 with width 800, a centre x of 100 and halfHeight 2 give
			// 400 - 200 = 200, and 100 * 2 + 200 = 400.
			transform2.translateBy(1, (float)(viewport.x + viewport.width / 2) - pickShape.centerX() * halfHeight, (float)(viewport.y + viewport.height / 2) - pickShape.centerY() * halfHeight, 0.0F);
			transform = stack.pushCopy();
			transform.applyTransform(0, transform2);
			clone.release(1);
			if (!(this instanceof PointerScene))
				renderer3d.drawScaledNode(((Renderer3D)stereoModule.getActiveTween()).getNode(0), halfAngle, halfHeight);
		}
		else
			transform = null;

		super.updateTransforms(stack, dirtyFlag);
		// This pop matches pushCopy, so the stack comes back to its depth before the call only
		// when a transform was pushed.
		if (transform != null)
			stack.pop();
	}

	@Override
	public void clearChildren()
	{
		getModelTarget().invalidate();
	}

	@Override
	protected boolean acceptsElement(SceneNode node)
	{
		boolean handled = super.acceptsElement(node);
		// An unhandled press on either overlay item, while the scene is running, leaves the scene
		// through popSceneIfTop.
		if (!handled && (node == primaryOverlay || node == secondaryOverlay) && !isStoppedOrIdle())
			return popSceneIfTop();

		return handled;
	}

	protected void applyCommands(SceneNode commands)
	{
		// The primary overlay item is added to the controls only for a bounded scene with group-3
		// bit 4 whose key is not 518.
		if (getKey() != 518 && hasAnyBit(3, 4) && hasOverlayBounds())
			commands.addChildAt(primaryOverlay = createSelectableItem(22, getGameContext().createDirectionItem(1667329635)));
	}

	public void configureOverlayBox(String boxKey, String dirKey)
	{
		SplashScene splashScene = (SplashScene)getGameContext();
		PropertyBag properties = splashScene.getCache();
		BoundingBox primaryBox = splashScene.getOverlayBBox(boxKey);
		// Bounds are applied when the named box is non-empty or the cache enables full boxes. In
		// stereo mode the box is first made relative to the coverage box, and the fitting
		// direction comes from the cache.
		if (!primaryBox.isEmpty() || properties.getBooleanValue("sceneOverlayBBoxFullEnabled"))
		{
			if (getGameState().isStereoActive())
			{
				BoundingBox outBox = new BoundingBox();
				outBox.setRelative(primaryBox, new BoundingBox(splashScene.getOverlayBBox("sceneOverlayControllerBBoxCoverage")));
				primaryBox = outBox;
			}

			setBounds(primaryBox, properties.getIntValue("sceneOverlayBBoxDir"));
			setFrameBounds(splashScene.getOverlayBBox(dirKey));
		}
	}

	@Override
	public final SceneNode getRootElement()
	{
		Animator animator = getModelLayer();
		if (animator != null)
		{
			SceneNode target = animator.getBase();
			// Child 0 of the model layer's base is the content placed by setModelContent.
			if (target != null)
				return target.getChildAt(0);
		}

		return null;
	}

	@Override
	public final Animator createMenu()
	{
		SceneNode root = getRootElement();
		if (root != null)
			return (Animator)SentityHelper.findFirst(root, 512, -2);
		return null;
	}

	@Override
	public boolean isFullScreen()
	{
		return getBounds() == null;
	}

	public final SelectableItem createLayerFor(Animator animator)
	{
		return attachLayer(animator, 1650549611);
	}

	protected Animator createModelLayer()
	{
		return (Animator)getGameContext().addFlaggedFrame(512, 3);
	}

	public final void setTitle(Sequence overlayAlignment)
	{
		setOverlayAlignment(overlayAlignment, splitLinesEnabled);
	}

	public final SceneNode getPrimaryChild()
	{
		return getChildAt(0);
	}

	public SceneNode getSecondaryChild()
	{
		return getChildAt(1);
	}

	protected final SceneBase2 getOverlayBase()
	{
		return overlayBase;
	}

	protected SceneNode createBoxContent()
	{
		SceneBase gameContext = getGameContext();
		BoundingBox primaryRegion = getFrameBounds();
		SceneNode node;
		if (primaryRegion == null)
			node = gameContext.createNodeFor(1, false);
		else
		{
			Box box = (Box)gameContext.createTyped(27);
			node = box;
			box.setOption(1, false);
			box.setRegion(primaryRegion);
		}

		node.setBits(2, 16);
		return node;
	}

	protected boolean hasOverlayBounds()
	{
		return !isFullScreen();
	}

	protected final SelectableItem getPrimaryOverlay()
	{
		return primaryOverlay;
	}

	protected final SelectableItem getSecondaryOverlay()
	{
		return secondaryOverlay;
	}

	protected final void clearModelLayer()
	{
		releaseLayer(getModelLayer());
	}

	public final Animator getModelLayer()
	{
		return (Animator)getSecondaryChild();
	}

	/**
	 * size, getChild, addChild, removeChild and clearChildren all go through this base, so they
	 * need a menu under the content.
	 */
	protected final SceneNode getModelTarget()
	{
		Animator menu = createMenu();
		if (menu != null)
			return menu.getBase();

		return null;
	}

	protected void updateModelAnimation()
	{
		if (hasAnyBit(3, 8))
		{
			Animator menu = createMenu();
			if (menu != null)
			{
				// An effect already on the menu takes precedence: the title sequence is set only
				// when the menu has none.
				if (menu.getEffect() == null)
					menu.setSequence(overlayAlignment);

				SceneNode primary = menu.getPrimary();
				if (primary instanceof FontStateListener)
				{
					FontStateListener titleText = (FontStateListener)primary;
					titleText.setGlyphInstance(getPrimaryTextStyle());
					titleText.setEnabled2(splitLinesEnabled);
				}
			}
		}
	}

	public final void configureMediumBox()
	{
		configureCoverageBox("sceneOverlayBBoxMedium");
	}

	protected TextBase getPrimaryTextStyle()
	{
		// Full-screen scenes use text nodes 0 and 2, and bounded scenes use nodes 3 and 4.
		return getGameContext().getNode(isFullScreen() ? 0 : 3);
	}

	protected TextBase getSecondaryTextStyle()
	{
		return getGameContext().getNode(isFullScreen() ? 2 : 4);
	}

	protected void releaseLayer(Animator animator)
	{
		if (animator != null)
			animator.refresh();
	}

	@Override
	public void addChild(SceneNode node)
	{
		getModelTarget().addChild(node);
	}

	@Override
	public void setCameraBounds(BoundingBox boundingbox)
	{
		SceneNode primaryChild = getPrimaryChild();
		SceneNode secondaryChild = getSecondaryChild();
		// Each child's renderer clips to the box, with every coordinate truncated to an int.
		if (primaryChild != null)
			resolveRenderer(primaryChild).setClip((int)boundingbox.minX, (int)boundingbox.minY, (int)boundingbox.width(), (int)boundingbox.height());
		if (secondaryChild != null)
			resolveRenderer(secondaryChild).setClip((int)boundingbox.minX, (int)boundingbox.minY, (int)boundingbox.width(), (int)boundingbox.height());
	}

	@Override
	public void removeChild(SceneNode node)
	{
		getModelTarget().removeChild(node);
	}

	protected void normalizeKey(String s)
	{
		// Example: "SceneMainUIJ2" becomes "ScnMainUIJ2" and is then cut at "UIJ" to "ScnMain".
		String s1 = s;
		if (s.startsWith("Scene"))
			s1 = "Scn" + s.substring(5);
		int i = s1.indexOf("UIJ");
		if (i != -1)
			s1 = s1.substring(0, i);
		setLanguage(s1);
	}

	public final void configureCoverageBox(String boxKey)
	{
		configureOverlayBox(boxKey, "sceneOverlayBBoxCoverage");
	}

	@Override
	public boolean matchesAll(int i)
	{
		return true;
	}

	@Override
	protected void onEnter()
	{
		super.onEnter();
		// overlayBase, built in onCreate, is attached only when group-3 bit 1048576 is set.
		if (overlayBase != null && hasAnyBit(3, 1048576))
			getSceneController().attachWidget(overlayBase);
	}

	public void setSplitLinesEnabled(boolean enabled)
	{
		splitLinesEnabled = enabled;
	}

	@Override
	public SceneNode getChild(int index)
	{
		return getModelTarget().getChild(index);
	}

	private Renderer resolveRenderer(SceneNode component)
	{
		Renderer sprite2 = getGameContext().getSprite();
		Renderer sprite = sprite2;
		// A child's own renderer wins over the context's, and a null one is ignored.
		if (component instanceof RendererProvider)
		{
			Renderer sprite3 = ((RendererProvider)component).getSprite();
			if (sprite3 != null)
				sprite = sprite3;
		}

		return sprite;
	}

	@Override
	protected void onRelease()
	{
		super.onRelease();
		SceneNode primaryChild = getPrimaryChild();
		if (primaryChild != null)
		{
			// The slot is cleared before the element is handed back, so the scene no longer holds
			// a released child.
			setPrimaryChild(null);
			getGameContext().releaseElement(primaryChild);
		}
		SceneNode refreshCondition = getSecondaryChild();
		if (refreshCondition != null)
			refreshCondition.dispose();
	}

	@Override
	protected void onCreate()
	{
		super.onCreate();
		overlayBase = createNextScene();
	}

	@Override
	protected void onStarted()
	{
		super.onStarted();
		setPrimaryChild(createBackground());
		// Group-3 bit 2 decides whether the model layer and its content exist at all; without it,
		// the child-container calls have no base to forward to.
		if (hasAnyBit(3, 2))
		{
			SceneNode refreshCondition = createBoxContent();
			Animator animator = createModelLayer();
			animator.setBits(2, 16);
			animator.setBase(refreshCondition);
			setChild(1, animator);
			// The controls lie behind the content (BorderedWidget.computeBounds), so their layer
			// is made first and picked after the content's: a press reaches the item under it.
			animator.getControls();
			// setModelContent must come before updateModelAnimation, because that call finds the
			// menu under the content placed here.
			setModelContent(getDefaultChild());
			applyCommands(getModelLayer().getControls());
			updateModelAnimation();
		}
	}

	public void setPrimaryChild(SceneNode element)
	{
		setChild(0, element);
	}

	public void setModelContent(SceneNode textNode)
	{
		SceneNode base = getModelLayer().getBase();
		// Content is marked with bit 16 like the other slot nodes, and the menu found under it is
		// refreshed once it is in place.
		if (textNode != null)
			textNode.setBits(2, 16);
		base.setChild(0, textNode);
		releaseLayer(createMenu());
	}
}
