/*
 * Opens files from the app's asset folder, mapping a resource URI to an asset path by keeping only
 * its relative path; NativeResourceLoader applies the same mapping.
 */
package com.b.a.resources.assets;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.b.e.aa.uri.UriUtils;

import java.io.IOException;
import java.io.InputStream;

public abstract class AssetUtils {
   public static AssetFileDescriptor openAssetFd(Context context, String path) throws IOException {
      return context.getAssets().openFd(toAssetPath(path));
   }

   public static InputStream openAsset(Context context, String path) throws IOException {
      return context.getAssets().open(toAssetPath(path));
   }

   public static String toAssetPath(String path) {
      return UriUtils.getRelativePath(path);
   }
}
