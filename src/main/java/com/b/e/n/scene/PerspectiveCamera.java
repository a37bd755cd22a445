/*
 * A render node that builds its camera matrices lazily and keeps dirty bits in flag word 7: bit 1
 * for the model matrix, bit 2 for the view matrix and bit 4 for the frustum. The set*Frustum and
 * setFov setters store field of view, aspect, near and far values, choose projectionType, and set
 * all three bits with markDirty(7). getModelMatrix, getViewMatrix and getProjectionMatrix each
 * rebuild their result on the first read and then clear their bit. computeRay unprojects a view
 * point through these matrices.
 */
package com.b.e.n.scene;

import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.Proportional;
import com.b.e.q.geom.Ray3D;
import com.b.e.q.geom.ViewFrustum;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.SimpleTransform;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector4Math;
import com.b.e.view.RectUtils;
import com.b.e.scene.Scene;

public class PerspectiveCamera extends BaseRenderNode implements Proportional {

	/**
	 * Static scratch values shared by every camera; computeRay fills nearPoint and farPoint on
	 * each call and reads them back before it returns.
	 */
	private static final SimpleTransform identityMatrix = new Matrix4();
	private static final float[] nearPoint = Vector4Math.create();
	private static final float[] farPoint = Vector4Math.create();
	private static final float[] spareFloats = new float[32];
	private ViewFrustum projection;
	private float fovY;
	private float nearPlane;
	private float farPlane;
	private float tangent;
	private float aspect;
	private float offsetY;
	private float offsetX;
	private Matrix4 modelMatrix = new Matrix4();
	private Matrix4 viewMatrix = new Matrix4();
	protected int projectionType = 0;

	private final Bounds bounds = new Bounds();

	protected PerspectiveCamera(Scene scene) {
		this(scene, 0);
	}

	protected PerspectiveCamera(Scene scene, int flags) {
		super(scene, 402, flags);
		setBits(2, 4);
		setBits(7, 192);
		// Allocates the frustum and sets bit 4 of word 7, so the first getProjectionMatrix call
		// fills it.
		setFrustumEnabled(true);
	}

	/** A camera keeps its own state in flag word 7, past the render node's seven words. */
	@Override
	protected int defaultSize() {
		return 8;
	}

	public PerspectiveCamera(PerspectiveCamera pRoot) {
		super(pRoot);
		copyFrom(pRoot);
	}

	/**
	 * Gives the length across the view at distance farPlane1 for full angle fovRad,
	 * 2·d·tan(fov/2); for d = 10 and fov = π/2 that is 2·10·tan(π/4) = 20.
	 */
	public static float fovToScale(float farPlane1, float fovRad) {
		return farPlane1 * 2.0F * (float) Math.tan(fovRad * 0.5F);
	}

	/**
	 * Resets the node transform, adds a half-turn angle about the x axis, then moves to the
	 * rectangle's centre at depth -nearPlane; x 0, y 0, width 4 and height 2 give (2, 1,
	 * -nearPlane).
	 */
	private void applyFlipTransform(float x, float y, float width, float height, float nearPlane) {
		Transform ta = getTransformForUpdate();
		ta.reset();
		ta.addAngle(1, 3.1415927F, 1.0F, 0.0F, 0.0F);
		ta.translateBy(1, x + width / 2.0F, y + height
				/ 2.0F, -nearPlane);
	}

	private void setBounds(Bounds bounds) {
		this.bounds.copyFrom(bounds);
	}

	private void setFovAndAspect(float fovY, float aspect) {
		this.fovY = fovY;
		this.aspect = aspect;
		this.tangent = MathUtils.scaledHalfAngle(fovY, aspect);
	}

	protected int getNodeType() {
		return 8;
	}

	public final float getNearPlane() {
		return this.nearPlane;
	}

	@Override
	public boolean applyValues(int attr, float[] values) {
		// The switch runs only when the base class leaves attr unhandled. For 105 the value is
		// converted from degrees (0.017453292 per degree, so 90 becomes about 1.5708) and the
		// aspect is kept. Any other attr returns false without dirtying.
		boolean handled = super.applyValues(attr, values);
		if (!handled) {
			switch (attr) {
			case 105:
				setFovAndAspect(values[0] * 0.017453292F, this.aspect);
				break;
			case 108:
				setNearPlane(values[0]);
				break;
			case 104:
				setFocalOffset(values[0]);
				break;
			default:
				return handled;
			}

			// Every handled attr sets all three dirty bits of word 7.
			markDirty(7);
			markDirty();
			handled = true;
		}
		return handled;
	}

