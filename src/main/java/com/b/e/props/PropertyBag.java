/*
 * Keeps string-keyed values in a Hashtable and counts changes in modCount. putObject stores a
 * value and bumps the counter only when it differs from the current one, while remove bumps it
 * every time. Typed put and get methods go through PropertyUtil, which boxes values on the way in
 * and converts stored forms on the way out, using defaults. snapshotTable creates an empty second
 * table and fills it through the setTable hook, and restore replays that table through putObject.
 * readFrom and writeTo stream the live table.
 */
package com.b.e.props;

import com.app.bits.BitUtils;
import com.app.core.io.StreamUtils;
import com.b.e.text.StringUtils;
import com.core.util.Copyable;
import com.core.util.HashtableUtil;
import com.core.util.ObjectComparisons;
import com.core.util.ValueParser;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyBag implements Copyable, PropertyReader, PropertyWriter {
   /**
    * Initial size for both the live table and any snapshot table.
    */
   private final int capacity;
   private final Hashtable values;
   /**
    * Comparing two readings of getModCount tells a caller whether anything changed in between.
    */
   private int modCount;
   private Hashtable snapshot;

   public PropertyBag(int capacity) {
      this.capacity = capacity;
      this.values = new Hashtable(capacity);
      this.modCount = 0;
   }

   public PropertyBag(PropertyBag copy) {
      this.capacity = copy.capacity;
      this.values = HashtableUtil.copyOf(copy.values);
      this.snapshot = HashtableUtil.copyOf(copy.snapshot);
      this.modCount = copy.modCount;
   }

   public void putAll(PropertyBag values) {
      Enumeration keys = values.values.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         // Going through putObject means keys whose values already match leave modCount unchanged.
         this.putObject(key, values.values.get(key));
      }
   }

   public void copyKey(PropertyBag src, String key) {
      Object value = src.lookup(key);
      if (value != null) {
         this.putObject(key, value);
      }

   }

   public void copyExcept(PropertyBag src, String[] ignore) {
      Enumeration keys = src.values.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         // A null ignore array copies every key.
         if (ignore == null || StringUtils.indexOfString(ignore, key) == -1) {
            String text = (String)src.values.get(key);
            Object value = text;
            Object current;
            // convert the text to the type of the value already stored under the key
            if (!((current = this.values.get(key)) instanceof String) && current != null) {
               value = ValueParser.parseValue(text, current);
            }

            this.putObject(key, value);
         }
      }

   }

   public void readFrom(DataInput ds) throws IOException {
      Hashtable table = new Hashtable(this.values.size());
      // Reads into a separate table and merges it, so keys absent from the stream keep their
      // current values and only changed entries raise modCount.
      StreamUtils.readTable(ds, table);
      this.putTable(table);
   }

   public void writeTo(DataOutput ds) throws IOException {
      StreamUtils.writeTable(ds, this.values);
   }

   public void putFloat(String key, float val) {
      PropertyUtil.putFloat(this, key, val);
   }

   /**
    * Writes into the stored float array in place without going through putObject, so modCount does
    * not change.
    */
   public final void setFloatAt(String key, int index, float val) {
      ((float[])this.values.get(key))[index] = val;
   }

   public void putLong(String key, long val) {
      PropertyUtil.putLong(this, key, val);
   }

   public void putObject(String key, Object val) {
      // Putting the same value twice counts as one change: the second call finds the values equal
      // and does nothing.
      if (!ObjectComparisons.areEqual(this.values.get(key), val)) {
         this.values.put(key, val);
         this.markModified();
      }

   }

   public void putString(String key, String val) {
      PropertyUtil.putString(this, key, val);
   }

   public void putBoolean(String key, boolean val) {
      PropertyUtil.putBoolean(this, key, val);
   }

   // Hook for subclasses to fill a freshly created snapshot table.
   protected void setTable(Hashtable values) {
   }

   public final long getLong(String key, long defaultVal) {
      return PropertyUtil.getLongOr(this, key, defaultVal);
   }

   public final String getString(String key, String defaultVal) {
      return PropertyUtil.getStringOr(this, key, defaultVal);
   }

   @Override
   public final void put(String key, Object value) {
      this.putObject(key, value);
   }

   protected void putTable(Hashtable src) {
      Enumeration keys = src.keys();

      while(keys.hasMoreElements()) {
         String key = (String)keys.nextElement();
         this.putObject(key, src.get(key));
      }

   }

   protected final void snapshotTable() {
      this.snapshot = new Hashtable(this.capacity);
      this.setTable(this.snapshot);
   }

   public void putInt(String key, int val) {
      PropertyUtil.putInt(this, key, val);
   }

   public final int getInt(String key, int defaultVal) {
      return PropertyUtil.getIntOr(this, key, defaultVal);
   }

   public final void restore() {
      this.putTable(this.snapshot);
   }

   public final Hashtable getTable() {
      return this.values;
   }

   public final int getIntAt(String key, int index) {
      Object val = this.values.get(key);
      // Accepts a scalar Integer, in which case index is ignored, or an int array indexed
      // directly.
      return val instanceof Integer ? (Integer)val : ((int[])val)[index];
   }

   public final void markModified() {
      ++this.modCount;
   }

   public boolean testFlag(String key, int mask) {
      // A missing or non-numeric key reads as 0 through getIntValue before the mask test.
      return BitUtils.hasAnyBit(this.getIntValue(key), mask);
   }

   public final float getFloatAt(String key, int index) {
      return ((float[])this.values.get(key))[index];
   }

   public int getModCount() {
      return this.modCount;
   }

   @Override
   public final Object get(String key) {
      return this.lookup(key);
   }

   public final Object lookup(String key) {
      return this.values.get(key);
   }

   public final Object getValue(String key) {
      return this.values.get(key);
   }

   public final int getInt(String key) {
      return this.getIntValue(key);
   }

   public final int getIntValue(String key) {
      return PropertyUtil.getIntValue(this, key);
   }

   public final void increment(String key) {
      // A missing key reads as 0, so the first increment stores 1.
      this.putInt(key, this.getIntValue(key) + 1);
   }

   public final long getLongValue(String key) {
      return PropertyUtil.getLongValue(this, key);
   }

   public final float getFloat(String key) {
      return this.getFloatValue(key);
   }

   public final float getFloatValue(String key) {
      return PropertyUtil.getFloatValue(this, key);
   }

   public final boolean getBooleanValue(String key) {
      return PropertyUtil.getBooleanValue(this, key);
   }

   public final String getStringValue(String key) {
      return PropertyUtil.getStringValue(this, key);
   }

   public final boolean contains(String key) {
      return this.values.containsKey(key);
   }

   public void remove(String key) {
      // Marks a change even when the key was absent.
      this.values.remove(key);
      this.markModified();
   }

   @Override
   public Object copy() {
      // The copy starts with the same modCount, so counters read from the original and the copy
      // begin equal.
      return new PropertyBag(this);
   }
}
