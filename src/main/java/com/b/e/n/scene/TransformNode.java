/*
 * Scene node that steers a single child perspective camera (child 0) and turns screen input into
 * world movement. Distances come from measureDistance: the dot product of a node's position with
 * the camera's third axis. placeAt turns a 0..1 screen point into an offset by scaling through the
 * camera at that distance. moveBy either applies a translation at once through applyRotation and
 * pushMatrix, or, when the owner world has no children, adds it to a pending vector that onEvent
 * applies and clears.
 */
package com.b.e.n.scene;

import com.b.e.q.geom.BoundingBox2;
import com.b.e.q.geom.Shape;
import com.b.e.q.geom.ViewFrustum;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.Transform;
import com.game.engine.math.vector.Vector3;
import com.b.e.scene.Scene;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityWorld;

public class TransformNode extends SceneNode  {
    private final SentityWorld controller3;
    /**
     * Pending translation, summed by moveBy and drained by onEvent.
     */
    private Vector3 matrix = new Vector3();
    private static final int[] ORDER = {0, 1, 2, 3};

    public TransformNode(Scene scene, int mode, int level, SentityWorld state) {
        super(scene, mode, level);
        this.controller3 = state;
        // One child slot, holding the camera that findLayer reads back from child 0.
        initChildren(1, false);
    }

    public TransformNode(TransformNode node) {
        super(node);
        this.controller3 = node.controller3;
    }

    public static TransformNode asTransformNode(PerspectiveCamera stereo) {
        SceneNode parent = stereo.getParent();
        // Returns null when the camera's parent is not a TransformNode.
        if (parent instanceof TransformNode) return (TransformNode) parent;
        return null;
    }

    public Shape setGlyphInstance(BoundingBox2 bb) {
        PerspectiveCamera info = findLayer();
        // Fills a pooled frustum from the camera, clips it to bb, then moves it into world space
        // with the camera's world transform.
        ViewFrustum frustum = ViewFrustum.obtain();
        info.fillFrustum(frustum);
        frustum.clipToBox(bb);
        frustum.applyTransform(info.getWorldTransform());
        return frustum;
    }

    protected void applyRotation(float x, float y, float z) {
        // Reads the current position from the local transform, adds the delta and hands the sum
        // on; the temp is returned to the pool before leaving.
        Vector3 vec = Vector3.obtainTemp();
        getLocalTransform().readVector(vec);
        vec.add(x, y, z);
        applyMatrix(vec);
        Vector3.releaseTemp();
    }

    protected void applyMatrix(Vector3 pos) {
        Vector3 temp = Vector3.obtainTemp();
        // Works on a copy, so onPoseApplied may change the vector without touching the caller's
        // pos.
        temp.setFrom(pos);
        onPoseApplied(temp);
        pushMatrix(temp);
        Vector3.releaseTemp();
    }

    public void applyRotationMatrix(float rx, float ry, float rz,
                                    Vector3 vec, int mode, boolean add) {
        PerspectiveCamera layer = findLayer();
        Matrix4 m = (Matrix4) layer.getWorldTransform();
        Vector3 vx = null, vy = null, vz = null;
        // Only axes with a non-zero angle get a temp vector; the others stay null.
        if (rx != 0)
            vx = Vector3.obtainTemp();
        if (ry != 0)
            vy = Vector3.obtainTemp();
        if (rz != 0)
            vz = Vector3.obtainTemp();
        m.extractAxes(vx, vy, vz, 0, true);
        // Mode 0 starts from zero and any other mode from the camera's position; the add flag is
        // not read.
        if (mode == 0) vec.setZero();
        else m.readVector(vec);
        // Rotates about z with the sign flipped, then about y, then about x, releasing each temp
        // after use.
        if (vz != null) {
            vec.rotateAround(vz, -rz);
            Vector3.releaseTemp();
        }
        if (vy != null) {
            vec.rotateAround(vy, ry);
            Vector3.releaseTemp();
        }
        if (vx != null) {
            vec.rotateAround(vx, rx);
            Vector3.releaseTemp();
        }
    }

    public void rotateAxis(Vector3 vec, float rz) {
        Vector3 up = Vector3.UNIT_Y;
        // Up switches to negative Z when vec lies along ±Y, because an up vector parallel to vec
        // gives no second axis.
        if (Vector3.NEG_UNIT_Y.equals(vec) || Vector3.UNIT_Y.equals(vec))
            up = Vector3.NEG_UNIT_Z;
        Vector3 vx = Vector3.obtainCopy(vec);
        Transform tf = getLocalTransform();
        // Moves along vec by -rz through the local transform, then sets the updatable transform's
        // orientation from vec and up.
        vx.scale(-rz);
        tf.applyVector(vx);
        tf = getTransformForUpdate();
        tf.setTwoVectors(vec, up);
        Vector3.releaseTemp();
    }

