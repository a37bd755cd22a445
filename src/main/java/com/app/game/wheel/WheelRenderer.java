/*
 * Renders a WheelMatch through the match's own perspective camera, placed so that the match's pick
 * box fits the view. The setup is redone only after a bounds change or when the match supplies a
 * different camera.
 */
package com.app.game.wheel;

import com.b.e.n.scene.NodeFactory;
import com.b.e.n.scene.PerspectiveCamera;
import com.b.e.n.scene.TransformedNode;
import com.b.e.numeric.MathUtils;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Rect2D;
import com.b.e.q.transform2.Transform;
import com.b.e.scene.SceneNode;
import com.b.e.view.Graphics;

public class WheelRenderer extends TransformedNode {
  private boolean dirty;

  public WheelRenderer(NodeFactory factory) {
    super(factory);
    dirty = true;
  }

  @Override
  public void setBounds(int x, int y, int width, int height) {
    super.setBounds(x, y, width, height);
    dirty = true;
  }

  @Override
  public void draw(Graphics g, SceneNode roots, int midX, int midY) {
    WheelMatch match = (WheelMatch) roots;
    PerspectiveCamera camera = match.getSystem();
    if (dirty || camera != getCamera()) {
      Rect2D viewRect = getTransform();
      BoundingBox pickBox = match.getPickShape();
      float aspectRatio = (float) viewRect.width / (float) viewRect.height;
      float fovXHalf = MathUtils.halfAngleDivide(0.5f * (float) Math.PI, aspectRatio);
      // Example: a pick height of 2749.97 and an aspect of 0.75 put the camera at z 1031.24, with
      // the far plane at twice that distance.
      float cameraZ = (pickBox.height() / 2) * aspectRatio;
      Transform transform = camera.getTransformForUpdate();
      transform.setTranslation(0, 0, cameraZ);
      camera.setFrustum(fovXHalf, aspectRatio, 0.1f, 2 * cameraZ);
      setCamera(camera);
      dirty = false;
    }
    // Child 1 of the match supplies the nodes to draw; when it is absent, the list set earlier
    // stays in place.
    SceneNode child = match.getChildAt(1);
    if (child != null) {
      setNodeList(child.getChildren());
    }
    super.draw(g, roots, midX, midY);
  }
}
