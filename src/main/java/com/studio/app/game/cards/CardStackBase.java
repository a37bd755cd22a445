/*
 * Stores the display state of one card view: index, locked, active and enabled. Each setter calls
 * the subclass's refreshView so the sprites redraw at once. reset clears the state without
 * redrawing, so a caller that needs the view updated must follow it with a setter.
 */
package com.studio.app.game.cards;

import com.b.e.scene.SceneNode;
import com.app.game.wheel.WheelGame;

public abstract class CardStackBase extends SceneNode {
   private int index;
   private boolean locked;
   private boolean active;
   private boolean enabled = true;

   public CardStackBase(CardStackBase source) {
      super(source);
   }

   public CardStackBase(WheelGame game, int id, int layer) {
      super(game, id, layer);
      // New views start with bit 128 of group 2 set. The copy constructor leaves the bits to the
      // source.
      this.setBits(2, 128);
   }

   protected abstract void refreshView();

   public void setIndex(int index) {
      this.index = index;
      this.refreshView();
   }

   public void reset() {
      this.index = 0;
      this.locked = false;
      this.active = false;
      this.enabled = true;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
      this.refreshView();
   }

   public final int getIndex() {
      return this.index;
   }

   public void setLocked(boolean locked) {
      this.locked = locked;
      this.refreshView();
   }

   public void setActiveFlag(boolean active) {
      this.active = active;
      this.refreshView();
   }

   protected final boolean isEnabled() {
      return this.enabled;
   }

   protected final boolean isLocked() {
      return this.locked;
   }

   protected final boolean isActiveFlag() {
      return this.active;
   }
}
