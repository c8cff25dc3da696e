/*
 * Bridges a Flutter method channel to ShareManager. Attaching to the engine opens the channel,
 * copies app ids from the manifest meta-data into SnsConfig and obtains the ShareManager
 * singleton; attaching to an activity records it and forwards its results to ShareManager. A share
 * call builds a ShareMediaContent, loads the image on a new thread in ShareTask, then posts
 * ShareDispatch to MainHandler, whose ShareListener answers through MainHandler with a state code.
 * The activity field is set and cleared by the activity lifecycle and is read when a check or a
 * share is dispatched.
 */
package com.melrafen.sns.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import app.share.callback.ShareCallback;
import app.share.content.ShareMediaContent;
import com.melrafen.sns.share.util.ImageUtils;
import com.melrafen.sns.share.util.PackageUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter plugin on the "melrafen_sns_share" channel. Share replies carry a "state" code: 1 success,
 * 2 failure, 3 cancel.
 */
public class SnsSharePlugin  implements FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    /**
     * Created in onAttachedToEngine; its handler is cleared again in onDetachedFromEngine.
     */
    public MethodChannel channel;

    //上下文
    public Context context = null;
    //active
    public Activity activity;

    //分享管理器
    public  ShareManager shareManager;

    //分享内容
    public ShareMediaContent shareContent;
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Each recognised method replies through the given result; any other method name gets
        // notImplemented.
        if (call.method.equals("getVersion")) {
            getVersion(call,result);
        } else if (call.method.equals("isClientInstalled")) {
            isClientInstalled(call,result);
        } else if (call.method.equals("share")) {
            share(call,result);
        } else if (call.method.equals("getPlatformVersion")){
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        }else {
            result.notImplemented();
        }
    }

    //返回版本号
    public final void getVersion(MethodCall call, MethodChannel.Result result){
        // The reply is a one-entry map whose key is the literal string shown and whose value is a
        // fixed version string.
        Map<String,Object> versionMap = new HashMap<>();
        versionMap.put("版本号","1.0.0");
        result.success(versionMap);
    }

    //检查平台客户端是否已安装
    public final void isClientInstalled(MethodCall call , MethodChannel.Result result){
        // A missing platform argument becomes the text "null" through String.valueOf, and that
        // text is what parsePlatform then receives.
        String platformStr = String.valueOf(((HashMap<String, Object>)call.arguments()).get("platform"));
        Platform     platform = PackageUtils.parsePlatform(platformStr);
        // checkClientInstalled configures the platform's backend before asking it, and the answer
        // is sent as a map with a boolean state entry.
        if (shareManager.checkClientInstalled(activity, platform)) {
            Map<String,Object> mapData = new HashMap<>();
            mapData.put("state",true);
            // Both branches post the same shape of reply through MainHandler and differ only in
            // the boolean value.
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    result.success(mapData);
                }
            });
        } else {
            Map<String,Object> mapData = new HashMap<>();
            mapData.put("state",false);
            MainHandler.get().post(new Runnable() {
                @Override
                public void run() {
                    result.success(mapData);
                }
            });
        }
    }

    //分享
    public final void share(MethodCall call, MethodChannel.Result result) {
        // Arguments must be a HashMap holding a "platform" value and a "params" map; every content
        // field is read from params.
        HashMap<String, Object> hashMap = (HashMap<String, Object>)call.arguments();
        String platformStr = String.valueOf(hashMap.get("platform"));
        HashMap<String,Object> contentMap = (HashMap<String,Object>)hashMap.get("params");
        // String.valueOf turns a missing or null entry into the text "null", which the checks
        // below treat as absent.
        String title       = String.valueOf(contentMap.get("title"));
        String description = String.valueOf(contentMap.get("description"));
        String text        = String.valueOf(contentMap.get("text"));
        String url         = String.valueOf(contentMap.get("url"));
        String imageUrl    = String.valueOf(contentMap.get("image_url"));
        String imagePath   =  String.valueOf(contentMap.get("imagePath"));
        String audioUrl    = String.valueOf(contentMap.get("audio_url"));
        String videoPath   = String.valueOf(contentMap.get("videoPath"));
        String type =  (String.valueOf(contentMap.get("type")));
        // isLinkCard is read with toString, so params must contain it or this line throws
        // NullPointerException before any content is built.
        boolean isLinkCard = Boolean.parseBoolean(contentMap.get("isLinkCard").toString());

        Log.e("MelrafenSnsSharePlugin"," imageUrl===> "+imageUrl);


        //构建分享内容
        shareContent = new ShareMediaContent();
        // Each field is set only when its value is not the text "null"; otherwise the content
        // keeps its own default.
        if (!title.equals("null") && title != null) {
            shareContent.setTitle(title);
        }
        if (!description.equals("null") && description!= null) {
            shareContent.setSummary(description);
        }
        if (!text.equals("null") && text != null) {
            shareContent.setDescription(text);
        }
        if ( !imageUrl.equals("null") && imageUrl != null) {
            shareContent.setImageUrl(imageUrl);
        }
        // ShareTask reads the local image path to choose the image source.
        if (!imagePath.equals("null")  && imagePath != null) {
            shareContent.setImagePath(imagePath);
        }
        if (!url.equals("null") && url != null) {
            shareContent.setTargetUrl(url);
        }
        if (!url.equals("null") && url != null) {
            shareContent.setTargetUrl(url);
        }
        if (!type.equals("null") && type != null) {
            shareContent.setShareType(type);
        }
        if (!audioUrl.equals("null") && audioUrl != null) {
            shareContent.setAudioUrl(audioUrl);
        }
        if (!videoPath.equals("null") && videoPath != null) {
            shareContent.setVideoPath(videoPath);
        }
        // Unlike the other fields, the link-card flag is always set, and it becomes false whenever
        // the text does not parse as true.
        shareContent.setLinkCard(isLinkCard);
        Platform platform = PackageUtils.parsePlatform(platformStr);
        // Image loading runs on its own thread so this method returns at once; the reply comes
        // later from one of the notifiers.
        new Thread(new ShareTask(this, platform, result)).start();
    }

    /**
     * Loads the share image, then hands off to ShareDispatch. It keeps the shareContent of the call
     * that created it, so a later share call does not change what this task sends.
     */
    private static class ShareTask implements Runnable {
        final SnsSharePlugin plugin;
        final MethodChannel.Result result;
        final Platform platform;
        final ShareMediaContent content;

        ShareTask(SnsSharePlugin plugin, Platform platform, MethodChannel.Result result) {
            this.plugin = plugin;
            this.platform = platform;
            this.result = result;
            this.content = plugin.shareContent;
        }

        @Override
        public void run() {
            // A non-empty imagePath wins, and the bitmap is loaded from that file. Otherwise it is
            // downloaded from getImageUrl().
            Bitmap bitmap = (content.getImagePath() != null && !content.getImagePath().equals("")) ? ImageUtils.loadBitmapFromFile(content.getImagePath())
                    : ImageUtils.downloadBitmap(content.getImageUrl());
            // The loaded bitmap is stored on the captured content before dispatch, so the backend
            // reads it from there.
            content.setImage(bitmap);
            // Posting to MainHandler moves the backend call off this worker thread.
            MainHandler.get().post(new ShareDispatch(this));
        }


        static class ShareDispatch implements Runnable {

            final ShareTask task;

            ShareDispatch(ShareTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                // Reads plugin.activity when this runs, not when share was called, so it reflects
                // the activity attached at that moment, which is null after a detach.
                task.plugin.shareManager.share(task.plugin.activity, task.platform, task.content, new ShareListener(this));
            }

            /**
             * Each of the three callbacks posts one notifier, and each notifier answers the
             * original result once with its state code.
             */
            static class ShareListener implements ShareCallback {

                final ShareDispatch dispatch;

                ShareListener(ShareDispatch dispatch) {
                    this.dispatch = dispatch;
                }

                @Override
                public void onCancel(Platform platform) {
                    postCancel();
                }

                /**
                 * Cancel goes through this helper while success and failure post directly; the
                 * effect is the same.
                 */
                private void postCancel() {
                    MainHandler.get().post(new CancelNotifier(this));
                }

                @Override
                public void onSuccess(Platform platform) {
                    MainHandler.get().post(new SuccessNotifier(this));
                }

                @Override
                public void onFailure(Platform platform, String error) {
                    // The error text is not passed on; Flutter only sees state 2.
                    MainHandler.get().post(new ErrorNotifier(this));
                }


                static class SuccessNotifier implements Runnable {
                    final ShareListener listener;

                    SuccessNotifier(ShareListener listener) {
                        this.listener = listener;
                    }

                    @Override
                    public void run() {
                        //回调
                        Map<String,Object> shareState = new HashMap<>();
                        shareState.put("state",1);
                        // The result object reaches here through listener, dispatch and task, and
                        // it is the same one that was passed to share.
                        listener.dispatch.task.result.success(shareState);
                        Log.e("MelrafenSnsSharePlugin"," onComplete===> "+ shareState);
                    }
                }


                static class ErrorNotifier implements Runnable {
                    final ShareListener listener;

                    ErrorNotifier(ShareListener listener) {
                        this.listener = listener;
                    }

                    @Override
                    public void run() {
                        //回调
                        Map<String,Object> shareState = new HashMap<>();
                        shareState.put("state",2);
                        // Failure is reported through success too, with state 2, so the Flutter
                        // side never receives a channel error from a share.
                        listener.dispatch.task.result.success(shareState);
                        Log.e("MelrafenSnsSharePlugin"," onError===> "+ shareState);
                    }
                }


                static class CancelNotifier implements Runnable {
                    final ShareListener listener;

                    CancelNotifier(ShareListener listener) {
                        this.listener = listener;
                    }

                    @Override
                    public void run() {
                        //回调
                        Map<String,Object> shareState = new HashMap<>();
                        shareState.put("state",3);
                        listener.dispatch.task.result.success(shareState);
                        Log.e("MelrafenSnsSharePlugin"," onCancel===> "+ shareState);
                    }
                }

            }
        }


    }



    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        Log.e("MelrafenSnsSharePlugin"," onAttachedToEngine");
        // The channel name must match the one the Dart side opens.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "melrafen_sns_share");
        channel.setMethodCallHandler(this);
        context = flutterPluginBinding.getApplicationContext();
        try {
            // App ids come from the manifest's application meta-data; each setter runs only when
            // its key is present, so absent keys leave the configured value unchanged.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData.containsKey("weixin_app_id")) {
                SnsConfig.setWeixinAppId(appInfo.metaData.get("weixin_app_id").toString());
            }
            if (appInfo.metaData.containsKey("qq_app_id")) {
                SnsConfig.setQqAppId(appInfo.metaData.get("qq_app_id").toString());
            }
            if (appInfo.metaData.containsKey("sinaweibo_app_id")) {
                SnsConfig.setSinaAppId(appInfo.metaData.get("sinaweibo_app_id").toString());
            }
            // Twitter is configured only when both the id key and the secret key exist.
            if (appInfo.metaData.containsKey("twitter_app_id") && appInfo.metaData.containsKey("twitter_app_SECRET")) {
                SnsConfig.setTwitterAppIds(appInfo.metaData.get("twitter_app_id").toString(), appInfo.metaData.get("twitter_app_SECRET").toString());
            }
            if (appInfo.metaData.containsKey("com.facebook.sdk.ApplicationId")) {
                SnsConfig.setFacebookAppId(appInfo.metaData.get("com.facebook.sdk.ApplicationId").toString());
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A lookup failure only prints the trace; the ShareManager below is still obtained.
            e.printStackTrace();
        }
        // Because ShareManager keeps its first instance, a later engine attach reuses it, and the
        // context given here then has no effect.
        shareManager = ShareManager.getInstance(context);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        Log.e("MelrafenSnsSharePlugin"," onDetachedFromEngine");
        // Only the channel handler and context are cleared; the ShareManager singleton and its
        // cached backends stay alive.
        channel.setMethodCallHandler(null);
        context = null;

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
        // Every attach, including one after a configuration change, registers a fresh listener on
        // the new binding.
        binding.addActivityResultListener(new PluginRegistry.ActivityResultListener() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                shareManager.onActivityResult(requestCode, resultCode, data);
                // Returning false leaves the result unhandled for other listeners, so the plugin
                // observes it without consuming it.
                return false;
            }
        });
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // Treated like a full detach, so the activity stays cleared until
        // onReattachedToActivityForConfigChanges runs.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        // Shares dispatched while this is null pass a null activity to ShareManager.
        activity = null;
    }

}
