/*
 * A purchasable item with handler sequences, a purchase state (0 UNPURCHASED, 1 PURCHASING, 2
 * PURCHASED), unit counters and a list of Routes through which it can be bought. ProductStore
 * attaches the routes when it registers the product, and findRoute and getDefaultRoute look them
 * up by name. State and counters persist in two forms: as named keys in a PropertyBag through
 * writeState and readState, and as four ints in a stream through writeTo and readFrom.
 */
package com.b.e.purchase;

import com.app.entity.Entity;
import com.b.e.io.Storable;
import com.b.e.engine.PersistentState;
import com.b.e.engine.StateHandler;
import com.b.e.tag.StringTable;
import com.b.e.props.PropertyBag;
import com.b.e.props.PropertyUtil;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.RangeSequence;
import com.b.e.text.sequence.Sequence;
import com.util.array.ObjectList;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Product extends Entity implements Storable {
	/**
	 * A name's position in this array is its stored state number, so reordering it changes how
	 * saved names map to states.
	 */
	private static final String[] stateNames = {"UNPURCHASED", "PURCHASING", "PURCHASED"};
	/**
	 * Shared counter whose next value is passed to each new product's entity constructor.
	 */
	private static int nextId;

	/**
	 * Holds Route objects.
	 */
	private final ObjectList products = new ObjectList(1, 2);
	private Sequence primaryHandler, secondaryHandler, tertiaryHandler, fallbackHandler;
	private int unitsHeld, unitsPurchased, state, rank = -1, priority = 1;
	private StateHandler listener;
	private String groupId, label;

	public Product(String id, Sequence primaryHandler, Sequence secondaryHandler, Sequence tertiaryHandler, Sequence fallbackHandler, int flags) {
		super(null, 1700, nextId++);
		setLanguage(id);
		this.primaryHandler = primaryHandler;
		this.secondaryHandler = secondaryHandler;
		this.tertiaryHandler = tertiaryHandler;
		this.fallbackHandler = fallbackHandler;
		setState(0);
		addFlags(flags);
	}

	// 589505315 marks a product without a fallback entry
	public Product(String id, StringTable table, int primaryIndex, int secondaryIndex, int tertiaryIndex, int fallbackIndex, int flags) {
		// Each index is wrapped in a RangeSequence over the same table.
		this(id, new RangeSequence(table, primaryIndex), new RangeSequence(table, secondaryIndex), new RangeSequence(table, tertiaryIndex), fallbackIndex != 589505315 ? new RangeSequence(table, fallbackIndex) : null, flags);
	}

	/**
	 * Unknown names fall back to 0, so an unrecognised saved value reads back as UNPURCHASED.
	 */
	static int stateIndex(String stateName) {
		int index = StringUtils.indexOfString(stateNames, stateName);

		if (index == -1)
			return 0;

		return index + 0;
	}

	/**
	 * The state must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
	 */
	static String stateName(int state) {
		return stateNames[state + 0];
	}

	/**
	 * The table argument is not consulted; the stored sequence is returned unchanged.
	 */
	public final Sequence resolveTertiaryHandler(StringTable stringTable) {
		return tertiaryHandler;
	}

	public Product setListener(StateHandler listener) {
		this.listener = listener;
		return this;
	}

	public void writeState(PropertyBag bag) {
		String parentKey = PropertyUtil.composeKey("PRODUCT", getProductId());
		// The state is saved as its name so that readState can map it back with stateIndex.
		bag.putObject(PropertyUtil.qualifyKey("STATE", parentKey), (Object) stateName(state));
		bag.putInt(PropertyUtil.qualifyKey("NUM_UNITS_PURCHASED", parentKey), unitsPurchased);
		bag.putInt(PropertyUtil.qualifyKey("NUM_UNITS_HELD", parentKey), unitsHeld);
	}

	public void addRoute(Route route) {
		products.add(route);
	}

	@Override
	public void readFrom(DataInput dataInput) throws IOException {
		// The leading int is the marker that writeTo writes, and it is read here only to skip it;
		// the field order must match writeTo exactly.
		dataInput.readInt();
		setState(dataInput.readInt());
		unitsPurchased = dataInput.readInt();
		unitsHeld = dataInput.readInt();
	}

	public final Sequence getPrimaryHandler() {
		return primaryHandler;
	}

	@Override
	public void writeTo(DataOutput dataOutput) throws IOException {
		dataOutput.writeInt(1);
		dataOutput.writeInt(state);
		dataOutput.writeInt(unitsPurchased);
		dataOutput.writeInt(unitsHeld);
	}

	public final Sequence getFallbackHandler() {
		return fallbackHandler;
	}

	public void setState(int state) {
		this.state = state;

		// Only state 2 adds flag 128, and moving to another state does not remove it.
		if (state == 2)
			addFlags(128);
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public void setUnitsPurchased(int unitsPurchased) {
		this.unitsPurchased = unitsPurchased;
	}

	/**
	 * With no listener set, every state is accepted.
	 */
	protected boolean accepts(PersistentState state) {
		StateHandler stateHandler = listener;

		if (stateHandler != null)
			return stateHandler.shouldSave(state);

		return true;
	}

	public final int getRouteCount() {
		return products.size();
	}

	/**
	 * Linear search that returns the first route whose name matches, or null; the name must not be
	 * null.
	 */
	public Route findRoute(String name) {
		int size = getRouteCount();

		for (int index = 0; index < size; index++) {
			Route route = getRoute(index);

			if (name.equals(route.getName()))
				return route;
		}

		return null;
	}

	public final Route getDefaultRoute() {
		return findRoute("IAC_DEFAULT");
	}

	public void setUnitsHeld(int unitsHeld) {
		this.unitsHeld = unitsHeld;
	}

	public void readState(PropertyBag bag) {
		String globalKey = PropertyUtil.composeKey("PRODUCT", getProductId());
		String parentKey = bag.getStringValue(PropertyUtil.qualifyKey("STATE", globalKey));

		// A missing STATE key leaves the current state unchanged, and each counter keeps its
		// current value when its key is absent.
		if (parentKey != null)
			setState(stateIndex(parentKey));

		unitsPurchased = bag.getInt(PropertyUtil.qualifyKey("NUM_UNITS_PURCHASED", globalKey), unitsPurchased);
		unitsHeld = bag.getInt(PropertyUtil.qualifyKey("NUM_UNITS_HELD", globalKey), unitsHeld);
	}

	public final int getState() {
		return state;
	}

	public boolean isComplete() {
		// Also true when flag 256 is set, whatever the state.
		return (state == 2 || hasFlag(256));
	}

	public final Route getRoute(int index) {
		return (Route) products.get(index);
	}

	public final int getRank() {
		return rank;
	}

	public final int getPriority() {
		return priority;
	}

	public final String getProductId() {
		return getLocale();
	}

	public final int getUnitsPurchased() {
		return unitsPurchased;
	}

	public final String getDisplayName() {
		// Falls back to the product id when no label has been set.
		String displayName = label;

		if (displayName != null)
			return displayName;

		return getProductId();
	}

	public final int getUnitsHeld() {
		return unitsHeld;
	}

	/**
	 * Valid only when both counters are non-negative.
	 */
	public boolean isValid() {
		if (unitsPurchased < 0)
			return false;

		return unitsHeld >= 0;
	}

	public final String getLabel() {
		return label;
	}

	public final String getGroupId() {
		return groupId;
	}

	public final boolean isExclusive() {
		return hasFlag(16);
	}

	public final StateHandler getListener() {
		return listener;
	}
}
