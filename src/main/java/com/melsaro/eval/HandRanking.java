/*
 * Turns an evaluated hand into one int score, and supplies type names and boundary values for
 * types 0 to 8. encode places the type times getMultiplier() above a weighted primary group rank
 * and an optional secondary one. encodeCounts appends kicker ranks as base-radix digits. evaluate
 * chooses, per type, which cards act as kickers and which group is secondary, then adds the two
 * parts. createEvaluator and newHand build the HandTreeSearch and HoleHandWithBoard objects that
 * evaluate casts to.
 */
package com.melsaro.eval;

import com.game.engine.level.hand.HandEvaluator;
import com.game.engine.level.hand.HandValueTable;
import com.game.engine.level.hand.HoleHand;
import com.game.engine.level.hand.HoleHandWithBoard;
import com.game.engine.level.hand.RankIndexer;
import com.b.e.tag.StringTable;
import com.b.e.text.sequence.Sequence;
import com.util.array.IntList;

public class HandRanking extends HandValueTable {

	/**
	 * Reused buffers cleared on each call: rankBuffer holds type-5 kickers in evaluate, and
	 * scratch holds the mapped indexes in encodeCounts.
	 */
	private IntList rankBuffer = new IntList(5, 10);
	private IntList scratch = new IntList(5, 10);

	private final int primaryWeight;

	private final int secondaryWeight;

	/**
	 * Base of the kicker digits; 0 turns kicker encoding off, because evaluate adds encodeCounts
	 * only when radix > 0.
	 */
	private final int radix;

	private final RankIndexer indexer;

	public HandRanking(RankIndexer indexer, int groupSize, int primbase,
			int secbase, int totalbase) {
		super(indexer, 5, 5, groupSize, 0, 8);
		this.indexer = indexer;
		indexer.getGroupSize();
		this.primaryWeight = primbase;
		this.secondaryWeight = secbase;
		this.radix = totalbase;
	}

	public HandRanking(RankIndexer indexer, int groupSize, int primbase,
			int secbase, boolean hasKickers) {
		// Passing false for hasKickers gives radix 0.
		this(indexer, groupSize, primbase, secbase, hasKickers ? indexer
				.getGroupSize() : 0);
	}

	private int encode(int type, int primaryGroup, int secondaryGroup) {
		int base;
		// Invalid types and types below getOffset() yield Integer.MIN_VALUE.
		if (!HandEvaluator.isValid(type) || type < getOffset()) {
			return Integer.MIN_VALUE;
		}
		base = type * getMultiplier();
		base += rankOf(primaryGroup) * primaryWeight;
		if (secondaryGroup != -1) {
			base += rankOf(secondaryGroup) * secondaryWeight;
		}
		return base;
	}

	private int encodeCounts(IntList counts, int kickers, int total) {
		int skipCount = counts.size();
		IntList transitions = scratch;

		transitions.clear();

		indexer.mapToIndexes(counts, transitions);
		// Shifts each index down by one and wraps 0 to getHighIndex(), the same wrap that rankOf
		// applies to group 0. After the ascending sort, the highest kickers are read from the end.
		for (int i = 0; i < skipCount; i++) {
			transitions.set(
					transitions.get(i) == 0 ? indexer.getHighIndex() : transitions.get(i) - 1, i);
		}

		transitions.sort();

		int rank = 0;
		// For example, with radix 13, two kickers and sorted values 1,4,9, the rank is 9*13 + 4 =
		// 121. With total 5, the padding loop multiplies once more, giving 1573.
		for (int i = 0; i < kickers; i++) {
			rank = rank * this.radix + transitions.get(skipCount - i - 1);
		}
		int i = total - 2;
		while (kickers < i) {
			rank = rank * this.radix;
			kickers++;
		}
		return rank;

	}

	@Override
	public int rankOf(int groupIndex) {
		// Group 0 ranks highest: with group size 13, group 0 maps to 12, group 1 to 0 and group 5
		// to 4.
		if (groupIndex == 0) {
			return indexer.getGroupSize() - 1;
		}
		return groupIndex - 1;
	}

	@Override
	public final int evaluate(HoleHand generic, int kickerCount) {
		HoleHandWithBoard hand = (HoleHandWithBoard) generic;
		IntList baseCards = generic.getHoleCards();
		IntList variableCards = generic.getUsedCards();
		int type = generic.getRank();
		int kickersRank = 0;
		int secondGroup = -1;
		int group = hand.cardAt(0);
		int baseCount = baseCards.size();
		// For type 5, kickers are hole cards from position 1, at most min(baseCount, kickerCount)
		// - 1 of them. Other types take used cards, capped at kickerCount - baseCount.
		if (type == 5) {
			if (radix > 0) {
				variableCards = rankBuffer;
				rankBuffer.clear();
				rankBuffer.addRange(baseCards, 1, Math.min(baseCount, kickerCount) - 1);
				kickersRank = rankBuffer.size();
			}
		} else {
			if (variableCards != null && variableCards.size() > 0) {
				kickersRank = variableCards.size();
				kickersRank = Math.min(kickersRank, kickerCount - baseCount);
			}
			if (type == 2 || type == 6) {
				secondGroup = hand.cardAt(1);
				// Types 2 and 6 fall back to the primary group when no second group was recorded.
				if (secondGroup == -1) {
					secondGroup = group;
				}
			}
		}
		int rank = encode(type, group, secondGroup);

		if (radix > 0 && kickersRank > 0) {
			rank += encodeCounts(variableCards, kickersRank, kickerCount);
		}
		return rank;

	}

	@Override
	public Sequence describeHand(StringTable table, HoleHand generic,
			int cardLimit) {
		int type = generic.getRank();
		// A type-8 hand whose first card is 0 is described with the next type index.
		if (HandTreeSearch.isStraightFlush(generic)) {
			type = type + 1;
		}
		return super.describeIndex(table, type, cardLimit);
	}

	/**
	 * Create a new evaluator instance over this table's rank range.
	 */
	@Override
	public HandEvaluator createEvaluator(boolean concurrent) {
		return new HandTreeSearch(indexer, getMinRank(), getMaxRank());
	}

	@Override
	public final int valueOf(int type, int primaryGroup) {
		return encode(type, primaryGroup, -1);
	}

	@Override
	protected String[] buildNames() {
		return new String[] { 
				"HIGH_CARD",
				"PAIR", 
				"TWO_PAIR",
				"THREE_OF_A_KIND",
				"STRAIGHT", 
				"FLUSH", 
				"FULL_HOUSE",
				"FOUR_OF_A_KIND", 
				"STRAIGHT_FLUSH"
			};
	}

	@Override
	protected int[] buildValues() {
		// Boundary scores for types 1, 2 and 3 with group 1 as primary and group 2 as the second
		// group of type 2.
		return new int[] { 
				encode(1, 1, -1),
				encode(2, 1, 2), 
				encode(3, 1, -1) 
				};
	}

	@Override
	public HoleHand newHand() {
		return new HoleHandWithBoard(indexer);
	}

}
