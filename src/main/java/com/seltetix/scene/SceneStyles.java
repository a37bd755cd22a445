/*
 * Static helpers for the Seltetix scene classes: scaled font slots, label styling, mask removal, a
 * pulsing overlay colour, an aspect-ratio test and placing a node over a wheel renderer.
 * renderView, renderViewDefault and renderViewAt all funnel into positionView, which carries an
 * anchor point from a node's bounds through the renderer into the game's render bounds and then
 * into a parent's local space. renderViewAt then writes that point and the renderer's scale into
 * the node's transform. The class keeps no state of its own and borrows pooled Vector3 and Rect2D
 * temporaries.
 */
package com.seltetix.scene;

import com.b.e.engine.GameEngine;
import com.b.e.view.ColorMath;
import com.b.e.view.ColorLayer;
import com.b.e.n.text.TextBase;
import com.b.e.q.transform2.Transform;
import com.b.e.q.geom.BoundingBox;
import com.b.e.q.geom.Rect2D;
import com.game.engine.math.vector.Vector3;
import com.b.e.scene.SceneNode;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.Animator;
import com.engine.core.ui.scene.ViewDecorator;
import com.app.scene.AbstractSceneLayout;
import com.app.game.wheel.WheelMatch;

/**
 * Static layout, font and colour helpers shared by the Seltetix scene classes.
 */
public abstract class SceneStyles {

    /**
     * Builds a new slot from the source font's face with mode -3 and the given scale, and
     * activates it before returning it so the caller receives a ready slot.
     */
    public final static TextBase resizeFont(SceneBase pScene, TextBase pFont, float pScale) {
        TextBase lFont = pScene.createSlot(pFont.getFont(), -3, pScale);
        lFont.activate();
        return lFont;
    }


        private static void positionView(WheelMatch pRenderer, SceneNode pView, float pCol,
                                         float pRow, Vector3 pTmpPos, SceneNode pRenderContext) {
            final BoundingBox lBBox = pView.getPickShape();
            // Negative infinity means no anchor inside the view's bounds
            if (lBBox != null && pCol != Float.NEGATIVE_INFINITY) {
                // Only the column is tested against the sentinel, so a finite column with a
                // negative-infinity row still reaches lerpY.
                pTmpPos.x = lBBox.lerpX(pCol);
                pTmpPos.y = lBBox.lerpY(pRow);
                pTmpPos.z = 0;

            } else {
                pTmpPos.setZero();
            }

            pRenderer.transformPoint(pView, pTmpPos);
            final ViewDecorator lDecorator = ViewDecorator.forNode(pRenderContext);
            final Rect2D lBox = Rect2D.obtain();
            lDecorator.getOwnerEngine().getGame().copyRenderBounds(lBox);
            // After transformPoint, the renderer's wheel fractions are spread across the render
            // bounds; y is taken as 1 minus its fraction, so a wheel y of 0.25 is passed to lerpY
            // as 0.75.
            pTmpPos.x = lBox.lerpX(pRenderer.toWheelX(pTmpPos.x));
            pTmpPos.y = lBox.lerpY(1 - pRenderer.toWheelY(pTmpPos.y));

            Rect2D.recycle4();

            // The decorator is taken from the context before this check, so the null test only
            // skips the final conversion into the context's local space.
            if (pRenderContext != null) {
                lDecorator.toLocal(pRenderContext, pTmpPos);
            }
        }

        public static void renderView(SceneNode pView, WheelMatch pRenderer, SceneNode pRenderContext) {
            renderViewAt(pView, pRenderer, pRenderContext, Float.NEGATIVE_INFINITY,
                    Float.NEGATIVE_INFINITY);
        }

        public static void renderViewAt(SceneNode pView, WheelMatch pRenderer, SceneNode pRenderContext, float pCol, float pRow) {
            final float lSize = pRenderer.getScale();
            final Vector3 lPos = Vector3.obtain();
            Transform lMatrix = pView.getTransformForUpdate();

            // The anchor is measured on pRenderContext and converted into the space of pView's
            // parent before it becomes pView's translation.
            positionView(pRenderer, pRenderContext, pCol, pRow, lPos, pView.getParent());
            lMatrix.setTranslation(lPos.x, lPos.y, 0);

            // The scale is written after the translation and comes from the renderer, so the node
            // grows and shrinks with the wheel.
            lMatrix.setUniformScale(lSize);
            Vector3.releaseTemp();
        }



    /**
     * Label styling reuses scene slots 0x0d and 0x0e, the numbers SeltetixScene.process fills with
     * scaled fonts, and the colorBlack cache entry, which a colour theme can replace.
     */
    public static void styleScene(AbstractSceneLayout lLabel) {
        final SceneBase lScene = lLabel.getGameContext();
        lLabel.setBits(3, 8);
        lLabel.setGlyphInstance(lScene.getNode(0x0d));
        lLabel.setTextColor(lScene.getCache().getIntValue("colorBlack"));
        lLabel.setHighlightImage(lScene.getNode(0x0e));
        lLabel.setScale(0.6f);
    }

    public static void detachView(Animator pButton) {
        SceneNode msk = pButton.getMask();
        if (msk != null) {
            // The mask reference is cleared before the node leaves its parent; with no mask the
            // call does nothing.
            pButton.setMask((SceneNode) null);
            msk.unlinkFromParent();
        }
    }

        // Blends between the two colors on a 4 second cycle
        public static void pulseColor(ColorLayer pOverlay, int pTime, int pColor, int pColorAlternate) {
            // At pTime 1000 the angle is a quarter of 2π, so lV is 1 and the alternate colour
            // shows fully; at 2000 lV is about 0 and the base colour returns.
            final float lV = Math.abs((float) Math.sin((float) (pTime % 4000) / 4000 * 6.2831855f));
            pOverlay.setColor(0, ColorMath.blendColors(pColor, pColorAlternate, lV));

        }

    public static final boolean isWideScreen(GameEngine lGame) {
        final Rect2D lRect = Rect2D.obtain();
        lGame.getGame().copyRenderBounds(lRect);
        // The test is strictly greater than 1, so square bounds count as not wide.
        return (lRect.getAspectX()>1);
    }



    public static void renderViewDefault(SceneNode pView, WheelMatch pRenderer, SceneNode pRenderContext) {
        // The default anchor is the horizontal middle and 1.2 along the row axis, past the far
        // edge when the lerp is linear.
        renderViewAt(pView, pRenderer, pRenderContext, 0.5f, 1.2f);
    }




}
