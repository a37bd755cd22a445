/*
 * Selection group behaviour that is added to each item it holds; states 2 and 3 count as selected.
 * onTransition keeps count and currentIndex in step with state changes. Unless maxSelection is 2,
 * selecting an item deselects the others, and with maxSelection 1 canTransition also blocks
 * deselecting the only selected item.
 */
package com.b.e.scene;

import com.util.array.ObjectList;
import com.b.e.behavior.Behavior;
import com.b.e.behavior.Component;

public class NodeSelection implements Behavior {

    private final int maxSelection;

    private ObjectList items;
    private int currentIndex;
    private int count;
    private boolean updating;

    public NodeSelection(int maxSelection, int i, int j) {
        this.maxSelection = maxSelection;
        this.items = new ObjectList(i, j);
        setCurrent(-1);
    }

    protected static boolean isSelectedState(int newState) {
        return newState == 2 || newState == 3;
    }

    public final int getMaxSelection() {
        return maxSelection;
    }

    public void setSelectedAt(int i, boolean value) {
        SceneNode item = getItem(i);
        // Selecting writes state 3 and deselecting writes state 0; an item already in the wanted
        // condition is left alone.
        if (value != isSelectedState(item.getState())) {
            item.setState((value) ? 3 : 0);
        }
    }

    public void removeItem(int i) {
        SceneNode item = (SceneNode) items.removeIndex(i);
        item.removeBehavior(this);
    }

    public void addItem(SceneNode controller) {
        items.add(controller);
        controller.addBehavior(this);
        // A single-choice group selects its first item as soon as it is added.
        if ((maxSelection == 1) && (size() == 1)) {
            setSelectedAt(0, true);
        }
    }

    public void setCurrent(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public final int indexOfItem(SceneNode controller) {
        return items.indexOf(controller, 0);
    }

    public final SceneNode getItem(int i) {
        return (SceneNode) items.get(i);
    }

    public final int size() {
        return items.count();
    }

    public final boolean isSelected(int i) {
        return isSelectedState(getItem(i).getState());
    }

    @Override
    public boolean canTransition(Component controller, int oldState, int newState) {
        // With maxSelection 1 and count 1, a move from a selected state to an unselected one is
        // refused; every other case is allowed.
        return ((maxSelection != 1) || (isSelectedState(newState)) || (!isSelectedState(oldState)) || (count > 1));
    }

    @Override
    public void onTransition(Component controller, int oldState, int newState) {
        int index = indexOfItem((SceneNode) controller);
        if (index != -1 && oldState != newState) {
            boolean isSelected = isSelectedState(newState);
            if (!this.updating) {
                setCurrent(index);
            }
            // count tracks items in either selected state, 2 or 3.
            if (isSelected && !isSelectedState(oldState)) {
                this.count++;
            } else if (!isSelected && isSelectedState(oldState)) {
                this.count--;
            }
            if (isSelected && maxSelection != 2) {
                int size = size();
                // updating stays true during this loop, so any transitions the loop triggers keep
                // currentIndex on the new item. Example: A is selected and B goes from 0 to 3, so
                // count becomes 2. Deselecting A then passes canTransition, and A's transition
                // would bring count back to 1.
                this.updating = true;
                for (int i = 0; i < size; i++) {
                    if (i != index && isSelected(i)) {
                        setSelectedAt(i, false);
                    }
                }
                this.updating = false;
            }
        }
    }

}
