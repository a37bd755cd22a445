/*
 * Builds the card game screen: it maps part ids to widgets and scene nodes, registers sprite sheet
 * frame groups and stores theme colours in the property bag. For id 2012, createInstance picks the
 * pile class using the same ALPHA name and flag 4 tests that createSlot uses for id 2011 to cast
 * that pile and bind its frames, so the two must stay in step. onReset loads the UI sheet frame
 * groups, plus the card sheet groups when flag 4 is set. mapFlagName writes the colours that other
 * parts read back by keys such as colorBG and colorMover.
 */
package com.studio.app.game.cards;

import com.app.game.wheel.SpinnerSelector;
import com.app.game.wheel.WheelGame;
import com.app.core.pairs.PairSet;
import com.game.level.Board;
import com.game.level.Level;
import com.game.level.LevelSet;
import com.game.level.Indexer;
import com.game.engine.level.hand.HandIndexer;
import com.b.e.engine.GameEngine;
import com.b.e.props.PropertyBag;
import com.b.e.view.ColorLayer;
import com.b.e.view.ColorMath;
import com.zaldarel.draw.Bitmap2;
import com.zaldarel.draw.FrameGroup;
import com.zaldarel.draw.GridLayout;
import com.zaldarel.draw.ImageFragment;
import com.zaldarel.draw.TileSprite;
import com.b.e.n.text.FontFace;
import com.b.e.n.text.FontManager;
import com.b.e.n.text.TextBase;
import com.b.e.resource.ResourceBank;
import com.b.e.scene.SceneNode;
import com.core.util.Box;
import com.b.e.text.sequence.TextSequence;
import com.b.e.aa.uri.UriUtils;

public abstract class GameScreen extends WheelGame {
  /**
   * Packed RGB base colours for the default theme; the gray theme replaces them in mapFlagName.
   */
  private static final int
  COLOR_BG = ColorMath.packRgb(0x14, 0xb1, 0x9a),
      COLOR_WIN = ColorMath.packRgb(0x27, 0xb2, 0xfc),
      COLOR_LOSE = ColorMath.packRgb(0xeb, 0x6f, 0x64)
  ;

  private final String assetPrefix = "UI/";
  public GameScreen(GameEngine engine, int baseID) {
    super(engine, baseID);
  }

