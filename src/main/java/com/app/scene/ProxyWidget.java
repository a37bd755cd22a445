/*
 * Scene object with one child slot. It caches the first text entity found inside that child and
 * keeps it in step with this object's frame index, sequence and glyph instance. Setting child 0
 * rescans, so forwarding follows the new child's text. As a TargetProvider it exposes child 0 and
 * that text entity.
 */
package com.app.scene;

import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.b.e.text.sequence.Sequence;
import com.b.e.scene2.SceneObject;
import com.b.e.scene2.SceneBase;
import com.b.e.view.TargetProvider;
import com.zaldarel.draw.TextEntity;
import com.b.e.n.text.TextBase;

/**
 * Proxied container with text separate from elements.
 * 
 */
public class ProxyWidget extends SceneObject implements TargetProvider {
    private TextEntity contentNode;

    public ProxyWidget(SceneBase core, int layer, int flags) {
        super(core, layer, flags);
        setBits(2, 128);
        // A single child slot is created; index 0 is the only one used.
        initChildren(1, false);
    }

    @Override
    public SceneNode setChild(int index, SceneNode child) {
        SceneNode prev = super.setChild(index, child);
        if (index == 0) {
            // Clearing the child drops the cached text, so forwarding stops.
            if (child == null) {
                contentNode = null;
            } else {
                // findFirst searches the child for a node matching 112 and -2, and the cast
                // requires that node to be a TextEntity.
                TextEntity text = (TextEntity) SentityHelper.findFirst(child,
                        112, -2);
                contentNode = text;
                if (contentNode != null) {
                    bindTextEntity(text);
                }
            }
        }

        return prev;
    }

    @Override
    public void setFrameIndex(int index) {
        super.setFrameIndex(index);
        if (contentNode != null) {
            contentNode.setFrameIndex(index);
        }
    }

    @Override
    public void setSequence(Sequence sequence) {
        // The text receives the sequence before this object does, while setFrameIndex and
        // setGlyphInstance update this object first.
        if (contentNode != null) {
            contentNode.setSequence(sequence);
        }

        super.setSequence(sequence);
    }

    @Override
    public void setGlyphInstance(TextBase c) {
        super.setGlyphInstance(c);
        if (contentNode != null) {
            contentNode.setGlyphInstance(c);
        }
    }

    public void addChild3(SceneNode graphic) {
        setChild(0, graphic);
    }

    @Override
    public final SceneNode getTarget() {
        return getChildAt(0);
    }

    @Override
    public final TextEntity getTextEntity() {
        return contentNode;
    }
}
