/*
 * Holds one store transaction's id, result code, time and SKU, and saves or loads them under
 * PropertyBag keys built from the id. PurchaseManager keeps these objects to de-duplicate
 * purchases and to persist them.
 */
package com.b.e.purchase;

import com.b.e.tag.Localized;
import com.b.e.props.PropertyBag;
import com.b.e.props.PropertyUtil;

public class Transaction implements Localized
{
   private String transactionId;
   private int result;
   private long time;
   private String sku;

   /**
    * Sentinels that isComplete treats as missing, so loadFrom leaves them in place when a key is
    * absent.
    */
   Transaction()
   {
      this.transactionId = null;
      this.result = -1;
      this.time = Long.MIN_VALUE;
      this.sku = null;
   }

   public Transaction(String transactionId, int result, long time, String sku)
   {
      this.transactionId = transactionId;
      this.result = result;
      this.time = time;
      this.sku = sku;
   }

   public final String getSku()
   {
      return this.sku;
   }

   public void saveTo(PropertyBag bag)
   {
      String transactionKey = PropertyUtil.composeKey("TRANSACTION", this.transactionId);
      // The result must be 0, 1 or 2, since resultName indexes the name array directly.
      bag.putString(PropertyUtil.qualifyKey("PURCHASE_RESULT", transactionKey), PurchaseResult.resultName(this.result));
      bag.putLong(PropertyUtil.qualifyKey("TIME", transactionKey), this.time);
      bag.putString(PropertyUtil.qualifyKey("SKU", transactionKey), this.sku);
   }

   public void loadFrom(PropertyBag bag, String localeId)
   {
      this.transactionId = localeId;
      String transactionKey = PropertyUtil.composeKey("TRANSACTION", localeId);
      String rs = bag.getStringValue(PropertyUtil.qualifyKey("PURCHASE_RESULT", transactionKey));
      // An absent name keeps -1, and an unknown name parses to -1; either makes isComplete false.
      if (rs != null)
         this.result = PurchaseResult.parseResult(rs);

      this.time = bag.getLong(PropertyUtil.qualifyKey("TIME", transactionKey), this.time);
      this.sku = bag.getStringValue(PropertyUtil.qualifyKey("SKU", transactionKey));
   }

   public final int getResult()
   {
      return this.result;
   }

   /**
    * True only for a purchased (0) or refunded (2) result that has an id, a time and a SKU.
    */
   public boolean isComplete()
   {
      if (this.transactionId == null)
         return false;
      if (this.result != 0 && this.result != 2)
         return false;
      if (this.time == Long.MIN_VALUE)
         return false;
      return (this.sku != null);
   }

   /**
    * Returns the transaction id; findTransaction and writeTo use it as the key.
    */
   @Override
   public final String getLocale()
   {
      return this.transactionId;
   }
}
