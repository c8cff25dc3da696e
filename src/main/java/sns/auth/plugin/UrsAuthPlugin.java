/*
 * A Flutter plugin that initialises the URSdk on request and ties a LoginBridge to the engine and
 * activity lifecycle. On engine attach it keeps the application context and registers two channel
 * sets: set-up calls go to this class and authentication calls go to the bridge. Activity
 * callbacks keep weak references to the current Activity and binding, hand the Activity to the
 * bridge, and move the bridge's activity result listener to the current binding. SDK errors reach
 * the bridge through four global handlers, which a successful set-up adds and engine detach
 * removes.
 */
package sns.auth.plugin;

import android.app.Activity;
import android.content.Context;

import app.login.bridge.LoginBridge;
import app.login.bridge.RuntimeErrorHandler;

import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSErrorHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

import kotlin.collections.CollectionsKt;
import kotlin.Unit;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;

/**
 * URSAuthPlugin
 */
public final class UrsAuthPlugin implements FlutterPlugin, ActivityAware, ErrorMaps.SnsBaseApi {
    /**
     * Set in onAttachedToEngine before the set-up channel is registered, so set-up calls arriving
     * over the channel find it assigned.
     */
    public Context context;
    /**
     * Held weakly so the plugin does not keep an Activity alive; updateActivity hands this same
     * reference object to the bridge.
     */
    public WeakReference<Activity> activityRef;
    public WeakReference<ActivityPluginBinding> activityBindingRef;
    // Kotlin default-argument constructor of the bridge
    public final LoginBridge handler = new LoginBridge(null, 1, null);
    /**
     * A fixed list, so that onDetachedFromEngine removes the very instances setUpWithConfigBean
     * added. Each handler forwards code and message to the bridge and returns Unit to satisfy the
     * Kotlin function type.
     */
    public final List<URSErrorHandler> errorHandlers = CollectionsKt.listOf(
            new URSErrorHandler[]{new RuntimeErrorHandler(1073741824, (code, msg) -> {
                forwardError(code, msg);
                return Unit.INSTANCE;
            }),
                    new RuntimeErrorHandler(1610612736, (code, msg) -> {
                        forwardError(code, msg);
                        return Unit.INSTANCE;
                    }),
                    new RuntimeErrorHandler(536870912, (code, msg) -> {
                        forwardError(code, msg);
                        return Unit.INSTANCE;
                    }),
                    new RuntimeErrorHandler(7, (code, msg) -> {
                        forwardError(code, msg);
                        return Unit.INSTANCE;
                    })});

    @Override
    public void setUpWithConfigBean(ErrorMaps.ConfigBean settings, ErrorMaps.Callback<ErrorMaps.ConfigResult> callback) {
        ErrorMaps.ConfigResult configResult = new ErrorMaps.ConfigResult();
        if (settings == null) {
            configResult.setSuccess(false);
            if (callback != null) {
                callback.success(configResult);
            }
            return;
        }
        try {
            CharSequence product = settings.getProduct();
            CharSequence priKey = settings.getUrsPriKey();
            CharSequence pubKey = settings.getUrsPubKey();
            if (product == null || product.length() == 0) {
                configResult.setSuccess(false);
                configResult.setMsg("init info invalid");
            } else if (priKey == null || priKey.length() == 0) {
                configResult.setSuccess(false);
                configResult.setMsg("init info invalid");
            } else if (pubKey == null || pubKey.length() == 0) {
                configResult.setSuccess(false);
                configResult.setMsg("init info invalid");
            } else {
                NELoginAPIFactory.createAPI(this.context, settings.getProduct(), settings.getUrsPubKey(),
                        settings.getUrsPriKey());
                for (URSErrorHandler handler : this.errorHandlers) {
                    URSdk.addGlobalErrorHandler(handler);
                }
                URSdk.customize(null).build().requestInitMobApp();
                configResult.setSuccess(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            configResult.setSuccess(false);
            configResult.setMsg(e.getMessage());
        }
        if (callback != null) {
            callback.success(configResult);
        }
    }

    public final void forwardError(String code, String message) {
        this.handler.notifyError(code, message);
    }

    public final void updateActivity() {
        this.handler.bindActivity(this.activityRef);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        // Assigned before updateActivity, which reads this field.
        this.activityRef = new WeakReference<>(binding.getActivity());
        updateActivity();
        this.activityBindingRef = new WeakReference<>(binding);
        // The bridge also receives activity results, so it is registered with this binding. It is
        // later removed in onDetachedFromActivity or moved in
        // onReattachedToActivityForConfigChanges.
        binding.addActivityResultListener(this.handler);
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.context = flutterPluginBinding.getApplicationContext();
        BinaryMessenger binaryMessenger = flutterPluginBinding.getBinaryMessenger();
        SnsBaseApiSetup.setUp(binaryMessenger, this);
        // The bridge, not this plugin, serves the authentication channels.
        SnsAuthHostApiSetup.setUp(binaryMessenger, this.handler);
    }

    @Override
    public void onDetachedFromActivity() {
        ActivityPluginBinding oldBinding;
        WeakReference<ActivityPluginBinding> bindingRef = this.activityBindingRef;
        // The binding may already have been collected, in which case there is nothing to
        // unregister.
        if (bindingRef != null && (oldBinding = bindingRef.get()) != null) {
            oldBinding.removeActivityResultListener(this.handler);
        }
        WeakReference<Activity> activityWeakRef = this.activityRef;
        if (activityWeakRef != null) {
            // clear empties the reference object itself, the one handed to the bridge included,
            // while the field stays non-null.
            activityWeakRef.clear();
        }
        WeakReference<ActivityPluginBinding> bindingWeakRef = this.activityBindingRef;
        if (bindingWeakRef != null) {
            bindingWeakRef.clear();
        }
    }

    /**
     * Nothing is released here; the old binding and Activity stay referenced until
     * onReattachedToActivityForConfigChanges compares them with the new ones.
     */
    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Takes the same instances back out of the SDK's global registry, so they stop forwarding
        // into this plugin's bridge.
        for (URSErrorHandler handler : this.errorHandlers) {
            URSdk.removeGlobalErrorHandler(handler);
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        WeakReference<ActivityPluginBinding> bindingRef = this.activityBindingRef;
        // The listener is moved only when the binding is a different object; for the same binding
        // nothing is added a second time.
        if (!Objects.equals(binding, bindingRef != null ? bindingRef.get() : null)) {
            WeakReference<ActivityPluginBinding> oldBindingRef = this.activityBindingRef;
            if (oldBindingRef != null) {
                ActivityPluginBinding oldBinding = oldBindingRef.get();
                if (oldBinding != null) {
                    oldBinding.removeActivityResultListener(handler);
                }
            }
            WeakReference<ActivityPluginBinding> staleBindingRef = this.activityBindingRef;
            if (staleBindingRef != null) {
                staleBindingRef.clear();
            }
            this.activityBindingRef = new WeakReference<>(binding);
            binding.addActivityResultListener(this.handler);
        }
        WeakReference<Activity> currentActivityRef = this.activityRef;
        // The Activity is checked on its own; if it changed, the stale reference is cleared and
        // the bridge is rebound to a fresh one.
        if (!Objects.equals(binding.getActivity(), currentActivityRef == null ? null : currentActivityRef.get())) {
            WeakReference<Activity> staleActivityRef = this.activityRef;
            if (staleActivityRef != null) {
                staleActivityRef.clear();
            }
            this.activityRef = new WeakReference<>(binding.getActivity());
            updateActivity();
        }
    }
}