  @Override
  protected SceneNode createSlot(int slotID, int slotWidth, Box dim) {
    // Id 2011 builds a card pile view; every other id goes to the base class.
    if(slotID == 2011) {
      FrameGroup order =  findSprite(slotID, slotWidth);
      Bitmap2 img = order.firstTyped();
      // The casts below assume the node from id 2012 is the FoundationPile, CascadePile or
      // SuitPile that createInstance picks with the same tests.
      CardStackBase pile = (CardStackBase)createTyped(2012);
      final boolean hasAlpha = GameResources.getResources().hasName("ALPHA");
      if(hasAlpha) {
        // With ALPHA the pile binds only frame 0.
        TileSprite back = createLayoutAt(img, order.getFrame(0), 1.f);
        ((FoundationPile) pile).bindCards(back);
      }
      else {
        if(hasFlag(4)) {
          // Frames are bound in the order 0, 2, 1, 3, 4, so the second argument is frame 2 and the
          // third is frame 1.
          TileSprite ace = createLayoutAt(img, order.getFrame(0), 1.f);
          TileSprite ah = createLayoutAt(img, order.getFrame(2), 1.f);
          TileSprite spades = createLayoutAt(img, order.getFrame(1), 1.f);
          TileSprite sh = createLayoutAt(img, order.getFrame(3), 1.f);
          TileSprite ss = createLayoutAt(img, order.getFrame(4), 1.f);
          ((CascadePile) pile).bindCards(ace, ah, spades, sh, ss);
        }
        else {
          // Same 0, 2, 1 order as above, with three frames.
          TileSprite h = createLayoutAt(img, order.getFrame(0), 1.f);
          TileSprite ah = createLayoutAt(img, order.getFrame(2), 1.f);
          TileSprite s = createLayoutAt(img, order.getFrame(1), 1.f);
          ((SuitPile) pile).bindCards(h, ah, s);
        }
      }
      // The slot width is stored as the pile's index, so a fresh pile starts with an index equal
      // to its slot width.
      pile.setIndex(slotWidth);
      return pile;
    }
    else {
      return super.createSlot(slotID, slotWidth, dim);
    }
  }
  @Override
  protected Object createInstance(int partId, int slotWidth, Object data) {
      switch (partId) {
        // The counter widget wraps the pile node from createSlot, with data cast to a Box for its
        // bounds.
        case 2011: return new CardCounterWidget(this, partId, slotWidth, createSlot(partId, slotWidth,
                                                                               (Box) data));
        case 2012:
          if(GameResources.getResources().hasName("ALPHA")) {
            return new FoundationPile(this, partId, slotWidth);
          }
          else {
            if(hasFlag(4)) {
              return new CascadePile(this, partId, slotWidth);
            }
            else {
              return new SuitPile(this, partId,slotWidth);
            }
          }
        case 2010: // card col
          SceneNode group  = createSlot(partId, slotWidth, (Box)data);
          return new CardColumn(this, partId, slotWidth, group,1, false);
        case 2002: {
          ColorLayer background = (ColorLayer)super.createInstance(partId, slotWidth, data);
          // Reads colorBG, which mapFlagName stores in the same cache bag.
          background.setColor(0, getCache().getIntValue("colorBG"));
          return background;
        }
        case 2009: {
          SpinnerSelector spinner = (SpinnerSelector) super.createInstance(partId, slotWidth, data);
            ColorLayer node = (ColorLayer)spinner.getTarget();
            // This check is false only when the target is null, because the cast above already
            // fails for any other type.
            if (node instanceof ColorLayer) {
              node.setColor(0, getCache().getIntValue("colorMover"));
            }
            return spinner;
          }
        default: return super.createInstance(partId, slotWidth, data);
      }
  }

  @Override
  public void process(ResourceBank cache) {
    super.process(cache);
    // first time
      if(hasFlag(1) && !hasFlag(2)) {
        FontManager f = getHandler();
        // The same -2 and 160f go to getFont and getInstanceScaled; the face is reset, reloaded
        // and given a 2048 atlas only after the scaled text is made, and that text is attached as
        // node 0.
        FontFace face = f.getFont(f.getFontName(), 96, -2,
                                  160f);
        TextBase measure = f.getInstanceScaled(face, -2, 160f);
        face.resetMode();
        face.reload();
        face.setAtlasSize(2048);
        attachNode(0, measure);
        addFlag(2);
    }
  }
  @Override
  protected Level[] createObjects(int mode, int playerWallet) {
    Indexer ops = LevelSet.getIndexer();
    // The level id packs the mode with two zero fields through the indexer; the single level
    // returned is a StackConfig limited to 16.
    StackConfig scoredInstance = (StackConfig)createTileInfo(ops.encode(mode, 0, 0));
    final int limit = 16;
    scoredInstance.setLimit(limit);
   return new Level[] { scoredInstance, };
  }

  @Override
  protected Board createTile(int mode,
                                 int textY,
                                 Level[] defs) {
      // Every tile uses the fixed TestLevelSet name for both its name and its text, and textY is
      // not used.
      return new Board(mode,
                0,
      "TestLevelSet",
          new TextSequence("TestLevelSet"),
                                 defs);
  }

