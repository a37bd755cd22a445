/*
 * Turns data loaded from the bank into a Hashtable of shapes keyed by modifier name, each cut from
 * a root that the ShapeTable builds using the descriptor scale.
 */
package com.b.e.modifier.shape;

import com.b.e.modifier.ModifierBinding;
import com.b.e.modifier.ModifierDescriptor;
import com.b.e.n.scene.BaseRenderNode;

import java.util.Hashtable;

public class ShapeBinding extends ModifierBinding
{
	public ShapeBinding(ShapeTable table, ModifierDescriptor descriptor, String modelName, int flags9)
	{	super(table, descriptor, modelName, flags9); }

	@Override
	protected Object computeValue(Object data)
	{
		ShapeTable table=(ShapeTable)getTable();
		ShapeDescriptor descriptor= (ShapeDescriptor) getDescriptor();
		Hashtable shapes=new Hashtable();

		int n=getEntryCount();

		// The descriptor level is passed to buildShape as its flags.
		int flags=descriptor.level;

		BaseRenderNode root=table.createRoot(data, getDescriptor().scale);

		for(int i=n-1; i >=0; i--)
		{
			String extra=((ShapeModifier)getEntry(i)).getName();

			BaseRenderNode shape;

			// A lone modifier takes the default shape, so its name need not match a node.
			if(n==1)
				shape=table.buildShape(root, null, flags);
			else
				shape=table.buildShape(root, extra, flags);

			// Shapes are keyed by modifier name; a null shape from a missing name is not
			// stored.
			if(extra!=null && shape!=null)
				shapes.put(extra, shape);
		}

		return shapes;
	}
}
