/*
 * Placement data that LevelManager copies each time it spawns an entity. The copy constructor
 * passes the transform and shape through CloneUtil.cloneOf and Shape.copyOf, and shares the extra
 * properties reference.
 */
package com.game.level;

import com.b.e.q.geom.Shape;
import com.b.e.q.transform2.Transform;
import com.b.e.props.PropertyReader;
import com.core.util.Box;
import com.core.util.CloneUtil;

/**
 * Placement data for a level entity: an optional transform, shape and extra properties.
 */
public class LevelSlot extends Box
{
	/**
	 * Public; LevelManager reads it directly and, when it is not null, sets it as the node's
	 * transform.
	 */
	public Transform resource; 
	private Shape content;
	private PropertyReader extra;
	
	public LevelSlot(LevelSlot src) 
	{
		super(src);
		
		extra = src.extra;
		resource = (Transform)CloneUtil.cloneOf(src.resource);
		content = Shape.copyOf(src.content);
	}

	public LevelSlot(Transform res, Shape content)
	{
	    this.resource = res;
	    this.content = content;
	}

	public final Shape getContent() { return content; }
    public final PropertyReader getExtra() { return extra; }
    
	@Override
	public Object copy()
	{
		return new LevelSlot(this);
	}
}