  @Override
  public void onAttachWith(ResourceBank cache, PairSet data) {
    super.onAttachWith(cache, data);
  }
  @Override
  protected void onReset() {
    super.onReset();
    // The UI groups are added again on each reset; with flag 4 the card sheet groups are added
    // after them.
    loadUiAssets();
    if(hasFlag(4))
      refreshDrawables();
  }
  protected void loadUiAssets() { // UI
    final String spreadsheetName = assetPrefix + "SS1";
    final String sheetPath = UriUtils.resolvePath("assets", spreadsheetName, null);

    {
      // Each group pairs a layout scaled to 2048 with the unscaled one; group 2008 is drawn at
      // scale 1.2.
      GridLayout  total  =
          new GridLayout(1408, 1408, 640, 640, 1, 1, 36),
      scoreBox = total.scaled(2048)
      ;

      float title_scale = 1.2f;
        FrameGroup data = new FrameGroup(2008, 0, sheetPath,
                                         new ImageFragment(
                                             scoreBox,
                   total,
                                          0, 1)
                                            .setScale(title_scale));
        addFrameGroup(data);
    }

    {
      // Group 2009 is registered under the same id createInstance uses for the SpinnerSelector.
      GridLayout  total  =
          new GridLayout(1872, 450,
                                  81, 81, 1, 3, 36),
            outer  =  total.scaled(2048);

      {
        FrameGroup data = new FrameGroup(2009, 0, sheetPath,
                                         new ImageFragment(outer, total, 1, 1)
                                            .setScale(1.f));
        addFrameGroup(data);
      }
    }

    // Without flag 4, groups 2010 and 2011 come from the UI sheet; with flag 4, refreshDrawables
    // adds them from the card sheet instead.
    if (!hasFlag(4)) {
      GridLayout foundationOuter, corner;
      {
        GridLayout  total  =
            new GridLayout(1707,
                                    939,
                                    330, 458, 1, 1, 36),
              outer = total.scaled(2048);

        // Here the unscaled layout goes into foundationOuter and the scaled one into corner, so
        // each ImageFragment below still gets the scaled layout first and the unscaled one second.
        foundationOuter = total;
        corner = outer;
      }

      // cards
      GridLayout bb, outer;
      {
        GridLayout  total  =
            new GridLayout(0, 450, 208, 170, 9, 2, 36),
              outer2 = total.scaled(2048);

        bb = total;
        outer = outer2;
      }

      // spread
      GridLayout spreadOuter, spreadImage;
      {
        GridLayout total = new GridLayout(0, 1595,
                                  208, 170, 4, 2, 36),
                outer2 = total.scaled(2048);
        spreadOuter = outer2;
        spreadImage = total;
       }
      FrameGroup col = new FrameGroup(2010, -2, sheetPath,
                   new ImageFragment[] {
                   new ImageFragment(corner,
                    foundationOuter,
                    0, 1)
                                       .setScale(0.5f) });
      addFrameGroup(col);
      final HandIndexer res = GameResources.getResources();
      // The third fragment starts at 4 when the indexer has the name S40, else at 0, and receives
      // getFixedCount as its count argument.
      int baseIndex = res.hasName("S40") ? 4 : 0;
      FrameGroup pile = new FrameGroup(
          2011, -2,
          sheetPath,
          new ImageFragment[] {
                new ImageFragment(corner, foundationOuter)
                                        .setScale(0.5f),
          new ImageFragment(outer, bb)
                     .setScale(0.6f),
           new ImageFragment(spreadOuter, spreadImage, baseIndex, res.getFixedCount())
                     .setScale(0.6f)
                            });

      addFrameGroup(pile);
    }


    // texture
    {
      // Group 2002 is the background texture, under the same id whose ColorLayer createInstance
      // tints with colorBG.
      GridLayout  total  =
          new GridLayout(1862, 1153,
                                  20, 20, 1, 1, 36),
      scoreBox = total.scaled(2048)
      ;

      {
        FrameGroup data = new FrameGroup(2002, 0, sheetPath,
                                        new ImageFragment(scoreBox, total));
        addFrameGroup(data);
      }
    }
  }
  public void mapFlagName(final String localeTableName) {
    final PropertyBag bag = getCache();
    // accent is an ARGB literal with full alpha; ~0 sets every bit, giving opaque white.
    final int black1 = ColorMath.packRgb(0x39, 0x38, 0x37),
        black2 = black1,
        accent = 0xffd55017;

    final boolean isGray = "GRAY".equals(localeTableName);
    // the gray theme and the Spanish table share the accent color
    final int colorBG , colorBGAlt, colorSub, colorBonus = isGray || "SPANISH".equals(localeTableName) ?
                                                               accent : COLOR_LOSE;

    // Non-gray themes use the packed defaults, so colorWin becomes COLOR_WIN, and colorLose
    // becomes COLOR_LOSE unless the table is SPANISH.
    colorBG = isGray ? 0xff8299a7 : COLOR_BG;
    colorSub = isGray ? 0xff19afd0 : COLOR_WIN;
    colorBGAlt = isGray ? accent : ~0;

    bag.putInt("colorBG", colorBG);
    bag.putInt("colorWin", colorSub);
    bag.putInt("colorLose", colorBonus);
    bag.putInt("colorBGAlternate", colorBGAlt);
    bag.putInt("colorBGResultAlternate", ~0);
    bag.putInt("colorResult", isGray ? black2 : ~0);
    bag.putInt("colorBonus", colorBonus);
    // colorDark is the value RadialTimer.createView reads to tint its ring sprite.
    bag.putInt("colorDark", black1);
    bag.putInt("colorRed", colorBonus);
    bag.putInt("colorBlack", black2);
    bag.putInt("colorCardText", 0xffffffff);
    // colorMover tints the spinner in createInstance case 2009 and matches colorRed and colorLose.
    bag.putInt("colorMover", colorBonus);
  }

