/*
 * Builds per-type HandNode trees from the added cards and extracts the best match. addCard records
 * a bit in rankMask for every card, indexed by mapIndex and placed at roundOfIndex. findStraight
 * scans those masks and findConsecutiveRun scans the rank counts; both go from the top position
 * down and revisit position 0 above the highest. refreshNode sets a node's type and cards,
 * recursing through refreshNodes for set-based types. evaluateFrom locates a node, has it emit
 * cards, and copies its counts into the hand's extra cards.
 */
package com.melsaro.eval;

import com.game.engine.level.hand.HandIndexer;
import com.game.engine.level.hand.HoleHand;
import com.game.engine.level.hand.HoleHandWithBoard;
import com.game.engine.level.hand.MultiCountEvaluator;
import com.game.engine.level.hand.RankIndexer;
import com.game.engine.level.hand.RoundNode;
import com.game.engine.level.hand.RoundSetNode;
import com.util.array.IntList;
import com.util.array.PrimitiveArrays;

public class HandTreeSearch extends MultiCountEvaluator {

	/**
	 * Static and shared by all instances; the constructor grows it to getTotalCount(), and
	 * clearCounts zeroes the first entries before returning it.
	 */
	private static int[] scratchCounts;

	private static final float[] rankWeights = new float[] { 42.2569f, 4.7539f,
			2.11285f, 0.39246f, 0.19654f, 0.14405f, 0.02401f, 0.00138f,
			0.00015f };

	private static final float rankWeightTotal = PrimitiveArrays.sumFloats(
			rankWeights, 0, rankWeights.length);

	/**
	 * One-element out-parameters for the find methods; being static, every instance writes to the
	 * same arrays.
	 */
	private static final int[] resultBuffer = new int[1];
	private static final int[] resultStart = new int[1];

	private static final int[] kickerBuffer = new int[1];
	private static final int[] kickerStart = new int[1];

	private final RankIndexer state;
	// one bit per group for every rank position
	private int[] rankMask;

	public HandTreeSearch(RankIndexer ind, int minGroup, int maxGroup) {
		super(ind, minGroup, maxGroup, 9, ind.getWidth());
		this.state = ind;
		int groups = ind.getGroupSize();
		int maxid = ind.getTotalCount();
		rankMask = new int[groups];
		if (scratchCounts == null || scratchCounts.length < maxid) {
			scratchCounts = new int[maxid];
		}
	}

	private int findStraight(int groupSize, int[] totals, int[] highValues) {
		int[] bs = getRankCounts();
		int gs = bs.length;
		int groupCount = countGroups();
		int cid = -1;
		int[] runs = clearCounts(groupCount);
		int maxend = 0;
		int maxrank = -1;
		int rankPos;
		// Position gs maps to 0, so position 0 is checked above the top, letting a run wrap. If
		// bits are set at 0, 12, 11, 10 and 9 with gs 13, the run reaches 5 at gid 9, and cid = 9
		// + 4 = 13 wraps to 0.
		for (int gid = gs; gid >= 0; gid--) {
			rankPos = gid < gs ? gid : 0;
			for (int groupId = 0; groupId < groupCount; groupId++) {
				boolean hasRank = (rankMask[rankPos] & 1 << groupId) != 0;
				if (hasRank) {
					runs[groupId]++;
					if (runs[groupId] > maxend) {
						maxend = runs[groupId];
						cid = gid + maxend - 1;
						if (cid == gs) {
							cid = 0;
						}
						maxrank = groupId;
					}
				} else {
					runs[groupId] = 0;
				}
			}
		}
		int match = maxend;
		// Out-parameters are written only on success; otherwise -1 is returned and they are left
		// unchanged.
		if (match >= groupSize) {
			totals[0] = match;
			highValues[0] = maxrank;
			return cid;
		}
		return -1;
	}

	private int findConsecutiveRun(int groupSize, int[] run, int[] cid, int handType) {
		int[] bs = getRankCounts();
		int gs = bs.length;
		int start = -1;
		int max = 0;
		int maxCards = 0;
		int runLength = 0;
		int runCards = 0;
		int count = 0;
		int group = gs;
		// Same wrapping scan as findStraight, but over rank counts, also adding up the cards in
		// each run.
		while (group >= 0) {
			count = bs[group < gs ? group : 0];
			if (count > 0) {
				runLength++;
				runCards += count;
				if (runLength > max) {
					start = group + runLength - 1;
					max = runLength;
					maxCards = runCards;
					if (start == gs) {
						start = 0;
					}
				}
			} else {
				runLength = 0;
				runCards = 0;
			}
			group--;
		}
		if (max >= groupSize) {
			run[0] = max;
			cid[0] = maxCards;
			return start;
		}
		// On failure, the outputs are zeroed so callers never read a stale run.
		run[0] = 0;
		cid[0] = 0;
		return -1;
	}

	public static boolean isStraightFlush(HoleHand hand) {
		if (hand.getRank() != 8) {
			return false;
		}
		return ((HoleHandWithBoard) hand).cardAt(0) == 0;
	}

	private int[] clearCounts(int groups) {
		PrimitiveArrays.fillInts(scratchCounts, 0, 0, groups);
		return scratchCounts;
	}

	@Override
	protected final int evaluateFrom(int rootId, HoleHand input) {
		ensureUpToDate();
		int[] top = resultBuffer;
		// findNode writes the combination index into top[0], which selects the cards for
		// emitCards.
		HandNode node = (HandNode) findNode(rootId, top);
		if (node != null) {
			IntList base = input.getHoleCards();
			node.emitCards(base, top[0]);
			// An empty buffer, also produced when emitCards discards a canonical set, counts as no
			// result and yields -1.
			if (base.size() > 0) {
				int rank = node.getValue();
				if (input instanceof HoleHandWithBoard) {
					int kc = node.cardCount();
					if (kc > 0) {
						IntList kickers = ((HoleHandWithBoard) input)
								.getExtraCards();
						for (int i = 0; i < kc; i++) {
							kickers.add(node.countOf(i));
						}
					}
				}
				return rank;
			}
		}
		return -1;
	}

