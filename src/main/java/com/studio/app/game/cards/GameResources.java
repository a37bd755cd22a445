/*
 * Holds the shared HandIndexer and HandValueTable in static fields, which initResources sets and
 * the card classes read through the static getters. prepareRules builds the boards from the
 * screen. When there is a single board with a single cell and exactly two data items, it labels
 * that cell with the second item's label.
 */
package com.studio.app.game.cards;

import com.app.game.wheel.WheelGame;
import com.app.game.wheel.WheelLogic;
import com.game.level.Board;
import com.game.level.NamedItem;
import com.game.level.ScoredLevel;
import com.game.level.StatModifier;
import com.game.engine.level.hand.HandIndexer;
import com.game.engine.level.hand.HandValueTable;
import com.b.e.props.PropertyBag;
import com.b.e.purchase.PurchaseManager;
import com.b.e.social.SocialManager;

public abstract class GameResources extends WheelLogic {
  private static HandIndexer resources;
  private static HandValueTable fontSet;

  public GameResources(GameResources base) { super(base); }

  public GameResources(WheelGame screen,
                PropertyBag bag,
                SocialManager service,
                StatModifier[] processor,
                NamedItem[] data,
                PurchaseManager requester,
                Board[] containers) {
    super(screen, bag, service,  processor, data, requester, containers);
  }
  protected static void initResources(HandIndexer resources, HandValueTable fontSet) {
    GameResources.resources = resources;
      // ensureLoaded runs before the table field is set, so if it throws, the previous table stays
      // while resources is already replaced.
      fontSet.ensureLoaded();
      GameResources.fontSet = fontSet;
  }

  protected static Board[] prepareRules(WheelGame screen,
                                       NamedItem[] data) {
    Board[] result = WheelLogic.buildRenderers(screen);
    if(result.length == 1) {
      final Board firstWorld = result[0];
      if(firstWorld.getCellCount()==1 && data != null && data.length == 2) {
        // Casts the cell, so that single cell must be a ScoredLevel.
        ScoredLevel game = (ScoredLevel) firstWorld.getCell(0);
        game.setLabel(data[1].getLabel());
      }
    }
    return result;
  }
  public static HandIndexer getResources() {
    return resources;
  }
  public static HandValueTable getFontSet() {
    return fontSet;
  }
}
