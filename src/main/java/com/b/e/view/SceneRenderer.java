/*
 * Builds scene nodes from numeric type codes and passes each one a flag Integer from the attribute
 * table. setGlyphInstance seeds six flag keys with 0, and putFlags overwrites them with anchor
 * bits. createInstance then resolves the flags through resolveFlag before calling
 * sceneConfig.createEntry. The get*Node helpers merge in the table value when bit 0x200 is set.
 * The class also maps text-node indexes to font cache ids in handles, and applies per-cell sprite
 * effects to nodes.
 */
package com.b.e.view;

import com.b.e.engine.GameEngine;
import com.b.e.props.PropertyBag;
import com.b.e.resource.ResourceMarker;
import com.app.engine.render.Renderer;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityWorld;
import com.app.engine.scene.editor.Polyline;
import com.app.engine.scene.editor.Square;
import com.app.tag.TaggedValue;
import com.util.array.ObjectList;
import com.ui.sprite.anim.AnimSprite;
import com.ui.sprite.anim.Keyframes;
import com.ui.sprite.anim.SpriteEffect;
import com.zaldarel.draw.AbstractSpriteEntity;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.FrameGroup;
import com.zaldarel.draw.ImageFragment;
import com.zaldarel.draw.OutlineSprite;
import com.zaldarel.draw.PolygonSprite;
import com.zaldarel.draw.TextEntity;
import com.zaldarel.draw.TileSprite;
import com.b.e.n.scene.TransformNode;
import com.b.e.n.text.FontManager;
import com.b.e.n.text.TextBase;

public abstract class SceneRenderer extends Scene implements ResourceMarker {
	/** 标志默认值 Integer(0) */
	protected final static Integer ZERO_FLAG = new Integer(0);

	/** 描边宽度 */
	private float strokeWidth = 3f;

	/** 文本节点的字体缓存编号 */
	private ObjectList handles = new ObjectList(16, 16);
	
	private final TaggedValue registry2;

	/**
	 * 构造
	 * @param vm
	 * @param parent
	 * @param renderTarget
	 */
	public SceneRenderer(GameEngine vm, SceneContainer parent, Renderer renderTarget) {
		super(vm, parent);
		this.registry2 = vm.getInputManager();
		this.setRenderTarget(renderTarget);
	}
	
	/**
	 * 解析标志参数：为空时从属性表读取，数组时按序号取值
	 * @param param
	 * @param envType
	 * @param keyName
	 * @return Integer
	 */
	private Integer resolveFlag(Object param, int envType, String keyName) {
		// Every caller passes envType 0. Each cast throws ClassCastException when the value found
		// is not an Integer.
		if (param == null) {
			return (Integer) getAttributes().lookup(keyName);
		} else if (param instanceof Object[]) {
			return (Integer) ((Object[]) param)[envType];
		} else {
			return (Integer) param;
		}
	}

	/**
	 * 对目标节点应用其所在单元的效果
	 */
	public SceneNode applyEffects(SceneNode targetNode, SceneNode sn) {
		// With no effect, or no curves for the node's key and value, the node is only invalidated
		// and sn comes back unchanged.
		SpriteEffect e = this.findCellAt(
				targetNode.getKey(), targetNode.getValue());
		AnimSprite obj;
		ColorLayer layer;
		Keyframes[] curves;
		if (e != null && (curves = e.copyCurves()) != null) {
			int effectType = e.getChannel();
			if ((obj = e.findTarget(this, curves[0].getValue(),
					effectType)) == null) {
				// A ColorLayer whose findLayer is true falls to the else branch with any non-layer
				// node. In that branch every layer collected by fetchPacked gets the effect,
				// skipping those whose findLayer is true.
				if (sn instanceof ColorLayer
						&& !(layer = (ColorLayer) sn).findLayer()) {
					e.applyWithCurves(targetNode, layer, curves);

				} else {
					ObjectList list = new ObjectList(8, 16);
					RectUtils.fetchPacked(sn, list);
					for (int i = 0; i < list.size(); i++) {
						layer = (ColorLayer) list
								.get(i);
						if (!layer.findLayer()) {
							e.applyWithCurves(targetNode, layer, curves);
						}
					}
				}
			} else {
				// When the effect has its own target, obj and sn become the two children of a new
				// type-110 layer, and that wrapper is returned. Callers must therefore use the
				// return value in place of sn.
				layer = (ColorLayer) this.createNode(
						110, 2, 2, false);
				layer.setChild(0, obj);
				layer.setChild(1, sn);
				e.applyWithCurves(targetNode, obj, curves);
				sn = layer;
			}
		}
		// Runs on every path, including when no effect was found.
		targetNode.invalidate2();
		return sn;
	}

	/**
	 * 根据帧组创建图像节点
	 */
	public TileSprite createLayout(FrameGroup entry, float angle) {
		// Uses the group's first typed bitmap and first frame.
		return createLayoutAt(entry.firstTyped(), entry.getFirstFrame(), angle);
	}

