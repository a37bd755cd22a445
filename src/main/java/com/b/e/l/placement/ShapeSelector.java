/*
 * Picks a first set of cards and a second set whose hand grade is chosen at a random point between
 * two factors. selectFromStore reads the per-step counts, factors and limit from a ShapedPlacement
 * and passes them to selectByThreshold. That method collects distinct-graded candidate hands from
 * the first set, picks one as the second set, optionally tops it up with random cards, and retries
 * until the grade and size limits are met. The caller's primaryShapes and secondaryShapes lists
 * receive the result; when they arrive non-empty they are used as given and not redrawn.
 */
package com.b.e.l.placement;

import com.game.engine.level.hand.HandEvaluator;
import com.game.engine.level.hand.HandIndexer;
import com.game.engine.level.hand.HandValueTable;
import com.game.engine.level.hand.HoleHand;
import com.b.e.numeric.MathUtils;
import com.util.array.IntList;
import com.util.array.PrimitiveArrays;

public abstract class ShapeSelector
{

    public ShapeSelector()
    {
    }

    public static int selectFromStore(HandIndexer hki, HandValueTable hvt, HandEvaluator hevFirst, HandEvaluator hevSecond, HoleHand handA, HoleHand handB, ShapedPlacement placement, int step, int cardsNeeded, 
            int mode, IntList primaryShapes, IntList secondaryShapes)
    {
        // Fixed shapes are copied into the output lists; secondary shapes are added only when
        // primary shapes exist.
        IntList shapesToAdd = placement.getPrimaryShapes();
        if(shapesToAdd != null)
        {
            primaryShapes.addAll(shapesToAdd);
            shapesToAdd = placement.getSecondaryShapes();
            if(shapesToAdd != null)
                secondaryShapes.addAll(shapesToAdd);
        }
        // With fixed primary shapes, ShapedPlacement's primaryValueAt returns their count, so
        // handType matches the given first set; getMaxShapes becomes the minimum grade.
        return selectByThreshold(hki, hvt, hevFirst, hevSecond, handA, handB, placement.primaryValueAt(step), placement.secondaryValueAt(step), placement.primaryFactorAt(step), placement.secondaryFactorAt(step), placement.getMaxShapes(), cardsNeeded, mode, primaryShapes, secondaryShapes);
    }

