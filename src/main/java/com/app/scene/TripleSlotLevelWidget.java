/*
 * Three-piece level button whose graphic can gain extra tiles depending on the product's route and
 * state. While the product is in state 0 and its route is not "NATIVE", createChild appends tile 4
 * for "REWARDED_VIDEO" or 3 otherwise, plus 5 for level-set products. When the container has more
 * than three children, adjustWidth adds room for two '0' characters. In that case applyClip also
 * copies component 0 of child 0 onto child 3, and with a fifth child, of child 2 onto child 4.
 */
package com.app.scene;

import com.util.array.IntList;
import com.b.e.q.geom.BoundingBox;
import com.b.e.scene.SceneNode;
import com.b.e.purchase.Product;
import com.b.e.purchase.Route;
import com.b.e.scene2.IndexedQuery;
import com.core.util.Box;
import com.zaldarel.draw.FrameGroup;
import com.zaldarel.draw.TextEntity;

public class TripleSlotLevelWidget extends TripleSlotLayoutWidget {

    public TripleSlotLevelWidget(SplashScene scene, int layer, int flags) {
        super(scene, layer, flags);
    }

    @Override
    protected float adjustWidth(float width) {
        SceneNode container = getChildAt(0);
        // Example: text 100 wide with a '0' of width 8 gives a span of 116.
        if (container.getChildCount() > 3) {
            return width + ((TextEntity) getChildAt(1)).getFont().measureChar('0')
                    * 2.0F;
        }

        return super.adjustWidth(width);
    }

    @Override
    protected void applyClip(BoundingBox contentBounds) {
        super.applyClip(contentBounds);
        SceneNode container = getChildAt(0);
        int childCount = container.getChildCount();
        // A plain three-piece graphic needs nothing beyond the base layout.
        if (childCount <= 3) {
            return;
        }

        SceneNode outline = container.getChildAt(0);
        SceneNode controlChild = container.getChildAt(3);
        controlChild.getTransformForUpdate().setComponent(0, outline
                .getLocalTransform().getComponent(0));
        if (childCount > 4) {
            SceneNode periodChild = container.getChildAt(2);
            SceneNode decoChild = container.getChildAt(4);
            decoChild.getTransformForUpdate().setComponent(0, periodChild
                    .getLocalTransform().getComponent(0));
        }

        container.invalidateTree();
        container.invalidate();
    }

    @Override
    protected SceneNode createChild(FrameGroup group, Box params) {
        IndexedQuery args = (IndexedQuery) params;
        Product product = args.getSource();
        int index = args.getIndex();
        Route route = product.getRoute(index);

        SplashScene scene = (SplashScene) getShape();
        int offset = group.getOffsetAt(0);
        IntList mappings = new IntList(offset, 0);
        mappings.setRange(0, 3, 0, 1);
        // Extra tiles are appended only for products in state 0, and "NATIVE" routes get none.
        if (product.getState() == 0) {
            String routeName = route.getName();
            if (!routeName.equals("NATIVE")) {
                if (routeName.equals("REWARDED_VIDEO")) {
                    mappings.add(4);
                } else {
                    mappings.add(3);
                }

                // Products whose locale starts with the level-set key prefix also get tile 5.
                if (product.getLocale().startsWith("levelset_key_open")) {
                    mappings.add(5);
                }
            }

            // When the group's first offset is below 3, the list is cut to that length.
            if (3 > offset) {
                mappings.setLength(offset);
            }
        }

        return scene.createTiledView(group, 1, mappings);
    }
}
