package com.b.e.al.visitors;

import com.util.array.ObjectList;
import com.app.entity.Registry;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;

public abstract class NodeUtils {
	private static final TypeFilter textureCache = new TypeFilter();
	private static final ActiveFilter pathCache = new ActiveFilter();
	private static final OwnerFilter sharedPath = new OwnerFilter();
	private static final ObjectList sharedList = new ObjectList(8, 16);

	/** Collects the paths of the target into a shared list and returns it.
	 *
	 * The same list is reused by every call; do not keep or modify it. */
	static ObjectList collectChildren(InputNode target) {
		ObjectList out = sharedList;
		out.clear();
		collectPaths(target, out);
		return out;
	}

	/** Fills the given list through the registry's node pool, using the type filter. */
	public static void collectNodes(InputNode root, ObjectList out) {
		// The filter is applied to the pool's current contents before this root is tagged into it,
		// so the result comes from the pool's earlier state.
		Registry.nodePool.fill(out, textureCache);
		SentityHelper.runVisitor(root, Registry.nodePool);
	}

	/** Sets the flag on the layer of every entity in the list.
	 *
	 * Null entries are skipped. */
	public static void setAllEnabled(final ObjectList list, final boolean state) {
		// Loops until nonNullCount entries have been seen; i counts only the non-null ones, while
		// j walks every index.
		for (int i = 0, n = list.count(), j = 0; i < n; j++) {
			var entity = (SceneNode) list.get(j);
			if (entity != null) {
				InputNode e = entity.getLayer();
				if (e != null) e.setFlag2(state);
				i++;
			}
		}
	}

	/** Fills the given list through the registry's node pool, using the active filter. */
	public static void collectPaths(InputNode node, ObjectList out) {
		Registry.nodePool.fill(out, pathCache);
		SentityHelper.runVisitor(node, Registry.nodePool);
	}
}
