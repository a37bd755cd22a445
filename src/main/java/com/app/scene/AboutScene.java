/*
 * Builds a scrolling "about" screen. getDefaultChild fills a carousel with entries in a fixed
 * order: about text, an optional formatted label, an EULA gadget, a heading, the numbered
 * string-table entries, a second heading, the link gadgets and tinted platform items. It then
 * places the carousel in an overlay menu. setSelection stores the scroll axis and a speed. While
 * that axis is not -1, getDefaultChild adds a header and a footer node, and applyClip passes the
 * clip bounds to both. onEvent uses the same axis and speed to keep the text rolling at a steady
 * pace, and wraps it back to the start at the end.
 */
package com.app.scene;

import com.b.e.aa.uri.UriUtils;
import com.b.e.view.ScrollPhysics;
import com.zaldarel.draw.TextEntity;
import com.b.e.n.text.TextBase;
import com.b.e.q.geom.BoundingBox;
import com.b.e.props.PropertyBag;
import com.b.e.scene.SceneNode;
import com.b.e.tag.StringTable;
import com.b.e.tag.TagUtils;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.Sequence;
import com.b.e.text.sequence.TextSequence;
import com.b.e.scene2.Animator;
import com.b.e.scene2.FloatAction;
import com.b.e.scene2.SceneBase;
import com.b.e.scene2.SelectableItem;
import com.b.e.scene2.Style;
import com.b.e.scene2.TargetQuery;
import com.app.core.pairs.PairSet;

public class AboutScene extends ConfirmScene {
   /**
    * Flat id/value pairs, passed to slot 0 wrapped in a new PairSet by the constructor.
    */
   private static final PairSet menuItems = new PairSet(new int[]{510, 2, 508, 1});
   /**
    * Created by getDefaultChild only when selectedIndex is not -1, as is footerIcon; applyClip
    * dereferences both.
    */
   private SceneNode headerIcon;
   private SceneNode footerIcon;
   /**
    * Speed per unit of screen scale; onEvent multiplies it by the context scale of the selected
    * axis to get the velocity limit.
    */
   private float scale;
   /**
    * Axis onEvent reads its scroll physics from; while it is -1, getDefaultChild adds no header or
    * footer node.
    */
   private int selectedIndex = -1;

   public AboutScene(SplashScene scene, int typeId, int subtypeId, Style style) {
      super(scene, typeId, subtypeId, style, 0);
      this.setLanguage("SceneAboutAll");
      this.mergeSlotData(0, new PairSet(menuItems));
      // Axis 1 with a limit of minus one fifteenth of the base height, which onEvent scales to the
      // screen as the speed the lines keep rolling up at (a screen in 15 seconds).
      this.setSelection(1, -this.getGameContext().getBaseSizeOf(1) / 15.0F);
      this.setOpenerType(2);
      this.showMessage(UriUtils.joinWithDot("AboutAll", "mp3"), true);
   }

   /**
    * Only when nameTag differs from 589505315 does the item get labelTag as its flags and a
    * TitledTextScene carrying all three ids pushed onto its layer; in every case the item is then
    * bound to the action.
    */
   private void addTintedItem(FloatAction action, int labelTag, int nameTag, int descTag, TextBase style) {
      SceneBase gameContext = (SceneBase)action.getScene();
      SceneNode item = gameContext.addQueryItem(1, labelTag, style);
      if (nameTag != 589505315) {
         item.setFlags(labelTag);
         pushSceneWithOptions(item.getLayer(), 2, 548, 0, TitledTextScene.createIdData(labelTag, nameTag, descTag));
      }

      action.bind(item);
   }

   /**
    * Takes a text node from the action's root scene, fills it with the sequence and style at width
    * 36, and binds it to the action.
    */
   private void addWidgetItem(FloatAction action, Sequence content, TextBase style) {
      SceneBase gameContext = (SceneBase)action.getRoot();
      TextEntity item = gameContext.getTextNode();
      item.setTextFontAndWidth(content, style, 36);
      action.bind(item);
   }

