/*
 * Implements the host side of the sign-in API: each call (SMS code, SMS verify, mail login, token
 * check, logout) builds one request object, stores it as the current request and starts it. Null
 * arguments are replaced with empty request objects and null callbacks with no-op replies, so the
 * request classes always get non-null values. Every request receives the same reset action, which
 * clears the current request when that request completes. notifyError sends an outside error to
 * whichever request is current.
 */
package app.login.bridge;

import android.app.Activity;
import android.content.Intent;

import sns.auth.plugin.ErrorMaps;
import app.login.bridge.request.CheckTokenRequest;
import app.login.bridge.request.LogoutRequest;
import app.login.bridge.request.MailLoginRequest;
import app.login.bridge.request.Request;
import app.login.bridge.request.SmsCodeRequest;
import app.login.bridge.request.SmsVerifyRequest;

import io.flutter.plugin.common.PluginRegistry;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.lang.ref.WeakReference;

public final class LoginBridge implements ErrorMaps.SnsAuthHostApi, PluginRegistry.ActivityResultListener {
    /**
     * Holds only the most recently started request. A new call replaces it without stopping the
     * earlier one, so notifyError reaches only the latest.
     */
    public Request currentRequest;
    /**
     * Shared by every request created here as its onFinished action. Invoking it sets
     * currentRequest back to null.
     */
    public final kotlin.jvm.functions.Function0<Unit> sessionReset;

    public LoginBridge(WeakReference<Activity> weakReference) {
        // Forgets the current request once it has finished.
        class ClearSessionAction extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
            public ClearSessionAction() {
                super(0);
            }

            @Override
            public Unit invoke() {
                clearSession();
                return Unit.INSTANCE;
            }

            public final void clearSession() {
                currentRequest = null;
            }
        }
        this.sessionReset = new ClearSessionAction();
    }

    /**
     * Constructor with a defaults mask. When the lowest bit is set, null is passed instead of the
     * given reference: mask 1 gives null, and mask 0 keeps the reference.
     */
    public LoginBridge(WeakReference weakReference, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? null : weakReference);
    }

    public final void bindActivity(WeakReference<Activity> weakReference) {
    }

    /**
     * With no current request (none started yet, or the last one already completed), the error is
     * dropped. Both arguments must be non-null or the check throws.
     */
    public final void notifyError(String code, String msg) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(msg, "msg");
        Request request = this.currentRequest;
        if (request != null) {
            request.onFailure(code, msg);
        }
    }

    @Override
    public void acquireSmsCode(ErrorMaps.AcquireSmsCodeRequest acquireSmsCodeRequest, ErrorMaps.Callback<ErrorMaps.AcquireSmsCodeResult> callback) {
        ErrorMaps.AcquireSmsCodeRequest arguments = acquireSmsCodeRequest;
        if (arguments == null) {
            arguments = new ErrorMaps.AcquireSmsCodeRequest();
        }
        // A null callback is swapped for a shared no-op reply, so the request can always call
        // success.
        ErrorMaps.Callback<ErrorMaps.AcquireSmsCodeResult> reply = callback != null ? callback : SmsResultNoopReply.INSTANCE;
        Request request = new SmsCodeRequest(arguments, reply, this.sessionReset);
        // Stored before start because start may complete synchronously, for example on an empty
        // phone number. The reset action then clears this field, and storing it afterwards would
        // leave a finished request in place.
        this.currentRequest = request;
        request.start();
    }

    @Override
    public void checkToken(ErrorMaps.Callback<ErrorMaps.CheckTokenResult> callback) {
        ErrorMaps.Callback<ErrorMaps.CheckTokenResult> reply = callback != null ? callback : CheckTokenNoopReply.INSTANCE;
        Request request = new CheckTokenRequest(reply, this.sessionReset);
        this.currentRequest = request;
        request.start();
    }

    @Override
    public void logout() {
        Request request = new LogoutRequest(this.sessionReset);
        this.currentRequest = request;
        request.start();
    }

    @Override
    public void mailLogin(ErrorMaps.MailLoginRequest mailLoginRequest, ErrorMaps.Callback<ErrorMaps.MailLoginResult> callback) {
        ErrorMaps.MailLoginRequest arguments = mailLoginRequest;
        if (arguments == null) {
            arguments = new ErrorMaps.MailLoginRequest();
        }
        ErrorMaps.Callback<ErrorMaps.MailLoginResult> reply = callback != null ? callback : MailLoginNoopReply.INSTANCE;
        Request request = new MailLoginRequest(arguments, reply, this.sessionReset);
        this.currentRequest = request;
        request.start();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Returns false for every activity result, leaving it unhandled here.
        return false;
    }

    @Override
    public void verifySmsCode(ErrorMaps.VerifySmsCodeRequest verifySmsCodeRequest, ErrorMaps.Callback<ErrorMaps.VerifySmsCodeResult> callback) {
        ErrorMaps.VerifySmsCodeRequest arguments = verifySmsCodeRequest;
        if (arguments == null) {
            arguments = new ErrorMaps.VerifySmsCodeRequest();
        }
        ErrorMaps.Callback<ErrorMaps.VerifySmsCodeResult> reply = callback != null ? callback : SmsVerifyNoopReply.INSTANCE;
        Request request = new SmsVerifyRequest(arguments, reply, this.sessionReset);
        this.currentRequest = request;
        request.start();
    }
}
