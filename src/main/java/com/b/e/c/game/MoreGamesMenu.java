/*
 * Builds and filters the entries of a menu of store links, product tracks, social buttons and
 * prompts across up to four ad units keyed by types 1610 to 1613. onReady registers the entries
 * for each unit that exists, tagging each with the request code ActionFactory uses to build its
 * sprite. resolveKind then runs per request: it removes or prunes entries that no longer apply and
 * returns a slot kind or an action id, where -1 means none was chosen. The helper checks read game
 * properties, the purchase manager's products and saved state such as NUM_GAME_WORLDS_FINISHED.
 */
package com.b.e.c.game;

import com.b.e.mediation.AdPlacement;
import com.b.e.mediation.AdRequestInfo;
import com.b.e.mediation.AdSlot;
import com.b.e.mediation.AdUnit;
import com.game.framework.mediation.basic.AdvertScene;
import com.game.framework.mediation.basic.LabelledSprite;
import com.game.framework.mediation.basic.RelaySwitch;
import com.game.framework.mediation.basic.SimpleSwitch;
import com.game.framework.mediation.basic.TrackSprite;
import com.game.framework.mediation.basic.LevelSprite;
import com.game.framework.mediation.basic.TargetSprite;
import com.b.e.engine.AppScreen;
import com.b.e.engine.GameEngine;
import com.b.e.engine.StoreKeyLookup;
import com.game.level.Board;
import com.game.level.LevelSet;
import com.game.level.SavedGame;
import com.game.level.Tally;
import com.b.e.props.PropertyBag;
import com.b.e.n.scene.RenderPipeline;
import com.b.e.social.SocialButtonBase;
import com.b.e.purchase.Product;
import com.b.e.purchase.PurchaseManager;
import com.b.e.text.StringUtils;
import com.b.e.text.sequence.PrefixedSequence;
import com.b.e.text.sequence.RangeSequence;

public class MoreGamesMenu extends AdvertScene {
    /**
     * These ids come from nextId in declaration order when the class initializes, so they differ
     * from one another. Extra ids for store links and strings are drawn later in onReady.
     */
    protected static final int mainActionId = nextId();
    protected static final int facebookActionId = nextId();
    protected static final int twitterActionId = nextId();
    protected static final int serviceNameActionId = nextId();
    protected static final int googleActionId = nextId();
    protected static final int amazonActionId = nextId();
    protected static final int removeAdsActionId = nextId();
    protected static final int stereo3dActionId = nextId();
    protected static final int skeletonKeyActionId = nextId();
    protected static final int moreGamesActionId = nextId();
    protected static final int promptOneActionId = nextId();
    protected static final int promptTwoActionId = nextId();
    /**
     * Ids of the store key links; this stays null unless countMatches returns more than zero in
     * onReady.
     */
    private int[] levelsetIds;
    private final GameEngine levelContext;
    /**
     * Ids of the LevelSprite entries built from collected strings. Once this is set, every type
     * 1612 request that passes the exclusive check removes all of them.
     */
    private int[] stringIds;
    /**
     * Compared with >=, so exactly 5 finished worlds already meets it.
     */
    private int worldsThreshold = 5;
    /**
     * Share of a level's target that the chain total must reach. With a target of 20, totals from
     * 10 to 19 qualify.
     */
    private float progressThreshold = 0.5f;

    public MoreGamesMenu(GameEngine engine, AdPlacement[] adPlacementArr) {
        super(new ActionFactory(engine), engine.getAdHost(), 530);
        levelContext = engine;
        // With a null array no units are created here, so the per-unit null checks in onReady
        // decide which entries appear.
        if (adPlacementArr != null) {
            createUnits(adPlacementArr);
        }
    }

    protected final BaseGameScreen getGame() {
        return (BaseGameScreen) levelContext.getGame();
    }

    private void addNetworkAction(int id, String networkName) {
        // Only a button found by name with a subtype other than -1 gets an entry, placed on the
        // type 1613 unit with request code 1660.
        SocialButtonBase button = levelContext.getUpdatable().findSlot(networkName);
        if (button != null && button.getButtonSubtype() != -1) {
            registerSprite(new TargetSprite(this, findUnit(1613), id, button, 1660, 0));
        }
    }

