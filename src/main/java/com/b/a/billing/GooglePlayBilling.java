/*
 * Connects the game's purchase manager to the Google Play Billing client. start builds the client
 * with this object as purchase listener and opens the connection, then passes the mapped setup
 * result to postResult. State bits then drive two queries: bit 1 loads product details and copies
 * their text into each product, and bit 2 loads owned in-app purchases. Owned purchases and the
 * results of a billing flow both pass through findTransaction, which consumes or acknowledges each
 * one and posts a purchase event only when that call succeeds.
 */
package com.b.a.billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.framework.android.activity.ActivityHolder;
import com.b.e.engine.GameEngine;
import com.b.e.props.PropertyBag;
import com.b.e.purchase.Product;
import com.b.e.purchase.ProductStore;
import com.b.e.purchase.PurchaseManager;
import com.b.e.text.sequence.TextSequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GooglePlayBilling extends PurchaseManager implements PurchasesResponseListener, PurchasesUpdatedListener {
   /**
    * Created in start; every query and purchase call uses it, so start must run before
    * onStateChanged or processProduct.
    */
   private BillingClient billingClient;
   /**
    * Product id of the billing flow in progress; processProduct sets it, and every
    * onPurchasesUpdated call clears it.
    */
   private String pendingProductId;
   /**
    * Details from the last successful details query; null until then, so lookups find nothing
    * before that query has answered.
    */
   private List<SkuDetails> purchases;

   public GooglePlayBilling(ActivityHolder activityHolder, ProductStore productStore) {
      super((GameEngine) activityHolder, productStore);
   }

   /**
    * Calls b on the purchase and returns true unconditionally, so findTransaction always goes on
    * to consume or acknowledge.
    */
   private boolean addTransaction(Purchase purchase) {
      purchase.b();
      return true;
   }

   /**
    * Returns the hosting activity, which start needs to build the client and processProduct needs
    * to show the billing screen.
    */
   private Activity flushPendingTransactions() {
      return ((ActivityHolder)this.getContext()).getActivity();
   }

   /**
    * Only products without flag 64 and with matching cached details change: the details' b text,
    * when not null, becomes a TextSequence backend on the product's NATIVE route. Other products
    * keep their current text.
    */
   private void applyProductDetails() {
      ProductStore store = this.getProductStore();
      int count = store.getProductCount();

      for(int index = 0; index < count; ++index) {
         Product product = store.getProductAt(index);
         if (!product.hasFlag(64)) {
            SkuDetails details = this.findProductDetails(product);
            if (details != null) {
               String text = details.b();
               if (text != null) {
                  product.findRoute("NATIVE").setBackend(new TextSequence(text));
               }
            }
         }
      }

   }

   /**
    * Linear search comparing each entry's c with the product's display name, the same name
    * queryPurchases sends in the sku list. Returns null when nothing is cached or nothing matches.
    */
   private SkuDetails findProductDetails(Product product) {
      if (this.purchases != null) {
         String productName = product.getDisplayName();
         Iterator<SkuDetails> iterator = this.purchases.iterator();

         while(iterator.hasNext()) {
            SkuDetails details = iterator.next();
            if (details.c().equals(productName)) {
               return details;
            }
         }
      }

      return null;
   }

   /**
    * Only the first entry of g is used to find the product by name, and a name unknown to the
    * store drops the purchase silently. Each async response carries the product and purchase on to
    * the event handlers.
    */
   private void findTransaction(final Purchase purchase) {
      String productName = (String)purchase.g().get(0);
      final Product product = this.getProductStore().findProductByName(productName);
      if (product == null) {
         return;
      }

      if (this.addTransaction(purchase)) {
         // Consuming lets the same item be bought again; the return keeps a consumed purchase from
         // also being acknowledged.
         if (product.hasFlag(32)) {
            this.billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.e()).build(), new ConsumeResponseListener() {
                  @Override
                  public void onConsumeResponse(BillingResult result, String purchaseToken) {
                     GooglePlayBilling.this.onPurchaseAcknowledged(product, purchase, result);
                  }
               });
            return;
         }

         this.billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.e()).build(), new AcknowledgePurchaseResponseListener() {
               @Override
               public void onAcknowledgePurchaseResponse(BillingResult result) {
                  GooglePlayBilling.this.onPurchaseConsumed(product, purchase, result);
               }
            });
         return;
      }

      this.purchase(product, 1);
   }

   /**
    * Posts a status 0 event with the purchase's a and c values only when result.a() is 0, so a
    * failed consume posts nothing.
    */
   private void onPurchaseAcknowledged(Product product, Purchase purchase, BillingResult result) {
      if (result.a() == 0) {
         this.postPurchaseEvent(product, 0, purchase.a(), purchase.c(), purchase);
      }

   }

   /**
    * Same rule for the acknowledge path: any nonzero result.a() posts no event.
    */
   private void onPurchaseConsumed(Product product, Purchase purchase, BillingResult result) {
      if (result.a() == 0) {
         this.postPurchaseEvent(product, 0, purchase.a(), purchase.c(), purchase);
      }

   }

   /**
    * Handles purchases in list order; the list must not be null.
    */
   private void processPurchases(List<Purchase> purchaseList) {
      Iterator<Purchase> iterator = purchaseList.iterator();

      while(iterator.hasNext()) {
         Purchase purchase = iterator.next();
         this.findTransaction(purchase);
      }

   }

   /**
    * Sends the display names of all products without flag 64 as one in-app details query. On
    * success the returned list replaces the cache before the product text is refreshed, and
    * markFlags gets 0 with bit 1; on failure markFlags gets 6 with bit 1 and the old cache stays.
    */
   private void queryPurchases() {
      ProductStore store = this.getProductStore();
      int count = store.getProductCount();
      ArrayList<String> productNames = new ArrayList<>();

      for(int index = 0; index < count; ++index) {
         Product product = store.getProductAt(index);
         if (!product.hasFlag(64)) {
            productNames.add(product.getDisplayName());
         }
      }

      SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
      builder.setSkusList(productNames);
      builder.setType("inapp");
      this.billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> detailsList) {
               if (result.a() == 0) {
                  GooglePlayBilling.this.purchases = detailsList;
                  GooglePlayBilling.this.applyProductDetails();
                  GooglePlayBilling.this.markFlags(0, 1);
               } else {
                  GooglePlayBilling.this.markFlags(6, 1);
               }
            }
         });
   }

   // Codes 0, 1, 3, 4 and 5 pass through unchanged; every other code becomes 6.
   private static int mapResponseCode(int responseCode) {
      // Example: 2 fails every check and returns 6, and so does -1.
      if (responseCode != 0) {
         int status = 1;
         if (responseCode != 1) {
            status = 3;
            if (responseCode != 3) {
               status = 4;
               if (responseCode != 4) {
                  status = 5;
                  if (responseCode != 5) {
                     return 6;
                  }
               }
            }
         }

         return status;
      } else {
         return 0;
      }
   }

   /**
    * Answers the queryPurchasesAsync call in onStateChanged: bit 2 is marked with 0 before the
    * owned purchases are handled, or with 6 and the list is left untouched.
    */
   @Override
   public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchaseList) {
      if (result.a() == 0) {
         this.markFlags(0, 2);
         this.processPurchases(purchaseList);
      } else {
         this.markFlags(6, 2);
      }

   }

   /**
    * A success handles the returned purchases like owned ones; any other result passes the pending
    * product, if the store still has it, to purchase(product, 1). The pending id is cleared either
    * way so a later update is not tied to this flow.
    */
   @Override
   public void onPurchasesUpdated(BillingResult result, List<Purchase> purchaseList) {
      if (result.a() == 0) {
         this.processPurchases(purchaseList);
      } else if (this.pendingProductId != null) {
         Product product = this.getProductStore().getProduct(this.pendingProductId);
         if (product != null) {
            this.purchase(product, 1);
         }
      }

      this.pendingProductId = null;
   }

   @Override
   public void onReady() {
      super.onReady();
   }

   /**
    * Without cached details no flow starts and false is returned, so no product can be bought
    * before the details query succeeds. The pending id is stored before the launch so
    * onPurchasesUpdated can find it.
    */
   @Override
   protected boolean processProduct(Product product) {
      SkuDetails details = this.findProductDetails(product);
      if (details != null) {
         BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details).build();
         this.pendingProductId = product.getProductId();
         this.billingClient.launchBillingFlow(this.flushPendingTransactions(), params);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Both bits may be set in one call; each query's callback later reports back through markFlags
    * with the same bit.
    */
   @Override
   protected void onStateChanged(int flags) {
      if ((flags & 1) != 0) {
         this.queryPurchases();
      }

      if ((flags & 2) != 0) {
         this.billingClient.queryPurchasesAsync("inapp", this);
      }

   }

   @Override
   protected void setDefaultSettings(PropertyBag settings) {
      super.setDefaultSettings(settings);
      settings.putObject("SERVICE_NAME_TEXT_ID", Integer.valueOf(1634624621));
      settings.putBoolean("ENTER_CONSUMABLES_ENABLED", true);
   }

   /**
    * The setup callback posts the mapped code through postResult; the disconnect callback does
    * nothing.
    */
   @Override
   public void start() {
      super.start();
      BillingClient.Builder builder = BillingClient.newBuilder(this.flushPendingTransactions());
      this.billingClient = builder.a().setListener(this).b();
      BillingClientStateListener listener = new BillingClientStateListener() {
         @Override
         public void onBillingServiceDisconnected() {
         }

         @Override
         public void onBillingSetupFinished(BillingResult result) {
            int responseCode = result.a();
            GooglePlayBilling.this.postResult(mapResponseCode(responseCode));
         }
      };
      this.billingClient.startConnection(listener);
   }
}
