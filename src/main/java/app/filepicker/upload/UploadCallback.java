/*
 * Receives upload progress, failure and success events.
 */
package app.filepicker.upload;

public interface UploadCallback {
   void onProgress(long current, long total);

   void onError(int code, String errMsg);

   void onSuccess(int code, String fileUrl);
}
