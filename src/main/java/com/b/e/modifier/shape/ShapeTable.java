/*
 * Creates one ShapeModifier per entry of a ShapeDataList and extracts a render node for each.
 * transform gives the list a default entry named after the descriptor's file when it has none, and
 * applyModifier then registers a modifier per entry. Descriptors with data get an
 * ImageShapeBinding, the others a ShapeBinding. applyShape finds a node by name or a default mesh,
 * folds the transforms into it, detaches or copies it, and applies the flush, unregister and
 * update bits to its meshes.
 */
package com.b.e.modifier.shape;

import com.util.array.ObjectList;
import com.b.e.q.transform2.Matrix4;
import com.b.e.q.transform2.Transform;
import com.b.e.modifier.ModifierBinding;
import com.b.e.modifier.ModifierDescriptor;
import com.b.e.modifier.ModifierTable;
import com.b.e.n.scene.BaseRenderNode;
import com.b.e.n.scene.CompositeMesh;
import com.b.e.n.scene.LightGroup;
import com.b.e.n.scene.VertexBuffer;
import com.b.e.aa.table.Descriptor;
import com.b.e.aa.table.LocalizedEntry;
import com.b.e.aa.table.TableEntry;
import com.b.e.aa.uri.UriUtils;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;

public abstract class ShapeTable extends ModifierTable
{
	/**
	 * Each bit is tested on its own: 8 flushes, 0x20 unregisters and 0x10 updates, in that order,
	 * so flags 0x18 flush and then update.
	 */
	public static void applyFlags(CompositeMesh shape, int flags)
	{
		if((flags&8)!=0)
			shape.flush();

		if((flags&0x20)!=0)
			shape.unregister();

		if((flags&0x10)!=0)
			shape.update();
	}

	/**
	 *
	 * @param shapeName null for default shape, or shapeID.
	 * @return the processed node, or null if no node was found by shapeName.
	 */
	public static BaseRenderNode applyShape(BaseRenderNode shape, String shapeName, int flags)
	{
		///////////////////////////////////////////
		// FIND MESH OR HIERARCHY
		///////////////////////////////////////////

		if(shapeName==null)
		{
			// With no name, a non-mesh root with exactly one mesh child is replaced by that child;
			// any other root is used itself.
			if(!(shape instanceof CompositeMesh))
			{
				if(shape.getChildCount()==1)
				{
					SceneNode child=shape.getChildAt(0);

					if(child instanceof CompositeMesh)
						shape=(CompositeMesh)child;
				}
			}
		}
		else
			shape=(BaseRenderNode)SentityHelper.findByName(shape, shapeName);

		///////////////////////////////////////////
		// CREATE SINGLE NODE OR USE HIERARCHY
		///////////////////////////////////////////

		if(shape!=null)
		{
			BaseRenderNode parent=(BaseRenderNode)shape.getParent();

			Transform transform=new Matrix4();

			///////////////////////////////////////////
			// APPLY ALL TRANSFORMS
			///////////////////////////////////////////

			if(parent!=null&&(flags&4)!=0)
			{
				// With flag 4 the parent's transform is combined with the shape's local transform
				// stripped of its translation; otherwise the shape's own transform is gathered.
				parent.applyTransformOnly(transform);

				Transform shapeTransform=new Matrix4();
				shapeTransform.setTransform(shape.getLocalTransform());
				shapeTransform.clearTranslation();

				transform.applyTransform(0, shapeTransform);
			}
			else
				shape.applyTransformOnly(transform);

			// flag 2 detaches the node from its parent, otherwise a copy is used
			if(parent!=null)
			{
				// Flag 2 moves the original node out of its parent; without it a copy is used and
				// the source keeps its node. A node without a parent is used as it is.
				if((flags&2)!=0)
					parent.takeChild(shape);
				else
					shape=(BaseRenderNode)shape.copy();
			}

			///////////////////////////////////////////
			// ADD TRANSFORM AND PROCESS
			///////////////////////////////////////////

			if(shape instanceof CompositeMesh)
			{
				CompositeMesh mesh=(CompositeMesh)shape;
				VertexBuffer material=mesh.getMaterial();

				// Any extra data on the mesh material is released before the mesh is reused.
				if(material.getExtraData()!=null)
					material.releaseExtraData();

				// The mesh's own transform is reset and the gathered transform is handed to
				// setSequence instead.
				mesh.getTransformForUpdate().reset();
				mesh.setSequence(transform);

				applyFlags(mesh, flags);
			}
			else
			{
				shape.getTransformForUpdate().setTransform(transform);

				//WRAP A TRANSFORMED ROOT NODE INTO A GROUP
				if((flags&1)!=0&&!shape.getLocalTransform().isIdentity())
				{
					// With flag 1, a root whose transform is not identity is wrapped in a group
					// that its owner context creates with type 1.
					LightGroup group=(LightGroup)shape.getOwnerContext().createTyped(1);
					group.addChildAt(shape);
					shape=group;
				}

				ObjectList meshList=new ObjectList( 8, 8);

				// The meshes found under the node are gathered so each gets the flags.
				SentityHelper.queryFirst(shape, 400, -2, meshList);

				int n=meshList.size();

				for(int i=0; i<n; i++)
					applyFlags((CompositeMesh)meshList.get(i), flags);
			}
		}
		///////////////////////////////////////////

		return shape;
	}


	/**
     * Extracts the shape named extra, or the default shape if extra is null, from root.
     *
     * @return see {@link #applyShape(BaseRenderNode, String, int)}.
     */
	protected BaseRenderNode buildShape(BaseRenderNode root, String extra, int flags)
	{
		BaseRenderNode shape=applyShape(root, extra, flags);

		return shape;
	}

	/**
	 * Builds the root node from loaded data; ShapeBinding passes the descriptor scale.
	 */
	protected abstract BaseRenderNode createRoot(Object data, float scale);

	@Override
	protected void applyModifier(ModifierBinding binding, Object data, String modelName, String suffix)
	{
		ShapeDataList list= (ShapeDataList) data;

		int n=list.size();

		for(int i = 0; i < n; i++)
		{
			ShapeDataList.ShapeEntry info=list.getEntry(i);

			final String name=info.getName();

			// Every entry is registered with the descriptor size as index and the current sub name
			// as suffix.
			createModifier(
				binding,
				name,
				null,
				binding.getDescriptor().size,
				modelName,
				suffix
			);
		}
	}

	@Override
	protected LocalizedEntry createEntry(TableEntry binding, String name, String[] locales)
	{ return new ShapeModifier((ShapeBinding)binding, name, locales); }

	@Override
    protected ModifierBinding createBinding(ModifierDescriptor descriptor, String modelName)
	{
		// Descriptors with data get an ImageShapeBinding with flags 2; the others get a
		// ShapeBinding flagged with the table index.
		if(descriptor.hasData())
			return new ImageShapeBinding(this, descriptor, modelName);
		else
			return new ShapeBinding(this, descriptor, modelName, getIndex());
	}

	@Override
	protected Object transform(Descriptor data, Object result)
	{
		Object[] objects=(Object[])result;

		ShapeDataList list=(ShapeDataList)objects[0];

		// The ShapeDataList is the first array element; the file name from the descriptor name
		// becomes its entry only when it has none.
		list.addEntry(UriUtils.getFileName(data.name));

		return list;
	}
}