	/**
	 * Scales the near-plane width from scaleByAspect by sectionWidth·aspect/nearPlane; with a near
	 * plane of 0, the float division yields infinity or NaN.
	 */
	public final float computeAspectScale(float sectionWidth, float aspect) {
		return sectionWidth * scaleByAspect(this.nearPlane) * aspect
				/ this.nearPlane;
	}

	protected void setNearPlane(float nearPlane) {
		this.nearPlane = nearPlane;
	}

	public void fillFrustum(ViewFrustum frustum) {
		frustum.setPlanes(getViewWidth(), 1.0F / this.aspect, this.nearPlane,
				this.farPlane);
	}

	public final float scaleByNear(float farPlane1) {
		return fovToScale(farPlane1, this.tangent);
	}

	protected void markDirty(int dirtyFlag) {
		setBits(7, dirtyFlag);
		markDirty();
	}

	public final float computeFovScale(float maxDepth, float focalDistance) {
		return maxDepth * scaleByNear(this.nearPlane) * focalDistance / this.nearPlane;
	}

	/**
	 * World distance across the view for a horizontal screen delta (in view widths) at the given
	 * distance; panY is the vertical counterpart.
	 */
	public final float panX(float delta, float distance) {
		return computeFovScale(delta, distance);
	}

	public final float panY(float delta, float distance) {
		return computeAspectScale(delta, distance);
	}

	/**
	 * NDC points at z -1 and z 1 go through the view matrix and are divided by w. They then become
	 * the ray origin and the far-minus-near direction, and a non-identity base moves the ray
	 * afterwards.
	 */
	public void computeRay(float viewX, float viewY, Transform base, Ray3D store) {
		float[] near = nearPoint;
		near[0] = RectUtils.toNdc(viewX);
		near[1] = RectUtils.invertNdc(viewY);
		near[2] = -1.0F;
		near[3] = 1.0F;
		float[] far = farPoint;
		far[0] = RectUtils.toNdc(viewX);
		far[1] = RectUtils.invertNdc(viewY);
		far[2] = 1.0F;
		far[3] = 1.0F;
		SimpleTransform cameraMatrix = getModelMatrix();
		// A near plane of 0 gives a ratio of 0 and no change. A ratio above 100000 (for example
		// near 0.01 and far 2000, giving 200000) adds model component 11 to the far z.
		float nfR = this.nearPlane != 0.0F ? this.farPlane / this.nearPlane : 0.0F;
		if (nfR > 100000.0F) {
			far[2] += cameraMatrix.getComponent(11);
		}
		SimpleTransform view = getViewMatrix();
		view.transformPoints(near, 0, 1, 4);
		view.transformPoints(far, 0, 1, 4);
		Vector4Math.homogenize(near);
		Vector4Math.homogenize(far);
		store.set(near[0], near[1], near[2], far[0] - near[0], far[1] - near[1], far[2] - near[2]);
		if ((base != null) && (!base.isIdentity())) {
			store.transform(base);
		}
	}

	public final SimpleTransform getViewMatrix() {
		// getModelMatrix runs first so that the copy starts from an up-to-date model matrix; the
		// copy and negate happen only while bit 2 is set.
		Matrix4 model = getModelMatrix();
		if (hasBits(7, 2)) {
			this.viewMatrix.copyFrom(model);
			this.viewMatrix.negate();

			clearBits(7, 2);
		}
		return this.viewMatrix;
	}

	public void copyFrom(PerspectiveCamera src) {
		this.projectionType = src.projectionType;
		this.fovY = src.fovY;
		this.nearPlane = src.nearPlane;
		this.farPlane = src.farPlane;
		this.tangent = src.tangent;
		this.aspect = src.aspect;
		this.offsetX = src.offsetX;
		this.offsetY = src.offsetY;
		this.bounds.copyFrom(src.bounds);
		this.modelMatrix.copyTransform(src.modelMatrix);
		this.viewMatrix.copyTransform(src.viewMatrix);
		// The frustum exists only if src had one, and markDirty(7) makes every matrix rebuild from
		// the copied settings.
		setFrustumEnabled(src.projection != null);
		markDirty(7);
	}

	public void setFlipped(boolean flipped) {
		setBitInWord(7, 16, flipped);
	}

	/** Scales the camera uniformly, e.g. avatar height over user height. */
	public final void setScale(float scale) {
		getTransformForUpdate().setScale(scale);
	}

	/** 0 keeps the view as it is, any other handedness mirrors it (setFlipped). */
	public final void setHandedness(int handedness) {
		setFlipped(handedness != 0);
	}

	public final float getViewWidth() {
		return getModelMatrix().getScaleComponent(0);
	}

	/**
	 * setFocalOffset writes farPlane, so the focal offset and the far plane are one value.
	 */
	public final float getFocalOffset() {
		return this.farPlane;
	}

	public final float getAspect() {
		return this.fovY;
	}

