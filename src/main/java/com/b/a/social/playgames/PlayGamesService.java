/*
 * Connects the game's GameService to Google Play Games through gamesClient and the GoogleApiClient
 * it supplies. Lifecycle calls are passed on to gamesClient, and its callbacks j and k set the
 * service active or inactive. Scores and achievements go straight to the api client, while the
 * achievements and leaderboard screens first need ensureConnected and otherwise show a message
 * dialog. signInPending ties k to j so that a failed sign-in starts at most one retry at a time.
 */
package com.b.a.social.playgames;

import android.app.Activity;
import android.content.Intent;

import com.game.android.activity.ActivityResultListener;
import com.b.e.engine.GameEngine;
import com.game.level.NamedItem;
import com.game.level.StatModifier;
import com.b.e.props.PropertyBag;
import com.game.core.social.games.GameService;
import com.b.e.social.SocialManager;
import com.google.android.gms.common.api.GoogleApiClient;

public class PlayGamesService extends GameService implements ActivityResultListener, com.google.b.a.a.a.a_2 {
   private final Activity activity;
   private final com.google.b.a.a.a gamesClient;
   private final int gamesRequestCode = 5001;
   private final int signInRequestCode = 5000;
   /**
    * Set when k starts a retry and cleared in j.
    */
   private boolean signInPending;
   // Whether the player is signed in when the game starts, or only when a games screen asks.
   private boolean autoSignIn = true;
   // Whether a failed sign-in is tried once more through the sign-in helper's own screens.
   private boolean showSignInPrompt;

   public PlayGamesService(GameEngine engine, Activity activity) {
      super(engine, SocialManager.LOCALE_CODE_GOOGLE);
      this.activity = activity;
      this.gamesClient = new com.google.b.a.a.a(activity, 1);
   }

   public void setAutoSignIn(boolean autoSignIn) {
      this.autoSignIn = autoSignIn;
   }

   public void setShowSignInPrompt(boolean showSignInPrompt) {
      this.showSignInPrompt = showSignInPrompt;
   }

   @Override
   protected void signIn() {
      this.gamesClient.a(this.activity);
   }

   /**
    * A retry goes through ensureConnected from the base class, not through signIn.
    */
   private void retrySignIn() {
      this.ensureConnected();
   }

   @Override
   protected int submitScore(StatModifier modifier, String leaderboardId, int score, int result) {
      // Scores of zero or less are not sent; result is returned unchanged either way.
      if (score > 0) {
         com.google.android.gms.games.a_2.g.a(this.getApiClient(), leaderboardId, score);
      }

      return result;
   }

   @Override
   public void start() {
      super.start();
      this.gamesClient.a(this);
   }

   @Override
   protected void initDefaults(PropertyBag settings) {
      super.initDefaults(settings);
      // Its button in the settings list opens its own list (527), which holds the sign-in toggle.
      settings.putInt(BUTTON_SUBTYPE_SETTINGS, 71);
      settings.putInt(BUTTON_SUBTYPE_SIGNIN, 70);
   }

   @Override
   protected void setActive(boolean signedIn) {
      super.setActive(signedIn);
      if (signedIn) {
         this.setCurrentSlot("TestUserID");
      }

   }

   @Override
   public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      // Every activity result is handed to gamesClient, and its answer is returned.
      return this.gamesClient.a(requestCode, resultCode, data);
   }

   @Override
   protected boolean reportAchievement(NamedItem item, String achievementId, int value) {
      // Returns true without waiting for the submission.
      com.google.android.gms.games.a_2.i.a(this.getApiClient(), achievementId, value);
      return true;
   }

   @Override
   public boolean saveData(String name, byte[] data) {
      this.ensureConnected();
      return false;
   }

   @Override
   public void onReady() {
      super.onReady();
      // With autoSignIn off, connecting waits until a games screen calls ensureConnected.
      if (this.autoSignIn) {
         this.signIn();
      }
   }

   @Override
   public void stop() {
      super.stop();
      this.gamesClient.c();
   }

   @Override
   public boolean loadData(String name) {
      return false;
   }

   protected void showDialog(final String message) {
      // runOnUiThread moves building and showing the dialog onto the UI thread, which Android
      // requires for views.
      this.activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            PlayGamesService.this.gamesClient.b(message).show();
         }
      });
   }

   @Override
   protected boolean showAchievements() {
      // When connected, opens the achievements screen with request code 5001; otherwise shows a
      // stored text in a dialog and returns false.
      if (this.ensureConnected()) {
         this.activity.startActivityForResult(com.google.android.gms.games.a_2.i.a(this.getApiClient()), 5001);
         return true;
      } else {
         this.showDialog(this.getString(1818583413));
         return false;
      }
   }

   @Override
   public boolean showLeaderboards() {
      if (this.ensureConnected()) {
         this.activity.startActivityForResult(com.google.android.gms.games.a_2.g.a(this.getApiClient()), 5001);
         return true;
      } else {
         this.showDialog(this.getString(1633904757));
         return false;
      }
   }

   protected GoogleApiClient getApiClient() {
      return this.gamesClient.b();
   }

   @Override
   public void pause() {
      super.pause();
      this.gamesClient.e();
   }

   @Override
   public void resume() {
      super.resume();
      // After gamesClient.d, refreshState updates the base service to the current connection.
      this.gamesClient.d();
      this.refreshState();
   }

   /**
    * A success after a retry clears the pending mark and calls retrySignIn once more.
    */
   @Override
   public void j() {
      this.setActive(true);
      if (this.signInPending) {
         this.signInPending = false;
         this.retrySignIn();
      }

   }

   @Override
   public void k() {
      this.setActive(false);
      // One retry per failure run; a success clears the mark again.
      if (this.showSignInPrompt && !this.signInPending) {
         this.signInPending = true;
         this.retrySignIn();
      }
   }
}
