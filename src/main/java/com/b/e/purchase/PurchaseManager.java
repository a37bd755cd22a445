/*
 * Abstract base for an in-app purchase manager that tracks product units, recorded transactions
 * and a session state: -1 before any session, 1 in a session, 2 ready, 3 failed, 4 shut down.
 * Results, status changes and purchases are posted as Order objects into a pooled queue. onValue
 * flushes that queue, and this class, registered as the pool's listener, handles each order in
 * onRecycle and then notifies the OrderListeners. Purchase orders set a sync flag, so a later
 * onValue with the game ready saves state and hands queued transactions to canFlush. readFrom and
 * writeTo persist product, holdings and transaction state in a PropertyBag.
 */
package com.b.e.purchase;

import com.util.array.ObjectList;
import com.app.bits.FlagMatcher;
import com.b.e.engine.GameEngine;
import com.b.e.engine.PersistentState;
import com.b.e.engine.StateHandler;
import com.b.e.io.Storable;
import com.app.log.Preconditions;
import com.app.pool.Pool;
import com.app.pool.Poolable;
import com.app.pool.RecycleListener;
import com.b.e.props.PropertyBag;
import com.b.e.resource.ResourceUtil;
import com.b.e.aa.uri.UriUtils;
import com.b.e.text.StringUtils;
import com.core.util.Disposable;
import com.core.util.IntTarget;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public abstract class PurchaseManager
   implements Storable, RecycleListener, Disposable, IntTarget
{
   /**
    * Set when a result order carries code 3; isActive treats it like the initial -1.
    */
   private static final int STATE_SHUTDOWN = 4;
   /**
    * Session flag bit: when present, beginSession first drops the transactions of exclusive
    * products. onRecycle adds it (mask 3) unless restoreRequested is set or
    * RESTORE_PURCHASES_ENABLED is false.
    */
   private static final int FLAG_RESTORE = 2;
   /**
    * Order kinds, passed to Order.initialize and matched against the pooled order's index in
    * onRecycle.
    */
   private static final int ORDER_RESULT = 0;
   private static final int ORDER_STATE = 2;
   private static final int ORDER_REDEEM = 3;
   /**
    * Key of the record read by verifyStore and written by verifyStoreAndSave; resolved once in the
    * static initializer.
    */
   private static final String verificationKey;
   private final GameEngine context;
   private final PropertyBag settings = new PropertyBag(8);
   private final ProductStore productStore;
   private final Pool eventQueue;
   /**
    * Starts at -1, so isActive is false and getProductCount returns 0 until a session begins.
    */
   private int state = -1;
   /**
    * Bits requested by beginSession; markFlags completes the session once loadedFlags |
    * failedFlags equals this mask exactly.
    */
   private int targetFlags;
   private int loadedFlags;
   private int failedFlags;
   private final ObjectList listeners = new ObjectList(2, 2);
   /**
    * Recorded transactions, unique by id plus result; saved by writeTo and reloaded by readFrom.
    */
   private ObjectList transactions = new ObjectList(16, 32);
   /**
    * Next locally generated transaction id; starts at 1000 and is persisted, so ids are not reused
    * after a reload.
    */
   private int nextTransactionId = 1000;
   /**
    * Parallel to pendingPayloads, index for index; both lists are changed only while holding the
    * lock on this list.
    */
   private ObjectList pendingTransactions = new ObjectList(8, 16);
   private ObjectList pendingPayloads = new ObjectList(8, 16);
   /**
    * Holds the result of verifyStore from updateAll; when true, the session started by a
    * successful result order leaves out the restore bit.
    */
   private boolean restoreRequested;
   private final FlagMatcher buffer = new FlagMatcher(1, 2048);
   /**
    * Set after each purchase order is handled; onValue saves and flushes once the game reports
    * ready, then clears it.
    */
   private boolean pendingSync;

   /**
    * Loads the store before keeping it, registers this manager as the event pool's listener and
    * fills the default settings.
    */
   public PurchaseManager(GameEngine context, ProductStore productStore)
   {
      this.context = context;
      productStore.ensureLoaded();
      this.productStore = productStore;
      this.eventQueue = new Pool(32);
      this.eventQueue.setListener(this);
      this.setDefaultSettings(this.settings);
   }

   protected boolean isRestorable(Product product)
   {
      return false;
   }

   protected final void onStoreAttached(ProductStore productStore)
   {
   }

   protected void onStoreConfigured(ProductStore productStore)
   {
   }

   /**
    * Called by beginSession with the requested flag mask after state is set to 1; the session ends
    * when markFlags has covered every bit of that mask.
    */
   protected abstract void onStateChanged(int var1);

   private void enqueueEvent(Order order)
   {
      this.eventQueue.store(order);
   }

   /**
    * Linear search matching both the id (getLocale) and the result. A purchase and a later refund
    * with the same id, e.g. "1000" with results 0 and 2, are therefore separate entries.
    */
   private Transaction findTransaction(Transaction transaction)
   {
      int size = this.transactions.size();
      int index = -1;
      String locale = transaction.getLocale();
      int iresult = transaction.getResult();
      for (int i = 0; i < size; i++)
      {
         Transaction cur = (Transaction) this.transactions.get(i);
         if (locale.equals(cur.getLocale()) && iresult == cur.getResult())
         {
            index = i;
            break;
         }
      }
      return index == -1 ? null : (Transaction) this.transactions.get(index);
   }

   /**
    * Moves a product's units by its priority. On result 0, purchased and held units both grow, and
    * the product's StateHandler is told to load with the platform state. On any other result only
    * held units shrink, clamped at zero: e.g. held 1 with priority 3 gives held 0, while purchased
    * is unchanged.
    */
   private void applyProductUpdate(int result, Product product)
   {
      int totalCount = product.getUnitsHeld();
      int delta;
      if (result == 0)
      {
         delta = product.getPriority();
         product.setUnitsPurchased(product.getUnitsPurchased() + delta);
         product.setUnitsHeld(totalCount + delta);
         StateHandler delegate = product.getListener();
         if (delegate != null)
            delegate.shouldLoad(this.getPlatformSettings());
      }
      else
      {
         delta = -product.getPriority();
         totalCount += delta;
         if (totalCount < 0)
            totalCount = 0;
         product.setUnitsHeld(totalCount);
      }

      // grouped products also move the units of their holdings
      if (product.hasFlag(2048))
      {
         String key = product.getGroupId();
         ProductStore productStore = this.getProductStore();
         // The group id must name a Holdings source in the store, or the cast fails.
         Holdings bundle = (Holdings) productStore.getSourceByKey(key);
         // Holdings get the full signed priority, not the clamped change: in the example above
         // they lose 3 though the product lost only 1.
         bundle.addUnits(this, delta);
      }

   }

   private void addTransaction(Transaction transaction)
   {
      this.transactions.add(transaction);
   }

   /**
    * Keeps both lists aligned under the same lock that flushPendingTransactions takes, so a flush
    * never sees a transaction without its payload.
    */
   private void addPendingTransaction(Transaction transaction, Object userData)
   {
      ObjectList list = this.pendingTransactions;
      synchronized (list)
      {
         this.pendingTransactions.add(transaction);
         this.pendingPayloads.add(userData);
      }
   }

   protected void setSyncPending(boolean pendingSync)
   {
      this.pendingSync = pendingSync;
   }

   /**
    * Hook given both pending lists; returning false keeps them queued for the next sync.
    */
   protected boolean canFlush(ObjectList transactions, ObjectList payloads)
   {
      return true;
   }

   public void onSuspend()
   {
   }

   /**
    * Resets the store's products, then walks the transactions from the end so removals do not
    * shift unvisited entries. With unrestorableOnly true, only transactions whose product is
    * exclusive are removed; with false, every transaction goes and isExclusive is not consulted.
    */
   private void resetTransactions(boolean unrestorableOnly)
   {
      ProductStore productStore = this.getProductStore();
      productStore.resetProducts(unrestorableOnly);
      for (int i = this.transactions.size() - 1; i >= 0; --i)
      {
         Transaction transaction = (Transaction) this.transactions.get(i);
         Product product = productStore.getProduct(transaction.getSku());
         if (!unrestorableOnly || product.isExclusive())
            this.transactions.remove(i);
      }

   }

   /**
    * Post-increment: the first call returns "1000", the next "1001".
    */
   protected final String generateTransactionId()
   {
      return Integer.toString(this.nextTransactionId++);
   }

   public boolean supportsRestore()
   {
      return false;
   }

   private boolean addIfNew(Transaction transaction)
   {
      if (this.findTransaction(transaction) == null)
      {
         this.addTransaction(transaction);
         return true;
      }
      return false;
   }

   /**
    * Applies a purchase order's transaction. Result 0 or 2 is recorded only if new; a repeat
    * returns early with the product's state untouched. For result 0, products flagged 32 get their
    * units at once and return to state 0, while others go to state 2. For result 2, flagged
    * products lose units and all return to state 0. Any other result, such as 1, just resets the
    * state and is never recorded, so only new 0 or 2 transactions reach the pending list.
    */
   private void handleTransaction(Transaction transaction, Object userData, Product product)
   {
      int result = transaction.getResult();
      if (result == 0)
      {
         if (!this.addIfNew(transaction))
            return;

         if (!product.hasFlag(32))
         {
            product.setState(2);
         }
         else
         {
            this.applyProductUpdate(result, product);
            product.setState(0);
         }
      }
      else if (result == 2)
      {
         if (!this.addIfNew(transaction))
            return;

         if (product.hasFlag(32))
            this.applyProductUpdate(result, product);

         product.setState(0);
      }
      else
      {
         product.setState(0);
         return;
      }

      this.addPendingTransaction(transaction, userData);
   }

   private void notifyListeners(Order order)
   {
      // Size is read once, so listeners added during a callback are not called for this order.
      int size = this.listeners.size();

      for(int i = 0; i < size; ++i)
      {
         OrderListener cur = (OrderListener) this.listeners.get(i);
         cur.onOrderUpdate(order);
      }

   }

   /**
    * Runs the store hooks and marks the manager ready, then keeps verifyStore's result in
    * restoreRequested for later sessions.
    */
   public void updateAll()
   {
      this.onStoreAttached(this.productStore);
      this.onStoreConfigured(this.productStore);
      this.setState(2);
      this.restoreRequested = this.verifyStore();
   }

   /**
    * Clears both progress masks and enters state 1. It drops exclusive products' transactions when
    * FLAG_RESTORE is set, and only then calls onStateChanged, so the subclass sees the reset
    * state.
    */
   public final void beginSession(int flags)
   {
      this.targetFlags = flags;
      this.loadedFlags = 0;
      this.failedFlags = 0;
      this.setState(1);
      if ((flags & FLAG_RESTORE) != 0)
         this.resetTransactions(true);

      this.onStateChanged(flags);
   }

   /**
    * True once a session has finished without a failure (state 2), so the store's products are
    * listed.
    */
   public final boolean isReady()
   {
      return this.state == 2;
   }

   /**
    * Only -1 (no session yet) and 4 count as inactive; states 1, 2 and 3 are active.
    */
   public final boolean isActive()
   {
      switch (this.state)
      {
         case -1:
         case STATE_SHUTDOWN:
            return false;
         default:
            return true;
      }
   }

   protected void setState(int state)
   {
      this.state = state;
   }

   /**
    * Queues a result order stamped with the current time; onRecycle starts a session on code 0,
    * shuts down on 3 and fails on 6.
    */
   protected final void postResult(int resultCode)
   {
      Order order = new Order();
      order.initialize(ORDER_RESULT, null, resultCode, System.currentTimeMillis());
      this.enqueueEvent(order);
   }

   /**
    * Queued by markFlags; code 0 makes onRecycle set state 2, and any other code sets state 3.
    */
   private final void postStatusEvent(int resultCode)
   {
      Order order = new Order();
      order.initialize(ORDER_STATE, null, resultCode, System.currentTimeMillis());
      this.enqueueEvent(order);
   }

   /**
    * A Transaction is attached only with a non-null id and result 0 or 2, using the product's id
    * as its SKU; otherwise onRecycle only resets the product's state.
    */
   protected final void postPurchaseEvent(Product product, int resultCode, long timeStamp, String transactionId, Object userData)
   {
      Order order = new Order();
      order.initialize(ORDER_REDEEM, product, resultCode, timeStamp);
      if (transactionId != null && (resultCode == 0 || resultCode == 2))
      {
         Transaction transaction = new Transaction(transactionId, resultCode, timeStamp, product.getProductId());
         order.setCallback(transaction, userData);
      }

      this.enqueueEvent(order);
   }

   /**
    * Expects the marker string, then pairs of UTF key and product data ended by an empty key, then
    * a PropertyBag. writeTo writes the terminator straight after the marker, so its output holds
    * no pairs.
    */
   @Override
   public void readFrom(DataInput input) throws IOException
   {
      if (!input.readUTF().equals("VALIDATE"))
         throw new IOException("Record store corrupted!");
      String key;

      Product product;
      while (!(key = input.readUTF()).equals(""))
      {
         product = this.productStore.getProduct(key);
         if (product != null)
            product.readFrom(input);
      }

      // An IOException while reading the bag is swallowed, so whatever was applied before it stays
      // in place.
      try
      {
         PropertyBag bag = new PropertyBag(32);
         bag.readFrom(input);
         String groupKey = bag.getStringValue("PRODUCT_SKUS");
         int i = 0;
         if (groupKey != null)
         {
            String[] sources = StringUtils.split(groupKey, ',', false);

            for (int j = 0; j < sources.length; ++j)
            {
               key = sources[j];
               product = this.productStore.getProduct(key);
               if (product != null)
               {
                  product.readState(bag);
                  // Each product listed in PRODUCT_SKUS must be valid after reading its state;
                  // otherwise Preconditions.throwIllegalState is called.
                  if (!product.isValid())
                     Preconditions.throwIllegalState("PurchaseManager", "fromStream", "Invalid prooduct: " + key);
               }
            }
         }

         // Keeps the current counter when the key is absent.
         this.nextTransactionId = bag.getInt("TRANSACTION_ID_LOCAL_NEXT", this.nextTransactionId);
         groupKey = bag.getStringValue("TRANSACTION_IDS");
         if (groupKey != null)
         {
            String[] keys = StringUtils.split(groupKey, ',', false);

            for (int j = 0; j < keys.length; ++j)
            {
               String localeId = keys[j];
               Transaction transaction = new Transaction();
               transaction.loadFrom(bag, localeId);
               // Entries missing an id, time, SKU or a purchased/refunded result are dropped; the
               // rest are appended to the current list without a duplicate check.
               if (transaction.isComplete())
                  this.transactions.add(transaction);
            }
         }

         int count = this.productStore.getSourceCount();

         for (; i < count; ++i)
         {
            this.productStore.getSource(i).readState(bag);
         }
      } catch (IOException ex)
      {
      }

   }

   @Override
   public void writeTo(DataOutput output) throws IOException
   {
      output.writeUTF("VALIDATE");
      int exclusiveCount = this.productStore.getProductCount();
      PropertyBag bag = new PropertyBag(32);
      ObjectList idList = new ObjectList(exclusiveCount, 0);

      for (int i = 0; i < exclusiveCount; ++i)
      {
         Product product = this.productStore.getProductAt(i);
         // A product is saved when flagged 128 or purchased at least once, unless flagged 64; e.g.
         // a product with 2 purchased units and flag 64 is left out.
         if (product.hasFlag(128) || product.getUnitsPurchased() > 0)
         {
            if (!product.hasFlag(64))
            {
               product.writeState(bag);
               idList.add(product.getProductId());
            }
         }
      }

      // PRODUCT_SKUS is written only when some product was saved; without it readFrom reads no
      // product state.
      if (idList.size() > 0)
         bag.putObject("PRODUCT_SKUS", (Object) StringUtils.joinListWithChar(idList, ','));

      output.writeUTF("");
      bag.putInt("TRANSACTION_ID_LOCAL_NEXT", this.nextTransactionId);
      exclusiveCount = this.transactions.size();
      if (exclusiveCount > 0)
      {
         String[] keys = new String[exclusiveCount];

         for (int i = 0; i < exclusiveCount; ++i)
         {
            Transaction transaction = (Transaction) this.transactions.get(i);
            transaction.saveTo(bag);
            // Ids double as keys: readFrom splits TRANSACTION_IDS on commas and loads each
            // transaction by its id.
            keys[i] = transaction.getLocale();
         }

         bag.putObject("TRANSACTION_IDS", (Object) StringUtils.joinWithChar(keys, ','));
      }

      exclusiveCount = this.productStore.getSourceCount();

      for (int i = 0; i < exclusiveCount; ++i)
      {
         this.productStore.getSource(i).writeState(bag);
      }

      bag.writeTo(output);
   }

   /**
    * Native routes need state 2; other routes go straight to the named source's prerequisite
    * check.
    */
   boolean dispatchRequest(Route route)
   {
      if (route.isNative() && this.getState() != 2)
         return false;
      else
      {
         ProductStore productStore = this.getProductStore();
         return productStore.getSourceByKey(route.getName()).checkPrerequisites(route, this);
      }
   }

   protected abstract boolean processProduct(Product var1);

   /**
    * Action 0 marks flags as loaded, any other value as failed. Example: with target 3,
    * markFlags(0, 1) leaves the union at 1, and markFlags(1, 2) reaches 3 and posts status 6
    * because a failure was seen. Bits outside the target keep the union from ever matching, and
    * later calls that keep it matching post again.
    */
   protected final void markFlags(int action, int flags)
   {
      if (action == 0)
         this.loadedFlags |= flags;
      else
         this.failedFlags |= flags;

      if ((this.loadedFlags | this.failedFlags) == this.targetFlags)
      {
         int resultCode;

         if (this.failedFlags != 0)
            resultCode = 6;
         else
            resultCode = 0;

         this.postStatusEvent(resultCode);
      }

   }

   /**
    * Called from the constructor, so an override runs before the subclass's own field
    * initializers. RESTORE_PURCHASES_ENABLED is read in onRecycle when a session starts.
    */
   protected void setDefaultSettings(PropertyBag settings)
   {
      settings.putBoolean("RESTORE_PURCHASES_ENABLED", true);
      settings.putBoolean("ENTER_PURCHASE_CODE_ENABLED", false);
      settings.putBoolean("ENTER_CONSUMABLES_ENABLED", false);
      settings.putBoolean("VISIBLE", true);
   }

   public final PropertyBag getSettings()
   {
      return this.settings;
   }

   public final int getState()
   {
      return this.state;
   }

   public void start()
   {
   }

   public void onStart()
   {
   }

   public void onReady()
   {
   }

   public void pause()
   {
   }

   public void endSession()
   {
   }

   @Override
   public void dispose()
   {
   }

   protected final GameEngine getContext()
   {
      return this.context;
   }

   protected final PersistentState getPlatformSettings()
   {
      return this.getContext().getGame().getState();
   }

   public final ProductStore getProductStore()
   {
      return this.productStore;
   }

   public final int getProductCount()
   {
      return !this.isActive() ? 0 : this.productStore.getPendingCount();
   }

   /**
    * Marks the product in flight (state 1) while the named source tries it, and sets it back to 0
    * if the source refuses. Native routes are refused outright unless the manager is ready.
    */
   public final boolean requestPurchase(Product product, int routeIndex)
   {
      Route route = product.getRoute(routeIndex);
      if (route.isNative() && this.getState() != 2)
         return false;
      else
      {
         product.setState(1);
         ProductStore productStore = this.getProductStore();
         boolean result = productStore.getSourceByKey(route.getName()).tryApply(product, route, this);
         if (!result)
            product.setState(0);

         return result;
      }
   }

   public final boolean processItem(Product product, int routeIndex)
   {
      // The product must accept the current platform state before the route is dispatched.
      return !product.accepts(this.getPlatformSettings()) ? false : this.dispatchRequest(product.getRoute(routeIndex));
   }

   /**
    * Pays from the Holdings source named by the route. With 5 units held and priority 3, it
    * consumes 3 and posts a result-0 purchase with a fresh local id; with 2 held it returns false
    * and posts nothing. A missing source also returns false.
    */
   protected boolean processDelivery(Product product, Route route)
   {
      ProductStore productStore = this.getProductStore();
      Holdings bundle = (Holdings) productStore.getSourceByKey(route.getName());
      boolean canDeliver = false;
      if (bundle != null)
      {
         int priority = route.getPriority();
         int holds = bundle.getUnitsHeld();
         if (holds >= priority)
         {
            canDeliver = true;
            bundle.consumeUnits(this, priority);
            this.postPurchaseEvent(product, 0, System.currentTimeMillis(), this.generateTransactionId(), null);
         }
      }

      return canDeliver;
   }

   public final boolean deliver(Product product, int routeIndex)
   {
      Route route = product.getRoute(routeIndex);
      ProductStore productStore = this.getProductStore();
      return productStore.getSourceByKey(route.getName()).checkLimit(route, this);
   }

   protected final void purchase(Product product, int routeIndex)
   {
      // routeIndex is passed as the result code, and without an id the order carries no
      // Transaction.
      this.postPurchaseEvent(product, routeIndex, System.currentTimeMillis(), null, null);
   }

   public final void restoreSession()
   {
      // Only the restore bit is requested, so markFlags completes once that single bit is marked.
      this.beginSession(FLAG_RESTORE);
   }

   /**
    * Takes the same lock as addPendingTransaction; the lists are cleared only when canFlush
    * accepts them, otherwise they wait for the next sync.
    */
   private void flushPendingTransactions()
   {
      ObjectList list = this.pendingTransactions;
      synchronized (list)
      {
         if (this.pendingTransactions.size() > 0 && this.canFlush(this.pendingTransactions, this.pendingPayloads))
         {
            this.pendingTransactions.clear();
            this.pendingPayloads.clear();
         }
      }
   }

   /**
    * Passes this manager as the Storable for the bank read, and verifyStoreAndSave does the same
    * for the write, both at verificationKey.
    */
   public boolean verifyStore()
   {
      return ResourceUtil.readRecordFromBank(this, this.getContext().getSceneGraph(), verificationKey, 11, 0, null);
   }

   public boolean verifyStoreAndSave()
   {
      return ResourceUtil.writeRecordToBank(this, this.getContext().getSceneGraph(), verificationKey, 11, 0, null);
   }

   /**
    * The value is ignored. Flushing first lets purchase orders set pendingSync before it is
    * checked; the save and flush wait until the game reports ready, and the flag is cleared only
    * after both.
    */
   @Override
   public void onValue(int value)
   {
      this.eventQueue.flush();
      if (this.pendingSync && this.getContext().getGame().isReady())
      {
         this.verifyStoreAndSave();
         this.flushPendingTransactions();
         this.setSyncPending(false);
      }
   }

   /**
    * Handles one dequeued order by kind, then notifies listeners so they see the updated state.
    */
   @Override
   public void onRecycle(Poolable poolable)
   {
      boolean virtual = true;
      Order event = (Order) poolable;
      switch (poolable.index)
      {
         case ORDER_RESULT:
            int resultCode = event.resultCode;
            if (resultCode == 0)
            {
               // Starts the session without the restore bit (mask 1) if restoreRequested is set or
               // restores are disabled, and with it (mask 3) otherwise.
               virtual = this.restoreRequested || !this.getSettings().getBooleanValue("RESTORE_PURCHASES_ENABLED");
               this.beginSession(virtual ? 1 : 3);
            }
            else if (resultCode == 3)
               this.setState(4);
            else if (resultCode == 6)
               this.setState(3);
            break;
         case ORDER_STATE:
            if (event.resultCode == 0)
               this.setState(2);
            else
               this.setState(3);
            break;
         case ORDER_REDEEM:
            if (event.callback != null)
               this.handleTransaction(event.callback, event.payload2, event.product);
            else
               event.product.setState(0);

            // Every purchase order, recorded or not, schedules a save on the next onValue.
            this.setSyncPending(true);
            break;
      }

      this.notifyListeners(event);
   }

   public void addListener(OrderListener listener)
   {
      // Duplicate registrations are ignored.
      if (!this.listeners.contains(listener))
         this.listeners.add(listener);
   }

   public void removeListener(OrderListener listener)
   {
      this.listeners.remove(listener);
   }

   static
   {
      verificationKey = UriUtils.resolvePath("dpsf", "grab", null);
   }
}
