/*
 * Draws a card as a colored face with a single letter label. A locked card shows a black face
 * without the label. Otherwise the active flag chooses the background or red fill, and the label
 * shows while the card is enabled. bindCards must run before refreshView, because refreshView
 * reads children 0 and 1.
 */
package com.studio.app.game.cards;

import com.b.e.text.StringUtils;
import com.b.e.view.SceneRenderer;
import com.zaldarel.draw.TextEntity;
import com.zaldarel.draw.TileSprite;
import com.zaldarel.draw.TiledNode;
import com.app.game.wheel.WheelGame;

public class FoundationPile extends CardStackBase {
   public FoundationPile(FoundationPile source) {
      super(source);
   }

   public FoundationPile(WheelGame game, int id, int layer) {
      super(game, id, layer);
   }

   private int getFillColor(boolean active) {
      // An active card uses the background color and an inactive one uses red.
      return this.getRoot().getCache().getIntValue(active ? "colorBG" : "colorRed");
   }

   @Override
   protected void refreshView() {
      boolean showText = false;
      TileSprite face = (TileSprite) this.getChildAt(0);
      TextEntity label = (TextEntity) this.getChildAt(1);
      if (this.getIndex() == -1) {
         face.setFlag(false);
      } else {
         if (this.isLocked()) {
            face.setColor(0, this.getRoot().getCache().getIntValue("colorBlack"));
         } else {
            int fillColor = this.getFillColor(this.isActiveFlag());
            face.setColor(0, fillColor);
            // index 0 shows as 'A', 1 as 'B', ...
            label.setTextFromBuffer(StringUtils.borrowBuffer().append((char) (this.getIndex() + 65)));
            // The shared buffer is released right after the label copies it.
            StringUtils.releaseBuffer();
            showText = this.isEnabled();
         }

         face.setFlag(true);
      }

      label.setFlag(showText);
   }

   public void bindCards(TiledNode face) {
      this.initChildren(2, false);
      this.setChild(0, face);
      SceneRenderer renderer = (SceneRenderer) this.getRoot();
      int textColor = renderer.getCache().getIntValue("colorCardText");
      TextEntity label = renderer.getTextNode();
      label.setColor(0, textColor);
      // The label uses renderer node 0 as its font at width 36.
      label.setTextFontAndWidth(null, renderer.getNode(0), 36);
      this.setChild(1, label);
   }

   @Override
   public Object copy() {
      return new FoundationPile(this);
   }
}