	/**
	 * 创建指定节点
	 * 
	 * @param targetNode
	 *            目标图像
	 * @param frames
	 *            帧数组
	 * @param angle
	 *            角度
	 * @return TileSprite
	 */
	public final TileSprite createLayoutAt(
			Bitmap2 targetNode, ImageFragment frames,
			float angle) {
		// Covers every frame, from index 0 through the fragment's frame count.
		return createLayoutSized(targetNode, frames, 0, frames.getFrameCount(), angle);
	}

	/**
	 * 创建一个特定的图像节点，设定具体帧
	 * @param targetNode
	 * @param frames
	 * @param index
	 * @param length
	 * @param angle
	 * @return TileSprite
	 */
	public final TileSprite createLayoutSized(
			Bitmap2 targetNode, ImageFragment frames,
			int index, int length, float angle) {
		TileSprite node = this.getImageNode();
		node.drawImageFrame(targetNode, frames, index, length, angle);
		return node;
	}

	/**
	 * 按类型创建实例
	 */
	@Override
	protected Object createInstance(int type, int index, Object param) {
		switch (type) {
		// Type codes 106, 110 and 115 pass param through without resolving flags. 112, 113, 114,
		// 116 and 117 resolve a flag Integer first, and 111 does the same. 118 and 119 ignore
		// param. Any other code goes to the superclass.
		case 106:
			return new TransformNode(this, type, index,
					(SentityWorld) param);
		case 110:
		case 115:
			return this.sceneConfig.createEntry(type, index, param);
		case 112: {
			Integer v = resolveFlag(param, 0, "appFlagsText");
			return this.sceneConfig.createEntry(type, index, v);
		}
		case 116: {
			Integer v = resolveFlag(param, 0, "appFlagsLine");
			PolygonSprite o = (PolygonSprite) this.sceneConfig
					.createEntry(type, index, v);
			// Line and rect nodes take the current stroke width, 3 by default.
			o.setStrokeWidth(this.getStrokeWidth());
			return o;
		}
		case 114: {
			Integer v = resolveFlag(param, 0, "appFlagsAnimPlayer2D");
			return this.sceneConfig.createEntry(type, index, v);
		}
		case 117: {
			Integer v = resolveFlag(param, 0, "appFlagsTriangle2D");
			return this.sceneConfig.createEntry(type, index, v);
		}
		case 111: {
			Integer v = resolveFlag(param, 0, "appFlagsRect");
			OutlineSprite o = (OutlineSprite) this.sceneConfig
					.createEntry(type, index, v);
			o.setStrokeWidth(this.getStrokeWidth());
			return o;
		}
		case 113: {
			Integer v = resolveFlag(param, 0, "appFlagsImage");
			return this.sceneConfig.createEntry(type, index, v);
		}
		case 118: {
			return new Polyline(this, type, index);
		}
		case 119: {
			return new Square(this, type, index);
		}
		default:
			return super.createInstance(type, index, param);
		}
	}

	/**
	 * Identity here. translateString always calls it with envType 2.
	 */
	public String mapFlagName(int envType, String flagValue) {
		return flagValue;
	}

	@Override
	protected void getGlyphInstance() {
		super.getGlyphInstance();
		// The font-id list is dropped after the superclass runs, so attachNode, getNode and
		// releaseNodes must not run after this.
		this.handles = null;
	}

	/**
	 * 将文本节点放入字体缓存，并记录其缓存编号
	 */
	public void attachNode(int index, TextBase node) {
		handles.ensureSize(index + 1);
		Integer fontCacheId = (Integer) handles.get(index);

		FontManager targetHandler = this.getHandler();
		// An index gets an id from nextId only on first use, so later calls with the same index
		// recache under that same id.
		if (fontCacheId == null) {
			fontCacheId = new Integer(targetHandler.nextId());
			handles.set(fontCacheId, index);
		}

		targetHandler.cacheFont(fontCacheId, node);
	}

	public void applyFrame(SceneNode target, ColorLayer sc) {
		SpriteEffect effect = this.findCellAt(
				target.getKey(), target.getValue());
		// The instanceof test also filters out a null lookup result.
		if (effect instanceof SpriteEffect) {
			effect.applyEffect(target, sc);
		}
	}

	/**
	 * 将各类节点的标志初始化为 0
	 */
	@Override
	protected void setGlyphInstance(PropertyBag attributes) {
		super.setGlyphInstance(attributes);
		// One shared Integer instance serves all six keys.
		Integer f = ZERO_FLAG;
		attributes.putObject("appFlagsAnimPlayer2D", f);
		attributes.putObject("appFlagsLine", f);
		attributes.putObject("appFlagsImage", f);
		attributes.putObject("appFlagsRect", f);
		attributes.putObject("appFlagsText", f);
		attributes.putObject("appFlagsTriangle2D", f);
	}
	