    /**
     * Type 1613 strips the network and main link entries and returns SLOT_FOURTH when width 551
     * has settings disabled, or returns SLOT_SECOND for width 556. Type 1612 works only when the
     * request has no screen or its current widget is not exclusive. Types 1611 and 1610 return the
     * prompt action ids directly. Every other case returns -1.
     */
    @Override
    protected int resolveKind(AdRequestInfo adRequestInfo) {
        PurchaseManager store = getWorldModel();
        levelContext.sync();
        int i = 0;
        // Store readiness is taken before the branches, after sync has run.
        boolean storeReady = store != null && store.isReady();
        int width = adRequestInfo.width;
        int kind = -1;
        if (adRequestInfo.type == 1613) {
            if (isSettingsDisabled(width)) {
                removeSprite(googleActionId);
                removeSprite(amazonActionId);
                removeSprite(facebookActionId);
                removeSprite(twitterActionId);
                removeSprite(mainActionId);
                kind = SLOT_FOURTH;
            } else if (width == 556) {
                kind = SLOT_SECOND;
            }
        } else if (adRequestInfo.type == 1612) {
            AppScreen screen = adRequestInfo.getEntity();
            if (screen == null || !screen.getCurrentWidget().isExclusive()) {
                int index = moreGamesActionId;
                // The more-games entry is removed once shouldShowMoreGames reports a prompt due,
                // and nothing here adds it back.
                if (getSprite(index) != null && shouldShowMoreGames(getGame().getContext())) {
                    removeSprite(index);
                }
                // With a ready store, kind is the stereo id from selectLevelAction, or SLOT_FIRST
                // when that gives -1. With no ready store, kind stays -1.
                if (storeReady) {
                    kind = selectLevelAction(adRequestInfo);
                    if (kind == -1) {
                        kind = SLOT_FIRST;
                    }
                }
                // When string entries exist, all are removed and a -1 kind becomes SLOT_FIRST.
                // Without them, kind falls through unchanged, so a store that is not ready yields
                // -1.
                if (this.stringIds != null) {
                    while (true) {
                        int[] iArr = this.stringIds;
                        if (i >= iArr.length) {
                            break;
                        }
                        removeSprite(iArr[i]);
                        i++;
                    }
                    if (kind == -1) {
                        return SLOT_FIRST;
                    }
                    return kind;
                }
            }
        } else if (adRequestInfo.type == 1611) {
            return promptTwoActionId;
        } else if (adRequestInfo.type == 1610) {
            return promptOneActionId;
        }
        return kind;
    }

    @Override
    protected AdUnit createUnit(AdPlacement adPlacement) {
        int type = adPlacement.getType();
        switch (type) {
            case 1610: {
                AdUnit unit = new RelaySwitch(this, type, adPlacement.getCount(), adPlacement.getWeight());
                unit.setStateFlag(16);
                return unit;
            }
            case 1611:
            case 1612:
                return new RelaySwitch(this, type, adPlacement.getCount(), adPlacement.getWeight());
            case 1613:
                return new SimpleSwitch(this, type, adPlacement.getCount(), adPlacement.getWeight());
            default:
                return null;
        }
    }

    protected boolean isWorldsThresholdMet(GameEngine engine) {
        // A missing key reads as 0, which meets the threshold only if it is 0 or less.
        return engine.getGame().getState().getState().getInt("NUM_GAME_WORLDS_FINISHED", 0) >= this.worldsThreshold;
    }

