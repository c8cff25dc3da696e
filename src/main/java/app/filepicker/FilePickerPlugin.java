/*
 * Bridges a Flutter method channel to the file upload: onMethodCall stores the call and its
 * result, checks the storage read permission, and either starts the upload at once or asks the
 * activity for it with request code 101. The plugin registers itself as a permission listener on
 * the activity binding, so onRequestPermissionsResult can resume from the stored call and result
 * or answer with an error. Engine attach sets the application context and channel, while activity
 * attach, detach and reattach keep the weak references and the listener registration in step. Only
 * one call and result are stored, so a newer call replaces one still waiting on a permission
 * prompt.
 */
package app.filepicker;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.filepicker.upload.UploadHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

/**
 * Flutter plugin on the "melrafen_filepicker" channel. The activity and binding are held weakly, and
 * the pending call is kept so that a permission grant can resume the upload.
 */
public final class FilePickerPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, PluginRegistry.RequestPermissionsResultListener {
   /**
    * Created in onAttachedToEngine, and its handler is cleared again on engine detach.
    */
   public MethodChannel channel;
   /**
    * Held weakly so the plugin does not keep a destroyed activity reachable; it is only used to
    * show the permission prompt.
    */
   public WeakReference<Activity> activityRef;
   /**
    * Application context from the engine binding, used for the permission check and passed on to
    * the upload.
    */
   public Context context;
   public WeakReference<ActivityPluginBinding> bindingRef;
   /**
    * The latest call and its result, overwritten by every onMethodCall and read by startUpload,
    * possibly later from the permission callback.
    */
   public MethodCall methodCall;
   public MethodChannel.Result methodChannelResult;

   /**
    * Does nothing when no binding was attached or the binding has already been collected.
    */
   public final void registerPermissionListener() {
      WeakReference<ActivityPluginBinding> ref = this.bindingRef;
      if (ref != null) {
         ActivityPluginBinding binding = ref.get();
         if (binding != null) {
            binding.addRequestPermissionsResultListener(this);
         }
      }

   }

   /**
    * A missing or cleared reference makes this a no-op, so callers must run it before clearing
    * bindingRef.
    */
   public final void unregisterPermissionListener() {
      WeakReference<ActivityPluginBinding> ref = this.bindingRef;
      if (ref != null) {
         ActivityPluginBinding binding = ref.get();
         if (binding != null) {
            binding.removeRequestPermissionsResultListener(this);
         }
      }

   }

   /**
    * Hands the stored call, result and context to the shared UploadHandler, and throws if
    * onMethodCall has never stored a call or result.
    */
   public final void startUpload() {
      UploadHandler handler = UploadHandler.INSTANCE;
      Context context = this.context;
      MethodCall methodCall = this.methodCall;
      if (methodCall == null) {
         Intrinsics.throwUninitializedPropertyAccessException("methodCall");
         throw null;
      } else {
         MethodChannel.Result methodChannelResult = this.methodChannelResult;
         if (methodChannelResult == null) {
            Intrinsics.throwUninitializedPropertyAccessException("methodChannelResult");
            throw null;
         } else {
            handler.handleUpload(context, methodCall, methodChannelResult);
         }
      }
   }

   @Override
   public void onAttachedToActivity(ActivityPluginBinding binding) {
      this.bindingRef = new WeakReference<>(binding);
      this.activityRef = new WeakReference<>(binding.getActivity());
      // Relies on bindingRef being set above, otherwise the registration would silently be
      // skipped.
      this.registerPermissionListener();
   }

   @Override
   public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
      this.context = flutterPluginBinding.getApplicationContext();
      // The channel name must match the one the Dart side opens.
      this.channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "melrafen_filepicker");
      this.channel.setMethodCallHandler(this);

   }

   @Override
   public void onDetachedFromActivity() {
      // The listener is removed while the binding can still be resolved.
      this.unregisterPermissionListener();

      // With these references cleared, a later call without permission falls back to the
      // permission-denied error until an activity is attached again.
      WeakReference<Activity> activityRef = this.activityRef;
      if (activityRef != null) {
         activityRef.clear();
      }

      WeakReference<ActivityPluginBinding> bindingRef = this.bindingRef;
      if (bindingRef != null) {
         bindingRef.clear();
      }

   }

   @Override
   public void onDetachedFromActivityForConfigChanges() {
      // A configuration change is handled as a full detach, and
      // onReattachedToActivityForConfigChanges then restores the references.
      this.onDetachedFromActivity();
   }

   @Override
   public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
      MethodChannel channel = this.channel;
      if (channel != null) {
         channel.setMethodCallHandler(null);
      }

   }

   @Override
   public void onMethodCall(MethodCall call, MethodChannel.Result result) {
      // Stored before anything else so that a later permission result can still finish this call.
      this.methodCall = call;
      this.methodChannelResult = result;
      if (Intrinsics.areEqual(call.method, "uploadFile")) {
         Context context = this.context;
         // Throws if the engine has not attached yet and no context is available.
         if (context == null) {
            Intrinsics.throwNpe();
            throw null;
         }

         if (ContextCompat.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
            this.startUpload();
         } else {
            WeakReference<Activity> activityRef = this.activityRef;
            Activity activity = activityRef != null ? activityRef.get() : null;
            if (activity != null) {
               // The upload continues in onRequestPermissionsResult once the permission is granted.
               ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 101);
            } else {
               // Without an activity the permission cannot be requested, so the call fails at once
               // with code "-1".
               result.error("-1", "permission denied", null);
            }
         }
      } else {
         result.notImplemented();
      }

   }

   @Override
   public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
      WeakReference<ActivityPluginBinding> bindingRef = this.bindingRef;
      // For a different binding, the listener is removed from the old one while it can still be
      // resolved, then added to the new one.
      if (!Intrinsics.areEqual(binding, bindingRef != null ? bindingRef.get() : null)) {
         this.unregisterPermissionListener();
         WeakReference<ActivityPluginBinding> oldBindingRef = this.bindingRef;
         if (oldBindingRef != null) {
            oldBindingRef.clear();
         }

         this.bindingRef = new WeakReference<>(binding);
         this.registerPermissionListener();
      }

      Activity activity = binding.getActivity();
      WeakReference<Activity> activityRef = this.activityRef;
      Activity currentActivity = activityRef != null ? activityRef.get() : null;
      // The activity reference is replaced only when the binding reports a different activity.
      if (!Intrinsics.areEqual(activity, currentActivity)) {
         WeakReference<Activity> oldActivityRef = this.activityRef;
         if (oldActivityRef != null) {
            oldActivityRef.clear();
         }

         this.activityRef = new WeakReference<>(binding.getActivity());
      }

   }

   @Override
   public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      boolean handled = false;
      // Other request codes return false, leaving them to other listeners.
      if (requestCode == 101) {
         // Only the first result is checked, matching the single permission requested, and an
         // empty array counts as denied.
         if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            this.startUpload();
            handled = true;
         } else if (this.methodChannelResult != null) {
            this.methodChannelResult.error("-1", "permission denied", null);
            handled = true;
         }
      }

      return handled;
   }
}
