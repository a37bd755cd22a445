package com.b.e.scene2;

import com.core.util.Box;
import com.b.e.text.sequence.Sequence;
import com.b.e.n.text.TextBase;

/**
 * A query which stores a target sequence, a text style and a label.
 */
public class TargetQuery extends Box {

    /** The target. */
    public Sequence target;

    /** The color. */
    public TextBase color;

    /** The label. */
    public String label;

    /** The auto select. */
    public boolean autoSelect = true;

    /**
     * Instantiates a new query wrapper.
     */
    public TargetQuery() {
    }

    /**
     * Instantiates a new query wrapper.
     *
     * @param target the target
     */
    public TargetQuery(final Sequence target) {
        // A null target is allowed; SelectableItem only sets a sequence when the target is
        // non-null.
        this(target, null);
    }

    /**
     * Instantiates a new query wrapper.
     *
     * @param target the target
     * @param color the color
     */
    public TargetQuery(final Sequence target, final TextBase color) {
        this.setTarget(target, color);
    }

    /**
     * Instantiates a new query wrapper.
     *
     * @param query the query
     */
    public TargetQuery(final TargetQuery query) {
        // Field copy is shallow: the target, color and label references are shared with the
        // source.
        super(query);
        this.target = query.target;
        this.color = query.color;
        this.label = query.label;
        this.autoSelect = query.autoSelect;
    }

    /**
     * Wrap a query in a target.
     *
     * @param query the query
     * @return the query wrapper
     */
    public static TargetQuery wrap(final Object query) {
        final TargetQuery wrapper = new TargetQuery();
        // Only the boxed value is set; the target and color stay null and autoSelect stays true.
        wrapper.value = query;
        return wrapper;
    }

    /**
     * Sets the target.
     *
     * @param target the target
     * @param color the color
     */
    public void setTarget(final Sequence target, final TextBase color) {
        this.target = target;
        this.color = color;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object copy() {
        return new TargetQuery(this);
    }

    // Names other parts of the engine use for existing members.
    public static TargetQuery of(final Object query) {
        return wrap(query);
    }
}
