/*
 * Builds property keys under the HANDRANK prefix through PropertyUtil; suffixedKey qualifies such
 * a key with an extra qualifier.
 */
package com.game.engine.level.hand;

import com.b.e.props.PropertyUtil;

public abstract class HandRankKeys {
   public static String handRankKey(String name) {
      return combineKey("HANDRANK", name);
   }

   public static String combineKey(String prefix, String name) {
      return PropertyUtil.composeKey(prefix, name);
   }

   public static String suffixedKey(String name, String qualifier) {
      return PropertyUtil.qualifyKey(qualifier, handRankKey(name));
   }
}
