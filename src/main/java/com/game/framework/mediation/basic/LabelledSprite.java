/*
 * Ad slot that carries a text sequence and a label. Only the sequence's first element is read, and
 * EntityFactory uses it as the item name for type 1651 requests.
 */
package com.game.framework.mediation.basic;

import com.b.e.mediation.AdAdapter;
import com.b.e.mediation.AdSlot;
import com.b.e.mediation.AdUnit;
import com.b.e.text.sequence.Sequence;

public class LabelledSprite extends AdSlot {
    private Sequence source;
    private String label2;

    public LabelledSprite(AdAdapter adapter, AdUnit config, int weight, Sequence source, String label, int cacheTtl, int priority) {
        super(adapter, config, weight, cacheTtl, priority);
        this.source = source;
        this.label2 = label;
    }

    public String getText() {
        return source.elementAt(0);
    }

    public String getLabel() {
        return label2;
    }
}
