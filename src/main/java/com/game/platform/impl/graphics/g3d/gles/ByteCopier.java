/*
 * Static helper that passes a pixel byte array and its dimensions to Bitmap2.flipRows.
 */
package com.game.platform.impl.graphics.g3d.gles;

import com.zaldarel.draw.Bitmap2;

public abstract class ByteCopier {
   public static void copyBytes(byte[] data, int width, int height, int bytesPerPixel) {
      Bitmap2.flipRows(data, width, height, bytesPerPixel);
   }
}
