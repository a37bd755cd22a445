/*
 * Assembles the filter entries for ad types 1610 to 1613 and provides the timing rule for the
 * more-games prompt. The constructor makes a ToggleFilter per type and keeps only those with child
 * regions, then adds a CountFilter follow-up for type 1612. It then adds ProgressCondition filters
 * for types 1612 and 1611. isMoreGamesPromptDue is static, and it compares status, timestamp and
 * completed level count in session state with intervals held in game properties.
 */
package com.b.e.c.game;

import com.b.e.mediation.AdCache;
import com.b.e.mediation.AdTypes;
import com.b.e.mediation.CountFilter;
import com.b.e.mediation.ToggleFilter;
import com.b.e.engine.ClickRegion;
import com.b.e.engine.GameEngine;
import com.b.e.props.PropertyBag;
import com.app.core.pairs.PairSet;

public class MoreGamesPromptGroup extends AdCache {
    public MoreGamesPromptGroup(GameEngine engine) {
        super(engine);
        for (int i = 0; i < 4; i++) {
            int i2 = i + 1610;
            ToggleFilter createPromptAction = createPromptAction(i2, 0);
            // Filters with no children are dropped; createPromptAction adds regions only for types
            // 1610 to 1612.
            if (createPromptAction.childCount() > 0) {
                addFilterEntry(createPromptAction);
                addFollowUpAction(i2, 0, createPromptAction);
            }
        }
        ProgressCondition createProgressCondition = createProgressCondition(1612, 0);
        ProgressCondition createProgressCondition2 = createProgressCondition(1611, 0);
        if (createProgressCondition != null) {
            addFilterEntry(createProgressCondition);
        }
        if (createProgressCondition2 != null) {
            addFilterEntry(createProgressCondition2);
        }
    }

    /**
     * Status Prompt uses intervalKey, and status Done uses cooldownKey when one is given; any
     * other status returns false. Inside the interval since the timestamp it returns false, and
     * with no timestamp it returns true. Otherwise NumLevelsCompleted must reach the setting under
     * levelCompletedKey, unless that key is null. Example: Prompt, an interval of 60000, a
     * timestamp 90000 ms ago and 3 completed against 2 gives true.
     */
    public static boolean isMoreGamesPromptDue(GameEngine engine, String statusKey, String timestampKey, String intervalKey, String cooldownKey, String levelCompletedKey) {
        BaseGameScreen screenOfType = (BaseGameScreen) engine.getGame();
        GameSession session = (GameSession) screenOfType.getState();
        PropertyBag settings = screenOfType.getProperties();
        PropertyBag state = session.getState();
        PropertyBag sessionProps = session.getState();
        String status = state.getStringValue(statusKey);
        long timestamp = state.getLongValue(timestampKey);
        // -2147483648L marks that no interval applies
        long interval = -2147483648L;
        if ("Prompt".equals(status)) {
            interval = settings.getLongValue(intervalKey);
        } else if (cooldownKey != null && "Done".equals(status)) {
            interval = settings.getLongValue(cooldownKey);
        }

        // A Long.MIN_VALUE timestamp counts as never prompted, so the elapsed time check is
        // skipped for it.
        if (interval == -2147483648L || (timestamp != Long.MIN_VALUE && System.currentTimeMillis() - timestamp <= interval)) {
            return false;
        } else if (timestamp == Long.MIN_VALUE) {
            return true;
        } else {
            if (levelCompletedKey == null || sessionProps.getIntValue("NumLevelsCompleted") >= settings.getIntValue(levelCompletedKey)) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Types 1612 and 1611 get region 556 and type 1610 gets 555, each with parameter -2, while any
     * other type gets no region.
     */
    protected ToggleFilter createPromptAction(int i, int i2) {
        ToggleFilter cache = new ToggleFilter(this, PairSet.of(i, i2), null);
        if (i == 1612) {
            cache.addChildren(new ClickRegion[]{new ClickRegion(556, -2)});
        } else if (i == 1611) {
            cache.addChildren(new ClickRegion[]{new ClickRegion(556, -2)});
        } else if (i == 1610) {
            cache.addChildren(new ClickRegion[]{new ClickRegion(555, -2)});
        }
        return cache;
    }

    protected void addFollowUpAction(int i, int i2, ToggleFilter toggleFilter) {
        // Only type 1612 with flag 536/-2 set gets the extra CountFilter.
        if (i == 1612 && toggleFilter.hasFlag(536, -2)) {
            addFilterEntry(new CountFilter(this, 1612, 536, -2, 1, 2));
        }
    }

    protected ProgressCondition createProgressCondition(int i, int i2) {
        // Video types require a count of 1 at Scores.RESULT_LOST; others require 0, which any
        // non-negative count meets.
        int required = AdTypes.isVideoType(i, i2) ? 1 : 0;
        return new ProgressCondition(this, PairSet.of(i, i2), required);
    }
}
