package com.core.util;

import com.util.array.ObjectList;
import com.app.bits.BitArray;
import com.app.bits.BitUtils;
import com.b.e.engine.GameEngine;
import com.app.log.Preconditions;
import com.app.core.pairs.PairIndex;
import com.app.core.pairs.PairSet;
import com.b.e.props.PropertyBag;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceProcessorC;

/**
 * Base class for controlling the creation of objects.  Newly created objects are offered
 * to registered sinks.
 */
public abstract class ObjectFactory extends BitArray implements ResourceProcessorC, Disposable
{
	/** Map of shared objects */
	private PairIndex registry;

	/** Sinks to receive instances */
	private ObjectList children = new ObjectList();

	/** A cache used to initialized products */
	private final PropertyBag cache = new PropertyBag(32);

	/** Context used to initialize objects */
	private final GameEngine context;

	/**
	 * @param context Context providing engine services
	 */
	public ObjectFactory(GameEngine context)
	{
		this.context = context;
		// This runs from the constructor, before subclass fields are initialized, so overrides
		// must rely only on the cache argument.
		setGlyphInstance(cache);

		// word 1 holds the default creation flags
		setBits(1, 4);
	}

	/**
	 * Default capacity is a length 2 array.
	 */
	@Override
	protected int defaultSize()
	{
		return 2;
	}

	/**
	 * Subclasses implement here to create objects.
	 * @param type Product type
	 * @param subtype Product subtype
	 * @param initParams Initialization parameters
	 */
	protected Object createInstance(int type, int subtype, Object initParams)
	{
		return null;
	}

	/** 
	 * @param type The type of object to create
	 * @param subType An int that may be used to select between various implementations
	 * @param initParams An object containing parameters defined by the creator. 
	 * @param params Flags defining various facets of product delivery
	 * @return A new object of the defined type
	 */
	public final Object create(int type, int subType, Object initParams, int params)
	{
		// Sink code -1 with operation 4 selects sinks by BitUtils.matchesOp with those arguments.
		Object product = newObject(type, subType, initParams, params, -1, 4);

		return product;
	}

	/** 
	 * @param type The type of object to create
	 * @param subType An int that may be used to select between various implementations
	 * @param initParams An object containing parameters defined by the creator. 
	 * @param params Flags; bit 1 activates the product, bit 4 logs a failed creation
	 * @param cmpCode Code compared against the flags of each sink
	 * @param cmpOp Comparison operation
	 * @return Product of factory
	 */
	public final Object newObject(int type, int subType, Object initParams, int params, int cmpCode, int cmpOp)
	{
		// A null result means creation failed; sinks are then not offered anything and nothing is
		// activated.
		Object result = createInstance(type, subType, initParams);

		if (result == null)
		{
			// Without flag 4 a failed creation returns null silently; with it, the precondition
			// call is made.
			if (BitUtils.hasAnyBit(params, 4))
			{
				Preconditions.throwIllegalArgument("ObjectFactory", "newObject", "Failed to create object with type " + type + " and subtype " + subType); 
			}
		}
		else
		{
			if (children != null)
			{
				// Sinks see the product before it is activated, so they must not depend on
				// activation having run.
				Broadcast.broadcast(children, result, cmpCode, cmpOp);
			}

			if (BitUtils.hasAnyBit(params, 1))
			{
				if (result instanceof Activatable)
				{
					Activatable activatable = (Activatable) result;
					activatable.activate();
				}
			}
		}

		return result;
	}

	/** 
	 * @param type A type
	 * @param arg An untyped argument
	 * @return A new instance with a sybtype of 0
	 * @see #create(int, int, Object, int)
	 */
	public final Object createSubtype(int type, Object arg)
	{
		// Word 1 holds the default flags set in the constructor, so the default is 4 unless
		// changed.
		return create(type, 0, arg, getWord(1));
	}

	/** 
	 * Disposes any disposal resources.
	 */
	@Override
	public void dispose()
	{
		// Dispose only forwards to the subclass hook; sinks and registry are not released here.
		getGlyphInstance();
	}

	/**
	 * Does nothing by default; subclasses may override.
	 */
	public void clear()
	{
	}

	/**
	 * @param value A sink to receive created instances.
	 */
	public void addListener(Sink value)
	{
		if (children == null)
		{
			children = new ObjectList();
		}

		children.add(value);
	}

	/** 
	 * @return A new object
	 * @param type Type of product
	 * @param subtype Subtype
	 * @param params Initialization params
	 */
	public final Object createWith(int type, int subtype, Object params)
	{
		return create(type, subtype, params, getWord(1));
	}

	/** 
	 * @param productType Product type
	 * @param subType Subtype of product
	 * @param arg Initialization params
	 * @return A new object, created with flag 4 cleared
	 */
	public final Object createNoPool(int productType, int subType, Object arg)
	{
		// Clearing flag 4 means a failed creation returns null instead of invoking the
		// precondition call.
		return create(productType, subType, arg, getWord(1) & ~4);
	}

	/** 
	 * @return A new instance with subtype of 0 and null init params
	 * @param productType Product type
	 */
	public final Object createTyped(int productType)
	{
		return create(productType, 0, null, getWord(1));
	}

	/** 
	 * @return A new instance with null init params and the given type
	 * @param subType An int code defining subtype
	 * @param productType Product type
	 */
	public final Object createTyped(int productType, int subType)
	{
		return create(productType, subType, null, getWord(1));
	}

	/** 
	 * Shorthand method for getting an int from an object that may be an array.
	 * @param args An Integer or an array of Integers
	 * @param index The index of the element to return
	 * @param defaultVal A default value
	 * @return The int at <code>index</code> in args, or the value of args.
	 */
	public static int getIntOr(Object args, int index, int defaultVal)
	{
		int result;

		if (args != null)
		{
			if (args instanceof Object[])
			{
				Object[] values = (Object[]) args;
				// A null element falls back to defaultVal, boxed so the Integer cast below works;
				// an index outside the array throws.
				args = (values[index] == null) ? defaultVal : values[index];
			}

			// A non-Integer argument, or a non-Integer array element, throws ClassCastException.
			result = ((Integer) args).intValue();
		}
		else
		{
			result = defaultVal;
		}

		return result;
	}

	/**
	 * Does nothing by default.
	 */
	@Override
	public void process(ResourceBank root)
	{
	}

	/**
	 * Does nothing by default.
	 * 
	 * @param root A resource bank
	 * @param params A parameter set 
	 */
	public void onAttachWith(ResourceBank root, PairSet params)
	{
	}

	/**
	 * Called by {@link #dispose()}; does nothing by default.
	 */
	protected void getGlyphInstance()
	{
	}

	/**
	 * Called from the constructor with the cache; override to define factory state in cache
	 */
	protected void setGlyphInstance(PropertyBag cache)
	{
	}

	//------------------------------------------------------------------------
	// PROPERTIES
	//------------------------------------------------------------------------

	/** @return Shared object registry */
	public final PairIndex getRegistry()
	{
		if (registry == null)
		{
			// The registry is created lazily on first request and then kept for the life of the
			// factory.
			registry = new PairIndex();
		}

		return registry;
	}

	/** @return The root environment */
	public final ResourceBank getRoot()
	{
		return context.getSceneGraph();
	}

	/** @return Context that was passed to constructor */
	public final GameEngine getContext()
	{
		return context;
	}

	/** Same as getContext */
	public final GameEngine getEngine()
	{
		return context;
	}

	/** @return Cache of initialization params */
	public final PropertyBag getCache()
	{
		return cache;
	}
}
