/*
 * Maps transaction result codes to and from their stored names: 0 PURCHASED, 1 CANCELED, 2
 * REFUNDED; unknown names parse to -1.
 */
package com.b.e.purchase;

import com.b.e.text.StringUtils;

public abstract class PurchaseResult
{
   private static final String[] strings = new String[] { "PURCHASED", "CANCELED", "REFUNDED" };

   static int parseResult(String s)
   {
      int index = StringUtils.indexOfString(strings, s);
      if (index == -1)
         return -1;
      return index + 0;
   }

   static String resultName(int result)
   {
      return strings[result + 0];
   }
}
