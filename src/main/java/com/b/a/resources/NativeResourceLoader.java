/*
 * Loads and saves resource entries by URI scheme: cloud URIs go to the parent CloudResourceLoader,
 * and all others are read or written here through the Android context. load hands bytes, or a
 * UTF-8 string when the entry's base path is nonzero, to entry.handleEvent with code 0; save
 * writes raw bytes and reports the outcome with code 2. Session resources live in the app cache
 * directory under buildCacheKey, which readResource and writeResource share so both reach the same
 * file.
 */
package com.b.a.resources;

import android.content.Context;

import com.b.a.resources.assets.AssetUtils;
import com.app.core.io.StreamUtils;
import com.app.log.Preconditions;
import com.net.url.UrlUtil;
import com.b.e.resource.CloudResourceLoader;
import com.b.e.resource.ResourceEntry;
import com.b.e.aa.uri.UriUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class NativeResourceLoader extends CloudResourceLoader {
   /**
    * Supplies the cache directory, private files and assets; the constructor does not check it for
    * null.
    */
   private Context context;

   public NativeResourceLoader(Context context) {
      this.context = context;
   }

   /**
    * Joins the scheme and relative path with a slash, so every session path maps to a file under a
    * "session" folder of the cache directory.
    */
   public static String buildCacheKey(String path) {
      StringBuilder builder = new StringBuilder();
      builder.append(UriUtils.getScheme(path));
      builder.append("/");
      builder.append(UriUtils.getRelativePath(path));
      return builder.toString();
   }

   @Override
   public void load(ResourceEntry entry) throws IOException {
      if ("cloud".equals(UriUtils.getScheme(entry.updateAll()))) {
         super.load(entry);
      } else {
         byte[] data = this.readResource(entry.updateAll());
         Object result = data;
         if (data != null) {
            if (entry.getBasePath() != 0) {
               result = new String(data, "UTF-8");
            }
         }

         entry.handleEvent(0, result);
      }
   }

   @Override
   public void save(ResourceEntry entry, Object value) throws IOException {
      if ("cloud".equals(UriUtils.getScheme(entry.updateAll()))) {
         super.save(entry, value);
      } else {
         boolean written = this.writeResource(entry.updateAll(), (byte[])value);
         entry.handleEvent(2, written);
      }
   }

   // Reads raw bytes for the class, dpsf, session, assets and net schemes; a missing file is logged and yields what was read so far.
   protected byte[] readResource(String path) throws IOException {
      // An unknown scheme opens no stream and leaves data null.
      String scheme = UriUtils.getScheme(path);
      byte[] data = null;
      InputStream stream = null;

      try {
         if (scheme.equals("class")) {
            // The class loader lookup uses the path with its scheme removed.
            stream = this.getClass().getResourceAsStream(UriUtils.stripScheme(path));
            if (stream != null) {
               data = StreamUtils.readAll(stream);
            }
         } else if (scheme.equals("dpsf")) {
            stream = this.context.openFileInput(UriUtils.getRelativePath(path));
            if (stream != null) {
               data = StreamUtils.readAll(stream);
            }
         } else if (scheme.equals("session")) {
            String cacheKey = buildCacheKey(path);
            File cacheDir = this.context.getCacheDir();
            File file = new File(cacheDir, cacheKey);
            stream = new FileInputStream(file);
            data = StreamUtils.readAll(stream);
         } else if (scheme.equals("assets")) {
            stream = this.context.getAssets().open(AssetUtils.toAssetPath(path));
            if (stream != null) {
               // The buffer is sized from available() and filled with exactly that many bytes.
               int size = stream.available();
               data = new byte[size];
               StreamUtils.readInto(stream, data, size);
            }
         } else if (scheme.equals("net")) {
            // Net paths are resolved against the http scheme and read from the connection's
            // content object.
            String url = UrlUtil.resolve("http", UriUtils.getRelativePath(path));
            stream = (InputStream)(new URL(url)).openConnection().getContent();
            if (stream != null) {
               data = StreamUtils.readAll(stream);
            }
         }
      } catch (FileNotFoundException e) {
         Preconditions.log("ResourceLoaderNative", "loadBinary", e.getMessage());
      } finally {
         // Closing happens even when reading throws; exceptions other than FileNotFoundException
         // still propagate afterwards.
         if (stream != null) {
            stream.close();
         }
      }

      return data;
   }

   // Only the dpsf and session schemes are writable; other schemes report false.
   protected boolean writeResource(String path, byte[] data) throws IOException {
      DataOutputStream dataStream = null;
      OutputStream stream = null;

      try {
         String scheme = UriUtils.getScheme(path);
         boolean written = false;
         if (scheme.equals("dpsf")) {
            // Mode 0 is Context.MODE_PRIVATE, which replaces any existing file.
            stream = this.context.openFileOutput(UriUtils.getRelativePath(path), 0);
         } else if (scheme.equals("session")) {
            String cacheKey = buildCacheKey(path);
            // Parent folders of the cache key are created first; a failure is only logged, and
            // opening the file then throws FileNotFoundException.
            String directoryPath = UriUtils.getParentPath(cacheKey);
            File cacheDir = this.context.getCacheDir();
            File directory = new File(cacheDir, directoryPath);
            if (!directory.exists() && !directory.mkdirs()) {
               Preconditions.log("ResourceLoaderNative", "saveResource", "Failed to create directory: " + directoryPath);
            }

            File file = new File(cacheDir, cacheKey);
            stream = new FileOutputStream(file);
         }

         // Writing happens only when a scheme opened a stream; data must not be null.
         if (stream != null) {
            dataStream = new DataOutputStream(stream);
            dataStream.write(data, 0, data.length);
            written = true;
         }

         return written;
      } finally {
         if (dataStream != null) {
            dataStream.close();
         }

         if (stream != null) {
            stream.close();
         }
      }
   }
}