    public void placeAt(Vector3 position, Vector3 vec) {
        PerspectiveCamera layer = findLayer();
        float h = getMeasuredHeight();
        h -= getBorder();
        // Screen coordinates are centred, so 0.5 maps to 0, and y is flipped. The point (0.75,
        // 0.25) gives 0.25 and 0.25 to the scale methods at distance h.
        float x = layer.computeFovScale(position.x - 0.5f, h);
        float y = layer.computeAspectScale(-(position.y - 0.5f), h);
        // h goes in as the z angle with mode 1, so the rotation starts from the camera position.
        applyRotationMatrix(x, y, h, vec, 1, false);
    }

    /**
     * Maps a 0..1 screen point to the world offset at the camera's distance (placeAt).
     */
    public final void unproject(Vector3 screen, Vector3 world) {
        placeAt(screen, world);
    }

    /**
     * Distance to pan at, the one placeAt uses: the camera's distance less the border. Drags,
     * keys and spins all scale with it.
     */
    public final float getZoom() {
        return getInnerHeight();
    }

    /**
     * Same value as getZoom and getKeyScale.
     */
    public final float getTouchScale() {
        return getInnerHeight();
    }

    public final float getKeyScale() {
        return getInnerHeight();
    }

    public float getMeasuredHeight() {
        return measureDistance(this);
    }

    public float measureDistance(SceneNode node) {
        PerspectiveCamera layer = findLayer();
        Matrix4 tf = (Matrix4) layer.getWorldTransform();
        Vector3 vec = Vector3.obtainTemp();
        // Only the third axis is extracted; it is the direction that distances are measured along.
        tf.extractAxes(null, null, vec, 0, true);
        Transform tf2;
        // For this node the camera's own transform is used, so getMeasuredHeight is the camera's
        // position along its own third axis.
        if (node != this) tf2 = node.getWorldTransform();
        else tf2 = tf;
        Vector3 pos = Vector3.obtainTemp();
        tf2.readVector(pos);
        float dist = pos.dot(vec);
        // Releases both temps taken in this method.
        Vector3.releaseTemps(2);
        return dist;
    }

    protected void applyTranslation(float x, float y, float z) {
        applyRotation(x, y, z);
    }

    protected void pushMatrix(Vector3 vec) {
        Transform tf = getTransformForUpdate();
        tf.applyVector(vec);
    }

    public void onMatrixChanged(Vector3 vec) {
    }

    public void moveBy(float x, float y, float z) {
        SentityWorld parent = findOwnerNode();
        // With children, the translation applies at once only if the owner has markers; without
        // children it is deferred unless the state is 103.
        if (parent.hasChildren()) {
            if (parent.hasMarkers()) applyTranslation(x, y, z);
        } else if (getState() != 103) matrix.add(x, y, z);
    }

    public void applyPose(float x, float y, float z) {
        Vector3 vec = Vector3.obtainTemp();
        // Rotates starting from the origin (mode 0), then moves by the resulting vector.
        applyRotationMatrix(x, y, z, vec, 0, false);
        moveBy(vec.x, vec.y, vec.z);
        Vector3.releaseTemp();
    }

    protected void onPoseApplied(Vector3 vec) {

    }

    @Override
    protected void onEvent(int id) {
        super.onEvent(id);
        // A zero pending vector skips the translation.
        if (!matrix.isZero()) {
            applyTranslation(matrix.x, matrix.y, matrix.z);
            matrix.setZero();
        }
    }

    public final Shape toShape(BoundingBox2 bb) {
        return this.setGlyphInstance(bb);
    }

    public final PerspectiveCamera getPerspective() {
        return this.findLayer();
    }

    public final PerspectiveCamera findLayer() {
        return (PerspectiveCamera) getChildAt(0);
    }

    public float getAspectX() {
        PerspectiveCamera layer = findLayer();
        return layer.getNearPlane();
    }

    public float getHeight() {
        PerspectiveCamera layer = findLayer();
        return layer.getFocalOffset();
    }

    public float getBorder() {
        // Zero here, so getExtent and getInnerHeight equal their raw values unless overridden.
        return 0;
    }

    public float getExtent() {
        float a = getAspectX();
        return a - getBorder();
    }

    public float getInnerHeight() {
        float h = getMeasuredHeight();
        return h - getBorder();
    }

    @Override
    public Object copy() {
        return new TransformNode(this);
    }

    @Override
    public final SentityWorld findOwnerNode() {
        return controller3;
    }
}
