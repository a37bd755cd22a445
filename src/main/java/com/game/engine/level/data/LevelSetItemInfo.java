/*
 * Carries a level-set button's board and tally through the TargetQuery machinery. The copy
 * constructor points the new query at the same Tally object as the source, and copy() relies on
 * it, so every copy shares one tally.
 */
package com.game.engine.level.data;

import com.b.e.scene2.TargetQuery;
import com.game.level.Board;
import com.game.level.Tally;

/**
 * Query for a level-set button: the level set is the boxed value, its tally rides along, and the
 * inherited target and color carry the title and the image.
 */
public class LevelSetItemInfo extends TargetQuery {

    private final Tally tally;

    public LevelSetItemInfo(final Board levelSet, final Tally tally) {
        this.value = levelSet;
        this.tally = tally;
    }

    public LevelSetItemInfo(final LevelSetItemInfo info) {
        super(info);
        this.tally = info.tally;
    }

    @Override
    public Object copy() {
        return new LevelSetItemInfo(this);
    }
}
