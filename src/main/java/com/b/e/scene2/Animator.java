/*
 * Keeps an animation's parts in fixed child slots of this node: 1 controls, 2 highlight, 3 base, 4
 * sequence holder, 5 the container of SelectionTracker groups, 6 and 7 attribute requests, and 8
 * mask. Several slots are filled on first use through the root's createTyped: slot 4 in
 * setSequence, slot 5 in addGroup, and slot 1 in getControls. Groups are found by index inside
 * slot 5. targetIndex picks which group flagged items join and which pair notifyLinks reports.
 * findGroup searches the groups, then the base, for a selectable item.
 */
package com.b.e.scene2;

import com.b.e.mediation.AdRequest;
import com.game.engine.math.vector.Vector3;
import com.b.e.scene.SceneNode;
import com.b.e.scene.SentityHelper;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.SequenceHolder;

public abstract class Animator extends ActionNode {

    private int argument;

    /**
     * Starts at 0x1f6 and is only read back through getMaxCount here.
     */
    private int maxCount = 0x1f6;

    private int flags10 = 0;

    /**
     * -1 means no target group. setTransition sets it to the secondary group.
     */
    private int targetIndex = -1;

    private int repeat = 0;

    protected Animator(SceneBase parent, int type, int subType) {
        super(parent, type, subType);
        // The accessors below use child slots 1 to 8 of this node.
        initChildren(9, false);
    }

    private SelectableItem resolveGroup(SceneNode host) {
        // Subtype 7 is preferred over 0x0b. Null is returned when neither is found under host.
        SelectableItem item = (SelectableItem) SentityHelper.findFirst(host, 0x1fc, 7);
        if (item == null) {
            item = (SelectableItem) SentityHelper.findFirst(host, 0x1fc, 0x0b);
        }
        return item;
    }

    public final int getMaxCount() {
        return maxCount;
    }

    public final int getFlags5() {
        return flags10;
    }

    public final SelectableItem getDefaultGroup() {
        return findGroup(null);
    }

    protected int setLayer(SelectableItem node) {
        // Only items flagged 8388608 go to the target group, and only when one is set. Every other
        // item goes to group 0.
        if (targetIndex != -1 && node.hasFlag(8388608)) {
            return targetIndex;
        }
        return 0;
    }

    public SelectableItem findGroup(SelectionTracker[] buffer) {
        SelectionTracker group = null;
        SelectableItem item = null;

        // The first group holding a match wins, and its tracker goes into buffer[0]. With no
        // match, the base in slot 3 is searched and buffer[0] is set to null to mark a base
        // result. buffer is left untouched when nothing is found and, when given, needs at least
        // one element.
        int total = groupCount();
        for (int i = 0; i < total; i++) {
            group = getGroup(i);
            item = resolveGroup(group);
            if (item != null) {
                if (buffer != null) {
                    buffer[0] = group;
                }
                break;
            }
        }

        if (item == null) {
            SceneNode eh = getBase();
            if (eh != null) {
                item = resolveGroup(eh);
                if (item != null && buffer != null) {
                    buffer[0] = null;
                }
            }
        }
        return item;
    }

    public void onAttribute(int type, AdRequest node, int data) {
        // Type 0x64d fills slot 6 and keeps data as the argument. Types 0x64a to 0x64c share slot
        // 7, and any other type is ignored. getAttribute reads back with the same mapping.
        if (type == 0x64d) {
            setChild(6, node);
            argument = data;
        } else if (type == 0x64c || type == 0x64a || type == 0x64b) {
            setChild(7, node);
        }
    }

