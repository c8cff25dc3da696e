/*
 * Asks the login SDK to send an SMS code to a phone number and reports an AcquireSmsCodeResult.
 * execute rejects a null or empty number without calling the SDK; otherwise it formats the number
 * from the arguments and sends it. SDK errors are mapped here instead of in the base class, so
 * that lock details can be added to the result.
 */
package app.login.bridge.request;

import sns.auth.plugin.ErrorMaps;
import app.phone.format.PhoneFormatKt;

import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.vo.SmsUnlockCode;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SmsCodeRequest extends ApiRequest<ErrorMaps.AcquireSmsCodeRequest, ErrorMaps.AcquireSmsCodeResult> {
    @Override
    public void execute() {
        // A null or empty number fails with an empty code and message.
        CharSequence phoneNumber = getArguments().getPhoneNumber();
        if (phoneNumber == null || phoneNumber.length() == 0) {
            onFailure("", "");
        } else {
            // The formatted number is built from the whole argument object, not just the raw phone
            // field.
            getLoginApi().aquireSmsCode(PhoneFormatKt.getFormattedPhoneNumber(getArguments()));
        }
    }

    @Override
    public void onFailure(String code, String msg) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(msg, "msg");
        ErrorMaps.AcquireSmsCodeResult acquireSmsCodeResult = new ErrorMaps.AcquireSmsCodeResult();
        acquireSmsCodeResult.setSuccess(Boolean.FALSE);
        acquireSmsCodeResult.setErrorCode(code);
        acquireSmsCodeResult.setErrorDesc(msg);
        complete(acquireSmsCodeResult);
    }

    /**
     * Replaces the base mapping, so this path skips onFailure. The code is the decimal error code,
     * and the description is the error's string form, or null when there is no error object.
     */
    @Override
    public void onError(URSAPI ursapi, int errorType, int errorCode, Object error, Object tag) {
        ErrorMaps.AcquireSmsCodeResult acquireSmsCodeResult = new ErrorMaps.AcquireSmsCodeResult();
        acquireSmsCodeResult.setSuccess(Boolean.FALSE);
        acquireSmsCodeResult.setErrorCode(String.valueOf(errorCode));
        acquireSmsCodeResult.setErrorDesc(error != null ? error.toString() : null);
        // The account is locked: pass on where to send the unlock code.
        if (error instanceof SmsUnlockCode) {
            SmsUnlockCode smsUnlockCode = (SmsUnlockCode) error;
            acquireSmsCodeResult.setUnlockNumber(smsUnlockCode.getNumber());
            acquireSmsCodeResult.setUnlockCode(smsUnlockCode.getUnlockCode());
        }
        complete(acquireSmsCodeResult);
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object tag) {
        // Any success payload counts as sent; the payload itself is not inspected.
        ErrorMaps.AcquireSmsCodeResult acquireSmsCodeResult = new ErrorMaps.AcquireSmsCodeResult();
        acquireSmsCodeResult.setSuccess(Boolean.TRUE);
        complete(acquireSmsCodeResult);
    }

    public SmsCodeRequest(ErrorMaps.AcquireSmsCodeRequest acquireSmsCodeRequest, ErrorMaps.Callback<ErrorMaps.AcquireSmsCodeResult> callback, kotlin.jvm.functions.Function0<Unit> onFinished) {
        super(acquireSmsCodeRequest, callback, onFinished);
        Intrinsics.checkNotNullParameter(acquireSmsCodeRequest, "arguments");
        Intrinsics.checkNotNullParameter(callback, "reply");
        Intrinsics.checkNotNullParameter(onFinished, "onFinished");
    }
}