   /**
    * Same as addTintedItem with 589505315 as the description tag.
    */
   private void addDefaultItem(FloatAction action, int labelTag, int nameTag, TextBase style) {
      this.addTintedItem(action, labelTag, nameTag, 589505315, style);
   }

   @Override
   protected SceneNode getDefaultChild() {
      SceneBase gameContext = this.getGameContext();
      StringTable stringTable = gameContext.getStringTable();
      PropertyBag gameState = this.getGameState().getPlatformProperties();
      PropertyBag sceneStore = this.getSceneStore().getState().getStore();
      Animator overlayMenu = this.obtainOverlayMenu();
      FloatAction carousel = (FloatAction)gameContext.createTyped(505, 0);
      TextBase style0 = gameContext.getNode(0);
      TextBase style3 = gameContext.getNode(3);
      TextBase style5 = gameContext.getNode(5);
      TextBase style4 = gameContext.getNode(4);
      if (this.selectedIndex != -1) {
         carousel.addChild(this.headerIcon = (SceneNode)gameContext.createTyped(12));
         carousel.onChanged();
      }

      AboutGeneralScene.addAboutText(this, carousel, gameState, sceneStore, style0, style5);
      // A label with a format argument is filled from a second string; if that string is missing
      // the label is dropped entirely rather than shown unformatted.
      String label = stringTable.getDefault(1886741113);
      if (label != null) {
         if (StringUtils.hasFormatArg(label)) {
            String subLabel = stringTable.getDefault(1886741100);
            if (subLabel != null) {
               label = StringUtils.format(label, subLabel);
            } else {
               label = null;
            }
         }

         if (label != null) {
            this.addWidgetItem(carousel, gameContext.createNamedItem(label), style5);
            carousel.setValueAt(1, style4);
         }
      }

      // setValueAt follows only when addEulaItem actually bound a gadget.
      if (this.addEulaItem(carousel, stringTable, style3, gameState, sceneStore) != null) {
         carousel.setValueAt(1, style4);
      }

      this.addWidgetItem(carousel, gameContext.createDirectionItem(1633837938), style3);
      carousel.setValueAt(1, style4);
      // Numbered entries continue until neither tag variant has text for the index
      int index = 0;
      String entry;
      do {
         // Example: if index 0 has no text under the first tag variant but does under the second,
         // it is added with style4; the first index where both lookups return null ends the loop,
         // so a gap in numbering cuts off later entries.
         entry = stringTable.getDefault(TagUtils.codeAt(1668558896, index));
         if (entry != null) {
            // A rejected entry is skipped but does not end the loop, since entry stays non-null.
            if (this.isItemEnabled(entry)) {
               this.addWidgetItem(carousel, gameContext.createNamedItem(entry), style5);
            }
         } else {
            entry = stringTable.getDefault(TagUtils.codeAt(1667510320, index));
            if (entry != null && this.isItemEnabled(entry)) {
               this.addWidgetItem(carousel, gameContext.createNamedItem(entry), style4);
               carousel.setValueAt(1, style4);
            }
         }

         ++index;
      } while (entry != null);

      this.addWidgetItem(carousel, gameContext.createDirectionItem(1633842031), style3);
      this.addLinkItems(carousel, style3, gameState, sceneStore);
      if (this.selectedIndex != -1) {
         this.footerIcon = (SceneNode)gameContext.createTyped(12);
         carousel.onChanged();
         carousel.addChild(this.footerIcon);
      }

      // The layer is created before the carousel becomes both the menu content and the target of
      // its extra.
      this.createLayerFor(overlayMenu);
      overlayMenu.setContent(carousel);
      overlayMenu.getExtra().setTarget(carousel);
      return overlayMenu;
   }

   /**
    * Returns the bound gadget so callers such as addLinkItems can change its layer afterwards.
    */
   protected SceneNode addGadget(FloatAction action, int titleTag, int nameTag, TextBase style) {
      SelectableItem query = this.createGadget(titleTag, nameTag, style);
      action.bind(query);
      return query;
   }