    public void setSequence(Sequence seq) {
        SceneNode existing = getChildAt(4);
        // A null sequence empties slot 4. Otherwise an existing holder is reused, or one of type
        // 0x1fe is made with subtype 1 when this node's subtype is 2 and 0 otherwise. A slot 4
        // node that is not a SequenceHolder does not receive the sequence.
        if (seq == null) {
            if (existing != null) {
                setPrimary((SceneNode) null);
            }
        } else {
            if (existing == null) {
                existing = (SceneNode) getRoot().createTyped(0x1fe,
                        ((getSubType() != 2) ? 0 : 1));
                setPrimary(existing);
            }
            if (existing instanceof SequenceHolder) {
                ((SequenceHolder) existing).setSequence(seq);
            }
        }
    }

    public final void setHighlight(HighlightWidget h) {
        setChild(2, h);
    }

    public void notifyLinks(LinkListener listener) {
        // With no target, group 0 is reported on both sides. Otherwise the target group is paired
        // with the group picked by getSpan.
        int idx = getTargetIndex();
        if (idx == -1) {
            listener.onLink(getGroup(0), getGroup(0));
        } else {
            listener.onLink(getGroup(idx), getGroup(getSpan()));
        }
    }

    public void setGroup(SelectableItem item, int index) {
        SelectionTracker group = getGroup(index);
        // Groups are added up to index + 1 so the index is always valid. When a flagged item
        // enters an empty group, its layer's status becomes 0x10005, but only if the override flag
        // is 0x80000000 or 0x10004.
        if (group == null) {
            ensureGroups(index + 1);
            group = getGroup(index);
        }
        if (item.hasFlag(8388608) && group.getChildCount() == 0) {
            com.b.e.al.visitors.InputNode layer = item.getLayer();
            if (layer != null) {
                int flag = layer.getOverrideFlag();
                if (flag == 0x80000000 || flag == 0x10004) {
                    layer.setStatusFlags(0x10005);
                }
            }
        }
        group.addItem(item);
    }

    public void setTransition(boolean swap, Vector3 a, Vector3 b, Vector3 c, Vector3 d) {
        // With b null, one group is enough and takes a as up color and c as down color. Otherwise
        // two groups are made. With swap true, group 0 gets a/c and group 1 gets b/d and becomes
        // the target. With swap false, the pairs and the target switch.
        if (b == null) {
            ensureGroups(1);
            SelectionTracker group = getGroup(0);
            group.setUpColor(a);
            group.setDownColor(c, 0);
        } else {
            int primary = swap ? 0 : 1;
            int secondary = swap ? 1 : 0;

            ensureGroups(2);

            SelectionTracker secGroup = getGroup(secondary);
            secGroup.setUpColor(b);
            secGroup.setDownColor(d, 0);
            setTargetIndex(secondary);

            SelectionTracker group = getGroup(primary);
            group.setUpColor(a);
            group.setDownColor(c, 0);
        }
    }

    public final SelectableItem attach(SelectableItem item) {
        setGroup(item, setLayer(item));
        return item;
    }

    public void setPrimary(SceneNode node) {
        setChild(4, node);
    }

    public void setBase(SceneNode node) {
        setChild(3, node);
    }

    public void assignGroup(SelectableItem item) {
        SelectionTracker group = firstGroup();
        // Removes the item from group 0. firstGroup returns null when no group exists yet.
        group.removeItem(item);
    }

    public void setMask(SceneNode node) {
        setChild(8, node);
    }

    public void ensureGroups(int needed) {
        // Only adds groups. With needed at or below the current count nothing changes, and groups
        // are never removed.
        int existing = groupCount();
        for (int i = existing; i < needed; i++) {
            addGroup();
        }
    }

    protected SelectionTracker createTracker() {
        // Subtypes 1, 2 and 3 map to tracker types 1, 2 and 3, and every other subtype maps to 0.
        int subType = getSubType();
        int typeId;
        if (subType == 1) {
            typeId = 1;
        } else if (subType != 2) {
            typeId = (subType == 3) ? 3 : 0;
        } else {
            typeId = 2;
        }
        return (SelectionTracker) getRoot().createTyped(0x1fd, typeId);
    }

