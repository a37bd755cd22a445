/*
 * Resolves share links for the Facebook locale, preferring a link into the installed Facebook app
 * and falling back to the base handler's resolution when that app is missing or too old.
 */
package com.b.a.social.facebook;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.b.e.engine.GameEngine;
import com.game.core.social.link.AppLinkHandler;
import com.b.e.social.SocialManager;

public class FacebookAppLinkHandler extends AppLinkHandler {
   private final Activity activity;

   public FacebookAppLinkHandler(GameEngine engine, Activity activity) {
      super(engine, SocialManager.LOCALE_CODE_FACEBOOK);
      this.activity = activity;
   }

   // Returns a link for the installed Facebook app when it is recent enough, otherwise null.
   public static String buildFacebookUrl(String url, Activity activity) {
      PackageManager packageManager;
      PackageInfo packageInfo;
      try {
         packageManager = activity.getPackageManager();
         packageInfo = packageManager.getPackageInfo("com.facebook.katana", 0);
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      }

      // Version codes of 3002850 or more get the app link; the url is appended to the prefix as
      // is, without encoding.
      if (packageInfo.versionCode >= 3002850) {
         StringBuilder builder = new StringBuilder();
         builder.append("fb://facewebmodal/f?href=");
         builder.append(url);
         url = builder.toString();
         return url;
      } else {
         return null;
      }
   }

   /**
    * Null from buildFacebookUrl hands the url to the base handler unchanged.
    */
   @Override
   protected String resolveUrl(String url) {
      String resolved = buildFacebookUrl(url, this.activity);
      if (resolved == null) {
         resolved = super.resolveUrl(url);
      }

      return resolved;
   }
}