	protected float getFrustumScale() {
		if (hasBits(7, 8)) {
			return this.aspect / 2.0F;
		}
		return this.aspect;
	}

	public final float scaleByAspect(float farPlane1) {
		return fovToScale(farPlane1, this.fovY);
	}

	protected void setFocalOffset(float focalOffset) {
		this.farPlane = focalOffset;
	}

	public void setFrustumEnabled(boolean enabled) {
		// Disabling drops the frustum object; enabling reuses an existing one and sets bit 4 so
		// that it is refilled.
		if (!enabled) {
			this.projection = null;
		} else {
			if (this.projection == null) {
				this.projection = new ViewFrustum();
			}
			setBits(7, 4);
		}
	}

	public final void setActive(boolean active) {
		setFrustumEnabled(active);
	}

	public final void setFrustum(float fov, float aspect, float near, float far) {
		setFov(fov, aspect, near, far);
	}

	public void invalidate3() {
	}

	@Override
	public final float getAspectX() {
		return this.aspect;
	}

	public ViewFrustum getProjectionMatrix() {
		if (hasBits(7, 4)) {
			fillFrustum(this.projection);

			clearBits(7, 4);
		}
		return this.projection;
	}

	@Override
	public final float getAspectY() {
		return 1.0F / this.aspect;
	}

	public final Matrix4 getModelMatrix() {
		// The matrix is rebuilt only while bit 1 is set. Type 2 is perspective and type 1 is
		// orthographic. Type 3 is an off-centre frustum, built from bounds when bounds.right() is
		// nonzero and from fovY and aspect otherwise. Any other type, including the initial 0,
		// leaves the matrix unchanged but still clears the bit.
		if (hasBits(7, 1)) {
			switch (this.projectionType) {
			case 2:
				this.modelMatrix.setPerspective(this.fovY, this.aspect, this.nearPlane, this.farPlane);
				break;
			case 1:
				this.modelMatrix.setOrthographic(this.fovY, this.aspect, this.nearPlane, this.farPlane);
				break;
			case 3:
				if (this.bounds.right() != 0.0F) {
					this.modelMatrix.setFrustumFromAngles(this.bounds.originX, this.bounds.sizeX, this.bounds.originY, this.bounds.sizeY, this.nearPlane, this.farPlane, this.offsetX, this.offsetY);
				} else {
					this.modelMatrix.setFrustumFov(this.fovY, this.aspect, this.nearPlane, this.farPlane, this.offsetX, this.offsetY);
				}
				break;
			}

			clearBits(7, 1);
		}
		return this.modelMatrix;
	}

	/**
	 * The first two arguments become fovY and aspect through setFovAndAspect, and the type becomes
	 * perspective (2).
	 */
	public void setFov(float fovX, float fovY1, float near, float far) {
		setFovAndAspect(fovX, fovY1);
		setNearPlane(near);
		setFocalOffset(far);

		this.projectionType = 2;
		markDirty(7);
	}

	public void setOffsetFrustum(float fovX, float fovY2, float near, float far, float offsetX2, float offsetY2) {
		setFovAndAspect(fovX, fovY2);
		setNearPlane(near);
		setFocalOffset(far);
		this.offsetX = offsetX2;
		this.offsetY = offsetY2;

		this.projectionType = 3;
		markDirty(7);
	}

	public void setRegionFrustum(float x1, float y1, float x2, float y2, float fovY1, float aspect, float near, float far) {
		// Float.MAX_VALUE asks for the angle to be derived as 2·atan2(y2/2, aspect); for example,
		// y2 = 2 and aspect = 1 give π/2. The stored aspect is always x2/y2, and the aspect
		// argument is also the depth passed to applyFlipTransform.
		if (fovY1 == Float.MAX_VALUE) {
			setFovAndAspect((float) MathUtils.atan2((double) (y2 / 2.0F), (double) aspect) * 2.0F, x2 / y2);
		} else {
			setFovAndAspect(fovY1, x2 / y2);
		}
		setNearPlane(near);
		setFocalOffset(far);

		this.projectionType = 2;

		applyFlipTransform(x1, y1, x2, y2, aspect);
		markDirty(7);
	}

	public void setBoundsFrustum(Bounds bounds2, float aspectY, float near, float far, float offsetX, float offsetY) {
		// The vertical angle comes from bounds2.bottom(); projectionType 3 then builds from the
		// stored bounds whenever their right() is nonzero.
		setFovAndAspect(bounds2.bottom(), aspectY);
		setBounds(bounds2);
		setNearPlane(near);
		setFocalOffset(far);
		this.offsetX = offsetX;
		this.offsetY = offsetY;

		this.projectionType = 3;
		markDirty(7);
	}

	@Override
	public Object copy() {
		return new PerspectiveCamera(this);
	}

}