    public final SelectionTracker getGroup(int index) {
        // Null until slot 5 has been created, so group lookups before any addGroup or ensureGroups
        // return null.
        SceneNode container = getChildAt(5);
        if (container == null) {
            return null;
        }
        return (SelectionTracker) container.getChildAt(index);
    }

    public void setTargetIndex(int index) {
        targetIndex = index;
    }

    protected final SceneNode getAspectX() {
        SceneNode container = getChildAt(5);
        if (container == null) {
            // Slot 5 holds a tracker made by createTracker, and the groups are its children.
            container = createTracker();
            setChild(5, container);
        }
        return container;
    }

    public void setRepeat(int count) {
        repeat = count;
    }

    public final AdRequest getAttribute(int type) {
        int childIndex;
        if (type == 0x64d) {
            childIndex = 6;
        } else if (type == 0x64c || type == 0x64a || type == 0x64b) {
            childIndex = 7;
        } else {
            return null;
        }
        return (AdRequest) getChildAt(childIndex);
    }

    public SelectionTracker addGroup() {
        SelectionTracker tracker = createTracker();
        getAspectX().addChildAt(tracker);
        return tracker;
    }

    public final int groupCount() {
        SceneNode container = getChildAt(5);
        if (container == null) {
            return 0;
        }
        return container.getChildCount();
    }

    public final SelectionTracker firstGroup() {
        return getGroup(0);
    }

    public final void refresh() {
        SceneNode container = getChildAt(5);
        // Sets slot 5 to null and then back to the same container, so setChild handles the
        // replacement while the held container stays the same.
        setChild(5, (SceneNode) null);
        setChild(5, container);
    }

    public final int getTargetIndex() {
        return targetIndex;
    }

    public final int getSpan() {
        int total = groupCount();
        // Examples: with 0 groups the result is -1. With targetIndex -1 it is 0. With targetIndex
        // 0 it is 1 when there are 2 groups and -1 when there is only 1. With targetIndex 1 it is
        // 0.
        int span = -1;
        if (total != 0) {
            int index = targetIndex;
            // 目标下标为0或负数（-1除外）时取第二组，否则取第一组
            if (index != -1 && index <= 0) {
                if (total > 1) {
                    span = 1;
                }
            } else {
                span = 0;
            }
        }
        return span;
    }

    public final SceneNode getPrimary() {
        return getChildAt(4);
    }

    public final Sequence getEffect() {
        SceneNode primary = getPrimary();
        // Null when slot 4 is empty or holds a node that is not a SequenceHolder.
        if (primary instanceof SequenceHolder) {
            return ((SequenceHolder) primary).getSequence();
        }
        return null;
    }

    public final int getRepeat() {
        return repeat;
    }

    public SceneNode getBase() {
        return getChildAt(3);
    }

    public PositionedActor getExtra() {
        return null;
    }

    protected final int getArgument() {
        return argument;
    }

    public final SceneNode getMask() {
        return getChildAt(8);
    }

    public final BorderedWidget getController2() {
        return (BorderedWidget) getChildAt(1);
    }

    /** The controls (slot 1, type 514), made on first use as the highlight slot is. */
    public final BorderedWidget getControls() {
        BorderedWidget controls = getController2();
        if (controls == null) {
            controls = (BorderedWidget) getRoot().createTyped(0x202);
            setChild(1, controls);
        }
        return controls;
    }

    public HighlightWidget createSlot() {
        // Unlike getControls, this always makes a new 0x201 widget and puts it in slot 2 in place
        // of any old one.
        HighlightWidget slot = (HighlightWidget) getRoot().createTyped(0x201);
        setHighlight(slot);
        return slot;
    }

    public final HighlightWidget getSlot() {
        return (HighlightWidget) getChildAt(2);
    }

    // Names other parts of the engine use for existing members.
    public void setContent(SceneNode node) {
        setBase(node);
    }

    public SceneNode getContent() {
        return getBase();
    }

    public void setTarget(SceneNode node) {
        setPrimary(node);
    }
}
