/*
 * Uploads a file to a project endpoint over HTTP on a background thread and reports back through
 * an UploadCallback on the main thread. The constructor fixes the endpoint from a host, the
 * project and "/file/new/". upload opens the file and uploadStream starts an UploadThread, which
 * POSTs the bytes and posts a progress event per chunk. It then reads the JSON reply and posts
 * either success with its "url" field or an error. Every callback goes through mainHandler, so
 * progress, success and error arrive on the main looper in the order they were posted.
 */
package app.filepicker.upload;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadClient {
   /**
    * The upload hosts (dev for type 0, alternate for type 2, default otherwise); the app may point
    * them elsewhere before an upload.
    */
   public static String devHost = "https://files-dev.example/";
   public static String alternateHost = "https://files-alt.example/";
   public static String defaultHost = "https://files.example/";
   /**
    * Handler on the main looper; every callback invocation is posted through it.
    */
   public final Handler mainHandler = new Handler(Looper.getMainLooper());
   /**
    * Full endpoint built once in the constructor, so later changes to the static hosts do not
    * affect an existing client.
    */
   public final String url;
   public final String project;

   public void upload(Context context, String token, File file, UploadCallback callback) {
      try {
         // A missing file is reported with code -1 and no thread is started; otherwise the thread
         // closes the stream when it ends.
         this.uploadStream(context, token, new FileInputStream(file), file.length(), callback);
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         this.notifyError(callback, -1, e.getMessage());
      }

   }

   /**
    * Returns immediately, and the stream is consumed and closed on the new thread.
    */
   public void uploadStream(Context context, String token, InputStream stream, long length, UploadCallback callback) {
      (new UploadClient.UploadThread(context, token, stream, length, callback)).start();
   }

   public final String readPackageName(Context context) {
      return context.getPackageName();
   }

   public final String readVersionName(Context context) {
      try {
         // An empty string is returned when the package is not found, so the User-Agent then ends
         // in "/".
         return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         return "";
      }
   }

   /**
    * Errors are posted to the main thread like the other callback events.
    */
   public final void notifyError(final UploadCallback callback, final int errCode, final String msgErr) {
      this.mainHandler.post(new Runnable() {
         @Override
         public void run() {
            callback.onError(errCode, msgErr);
         }
      });
   }

   public UploadClient(String project, boolean isDev, boolean useAlternateHost) {
      super();
      this.project = project;
      StringBuilder builder = new StringBuilder();
      String host;
      // isDev wins over useAlternateHost when both are true. For example, project "demo" with
      // neither flag gives defaultHost followed by "demo/file/new/".
      if (isDev) {
         host = devHost;
      } else if (useAlternateHost) {
         host = alternateHost;
      } else {
         host = defaultHost;
      }

      this.url = builder.append(host).append(this.project).append("/file/new/").toString();
   }

   /**
    * One thread per upload, reading the outer client's url and mainHandler.
    */
   public class UploadThread extends Thread {
      public final Context context;
      public final String token;
      public final InputStream stream;
      /**
       * Total size given by the caller, used only as the total in progress events.
       */
      public final long length;
      public final UploadCallback callback;

      @Override
      public void run() {
         OutputStream out = null;
         InputStream input = null;

         try {
            String urlStr = UploadClient.this.url;
            Log.d("FilePickerClient", "start upload : " + urlStr);
            URL url = new URL(urlStr);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only the connect phase gets a timeout here; no read timeout is set.
            connection.setConnectTimeout(5000);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            // The User-Agent takes the form "<package name>/<version name>".
            connection.setRequestProperty("User-Agent", readPackageName(this.context) + "/" + readVersionName(this.context));
            connection.setRequestProperty("Accept", "*/*");
            // The token is sent as the whole Authorization value, with no scheme prefix added.
            connection.setRequestProperty("Authorization", this.token);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            out = connection.getOutputStream();
            long counter = 0L;

            // The file is sent as the raw request body; progress is reported after each chunk.
            byte[] buffer = new byte[4096];
            int len;
            while ((len = this.stream.read(buffer)) != -1) {
               out.write(buffer, 0, len);
               counter += len;
               // Each post carries the running total. For a 10000-byte file read in full chunks,
               // the events report 4096, 8192 and 10000.
               mainHandler.post(new UploadClient.UploadThread.ProgressRunnable(counter));
            }

            // The two bytes CR and LF are appended after the file data, before the response is
            // read.
            out.write("\r\n".getBytes());
            out.flush();
            // Waits for the server reply. Any code other than 200, including other 2xx codes, goes
            // to onError with the status message.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
               String msg = connection.getResponseMessage();
               notifyError(this.callback, code, msg);
            } else {
               ByteArrayOutputStream body = new ByteArrayOutputStream();
               input = connection.getInputStream();

               // Collects the whole response body before parsing.
               while ((len = input.read(buffer)) > 0) {
                  body.write(buffer, 0, len);
               }

               // A body that is not JSON, or that lacks a string "url", ends in onError with code
               // -1 through the JSONException branch.
               JSONObject response = new JSONObject(body.toString());
               String fileUrl = response.getString("url");
               Runnable successRunnable = new UploadClient.UploadThread.SuccessRunnable(code, fileUrl);
               mainHandler.post(successRunnable);
            }
         } catch (IOException e) {
            e.printStackTrace();
            notifyError(this.callback, -1, e.getMessage());
         } catch (JSONException e) {
            e.printStackTrace();
            notifyError(this.callback, -1, e.getMessage());
         } finally {
            // The caller's stream is closed here whatever the outcome, and close failures are only
            // logged.
            try {
               InputStream source = this.stream;
               if (source != null) {
                  source.close();
               }

               if (out != null) {
                  out.close();
               }

               if (input != null) {
                  input.close();
               }
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      }

      public UploadThread(Context context, String token, InputStream stream, long length, UploadCallback callback) {
         super();
         this.context = context;
         this.token = token;
         this.stream = stream;
         this.length = length;
         this.callback = callback;
      }

      /**
       * Captures the running byte count at post time, since counter keeps changing on the upload
       * thread.
       */
      public class ProgressRunnable implements Runnable {
         public final long progress;

         @Override
         public void run() {
            UploadThread.this.callback.onProgress(this.progress, UploadThread.this.length);
         }

         public ProgressRunnable(long progress) {
            super();
            this.progress = progress;
         }
      }

      public class SuccessRunnable implements Runnable {
         public final int code;
         public final String fileUrl;

         @Override
         public void run() {
            UploadThread.this.callback.onSuccess(this.code, this.fileUrl);
         }

         public SuccessRunnable(int code, String fileUrl) {
            super();
            this.code = code;
            this.fileUrl = fileUrl;
         }
      }
   }
}
