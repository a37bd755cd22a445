/*
 * Couples a PairSet with a list of ResourceReference rules, each built from firstForA and one rule
 * string. process loads every reference from a ResourceBank and runs each loaded value through
 * adapt. evaluate reduces the own pairs to one flag, true when any of them is in locks, and passes
 * that flag to every reference's updateBank. Values are read back by rule index, and the typed
 * accessors cast them to Bitmap2.
 */
package com.app.core.pairs;

import com.util.array.ObjectList;
import com.app.bits.FlagSet;
import com.zaldarel.draw.Bitmap2;
import com.b.e.resource.ResourceBank;
import com.b.e.resource.ResourceProcessor;
import com.b.e.resource.ResourceProcessorC;
import com.b.e.resource.ResourceReference;

public class RuleSet extends FlagSet implements ResourceProcessor, ResourceProcessorC {

	private PairSet pairs;
	private ObjectList rules;
	private int first = -1, second = -1;

	public RuleSet(int a, int b, int firstForA, String rule) {
		this(new int[] { a, b }, firstForA, new String[]{ rule });
	}

	public RuleSet(int[] pairs, int firstForA, String[] rules) {
		// The ints are read as interleaved pairs, so { a, b } becomes the single pair (a, b).
		this.pairs = new PairSet(pairs);
		int count = rules.length;

		this.rules = new ObjectList(count, count * 4);
		for (int i = 0; i < count; i++)
			addRule(firstForA, rules[i]);
	}

	/**
	 * first and second start at -1. They are stored here and read only by getFirst and getSecond.
	 */
	public void setBounds(int first, int second) {
		this.first = first;
		this.second = second;
	}

	protected void addRule(int firstId, String rule) {
		addEntry(new ResourceReference(firstId, rule));
	}

	// overriding points
	protected Object adapt(Object r) {
		return r;
	}

	/**
	 * Loads each rule from the bank and passes the loaded value through adapt().
	 */
	@Override
	public void process(ResourceBank bank) {
		int count = rules.size();
		for (int i = 0; i < count; i++) {
			ResourceReference reference = ruleAt(i);
			// Only a reference that loaded has its value replaced, so adapt never sees the value
			// of a failed load.
			if (reference.loadFromBank(bank))
				reference.setValue(adapt(reference.getValue()));
		}
	}

	/**
	 * Updates every rule in the bank, telling it whether any own pair is contained in locks.
	 */
	public void evaluate(ResourceBank bank, PairSet locks) {
		final PairSet pairs = getPairs();
		int count = size();

		boolean anyMatches = false;
		// Null locks leave anyMatches false, and every rule is still updated. containsPair treats
		// -2 on either side as a wildcard, so own pair (3, 7) matches a lock (3, -2).
		if (locks != null)
			for (int j = 0; j < count; j++)
				if (locks.containsPair(pairs.firstOf(j), pairs.secondOf(j))) {
					anyMatches = true;
					break;
				}

		count = rules.size();
		for (int i = 0; i < count; i++)
			ruleAt(i).updateBank(bank, anyMatches);

	}

	protected void addEntry(ResourceReference ref) {
		rules.add(ref);
	}

	public final boolean indexOfPair(int v1, int v2, boolean matchIfEither) {
		return pairs.indexOf(v1, v2, matchIfEither) != -1;
	}

	/**
	 * Index i ranges over rules, whose count can differ from size(), which counts pairs.
	 */
	protected final ResourceReference ruleAt(int i) {
		return (ResourceReference) rules.get(i);
	}

	public final PairSet getPairs() {
		return pairs;
	}

	public final Object valueAt(int index) {
		return ruleAt(index).getValue();
	}

	public final int size() {
		return pairs.count();
	}

	public final Bitmap2 typedAt(int index) {
		return (Bitmap2) ruleAt(index).getValue();
	}

	public final int countActive() {
		int count = 0;
		for (int i = 0, len = rules.size();i < len;i++ ) {
			ResourceReference rr = (ResourceReference) rules.get( i );
			// The count depends only on each reference's isLoaded, not on what adapt returned.
			if ( rr.isLoaded() )count++;
		}
		return count;
	}

	public final Object firstValue() {
		return valueAt(0);
	}

	/**
	 * The first rule's loaded value; same as firstValue.
	 */
	public final Object getDrawable() {
		return valueAt(0);
	}

	public final Bitmap2 firstTyped() {
		return (Bitmap2) valueAt(0);
	}

	public final int getFirst() {
		return first;
	}

	public final int getSecond() {
		return second;
	}

}
