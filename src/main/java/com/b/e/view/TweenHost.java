package com.b.e.view;

import com.b.e.engine.GameEngine;
import com.core.util.Disposable;
import com.b.e.al.input.InputManager;
import com.b.e.props.PropertyBag;
import com.b.e.q.geom.Rect2D;

/**
 * Holds the active and pending tweens for a container, plus a property table that is filled during
 * construction.
 */
public abstract class TweenHost implements Disposable {
    /**是否已启动*/
    private boolean attached;
	/**所属的容器*/
	protected SceneContainer parent;

	/**当前应用中动画*/
	protected Graphics activeTween;
	
	/**等待切入的动画*/
	protected Layer pendingTween;

	/**属性表*/
	protected final PropertyBag drawList = new PropertyBag(32);
	
	/**应用程序环境*/
	protected final GameEngine context;
	
	/**
	 * 构造
	 */
	protected TweenHost(GameEngine context,
			SceneContainer parent) {
		this.context = context;
		// Called from the constructor, before subclass fields are initialised, so overrides must
		// not depend on them.
		this.initDrawList(drawList);
		// Registers this host as the parent's controller when the parent is not null.
		this.setParent(parent);
	}
	
	/**
	 * 释放整个动画系统
	 */
	@Override
	public void dispose() {
		cancelTweens();
	}

	/**
	 * 创建一个转场动画
	 * 
	 * @param receiver
	 *            接收
	 * @param registry2
	 *            按键输入控制
	 * @param index
	 *            切换序号
	 * @return Layer
	 */
	protected abstract Layer createTween(
			Listener receiver, InputManager registry2,
			int index);

	public Panel createHandle(int kind, int type, int index) {
		return null;
	}

	/**
	 * 运行转场
	 * 
	 * @param sourceLayer
	 *          传送过来的源图层指向
	 */
	public final void runTween(Layer sourceLayer, Object target,
			Listener callback) {
		// Requires activeTween to be set, which start() does, or this throws. The layer is reset
		// after the callback has painted.
		this.onBeforeRun();
		activeTween.setLayer(sourceLayer, target);
		this.attachTween(callback, activeTween);
		activeTween.resetLayer();
		this.onFinished();
	}

	/**
	 * 根据指定的绘图器和接收，进行回调绘制触发
	 * @param r
	 * @param graphics
	 */
	protected void attachTween(Listener r,
			Graphics graphics) {
		// Always paints activeTween, whatever graphics is passed in.
		r.onPaint(activeTween);
	}

	/**
	 * 附加
	 * 
	 * @param parent
	 *            绑定到的容器
	 */
	protected void setParent(SceneContainer parent) {
		this.parent = parent;
		if (parent != null) {
			parent.setController(this);
		}
	}

	/**
	 * 初始化属性表
	 * 
	 * @param atts
	 */
	protected void initDrawList(PropertyBag atts) {
	}

	/**
	 * 设置等待动画
	 * 
	 * @param receiver
	 *            动画接受体
	 * @param registry2
	 *            按键控制
	 * @param index
	 *            应用的flags
	 */
	public void setPendingTween(Listener receiver,
			InputManager registry2, int index) {
		this.pendingTween = createTween(receiver, registry2, index);
	}

	/**
	 * 开始
	 */
	protected void onStart() {
	}

	/**
	 * 停止
	 */
	protected void onStop() {
	}

	/**
	 * 取消切换
	 */
	protected void cancelTweens() {
		// Fields are not cleared, so a second call disposes the same objects again.
		if (pendingTween != null) {
			pendingTween.dispose();
		}
		if (activeTween != null) {
			activeTween.dispose();
		}
	}

	/**
	 * 在运行之前可以做的一些事
	 */
	protected void onBeforeRun() {
	}

	/**
	 * 获取上下文环境
	 */
	public final GameEngine getContext() {
		return context;
	}

	/**
	 * 获取所属的容器
	 * @return SceneContainer
	 */
	public final SceneContainer getParent() {
		return parent;
	}

	/**
	 * 获取属性表
	 * @return PropertyBag
	 */
	public final PropertyBag getDrawList() {
		return drawList;
	}
	/**
	 * 创建默认动画
	 * @return Graphics
	 */
	protected Graphics createDefaultTween() {
	    // Requires a non-null parent.
	    return (Graphics) parent.obtainDefault(101);
	}

	/**
	 * @return the activeTween
	 */
	public final Graphics getActiveTween() {
		return activeTween;
	}
	
	/**
	 * 开始
	 */
	public final void start() {
		attached = true;
		this.onStart();
		//没有生成则创建默认动画
		if (activeTween == null){
		    this.activeTween = createDefaultTween();
		}else{
		    activeTween.setFlags(16);
		}
	}

	/**
	 * 停止
	 */
	public final void stop() {
		attached = false;
		onStop();
	}

	public void onResume(){
	}
	/**
	 * 是否目前生效中
	 */
	public final boolean isAttached() {
		return attached;
	}
	
	/**
	 * 获取等待切换的动画
	 */
	public final Layer getPendingTween(){
	    return pendingTween;
	}
	/**
	 * 供子类覆盖的刷新回调
	 */
	public void onUpdate(){
	    
	}
	
	/**
	 * 切换完成后的处理
	 */
	protected void onFinished(){
	    
	}

    // Names other parts of the engine use for existing members.
    public final SceneContainer getTarget() {
        return getParent();
    }

    // Fills the rectangle with the drawing surface's base clip (the whole view).
    public final void measure(Rect2D rect) {
        Rect2D clip = getActiveTween().getBaseClip();
        rect.set(clip.x, clip.y, clip.width, clip.height);
    }
}