    // Flag bit 1 fills up the second set, bit 2 shuffles it at the end
    public static int selectByThreshold(HandIndexer hki, HandValueTable hvt, HandEvaluator hevFirst, HandEvaluator hevSecond, HoleHand tmpHand, HoleHand tmpHand2, int handType, int handLevel, float tpA, float tpB, int minValue, 
            int cardCount, int additionalFlags, IntList firstResult, IntList secondResult)
    {
        boolean hasFirstSet = firstResult.size() != 0;
        boolean hasSecondSet = secondResult.size() != 0;
        boolean fillSecondSet = (additionalFlags & 1) != 0;
        boolean shuffleBoth = (additionalFlags & 2) != 0;
        int realGrade = 0;
        int pickedIndex = 0;
        boolean foundGood2ndSet = false;
        // handType is both the capacity of these lists and, when no first set is given, the number
        // of random cards drawn.
        IntList candidates = new IntList(handType, handType);
        IntList grades = new IntList(handType, handType);
        IntList segmentLengths = new IntList(handType, handType);
        IntList holeCards = new IntList(100, 200);
        do
        {
            if(foundGood2ndSet)
                break;
            candidates.clear();
            do
            {
                // Repeats until at least two candidates exist, since the pick below never takes
                // index 0.
                if(candidates.size() >= 2)
                    break;
                if(!hasFirstSet)
                {
                    firstResult.clear();
                    hki.addRandom(null, firstResult, handType);
                }
                hevFirst.reset();
                hevFirst.addAll(firstResult);
                int handCnt = hevFirst.getCachedCount();
                candidates.clear();
                grades.clear();
                segmentLengths.clear();
                holeCards.clear();
                for(int j = 0; j < handCnt; j++)
                {
                    int result = hevFirst.evaluateIndex(j, tmpHand);
                    // Only indexes the first evaluator scores above zero become candidates, each
                    // with a grade not seen before and hole cards not already taken.
                    if(result <= 0)
                        continue;
                    int grade = hvt.evaluate(tmpHand, handLevel);
                    if(grades.contains(grade))
                        continue;
                    IntList holeCardsA = tmpHand.getHoleCards();
                    // holeCards holds every accepted candidate's hole cards back to back, with
                    // segmentLengths giving each block's size, so indexOfSegment can find an equal
                    // block.
                    int offset = PrimitiveArrays.indexOfSegment(holeCards, segmentLengths, holeCardsA);
                    if(offset != -1)
                        continue;
                    candidates.add(j);
                    grades.add(grade);
                    segmentLengths.add(holeCardsA.size());
                    holeCards.addAll(holeCardsA);
                }

            } while(true);
            if(!hasSecondSet)
            {
                secondResult.clear();
                int candidateCnt = candidates.size();
                float t = MathUtils.lerp(tpA, tpB, MathUtils.randomFloat());
                float step = candidateCnt - 1;
                // Example with 5 candidates: t = 0.5 gives (int)(4 * 0.5) + 1 = 3; t = 1 gives 1;
                // t = 0 gives 5, clamped to 4. A higher t thus picks an earlier candidate.
                int stepIndex = (int)(step * (1.0F - t)) + 1;
                if(stepIndex == candidateCnt)
                    stepIndex = candidateCnt - 1;
                pickedIndex = stepIndex;
                realGrade = hevFirst.evaluateIndex(candidates.get(stepIndex), tmpHand);
                IntList holeCardsB = tmpHand.getHoleCards();
                secondResult.addAll(holeCardsB);
                if(fillSecondSet)
                    tryFillSelection(hki, hevSecond, tmpHand2, firstResult, secondResult, realGrade, cardCount);
            } else
            {
                // A given second set is taken as it is, with its grade set to minValue so the
                // check below passes.
                realGrade = minValue;
            }
            // A grade below minValue or a second set shorter than the first evaluator's fixed
            // limit sends the loop back for a new draw.
            if(realGrade < minValue)
                continue;
            if(secondResult.size() < hevFirst.getFixedLimit())
                continue;
            foundGood2ndSet = true;
            // The grade returned is then the picked candidate's (the last candidate's for a given
            // second set), unless filling re-evaluates it.
            realGrade = hasSecondSet ? grades.last() : grades.get(pickedIndex);
            if(fillSecondSet)
            {
                hevFirst.evaluateWith(tmpHand, 1);
                realGrade = hvt.evaluate(tmpHand, handLevel);
            }
        } while(true);
        // Only the second set is shuffled; the first keeps its order.
        if(shuffleBoth)
            HandIndexer.shuffleSet(secondResult);
        return realGrade;
    }

    private static boolean tryFillSelection(HandIndexer hki, HandEvaluator he, HoleHand tmpHand2, IntList firstResult, IntList secondResult, int realGrade, int cardCount)
    {
        // Example: cardCount 5 with 2 hole cards already in secondResult searches for 3 more; with
        // nothing missing, secondResult is left as it is.
        int missingCardsCount = cardCount - secondResult.size();
        if(missingCardsCount > 0)
        {
            IntList betterResultHoleCards = searchCandidates(hki, he, tmpHand2, firstResult, secondResult, realGrade, missingCardsCount);
            // secondResult is cleared even when the search fails, leaving it empty, so the size
            // check in selectByThreshold sends the loop round again whenever the fixed limit is
            // above zero.
            secondResult.clear();
            if(betterResultHoleCards != null)
            {
                secondResult.addAll(betterResultHoleCards);
                return true;
            }
        }
        return false;
    }

    private static IntList searchCandidates(HandIndexer hki, HandEvaluator he, HoleHand tmpHand2, IntList firstResult, IntList secondResult, int realGrade, int missingCardsCount)
    {
        IntList candidate = new IntList(secondResult.getCapacity(), 0);
        int retryCount = 0;
        int grade;
        boolean success;
        // A draw succeeds when its grade is valid and no higher than realGrade.
        for(success = false; !success; success = HandEvaluator.isValid(grade) && grade <= realGrade)
        {
            candidate.clear();
            candidate.addAll(secondResult);
            hki.addRandom(firstResult, candidate, missingCardsCount);
            he.reset();
            he.addAll(candidate);
            grade = he.evaluateWith(tmpHand2, 0);
            // retryCount rises by two per draw, so attempt runs 1, 3, 5 and so on; the eleventh
            // draw (attempt 21) returns null before its grade is checked, so at most ten draws can
            // succeed.
            int attempt = retryCount + 1;
            retryCount = attempt + 1;
            if(attempt > 20)
                return null;
        }

        return candidate;
    }
}
