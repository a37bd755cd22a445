package com.game.platform.impl.graphics.g3d.gles;

/**
 * This is the base for a set of render operations over wrapped elements, states, targets and a
 * context. Subclasses supply the verify and resolve steps.
 */
public abstract class NodeTemplate extends WrapperNode {

    /**
     * This stays null until init runs.
     */
    private StateNode defaultState;

    private TargetNode defaultTarget;

    /** Creates the context that is passed to the other operations. */
    public abstract ContextNode createContext();

    /**
     * Wraps the given object as an element
     *
     * @param r  targeted object
     *
     * @return A wrapper around this object
     */
    public ElementNode wrapElement(Object r) {
        return new ElementNode(r);
    }
    
    /**
     * Wraps the given object as a target
     *
     * @param r  targeted object
     *
     * @return A wrapper around this object
     */
    public TargetNode wrapTarget(Object r) {
        return new TargetNode(r);
    }
    
    /**
     * Wraps the given object as a state
     *
     * @param r  targeted object
     *
     * @return A wrapper around this object
     */
    public StateNode wrapState(Object r) {
        return new StateNode(r);
    }
    
    /**
     * Wraps the given object as a context
     *
     * @param r  targeted object
     *
     * @return A wrapper around this object
     */
    public ContextNode wrapContext(Object r) {
        return new ContextNode(r);
    }
    
    /**
     * Creates a new <code>NodeTemplate</code> with the given indices.
     *
     * @param r  targeted object
     * @param a1  index array
     */
    public NodeTemplate(Object r, int[] a1) {
        super(r);
        // The array is kept as given, not copied, so changes the caller makes later show through
        // getIndices.
        indices = a1;
    }
    
    private final int[] indices;
    
    public final int[] getIndices() { return indices; }

    /** Called by {@link #init} to create the default state. */
    protected abstract StateNode createDefaultState();

    /**
     * Creates the default state and target.
     */
    public void init() {
        // init calls the abstract factories, so it must not run from this constructor before
        // subclass fields exist. The default state is built before the default target.
        defaultState = createDefaultState();
        defaultTarget = createDefaultTarget();
    }
    
    /** Called by {@link #init} to create the default target. */
    protected abstract TargetNode createDefaultTarget();
    
    public abstract boolean verifyIndexed(ContextNode e, int[] a, ElementNode[] b, int i, int[] j);
    
	public abstract boolean verifyNodes(ContextNode e, TargetNode q, TargetNode q1, StateNode c1);
        
    public abstract void bindState(ContextNode e, StateNode c);
    
    public abstract boolean verifyTarget(ContextNode e, TargetNode s);
    
    public abstract boolean checkTarget(ContextNode e, TargetNode s);
    
	public abstract StateNode resolveState(ContextNode e, ElementNode c, StateNode q, int[] s);
	
	public abstract TargetNode resolveTarget(ContextNode e, ElementNode c, Object o, int[] s);
	
    public abstract boolean verifyIndices(ContextNode e, int[] s);
    
    public abstract boolean verifyWrapped(ContextNode e, ElementNode[] a, int i, int[] j);
	
    public abstract void bind(ContextNode e);
    
    /** Wraps the first {@code count} objects into {@code elements}. */
    protected void wrapElements(ElementNode[] elements, Object[] objects, int count) {
        // The elements array must have room for count entries; any entries past count are left
        // untouched.
        for (int index = 0; index < count; index++) {
            elements[index] = wrapElement(objects[index]);
        }
    }
    
    public final StateNode getDefaultState() { return defaultState; }
    
    public final TargetNode getDefaultTarget() { return defaultTarget; }
    
}
