/*
 * Describes the placement for a card stack in ShapedPlacement terms. The short constructor wraps
 * single primary and secondary counts into one-element lists with zero offsets. Each new config
 * gets attachment pairs that include codes 2010 and 2011, the codes BoardCardStack uses to create
 * columns and card widgets.
 */
package com.studio.app.game.cards;

import com.util.array.GridPool;
import com.util.array.IntList;
import com.app.core.pairs.PairSet;
import com.b.e.l.placement.ShapedPlacement;

public class StackConfig extends ShapedPlacement {
   public StackConfig(int id, IntList rows, IntList columns, int primary, int secondary, GridPool primaryGrid, GridPool secondaryGrid, IntList slots, int flags) {
      this(id, rows, columns, new IntList(new int[]{primary}), new IntList(new int[]{0}), new IntList(new int[]{secondary}), new IntList(new int[]{0}), primaryGrid, secondaryGrid, slots, flags);
   }

   public StackConfig(int id, IntList rows, IntList columns, IntList primary, IntList primaryOffsets, IntList secondary, IntList secondaryOffsets, GridPool primaryGrid, GridPool secondaryGrid, IntList slots, int flags) {
      super(id, rows, columns, primary, primaryOffsets, secondary, secondaryOffsets, primaryGrid, secondaryGrid, slots, flags);
      this.setAttachment(new PairSet(new int[]{2002, 0, 2008, 0, 2009, 0, 2010, 0, 2011, 0, 2012, 0}));
   }

   public StackConfig(StackConfig source) {
      super(source);
   }

   /** The limit is the level's count. */
   public void setLimit(int limit) {
      setCount(limit);
   }

   @Override
   public Object copy() {
      return new StackConfig(this);
   }
}
