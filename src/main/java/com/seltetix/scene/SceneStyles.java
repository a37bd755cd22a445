package com.seltetix.scene;

import com.engine.core.app.Engine;
import com.engine.core.app.util.SceneUtilities;
import com.engine.core.graphics.Colors;
import com.engine.core.graphics.ShapeNode;
import com.engine.core.graphics.font.Font;
import com.engine.core.math.matrix.Matrix;
import com.b.e.q.geom.BoundingBox;
import com.engine.core.math.shape.ScreenRect;
import com.engine.core.math.vector.Point3;
import com.engine.core.node.Node;
import com.b.e.scene2.SceneBase;
import com.engine.core.ui.scene.ButtonView;
import com.engine.core.ui.scene.ViewDecorator;
import com.engine.core.ui.scene.kit.TextBox;
import com.b.e.view.SceneRenderer;

/**
 * Static layout, font and colour helpers shared by the Seltetix scene classes.
 */
public abstract class SceneStyles extends SceneUtilities {

    /**
     * Builds and loads a new font from the same face at the given scale. The font passed in is
     * left unchanged.
     */
    public final static Font resizeFont(SceneBase pScene, Font pFont, float pScale) {
        Font lFont = pScene.createSlot(pFont.getFace(), -3, pScale);
        lFont.load();
        return lFont;
    }


        private static void positionView(SceneRenderer pRenderer, Node pView, float pCol,
                                         float pRow, Point3 pTmpPos, Node pRenderContext) {
            final BoundingBox lBBox = pView.getBounds();
            // Negative infinity means no anchor inside the view's bounds
            if (lBBox != null && pCol != Float.NEGATIVE_INFINITY) {
                pTmpPos.x = lBBox.lerpX(pCol);
                pTmpPos.y = lBBox.lerpY(pRow);
                pTmpPos.z = 0;

            } else {
                pTmpPos.setZero();
            }

            pView.project(pRenderer, pTmpPos);
            final ViewDecorator lDecorator = ViewDecorator.forNode(pRenderContext);
            final ScreenRect lBox = ScreenRect.obtain();
            lDecorator.getOwnerEngine().getGame().fillScreenRect(lBox);
            // Y is flipped because the normalized renderer y runs opposite to screen-rect y.
            pTmpPos.x = lBox.mapX(pRenderer.toNormalizedX(pTmpPos.x));
            pTmpPos.y = lBox.mapY(1 - pRenderer.toNormalizedY(pTmpPos.y));

            // The rect must not be used after release.
            ScreenRect.release();

            if (pRenderContext != null) {
                lDecorator.toLocal(pRenderContext, pTmpPos);
            }
        }

        public static void renderView(Node pView, SceneRenderer pRenderer, Node pRenderContext) {
            renderViewAt(pView, pRenderer, pRenderContext, Float.NEGATIVE_INFINITY,
                    Float.NEGATIVE_INFINITY);
        }

        public static void renderViewAt(Node pView, SceneRenderer pRenderer, Node pRenderContext, float pCol, float pRow) {
            // The zoom is read before positioning, and the view is then scaled by it uniformly.
            final float lSize = pRenderer.getZoom();
            final Point3 lPos = Point3.obtain();
            Matrix lMatrix = pView.getTransform();

            positionView(pRenderer, pRenderContext, pCol, pRow, lPos, pView.getParent());
            lMatrix.setTranslation(lPos.x, lPos.y, 0);

            lMatrix.setScale(lSize);
            // Releases the pooled point taken above. Each obtain needs one release.
            Point3.release();
        }



    public static void styleLabel(TextBox lLabel) {
        final SceneBase lScene = lLabel.getScene();
        // The line height of 0.6 packs lines tightly, so the slot fonts must be in place before
        // labels are styled.
        lLabel.setAnchorFlags(3, 8);
        lLabel.setFont(lScene.getSlot(0x0d));
        lLabel.setTextColor(lScene.getSceneProperties().getIntValue("colorBlack"));
        lLabel.setSecondaryFont(lScene.getSlot(0x0e));
        lLabel.setLineHeight(0.6f);
    }

    public static void detachView(ButtonView pButton) {
        Node msk = pButton.getMask();
        if (msk != null) {
            pButton.setMask((Node) null);
            // The mask is cleared from the button before removal, so the button never points at a
            // detached node.
            msk.remove();
        }
    }

        // Blends between the two colors on a 4 second cycle
        public static void pulseColor(ShapeNode pOverlay, int pTime, int pColor, int pColorAlternate) {
            // Because of abs, the blend weight peaks twice per cycle: it is 0 at 0 and 2000 ms,
            // and 1 at 1000 and 3000 ms.
            final float lV = Math.abs((float) Math.sin((float) (pTime % 4000) / 4000 * 6.2831855f));
            pOverlay.setColor(0, Colors.blend(pColor, pColorAlternate, lV));

        }

    public static final boolean isWideScreen(Engine lGame) {
        final ScreenRect lRect = ScreenRect.obtain();
        lGame.getGame().fillScreenRect(lRect);
        // Strictly greater than 1, so a square screen counts as portrait.
        return (lRect.getAspectRatio()>1);
    }



    public static void renderViewDefault(Node pView, SceneRenderer pRenderer, Node pRenderContext) {
        // Anchors at the horizontal centre, 1.2 of the height along the bounds, so beyond one
        // edge.
        renderViewAt(pView, pRenderer, pRenderContext, 0.5f, 1.2f);
    }




}
