/*
 * Static helpers that read and write property values through the PropertyReader and PropertyWriter
 * interfaces. Each numeric getter accepts the boxed type, the first element of a matching
 * primitive array, or a String that it parses. Anything else, including text that fails to parse,
 * returns the caller's default, and the *Value variants pass 0, false or null as that default. The
 * put helpers box primitives before calling put. qualifyKey and composeKey build compound keys
 * joined by a dot or an underscore.
 */
package com.b.e.props;

public abstract class PropertyUtil {
   public static float getFloatOr(PropertyReader reader, String key, float def) {
      Object val = reader.get(key);
      if (val instanceof Float) {
         return ((Float)val).floatValue();
      } else if (val instanceof float[]) {
         // A float[] value stands for its first element.
         return ((float[])((float[])val))[0];
      } else if (val instanceof String) {
         try {
            return Float.parseFloat((String)val);
         } catch (NumberFormatException e) {
            return def;
         }
      } else {
         return def;
      }
   }

   public static int getIntValue(PropertyReader reader, String key) {
      return getIntOr(reader, key, 0);
   }

   public static int getIntOr(PropertyReader reader, String key, int def) {
      Object val = reader.get(key);
      if (val instanceof Integer) {
         return ((Integer)val).intValue();
      } else if (val instanceof int[]) {
         return ((int[])(int[])val)[0];
      } else if (val instanceof String) {
         try {
            // Parse failures fall back to the default, so "12" gives 12 while "12.5" or "abc"
            // gives def.
            return Integer.parseInt((String)val);
         } catch (NumberFormatException e) {
            return def;
         }
      } else {
         return def;
      }
   }

   public static long getLongOr(PropertyReader reader, String key, long def) {
      Object val = reader.get(key);
      if (val instanceof Long) {
         return ((Long)val).longValue();
      } else if (val instanceof long[]) {
         return ((long[])((long[])val))[0];
      } else if (val instanceof String) {
         try {
            return Long.parseLong((String)val);
         } catch (NumberFormatException e) {
            return def;
         }
      } else {
         return def;
      }
   }

   public static String getStringOr(PropertyReader reader, String key, String def) {
      Object val = reader.get(key);
      // Non-String values, even numbers, return def, so a stored Integer 5 does not come back as
      // "5".
      return val instanceof String ? (String)val : def;
   }

   public static String qualifyKey(String key, String prefix) {
      // qualifyKey("size", "font") gives "font.size", with the prefix first.
      return prefix + "." + key;
   }

   public static void putFloat(PropertyWriter map, String key, float val) {
      map.put(key, new Float(val));
   }

   public static void putInt(PropertyWriter map, String key, int val) {
      map.put(key, new Integer(val));
   }

   public static void putLong(PropertyWriter map, String key, long val) {
      map.put(key, new Long(val));
   }

   public static void putString(PropertyWriter map, String key, String val) {
      map.put(key, val);
   }

   public static void putBoolean(PropertyWriter map, String key, boolean val) {
      // Stores the shared Boolean constants instead of creating new objects.
      map.put(key, val ? Boolean.TRUE : Boolean.FALSE);
   }

   public static boolean getBooleanOr(PropertyReader reader, String key, boolean def) {
      Object val = reader.get(key);
      // Only a Boolean counts; a stored String "true" returns def.
      return val instanceof Boolean ? (Boolean)val : def;
   }

   public static long getLongValue(PropertyReader reader, String key) {
      return getLongOr(reader, key, 0L);
   }

   public static String composeKey(String name, String suffix) {
      // composeKey("item", "count") gives "item_count".
      return name + "_" + suffix;
   }

   public static float getFloatValue(PropertyReader reader, String key) {
      return getFloatOr(reader, key, 0.0F);
   }

   public static boolean getBooleanValue(PropertyReader reader, String key) {
      return getBooleanOr(reader, key, false);
   }

   public static String getStringValue(PropertyReader reader, String key) {
      return getStringOr(reader, key, (String)null);
   }
}
