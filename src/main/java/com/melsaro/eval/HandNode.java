/*
 * Counts and emits the card combinations for one hand-type node, with the type taken from
 * getValue() as a code from 0 to 8. computeTotal returns how many combinations the node holds, and
 * emitCards writes the cards of the combination at a given index into a buffer, so callers can
 * address any index from 0 to total minus 1. The card list and filter counts come from the
 * inherited node, filled through setRange for run types or setLeadingCards for group types.
 * cardCounts and lastRank carry a bit mask from one emitCards call to the next for type 5, and
 * reset clears both before the node is refilled.
 */
package com.melsaro.eval;

import com.app.core.util.BitMath;
import com.game.engine.level.hand.HandIndexer;
import com.game.engine.level.hand.RankIndexer;
import com.game.engine.level.hand.RoundSetNode;
import com.b.e.numeric.MathUtils;
import com.util.array.IntList;

public class HandNode extends RoundSetNode {

	/**
	 * Number of cards one combination takes from a run or group in types 4, 5 and 8; it is fixed
	 * at construction.
	 */
	private final int groupSize;

	/**
	 * One bit mask per group: setLeadingCards appends a starting mask, and type 5 in emitCards
	 * replaces it with the stepped mask for the following index.
	 */
	private IntList cardCounts;

	/**
	 * Index given to the last emitCards call, or -1 after reset; type 5 compares the next index
	 * with it to detect sequential access.
	 */
	private int lastRank;

	public HandNode(RankIndexer s, int groupSize) {
		super(s);
		this.groupSize = groupSize;
		this.cardCounts = new IntList(1, 2);
	}

	/**
	 * Populate the given list with the cards of one combination of this node's
	 * hand type.
	 * 
	 * @param target
	 *            a {@link IntList} buffer to populate
	 * @param baseIndex
	 *            the index of the combination to emit
	 */
	public void emitCards(IntList target, int baseIndex) {
		HandIndexer indexer = getIndexer();

		// Unknown type codes emit nothing, but lastRank is still updated below.
		int rank = getValue();
		switch (rank) {
		case 0:
			target.add(getCards().get(baseIndex));
			break;
		case 1:
			collectCards(target, baseIndex, 2);
			break;
		case 2: {
			int pickCount = countWithValue(2);
			// Each set bit i of the mask, below pickCount, selects the i-th pair, so one index
			// yields two pairs.
			int pickIndex = BitMath.nextCombination(2, baseIndex);
			for (int i = 0; i < pickCount; i++) {
				if ((pickIndex & 1 << i) != 0) {
					collectCards(target, i, 2);
				}
			}
			// A result the indexer reports as a canonical set is emptied, and evaluateFrom treats
			// an empty buffer as no match.
			if (indexer.isCanonicalSet(target)) {
				target.clear();
			}

			break;
		}
		case 3:
			collectCards(target, baseIndex, 3);
			break;
		case 4: {
			int[] canonicalCards = getCards().getArray();
			// The filter holds two counts per run: the even slot is the run length in ranks and
			// the odd slot is the number of cards in it.
			int pairCount = getFilterSize() / 2;
			int skipCount = 0;
			for (int pair = 0; pair < pairCount; pair++) {
				int groupId = pair * 2;
				int runLength = countInFilter(groupId);
				int runCards = countInFilter(groupId + 1);
				int straights = runLength - groupSize + 1;
				int lastCard = runCards - 1;
				int toSkip;
				if (straights == 1) {
					toSkip = 0;
				} else {
					// Picks how many ranks to skip from the top of the run. For example, with
					// total 8, two windows and baseIndex 5, toSkip is 5 / 4 = 1.
					toSkip = baseIndex / (getTotal() / straights);
				}
				int remaining = baseIndex;
				int pos = 0;
				int dupes = 0;
				// walk the run, choosing one card out of each set of equal ranks
				while (target.size() < groupSize) {
					int cardPos = skipCount + pos;
					int card = canonicalCards[cardPos];
					int cardRank = indexer.mapIndex(card);
					int nextRank;
					if (pos < lastCard) {
						nextRank = indexer.mapIndex(canonicalCards[cardPos + 1]);
					} else {
						nextRank = -1;
					}
					dupes++;
					if (cardRank != nextRank) {
						if (dupes > 1) {
							int back = dupes - 1 - remaining % dupes;
							remaining /= dupes;
							card = canonicalCards[cardPos - back];
						}
						if (toSkip > 0) {
							toSkip--;
						} else {
							target.add(card);
						}
						dupes = 0;
					}
					pos++;
				}
				// Moves past this run's cards so the next run reads from its own slice of the
				// array.
				skipCount += runCards;
			}
			break;
		}
		case 5: {
			int[] suitCards = getCards().getArray();
			int totalSuitGroups = getFilterSize();
			int pickCount = 0;
			int skipCount = 0;
			for (int group = 0; group < totalSuitGroups; group++) {
				int groupCount = countInFilter(group);
				pickCount += MathUtils.binomial(groupCount, groupSize);
				// The running sum locates the group that contains baseIndex.
				if (pickCount > baseIndex) {
					int collectMask;
					// Sequential indexes reuse the mask stored by the previous call instead of
					// rebuilding it from baseIndex.
					if (baseIndex == lastRank + 1) {
						collectMask = cardCounts.get(group);
					} else {
						collectMask = BitMath.nextCombination(groupSize,
								baseIndex);
					}
					for (int i = 0; i < groupCount; i++) {
						if ((collectMask & 1 << i) != 0) {
							target.add(suitCards[skipCount + i]);
						}
					}

					cardCounts
							.set(BitMath.nextSetBitStep(groupCount, collectMask), group);
					break;
				}
				skipCount += groupCount;
			}
			break;
		}
		case 6: {
			int pickCount = countWithValue(2);
			// Splits the index into a triple index and a pair index: with 3 pairs, index 7 gives
			// triple 2 and pair 1, matching computeTotal's product.
			collectCards(target, baseIndex / pickCount, 3);
			collectCards(target, baseIndex % pickCount, 2);
			if (indexer.isCanonicalSet(target)) {
				target.clear();
			}
			break;
		}
		case 7:
			collectCards(target, baseIndex, 4);
			break;
		case 8: {
			IntList cards = getCards();
			int pairCount = getFilterSize() / 2;
			int passed = 0;
			int offset = 0;
			int pair = 0;
			while (pair < pairCount) {
				int runLength = countInFilter(pair * 2);
				int size = groupSize;
				// Each run gives runLength - groupSize + 1 windows. With runs of 5 and 7 and
				// groupSize 5, index 2 skips the first run (1 window), then copies 5 cards
				// starting at offset 5 + 1.
				int reached = runLength - size + 1 + passed;
				if (reached > baseIndex) {
					target.addRange(cards, offset + (baseIndex - passed), size);
					break;
				}
				offset += runLength;
				pair++;
				passed = reached;
			}
			break;
		}
		default:
			break;
		}
		lastRank = baseIndex;

	}