  @Override
  protected void setGlyphInstance(PropertyBag bag) {
    super.setGlyphInstance(bag);
  }

  // Frame groups are the scene's drawables.
  protected final void addFrameGroup(FrameGroup group) {
    addDrawable(group);
  }

  protected void refreshDrawables() {
    final String cardSheetName = "Game/Cards";
    final String cardSheet = UriUtils.resolvePath("assets", cardSheetName, null);

    final HandIndexer res = GameResources.getResources();
    // Card sheet layouts are scaled to 1024, unlike the 2048 UI sheet, and every fragment is drawn
    // at 1.2.
    GridLayout tiles  = new GridLayout(0, 0, 152, 208, 4, 2, 36);
    GridLayout tilesScaled = tiles.scaled(1024);
    GridLayout blocks  = new GridLayout(608, 0, 104, 85, 4, 7, 36);
    GridLayout blocksScaled = blocks.scaled(1024);
    GridLayout numbers = new GridLayout(0, 420, 131, 165, 4, 1, 36);
    GridLayout numbersScaled = numbers.scaled(1024);
    GridLayout small = new GridLayout(0, 590, 110, 80, 3, 1, 36);
    GridLayout smallScaled = small.scaled(1024);
    GridLayout wide = new GridLayout(744, 770, 140, 127, 2, 1, 36);
    GridLayout wideScaled = wide.scaled(1024);
    // Group 2010 takes one fragment; group 2011 stacks five, with the third given getFixedCount as
    // its count, like the UI sheet version.
    addFrameGroup(new FrameGroup(2010, -2, cardSheet,
                                 new ImageFragment[] {
                                              new ImageFragment(tilesScaled, tiles, 0, 1)
                                                  .setScale(1.2f) }));
    addFrameGroup(new FrameGroup(2011, -2, cardSheet,
                                 new ImageFragment[] {
                                              new ImageFragment(tilesScaled, tiles)
                                           .setScale(1.2f),
                                  new ImageFragment(blocksScaled, blocks)
              .setScale(1.2f),
                                              new ImageFragment(numbersScaled, numbers, 0, res.getFixedCount())
                                                  .setScale(1.2f),
                                              new ImageFragment(smallScaled, small, 0, 3)
             .setScale(1.2f),
                                              new ImageFragment(wideScaled, wide, 0, 2)
                                        .setScale(1.2f)
                                              }));
  }


}
