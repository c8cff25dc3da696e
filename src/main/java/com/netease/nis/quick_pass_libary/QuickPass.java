/*
 * Obtains a carrier gateway token for a phone number in two network steps. First it sends a
 * pre-check to the URS service, whose reply picks the carrier type and supplies its endpoint. Then
 * it asks that carrier for the token, through AuthnHelper for type 2 or through an HTTP GET for
 * any other type. getToken checks the input and the network type, starts a timeout timer and sends
 * the pre-check, and each response callback calls into the next step. Results pass back through
 * stacked listeners: ReportingTokenListener forwards to GuardedTokenListener and then reports
 * timing to UrsReporter. GuardedTokenListener tells the ExecuteListener, encrypts a success token
 * and clears the busy flag. The fields timedOut, requesting and useMobileAndWifi are shared by
 * these callbacks and the timer thread, and the requesting flag limits an instance to one request
 * at a time.
 */
package com.netease.nis.quick_pass_libary;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.cmic.sso.sdk.auth.AuthnHelper;
import com.cmic.sso.sdk.auth.TokenListener;
import com.netease.nis.quick_pass_libary.utils.HttpUtil;
import com.netease.nis.quick_pass_libary.utils.NetworkUtils;
import com.netease.nis.quick_pass_libary.utils.urs.ErrorCode;
import com.netease.nis.quick_pass_libary.utils.urs.UrsEndpoint;
import com.netease.nis.quick_pass_libary.utils.urs.UrsReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickPass implements ErrorCode {

    public final static String TAG = "QuickPass";

    /** Null throwable object.*/
    private final static Throwable NO_THROWABLE = null;

    /**
     * Carrier type codes as found in the "ot" field of the pre-check reply. Only type 2 needs
     * appKey and appId and is served by AuthnHelper; every other value goes through an HTTP GET.
     */
    private final static int OP_CTCC = 1;
    private final static int OP_CMCC = 2;
    private final static int OP_CUCC = 3;

    public static boolean debug = false;
    private ExecuteListener executeListener;
    /**
     * Set by getToken only when the network is MOBILE_DATA_AND_WIFI. It is read later on the
     * response path to choose the request method and the reported network type, so it must be set
     * before the pre-check is sent.
     */
    private volatile boolean useMobileAndWifi = false;

    // 请求超时时间
    private int timeoutMillis = 10000;
    // 是否超时
    private volatile boolean timedOut = false;

    private AuthnHelper authnHelper;
    /**
     * Replaced by each startTimeout; cancelTimeout stops whichever timer is current.
     */
    private Timer timeoutTimer;
    private Context context;
    /**
     * Set after the pre-check is sent and cleared by GuardedTokenListener when any outcome reaches
     * it. While it is set, getToken returns without calling any listener.
     */
    private volatile boolean requesting = false;

    /**
     * Wraps the listener for the carrier token step. startTime is taken when this object is built,
     * which happens after the pre-check returned 201, so the reported duration covers only the
     * carrier request. For example, built at 1000 ms and succeeding at 1350 ms, it reports 350.
     */
    public class ReportingTokenListener implements QuickPassTokenListener {
        public ReportingTokenListener(String appId, String mobile,
                                      NetworkUtils.NetworkType networkType,
                                      QuickPassTokenListener decoratedObject) {
            this.appId = appId;
            this.mobile = mobile;
            this.networkType = networkType;
            this.startTime = System.currentTimeMillis();
            this.listener = decoratedObject;
        }

        private QuickPassTokenListener listener;
        private String appId;
        private String mobile;
        public NetworkUtils.NetworkType networkType;
        public volatile long startTime;

        @Override
        public void onSuccess(String accessToken) {
            // The wrapped listener runs first, and the report sits in finally, so UrsReporter
            // still hears of the outcome if the wrapped listener throws.
            try {
                listener.onSuccess(accessToken);
            } finally {
                long endTime = System.currentTimeMillis();
                UrsReporter.report(appId, mobile, endTime - startTime,
                        true, networkType.value,
                        ExecuteListener.SUCCESS_CODE,
                        "message:success");
            }
        }

        @Override
        public void onError(int code, String message) {
            // Same order as onSuccess; the code and message are passed to UrsReporter as received.
            try {
                listener.onError(code, message);
            } finally {
                long endTime = System.currentTimeMillis();
                UrsReporter.report(appId, mobile, endTime - startTime,
                        false, networkType.value, code,
                        "message:" + message);
            }
        }

    }

    /**
     * Outermost wrapper around the caller's callback. Every outcome passes through it, including
     * getToken's validation errors and the timer's -5. That makes it the place where requesting is
     * cleared and where the final result reaches the ExecuteListener. A null caller callback is
     * allowed.
     */
    public class GuardedTokenListener implements QuickPassTokenListener {
        private QuickPassTokenListener listener;

        public GuardedTokenListener(QuickPassTokenListener decoratedObject) {
            listener = decoratedObject;
        }

        @Override
        public void onSuccess(String aToken) {
            try {
                // The ExecuteListener learns of success before the token is encrypted and handed
                // on.
                reportResult(ExecuteListener.SUCCESS_CODE, "success");
                if (listener != null) {
                    // The caller never receives the carrier token as is. encryptToken wraps it
                    // with the IMSI and IMEI and encrypts the whole JSON text.
                    String encryptedToken = encryptToken(context, aToken);
                    listener.onSuccess(encryptedToken);
                }
            } finally {
                // In finally, so a throwing caller callback still lets the next getToken run.
                resetRequesting();
            }
        }

        @Override
        public void onError(int code, String message) {
            try {
                reportResult(code, message);
                if (listener != null) {
                    listener.onError(code, message);
                }
            } finally {
                resetRequesting();
            }
        }
    }

    /**
     * Built from the pre-check reply. "ot" and "url" are required, and their absence throws
     * JSONException, which PreDataCallback turns into -4. appKey and appId are read, and required,
     * only when ot is 2, and stay null otherwise. optString gives an empty token when the key is
     * absent.
     */
    public static class OperatorConfig {
        private int operatorType;
        private String url;
        private String appKey;
        private String appId;
        private String token;

        public OperatorConfig(JSONObject config) throws JSONException {
            this.operatorType = config.getInt("ot");
            this.url = config.getString("url");
            this.token = config.optString("token");
            if (this.operatorType == OP_CMCC) {
                this.appKey = config.getString("appKey");
                this.appId = config.getString("appId");
            }
        }

        public String getUrl() {
            return url;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppId() {
            return appId;
        }

        public boolean isCtcc() {
            return operatorType == OP_CTCC;
        }

        public boolean isCmcc() {
            return operatorType == OP_CMCC;
        }

        public boolean isCucc() {
            return operatorType == OP_CUCC;
        }

        /**
         * Leaves out the token.
         */
        @Override
        public String toString() {
            return "\n OperatorType:" + operatorType +
                    "\n OperatorUrl:" + url +
                    "\n cmKey:" + appKey +
                    "\n cmId:" + appId;
        }
    }

    /**
     * Handles the HTTP reply for every non-type-2 carrier. A result of 0 means success: for CTCC
     * the token is the "data" field, and for any other type the whole reply JSON is encrypted and
     * passed on as the token. A non-zero result becomes the error code, and unparsable JSON gives
     * -4.
     */
    public class OperatorTokenCallback implements HttpUtil.ResponseCallBack {
        private OperatorConfig config;
        private QuickPassTokenListener listener;

        public OperatorTokenCallback(OperatorConfig config,
                                     QuickPassTokenListener callBack) {
            this.config = config;
            this.listener = callBack;
        }

        @Override
        public void onSuccess(String response) {
            // A reply that arrives after the timer fired is dropped, since the caller already got
            // -5.
            if (timedOut) {
                return;
            }

            // The timer is stopped before delivery so it cannot fire while this reply is being
            // handled.
            cancelTimeout();
            NetworkUtils.log("getOperatorToken onSuccess:" + response);
            if (config.isCtcc()) {
                try {
                    JSONObject ja = new JSONObject(response);
                    int result = ja.getInt("result");
                    if (result == 0) {
                        String accessToken = ja.getString("data");
                        listener.onSuccess(accessToken);
                    } else {
                        notifyError(listener, result,
                                "Get CTCC token failed", noThrowable());
                    }
                } catch (JSONException e) {
                    notifyError(listener, -4,
                            "Get CTCC token failed", e);
                }
            } else {
                try {
                    JSONObject ja = new JSONObject(response);
                    int result = ja.getInt("result");
                    if (result == 0) {
                        listener.onSuccess(NetworkUtils.encrypt(ja.toString()));
                    } else {
                        notifyError(listener, result,
                                "Get CUCC token failed", noThrowable());
                    }
                } catch (JSONException e) {
                    notifyError(listener, -4,
                            "Get CUCC token failed", e);
                }
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // onError makes no timedOut check of its own; notifyError drops the error if the timer
            // has already fired.
            cancelTimeout();
            notifyError(listener, errorCode, errorMsg, noThrowable());
        }

    }

    /**
     * Receives the AuthnHelper result for type 2. A non-empty "token" means success. Otherwise
     * resultCode and resultDesc are used, defaulting to -4 and a fixed message, and a null result
     * gets the same defaults.
     */
    class OperatorTokenListener implements TokenListener {
        private QuickPassTokenListener listener;

        public OperatorTokenListener(QuickPassTokenListener decoratedObject) {
            listener = decoratedObject;
        }

        @Override
        public void onGetTokenComplete(JSONObject result) {
            if (timedOut) {
                return;
            }

            cancelTimeout();
            String accessToken = null;
            int errorCode = -4;
            String errorMsg = null;
            if (result != null) {
                accessToken = result.optString("token");
                if (!TextUtils.isEmpty(accessToken)) {
                    listener.onSuccess(accessToken);
                    return;
                }
                errorCode = result.optInt("resultCode", -4);
                errorMsg = result.optString("resultDesc", null);
            }
            if (errorMsg == null) {
                errorMsg = "Get CMCC token failed";
            }
            notifyError(listener, errorCode, errorMsg, noThrowable());
        }

    }

    /**
     * Handles the URS pre-check reply. Only result 201 goes on: the reply itself becomes the
     * OperatorConfig, and the carrier request is sent with the timer still running, so one timeout
     * covers both steps. Any other result is reported with the raw reply as its message. A parse
     * failure, including a missing field in OperatorConfig, becomes -4.
     */
    private class PreDataCallback implements HttpUtil.ResponseCallBack {

        private QuickPassTokenListener listener;
        private String appId;
        private String mobile;

        public PreDataCallback(String appId,
                               String mobile, QuickPassTokenListener callBack) {
            this.listener = callBack;
            this.appId = appId;
            this.mobile = mobile;
        }

        @Override
        public void onSuccess(String response) {
            if (timedOut) {
                return;
            }

            NetworkUtils.log("result:%s", response);
            try {
                JSONObject jobj = new JSONObject(response);
                int result = jobj.getInt("result");
                if (result == 201) {
                    // The ExecuteListener gets a success here for the pre-check, and later a
                    // second result for the whole request from GuardedTokenListener.
                    reportResult(ExecuteListener.SUCCESS_CODE, "success");
                    // Any network type other than MOBILE_DATA_AND_WIFI that got past getToken is
                    // reported as MOBILE_DATA_ONLY.
                    NetworkUtils.NetworkType ntype =
                            useMobileAndWifi ?
                                    NetworkUtils.NetworkType.MOBILE_DATA_AND_WIFI :
                                    NetworkUtils.NetworkType.MOBILE_DATA_ONLY;
                    // The reporting wrapper sits around the guarded listener, so carrier outcomes
                    // go both to UrsReporter and to the caller.
                    requestOperatorToken(
                            new OperatorConfig(jobj),
                            new ReportingTokenListener(appId, mobile, ntype, listener)
                    );
                } else {
                    cancelTimeout();
                    notifyError(listener, result, response, noThrowable());
                }
            } catch (Exception e) {
                cancelTimeout();
                notifyError(listener, -4,
                        "Get pre-data failed", e);
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            NetworkUtils.log("error:%s", errorMsg);
            cancelTimeout();
            notifyError(listener, errorCode, errorMsg, noThrowable());
        }

    }

    /**
     * Returns null; passing it to notifyError means no exception text is appended.
     */
    public static Throwable noThrowable() {
        return NO_THROWABLE;
    }

    /**
     * 上报请求结果。
     */
    private void reportResult(int code, String message) {
        if (executeListener != null) {
            executeListener.onResult(code, message);
        }
    }

    /**
     * Stages are reported as the request moves on: PRE_DATA from getToken and GET_TOKEN from
     * requestOperatorToken.
     */
    private void reportStage(ExecuteListener.ExecuteStage stage) {
        if (executeListener != null) {
            executeListener.onStage(stage);
        }
    }

    /**
     * Chooses the carrier path. Type 2 uses AuthnHelper with the appId and appKey from the
     * pre-check reply and fails with -3 if either is empty. Every other type sends a GET to the
     * reply's url, using the mobile-network path when Wi-Fi is also up.
     */
    private void requestOperatorToken(OperatorConfig config, QuickPassTokenListener listener) {
        NetworkUtils.log("请求token:%s", config.operatorType);
        reportStage(ExecuteListener.ExecuteStage.GET_TOKEN);
        if (config.isCmcc()) {
            if (TextUtils.isEmpty(config.getAppKey()) || TextUtils.isEmpty(config.getAppId())) {
                // The timer is stopped here because this error ends the request before any carrier
                // call is made.
                cancelTimeout();
                notifyError(listener, -3,
                        "移动key和id参数为空", noThrowable());
                return;
            }
            authnHelper.getToken(config.getAppId(),
                    config.getAppKey(),
                    new OperatorTokenListener(listener));
        } else {
            if (useMobileAndWifi) {
                requestTokenViaMobileNet(config, listener);
            } else {
                HttpUtil.doGetRequest(config.getUrl(),
                        new OperatorTokenCallback(config, listener));
            }
        }
    }

    /**
     * Used only when useMobileAndWifi is set, so the GET goes through HttpUtil's mobile-network
     * method instead of the plain one.
     */
    private void requestTokenViaMobileNet(OperatorConfig config, QuickPassTokenListener listener) {
        HttpUtil.doGetRequestByMobileNet(context, config.getUrl(),
                new OperatorTokenCallback(config, listener), null);
    }

    /**
     * The task sets timedOut and then calls the guarded listener directly with -5, bypassing
     * notifyError. Because it also bypasses ReportingTokenListener, a timeout is not reported to
     * UrsReporter. timeoutMillis is read here, so setTimeout affects only later requests.
     */
    private void startTimeout(final QuickPassTokenListener callBack) {
        // A cancelled Timer cannot be rescheduled, so each request gets a new one.
        timeoutTimer = new Timer();
        timedOut = false;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timedOut = true;
                if (callBack != null) {
                    callBack.onError(-5, "请求超时");
                }
            }
        }, timeoutMillis);
    }

    /**
     * timeoutTimer is null before the first request, hence the check. Cancelling an already
     * cancelled Timer has no effect, and purge drops the cancelled task from its queue.
     */
    private void cancelTimeout() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
        }
    }

    /**
     * Maps the three type codes to names and returns a fixed fallback for any other value.
     */
    private String operatorName(int operatorType) {
        switch (operatorType) {
            case OP_CMCC:
                return "CMCC";
            case OP_CTCC:
                return "CTCC";
            case OP_CUCC:
                return "CUCC";
        }
        return "UKNOWN";
    }

    /**
     * Sends the pre-check GET to the URS PRE_DATA endpoint, handing appId and appKey to HttpUtil.
     * The query carries the number, the app's package name and envType "1", and the reply goes to
     * PreDataCallback.
     */
    private void requestPreCheck(final String appId, final String appKey, final String mobile,
                                 final QuickPassTokenListener callBack) {

        final PreDataCallback preDataCallback = new PreDataCallback(appId, mobile, callBack);

        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("mobile", mobile);
        paramMap.put("packageName", context.getPackageName());
        paramMap.put("envType", "1");

        HttpUtil.doUrsGetRequest(UrsEndpoint.PRE_DATA.getUrl(), appId, appKey,
                paramMap, preDataCallback, UrsEndpoint.requestConfig);
        NetworkUtils.log("Req urs pre-check..");
    }

    /**
     * 未超时时向监听器报告错误
     */
    private void notifyError(QuickPassTokenListener listener, int errorCode, String errorMsg,
                             Throwable throwable) {
        // Nothing is sent once timedOut is set or when listener is null. For example, a
        // JSONException turns the message into "Get CTCC token failed " followed by the
        // exception's toString, and an empty message is replaced by the default text.
        if (listener != null && !timedOut) {
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = "执行异常";
            }
            if (throwable != null) {
                errorMsg += " " + throwable.toString();
            }
            listener.onError(errorCode, errorMsg);
        }
    }

    private void resetRequesting() {
        requesting = false;
    }

    /**
     * Both the helper and the stored context use the application context, so the instance does not
     * keep an Activity alive.
     */
    public QuickPass(Context context) {
        authnHelper = AuthnHelper.getInstance(context.getApplicationContext());
        this.context = context.getApplicationContext();
    }

    /**
     * 校验参数和网络后向URS预取号，再向运营商获取token
     * @param callBack 用于接收请求结果
     */
    public void getToken(final String appId, final String appKey, final String mobile,
                         final QuickPassTokenListener callBack) {
        // A second call while one is in flight is ignored, and its callback is never invoked.
        if (requesting) {
            NetworkUtils.log("Requesting....");
            return;
        }
        // A timeout of an earlier request must not drop this request's errors.
        timedOut = false;
        reportStage(ExecuteListener.ExecuteStage.PRE_DATA);
        // From here on all outcomes go through the guarded wrapper, so even early validation
        // errors clear requesting and reach the ExecuteListener.
        QuickPassTokenListener decoratedCallback = new GuardedTokenListener(callBack);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            notifyError(decoratedCallback, -3,
                        "appId或appKey为空", noThrowable());
            return;
        }

        if (!NetworkUtils.isValidMobile(mobile)) {
            notifyError(decoratedCallback, -3,
                        "输入手机号不合法，请检查后重新输入", noThrowable());
            return;
        }

        // 没有移动数据时不支持网关验证
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(context);

        // MOBILE_DATA_ONLY and any other type fall through to the request. Only
        // MOBILE_DATA_AND_WIFI sets useMobileAndWifi.
        useMobileAndWifi = false;
        // For example, UNKNOWN fails at once with -6 and a zero-duration report to UrsReporter,
        // and no timer is started.
        switch (networkType) {
            case UNKNOWN:
            case MOBILE_WIFI_ONLY:
                notifyError(decoratedCallback, -6,
                        "当前网络不支持网关验证", noThrowable());
                UrsReporter.report(appId, mobile, 0L, false, networkType.value,
                        -6, "Mobile data is off");
                return;
            case MOBILE_DATA_AND_WIFI:
                useMobileAndWifi = true;
        }

        // The timer starts before the pre-check so its limit covers both network steps. requesting
        // is set last, after the request has been handed to HttpUtil.
        startTimeout(decoratedCallback);
        requestPreCheck(appId, appKey, mobile, decoratedCallback);
        requesting = true;
    }

    /**
     * 设置执行过程监听器，接收各阶段和结果
     */
    public void setExecuteListener(ExecuteListener listener) {
        executeListener = listener;
    }

    /**
     * debug is static, so the setting applies to every instance.
     */
    public static void setDebug(boolean debug) {
        QuickPass.debug = debug;
    }

    /**
     * Read by startTimeout. A negative value makes Timer.schedule throw, and zero makes the
     * timeout fire at once.
     */
    public void setTimeout(int millis) {
        timeoutMillis = millis;
    }

    /**
     * Writes a static field of UrsEndpoint that every instance shares.
     */
    public static void setUrsHost(String urs) {
        UrsEndpoint.host = urs;
    }

    /**
     * If any put throws, the later fields are left out and the object built so far is still
     * encrypted. The result is what the caller's onSuccess receives.
     */
    private String encryptToken(Context context, String aToken) {
        JSONObject tokenObj = new JSONObject();
        try {
            tokenObj.put("accessToken", aToken);
            tokenObj.put("imsi", NetworkUtils.getImsi(context));
            tokenObj.put("imei", NetworkUtils.getImei(context));
        } catch (Exception e) {
        }
        return NetworkUtils.encrypt(tokenObj.toString());
    }

    /**
     * Below API 21 it asks HttpUtil to connect Wi-Fi and then blocks the calling thread for five
     * seconds. On newer versions it does nothing.
     */
    private void connectWifiLegacy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            HttpUtil.connectWifi(context);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * onStage receives stages as the request advances, and onResult receives codes, with
     * SUCCESS_CODE (200) for success. Each stage names a code key and a time key.
     */
    public interface ExecuteListener {
        enum ExecuteStage {
            PRE_DATA("preCode", "preTime"),
            GET_TOKEN("getACCode", "getACTime"),
            EXCHANGE_TOKEN("CheckACCode", "CheckACTime");

            public String codeKey;
            public String timeKey;

            ExecuteStage(String codeKey, String timeKey) {
                this.codeKey = codeKey;
                this.timeKey = timeKey;
            }
        }

        public final static int SUCCESS_CODE = 200;
        public void onResult(int code, String message);
        public void onStage(ExecuteStage stage);
    }

}