	@Override
	public void reset() {
		super.reset();
		cardCounts.clear();
		lastRank = -1;
	}

	/**
	 * Appends start and end as entries of the card list, then registers the set index of whatever
	 * entry is now last.
	 */
	protected final void setRange(int start, int end) {
		addCard(start);
		addCard(end);
		int setIndex = getIndexer().mapIndex(getCards().last());
		addCardToSet(setIndex);
	}

	@Override
	public int computeTotal() {
		int code = getValue();
		int total = 0;
		switch (code) {
		case 0:
			total = cardCount();
			break;
		case 1:
			total = countWithValue(2);
			break;
		case 2:
			total = MathUtils.binomial(countWithValue(2), 2);
			break;
		case 3:
			total = countWithValue(3);
			break;
		case 4: {
			int[] cardSuits = getCards().getArray();
			int pairCount = getFilterSize() / 2;
			HandIndexer indexer = getIndexer();
			int offset = 0;
			for (int group = 0; group < pairCount; group++) {
				int groupId = group * 2;
				int runLength = countInFilter(groupId);
				int runCards = countInFilter(groupId + 1);
				int straightPermutations = runLength - groupSize + 1;
				int prevRank = indexer.mapIndex(cardSuits[offset]);
				int partial = 0;
				int multiplier = 1;
				// Multiplies the sizes of blocks of equal-ranked adjacent cards: ranks 9,9,8,7,7,7
				// give blocks of 2 and 3, so the multiplier is 6.
				for (int i = 1; i < runCards; i++) {
					int rank = indexer.mapIndex(cardSuits[offset + i]);
					if (rank == prevRank) {
						partial++;
					} else {
						if (partial > 0) {
							partial++;
							multiplier *= partial;
						}
						partial = 0;
					}
					prevRank = rank;
				}
				// The final block has no following boundary, so it is closed after the loop.
				if (partial > 0) {
					partial++;
					multiplier *= partial;
				}
				total += straightPermutations * multiplier;
				offset += runCards;
			}
			break;
		}
		case 5: {
			int groupCount = getFilterSize();
			for (int group = 0; group < groupCount; group++) {
				total += MathUtils.binomial(countInFilter(group), groupSize);
			}
			break;
		}
		case 6:
			total = countWithValue(3)
					* countWithValue(2);
			break;
		case 7:
			total = countWithValue(4);
			break;
		case 8: {
			int straightFlushCount = getFilterSize() / 2;
			for (int group = 0; group < straightFlushCount; group++) {
				total += countInFilter(group * 2) - this.groupSize + 1;
			}
			break;
		}
		default:
			break;
		}
		return total;
	}

	/**
	 * Appends leadingCount as an entry, seeds this group's mask in cardCounts, and registers the
	 * sets of the first leadingCount list entries.
	 */
	protected final void setLeadingCards(int leadingCount) {
		addCard(leadingCount);
		cardCounts.add(BitMath.nextCombination(groupSize, 0));
		IntList target = getCards();
		HandIndexer indexer = getIndexer();
		for (int i = 0; i < leadingCount; i++) {
			addCardToSet(indexer.mapIndex(target.get(i)));
		}
	}

	public final int getGroupSize() {
		return groupSize;
	}
}