	/**
	 * 写入各类节点的标志
	 * @param atts
	 * @param b
	 * @param b2
	 */
	protected void putFlags(PropertyBag atts, boolean b, boolean b2) {
		// Bit 1 is always set, b adds 4 and b2 adds 0x20. These are the bits that
		// RectUtils.getAnchorX and getAnchorY map to 0.5. For example, b=true and b2=false give 5;
		// anim, image, text and triangle then get 5 | 8 = 13, while line and rect keep 5.
		int plflags = 0;
		if (b)
			plflags |= 4;
		if (b2)
			plflags = plflags | 0x20;
		plflags |= 1;
		atts.putObject("appFlagsAnimPlayer2D", new Integer(
				plflags | 8));
		atts.putObject("appFlagsLine", new Integer(plflags));
		atts.putObject("appFlagsImage", new Integer(
				plflags | 8));
		atts.putObject("appFlagsRect", new Integer(plflags));
		atts.putObject("appFlagsText", new Integer(
				plflags | 8));
		atts.putObject("appFlagsTriangle2D", new Integer(
				plflags | 8));
	}

	public final String translateString(String arg0) {
		return mapFlagName(2, arg0);
	}

    public void finishPass(SceneNode target,SceneNode arg2) {
        
        target.removeAllBehaviors();
    }
	
	/**
	 * 写入默认标志
	 * @param table
	 */
	protected void putDefaultFlags(PropertyBag table) {
		// Stores 13 for anim, image, text and triangle, and 5 for line and rect.
		putFlags(table, true, false);
	}

	/**
	 * 取得指定序号的文本节点
	 */
	public final TextBase getNode(int index) {
		// Reads the cache id that attachNode recorded for this index and asks the font manager for
		// that entry.
		Integer key = (Integer) handles.get(index);
		return getHandler().getCachedFont(key);
	}

	public OutlineSprite getRectNode(int appFlags) {
		// Bit 0x200 means the table value is ORed in, and 0x200 itself stays set. For example,
		// 0x200 with a stored 5 passes 0x205 to createWith.
		if ((appFlags & 0x200) != 0) {
			appFlags |= this.getAttributes().getIntValue(
					"appFlagsRect");
		}

		return (OutlineSprite) createWith(
				111, 0, new Integer(appFlags));
	}

	public PolygonSprite getLineNode(int appFlags) {
		if ((appFlags & 0x200) != 0) {
			appFlags |= this.getAttributes().getIntValue(
					"appFlagsLine");
		}

		return (PolygonSprite) createWith(116, 0,
				new Integer(appFlags));
	}

	/**
	 * 以默认动画标志创建动画节点
	 * @param appFlags
	 * @return AnimSprite
	 */
	public final AnimSprite getAnimNode(int appFlags) {
		// The table value becomes initFlags. It is merged again in getPlayerNode only if it
		// carries 0x200 itself. appFlags here only picks the node type.
		return getPlayerNode(this.getAttributes().getIntValue(
				"appFlagsAnimPlayer2D"), appFlags);
	}

	public AbstractSpriteEntity getTriangleNode(int appFlags) {
		if ((appFlags & 0x200) != 0) {
			appFlags |= this.getAttributes().getIntValue(
					"appFlagsTriangle2D");
		}

		return (AbstractSpriteEntity) createWith(
				117, 0, new Integer(appFlags));
	}

	public final AnimSprite getPlayerNode(int initFlags,
			int appFlags) {
		if ((initFlags & 0x200) != 0) {
			initFlags |= this.getAttributes().getIntValue(
					"appFlagsAnimPlayer2D");
		}

		// appFlags 1 selects type 114, whose flags createInstance resolves. Any other value
		// selects 115, which hands the Integer to createEntry unchanged.
		return (AnimSprite) createWith(
				appFlags == 1 ? 114 : 115, 0,
				new Integer(initFlags));
	}

	public final FontManager getHandler() {
		return getEngine().getFeatureModule();
	}

	/**
	 * 释放所有文本节点的字体
	 */
	public void releaseNodes() {
		// Walks every index in the font-id list and disposes each text node's font.
		for (int i = 0, count = handles.size(); i < count; i++) {
			getNode(i).getFont().dispose();
		}
	}

	public TileSprite getImageNode() {
		return (TileSprite) obtainDefault(113);
	}

	public OutlineSprite getRectRoot() {
		return (OutlineSprite) obtainDefault(111);
	}

	public TextEntity getTextNode() {
		return (TextEntity) obtainDefault(112);
	}

	/**
	 * @return the strokeWidth
	 */
	public final float getStrokeWidth() {
		return strokeWidth;
	}

	public final PropertyBag getAttributes() {
		// resolveFlag and the get*Node helpers read their flag values from this table.
		return getCache();
	}
}