	protected int evaluateWith(final IntList cards, int cardCount) {
		IntList buffer = getHandSet();
		int total = collectMatching(buffer, cards, 0, cardCount, 1);
		// Group 0 goes first, then from getHighIndex() down to 1, the same order in which rankOf
		// treats 0 as highest.
		for (int groupId = state.getHighIndex(); groupId >= 1; groupId--) {
			total += collectMatching(buffer, cards, groupId, cardCount, 1);
		}
		return total;
	}

	@Override
	protected RoundNode createNode(HandIndexer indexer) {
		return new HandNode((RankIndexer) indexer, getHandSize());
	}

	@Override
	public void reset() {
		super.reset();
		PrimitiveArrays.fillInts(rankMask, 0, 0, rankMask.length);
	}

	protected void collectRanks(final IntList cards, int groupCount,
			int groupId, int dupes) {
		IntList buffer = getHandSet();
		int perRank = 1;
		// A dupes value of -1 takes countGroups() cards per rank instead of one.
		if (dupes == -1) {
			perRank = countGroups();
		}
		// Group 0 is collected first, then the walk continues from the high index, stopping after
		// groupCount steps or when previousIndex returns -1.
		if (groupId == 0) {
			collectMatching(buffer, cards, groupId, dupes, perRank);
			groupId = state.getHighIndex();
		}
		for (int i = 0; i < groupCount && groupId != -1; i++, groupId = state
				.previousIndex(groupId, false)) {
			collectMatching(buffer, cards, groupId, dupes, perRank);
		}
	}

	@Override
	protected void refreshNode(RoundNode roundNode, int cardLimit) {
		HandNode node = (HandNode) roundNode;
		// Resetting first keeps cards and masks from a previous fill out of this node.
		node.reset();
		int highGroup = node.getGroupSize();
		int start;
		IntList target = node.getCards();
		switch (cardLimit) {
		case 8: {
			int[] runs = resultStart;
			int[] groups = kickerStart;
			start = findStraight(highGroup, runs, groups);
			if (start != -1) {
				int baseValue = runs[0];
				node.setValue(8);
				collectRanks(target, baseValue, start, groups[0]);
				node.setRange(baseValue, baseValue);
			}
			break;
		}
		case 4: {
			int[] runs = resultStart;
			int[] cardTotals = kickerBuffer;
			start = findConsecutiveRun(highGroup, runs, cardTotals, cardLimit);
			if (start != -1) {
				int runLength = runs[0];
				node.setValue(4);
				collectRanks(target, runLength, start, -1);
				node.setRange(runLength, cardTotals[0]);
			}
			break;
		}
		case 5:
			// Every group with at least groupSize cards adds its cards and a leading entry, so
			// type 5 may span several groups.
			if (countAtLeast(highGroup) > 0) {
				node.setValue(5);
				int baseCount = countGroups();
				for (int groupId = 0; groupId < baseCount; groupId++) {
					int groupCount = getGroupCount(groupId);
					if (groupCount >= highGroup) {
						evaluateWith(target, groupId);
						node.setLeadingCards(groupCount);
					}
				}
			}
			break;
		default:
			int threeSets = getSetCount(3);
			int next;
			if (cardLimit == 7) {
				if (threeSets <= 0) {
					return;
				}
				node.setValue(7);
				next = 4;
			} else {
				int oneSets = getSetCount(1);
				int twoSets = getSetCount(2);
				switch (cardLimit) {
				case 6:
					// Returns unless at least two sets of size two or three, or one of them plus a
					// single, exist: oneSets 1, twoSets 1, threeSets 0 proceeds.
					if (twoSets + threeSets <= 1
							&& (oneSets <= 0 || (twoSets <= 0 && threeSets <= 0))) {
						return;
					}
					node.setValue(6);
					refreshNodes(node, 3);
					refreshNodes(node, 2);
					return;
				case 3:
					if (twoSets <= 0 && threeSets <= 0) {
						return;
					}
					node.setValue(3);
					refreshNodes(node, 3);
					return;
				case 2:
					if (oneSets + twoSets <= 1 && threeSets <= 0) {
						return;
					}
					node.setValue(2);
					refreshNodes(node, 2);
					return;
				case 1:
					if (oneSets <= 0 && twoSets <= 0 && threeSets <= 0) {
						return;
					}
					node.setValue(1);
					refreshNodes(node, 2);
					return;
				case 0:
					if (getSetCount(0) <= 0) {
						return;
					}
					node.setValue(0);
					next = 1;
					break;
				default:
					return;
				}
			}
			// Reached only for types 7 and 0, which fill sub-nodes of size 4 and 1; the other set
			// types recurse and return inside the switch.
			refreshNodes(node, next);
		}

	}

	@Override
	protected void refreshNodes(RoundSetNode setNode, int cardLimit) {
		refreshNodeAt(setNode, cardLimit, 0);
		// Same group order as evaluateWith, with 0 first and then from high to low.
		for (int groupId = state.getHighIndex(); groupId >= 1; groupId--) {
			refreshNodeAt(setNode, cardLimit, groupId);
		}
	}

	@Override
	public boolean addCard(int index) {
		// Only cards that the parent accepts are recorded in rankMask.
		if (super.addCard(index)) {
			int rank = state.roundOfIndex(index);
			int groupId = state.mapIndex(index);
			rankMask[groupId] |= 1 << rank;
			return true;
		}
		return false;
	}

}