   /**
    * Returns null and binds nothing when the platform reports an external EULA or when testFlag
    * with 1 fails; otherwise returns the bound gadget.
    */
   protected SceneNode addEulaItem(FloatAction action, StringTable stringTable, TextBase style, PropertyBag gameState, PropertyBag sceneStore) {
      boolean eulaEnabled = gameState.getBooleanValue("PLATFORM_HAS_EXTERNAL_EULA");
      SelectableItem query = null;
      if (!eulaEnabled) {
         if (sceneStore.testFlag("EXTERNAL_LINKS_ENABLED", 1)) {
            query = this.createGadget(1633838453, 1702196341, style);
         }

         if (query != null) {
            action.bind(query);
         }
      }

      return query;
   }

   /**
    * The query's text is the description of titleTag and its label the name of nameTag; addEntity
    * with 1 registers it and its result is returned.
    */
   protected SelectableItem createGadget(int titleTag, int nameTag, TextBase style) {
      SceneBase gameContext = this.getGameContext();
      StringTable stringTable = gameContext.getStringTable();
      TargetQuery query = new TargetQuery(new TextSequence(stringTable.getDescription(titleTag)), style);
      query.label = stringTable.getName(nameTag);
      return this.addEntity(1, query);
   }

   /**
    * No validation: index becomes the axis onEvent reads, position the per-unit speed limit.
    */
   public void setSelection(int index, float position) {
      this.selectedIndex = index;
      this.scale = position;
   }

   /**
    * The first gadget is always added, but its layer is disabled when testFlag with 4 fails; the
    * next two pairs become gadgets when links are enabled and plain default items otherwise. A
    * PLATFORM value starting with GWT adds four tinted items, one starting with iOS adds one, and
    * any other adds none.
    */
   protected void addLinkItems(FloatAction action, TextBase style, PropertyBag gameState, PropertyBag sceneStore) {
      boolean linkEnabled = sceneStore.testFlag("EXTERNAL_LINKS_ENABLED", 4);
      SceneNode item = this.addGadget(action, 1885894772, 1885894773, style);
      if (!linkEnabled) {
         item.getLayer().setEnabled(false);
      }

      if (linkEnabled) {
         this.addGadget(action, 1803054444, 1803054453, style);
      } else {
         this.addDefaultItem(action, 1803054444, 1803054452, style);
      }

      if (linkEnabled) {
         this.addGadget(action, 1786408041, 1786408053, style);
      } else {
         this.addDefaultItem(action, 1786408041, 1786408052, style);
      }

      if (gameState.getStringValue("PLATFORM").startsWith("GWT")) {
         this.addTintedItem(action, 1634756705, 1634756724, 1634742901, style);
         this.addTintedItem(action, 1735881831, 1634742900, 1634742901, style);
         this.addTintedItem(action, 1735881846, 1634742900, 1634742901, style);
         this.addTintedItem(action, 1735881836, 1634742900, 1634742901, style);
      } else if (gameState.getStringValue("PLATFORM").startsWith("iOS")) {
         this.addTintedItem(action, 1781690211, 1634742900, 1634742901, style);
      }

   }

   @Override
   protected void applyClip(BoundingBox bounds) {
      super.applyClip(bounds);
      this.headerIcon.attachShape(bounds);
      this.footerIcon.attachShape(bounds);
   }

   /**
    * Hook for subclasses; here every numbered entry is accepted.
    */
   protected boolean isItemEnabled(String entry) {
      return true;
   }

   @Override
   protected void onEvent(int event) {
      super.onEvent(event);
      ScrollPhysics physics = this.createMenu().getExtra().getSprite(this.selectedIndex);
      if (this.getState() == 2) {
         float velocity = physics.getVelocity();
         float limit = this.scale * this.getGameContext().getScaleAt(this.selectedIndex);
         if (velocity <= 0.0F && velocity > limit) {
            physics.setVelocityAndFriction(limit, physics.getFriction());
         }
      }

      if (physics.getPosition() == physics.getMaxValue()) {
         physics.setPosition(physics.getMinValue());
      }

   }
}