    /**
     * Returns i only when stereo is enabled, the stereoscopic_3d product exists and is incomplete,
     * and the stereo pipeline supports stereo. The level set must also sit exactly at the unlock
     * point: cached total equal to rank plus one, index 0 and sub index equal to that same value.
     * Example: with rank 2, a total of 3, index 0 and sub index 3 return i, while a total of 4
     * removes the sprite and returns -1.
     */
    protected int resolveStereoAction(int i) {
        BaseGameScreen screenOfType = (BaseGameScreen) this.levelContext.getGame();
        if (screenOfType.getProperties().getBooleanValue("STEREO_3D_ENABLED")) {
            PurchaseManager store = getWorldModel();
            if (store != null) {
                Product product = store.getProductStore().getProduct("stereoscopic_3d");
                if (product != null && !product.isComplete()) {
                    RenderPipeline display = this.levelContext.getStereoModule();
                    if (display != null && display.getTextureFactory().supportsStereo()) {
                        // The current level is assumed to be a LevelSet here; selectLevelAction
                        // checks this, but this method does not.
                        LevelSet levelSet = (LevelSet) screenOfType.getCurrentLevel();
                        int unlocked = levelSet.getCachedTotal();
                        int unlockLevel = product.getRank() + 1;
                        if (unlocked == unlockLevel && levelSet.getCurrentIndex() == 0 && levelSet.getCurrentSubIndex() == unlockLevel) {
                            return i;
                        }
                        if (unlocked > unlockLevel) {
                            removeSprite(i);
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Only width 551 can be disabled, and then the result is the inverse of
     * SETTINGS_SCREEN_ENABLED.
     */
    protected boolean isSettingsDisabled(int z) {
        if (z != 551) {
            return false;
        }
        return !getGame().getProperties().getBooleanValue("SETTINGS_SCREEN_ENABLED");
    }

    @Override
    protected void ensureLoaded() {
        super.ensureLoaded();
    }

    /**
     * Returns the stereo result unchanged. Only when that result is -1 does it prune remove-ads.
     * Then, for a width other than 540 and a LevelSet current level, it checks the first
     * unfinished level's key and prunes skeleton-key when any level is unfinished.
     */
    protected int selectLevelAction(AdRequestInfo adRequestInfo) {
        AdUnit unit = findUnit(1612);
        int resolveStereoAction = resolveStereoAction(stereo3dActionId);
        if (resolveStereoAction == -1) {
            pruneSprite(removeAdsActionId);
            if (adRequestInfo.width != 540) {
                SavedGame savedGame = getGame().getCurrentLevel();
                if (savedGame instanceof LevelSet) {
                    LevelSet levelSet = (LevelSet) savedGame;
                    int count = levelSet.getLevelCount();
                    // The tally gathers effects over all levels, so chainTotal is one figure for
                    // the whole set, computed before the loop.
                    Tally tally = new Tally(null);
                    levelSet.applyEffect(tally, 0, count);
                    int open = 0;
                    for (int index = 0; index < count; index++) {
                        Board levelAt = levelSet.getLevelAt(index);
                        if (!levelAt.isCellDone()) {
                            // Open counts unfinished levels whether or not they have a key. If the
                            // first unfinished level's key is missing or complete, no later level
                            // is checked.
                            TrackSprite keyItem = (TrackSprite) findSprite(unit, PurchaseCatalog.keyForIndex("levelset_key_open", index));
                            // only the first unfinished level set may offer its key
                            if (keyItem != null && !keyItem.getTrack().isComplete() && open == 0) {
                                int target = levelAt.getTargetCount();
                                // A zero target is skipped before dividing. With a target of 10, a
                                // chain total of 5 gives 0.5 and prunes the key, while 10 fails
                                // the below-target test.
                                if (target != 0 && tally.chainTotal < target && ((float) tally.chainTotal) / target >= this.progressThreshold) {
                                    pruneSprite(keyItem.getKey());
                                }
                            }
                            open++;
                        }
                    }
                    if (open > 0) {
                        pruneSprite(skeletonKeyActionId);
                    }
                }
            }
        }
        return resolveStereoAction;
    }

    /**
     * Needs a UI layer with a description and the worlds threshold met, and then defers to the
     * prompt timing check with the more-games keys.
     */
    protected boolean shouldShowMoreGames(GameEngine engine) {
        StoreKeyLookup storeKeys = engine.getUiLayer();
        if (storeKeys != null && storeKeys.getDescription() != null && isWorldsThresholdMet(engine)) {
            return MoreGamesPromptGroup.isMoreGamesPromptDue(engine, "MoreGamesStatus", "MoreGamesPromptTimeLast", "MORE_GAMES_PROMPT_LATER_DURATION", "MORE_GAMES_PROMPT_DONE_DURATION", "MORE_GAMES_PROMPT_LATER_NUM_LEVELS_COMPLETED");
        }
        return false;
    }

    @Override
    protected void onReady() {
        super.onReady();
        StoreKeyLookup storeKeys = this.levelContext.getUiLayer();
        AdUnit findUnit = findUnit(1613);
        AdUnit findUnit2 = findUnit(1612);
        AdUnit findUnit3 = findUnit(1611);
        AdUnit findUnit4 = findUnit(1610);
        if (findUnit != null) {
            if (storeKeys != null) {
                String primaryLink = storeKeys.getUrl();
                if (primaryLink != null) {
                    // Request code 1651 with i2 of 1 makes ActionFactory build a ShotSprite for
                    // this main link.
                    registerSprite(new LabelledSprite(this, findUnit, mainActionId, new RangeSequence(cache, 1918989413), primaryLink, 1651, 1));
                }
                int linkCount = storeKeys.countMatches();
                if (linkCount > 0) {
                    this.levelsetIds = new int[linkCount];
                    for (int i = 0; i < linkCount; i++) {
                        // Each link gets a fresh id so it can be removed on its own.
                        this.levelsetIds[i] = nextId();
                        registerSprite(new LabelledSprite(this, findUnit, this.levelsetIds[i], new RangeSequence(cache, storeKeys.lookupAltKey(i)), cache.getString(storeKeys.lookupKey(i)), 1651, 0));
                    }
                }
            }
            addNetworkAction(facebookActionId, "FACEBOOK");
            addNetworkAction(twitterActionId, "TWITTER");
            addNetworkAction(googleActionId, "GOOGLE");
            addNetworkAction(amazonActionId, "AMAZON");
        }
        if (!(storeKeys == null || findUnit2 == null)) {
            String moreGamesLink = storeKeys.getDescription();
            if (moreGamesLink != null) {
                // Request code 1657 makes ActionFactory open a MoreGamesScene overlay for this
                // entry.
                registerSprite(new LabelledSprite(this, findUnit2, moreGamesActionId, new RangeSequence(cache, 1836020327), moreGamesLink, 1657, 0));
            }
        }
        PurchaseManager store = getWorldModel();
        if (store != null) {
            if (storeKeys != null) {
                String serviceLink = storeKeys.getLabel();
                if (serviceLink != null) {
                    PropertyBag storeConfig = store.getSettings();
                    // The service name entry needs both a label link and SERVICE_NAME_TEXT_ID in
                    // the store settings, and it is placed only when the 1613 unit exists.
                    if (storeConfig.contains("SERVICE_NAME_TEXT_ID")) {
                        PrefixedSequence prefixedSequence = new PrefixedSequence(cache, new RangeSequence(cache, 1886742373), new int[]{storeConfig.getIntValue("SERVICE_NAME_TEXT_ID")});
                        if (findUnit != null) {
                            registerSprite(new LabelledSprite(this, findUnit, serviceNameActionId, prefixedSequence, serviceLink, 1651, 0));
                        }
                    }
                }
            }
            if (findUnit2 != null) {
                // The three product tracks share the 1612 unit; selectLevelAction and
                // resolveStereoAction later prune or remove them by these ids.
                addTrackSprite(removeAdsActionId, findUnit2, 0, "remove_adverts");
                addTrackSprite(skeletonKeyActionId, findUnit2, 0, "skeleton_key_levelset");
                addTrackSprite(stereo3dActionId, findUnit2, 0, "stereoscopic_3d");
            }
        }
        String[] collectStrings = StringUtils.collectStrings(cache, 1869951024, 0);
        // Strings become entries only when command 597 resolves. Each gets a fresh id and its
        // index as the last argument, with code 1656, which ActionFactory turns into a promo
        // overlay.
        if (!(collectStrings == null || levelContext.getCommandPipeline().lookup(597, 0) == null)) {
            int length = collectStrings.length;
            int[] iArr = new int[length];
            for (int i2 = 0; i2 < length; i2++) {
                iArr[i2] = nextId();
                registerSprite(new LevelSprite(this, findUnit2, iArr[i2], 1656, 0, i2));
            }
            this.stringIds = iArr;
        }
        if (findUnit3 != null) {
            // Codes 1658 and 1659 become exclusive overlays in ActionFactory, and resolveKind
            // returns these ids for types 1611 and 1610.
            registerSprite(new AdSlot(this, findUnit3, promptTwoActionId, 1658, 0));
        }
        if (findUnit4 != null) {
            registerSprite(new AdSlot(this, findUnit4, promptOneActionId, 1659, 0));
        }
    }
}
