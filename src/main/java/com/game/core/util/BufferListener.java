package com.game.core.util;

/**
 * Told about every write into a shared buffer, so the owner can track which bytes need uploading.
 */
public interface BufferListener {
   /**
    * A write covered length bytes starting at byte offset start.
    */
   void onWrite(int start, int length);
}
