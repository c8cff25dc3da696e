/*
 * Validates the arguments of an upload call and starts an UploadClient upload whose outcome
 * answers the Flutter result. filePath must name an existing readable file, and token and project
 * must be non-empty. The first failed check answers with error code "-1" and nothing is uploaded.
 * ChannelResultCallback maps success to the file URL and errors to their code as a string, and
 * drops progress.
 */
package app.filepicker.upload;

import android.content.Context;
import android.text.TextUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class UploadHandler {
   /**
    * Single shared instance, created in the static initializer.
    */
   public static final UploadHandler INSTANCE;

   public final void handleUpload(Context context, MethodCall call, MethodChannel.Result result) {
      String filePath = call.argument("filePath");
      if (!TextUtils.isEmpty(filePath)) {
         // Cannot be reached after the isEmpty check, which treats null as empty.
         if (filePath == null) {
            Intrinsics.throwNpe();
            throw null;
         } else {
            File file = new File(filePath);
            if (file.exists() && file.canRead()) {
               String token = call.argument("token");
               if (TextUtils.isEmpty(token)) {
                  result.error("-1", "token is null", null);
               } else {
                  String project = call.argument("project");
                  if (TextUtils.isEmpty(project)) {
                     result.error("-1", "project is null", null);
                  } else {
                     // "type" selects the upload host: 0 is the dev host, 2 the alternate one.
                     Integer type = call.argument("type");
                     UploadHandler.ChannelResultCallback callback = new UploadHandler.ChannelResultCallback(result);
                     // A missing type, or any value other than 0 or 2, selects the default host.
                     UploadClient client = new UploadClient(project, type != null && type.intValue() == 0, type != null && type.intValue() == 2);
                     client.upload(context, token, file, callback);
                  }
               }
            } else {
               result.error("-1", "file not exist or can't read ", null);
            }

         }
      } else {
         result.error("-1", "filePath is null", null);
      }
   }

   static {
      INSTANCE = new UploadHandler();
   }

   public static final class ChannelResultCallback implements UploadCallback {
      public final MethodChannel.Result result;

      @Override
      public void onSuccess(int code, String fileUrl) {
         this.result.success(fileUrl);
      }

      @Override
      public void onError(int code, String errMsg) {
         // An HTTP status such as 404 becomes the error code "404", and local failures give "-1".
         this.result.error(String.valueOf(code), errMsg, null);
      }

      /**
       * Progress is not forwarded to the Dart side.
       */
      @Override
      public void onProgress(long current, long total) {
      }

      public ChannelResultCallback(MethodChannel.Result result) {
         super();
         this.result = result;
      }
   }
}
