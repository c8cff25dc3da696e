/*
 * Verifies an SMS code for a phone number through the login SDK and reports a VerifySmsCodeResult.
 * On an account result it returns the mobile account, SSN and token, plus the SDK's configured id
 * and key. Every other outcome becomes success false with a code and text, through onFailure or
 * the base class error mapping.
 */
package app.login.bridge.request;

import sns.auth.plugin.ErrorMaps;
import app.phone.format.PhoneFormatKt;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.vo.URSAccount;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SmsVerifyRequest extends ApiRequest<ErrorMaps.VerifySmsCodeRequest, ErrorMaps.VerifySmsCodeResult> {
    @Override
    public void execute() {
        // The code is checked before the number. If both are empty, only one failure is sent, with
        // an empty code and message, and the SDK client is never built.
        CharSequence code = getArguments().getCode();
        if (code == null || code.length() == 0) {
            onFailure("", "");
            return;
        }
        CharSequence phoneNumber = getArguments().getPhoneNumber();
        if (phoneNumber == null || phoneNumber.length() == 0) {
            onFailure("", "");
        } else {
            // The number is formatted from the whole argument object, as in the SMS code request.
            getLoginApi().vertifySmsCode(PhoneFormatKt.getFormattedPhoneNumber(getArguments()), getArguments().getCode(), null);
        }
    }

    @Override
    public void onFailure(String code, String msg) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(msg, "msg");
        ErrorMaps.VerifySmsCodeResult verifySmsCodeResult = new ErrorMaps.VerifySmsCodeResult();
        verifySmsCodeResult.setSuccess(Boolean.FALSE);
        verifySmsCodeResult.setErrorCode(code);
        verifySmsCodeResult.setErrorDesc(msg);
        complete(verifySmsCodeResult);
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object tag) {
        // Non-account results, including null, are reported as a failure with an empty code and
        // message.
        if (result instanceof URSAccount) {
            ErrorMaps.VerifySmsCodeResult verifySmsCodeResult = new ErrorMaps.VerifySmsCodeResult();
            verifySmsCodeResult.setSuccess(Boolean.TRUE);
            URSAccount account = (URSAccount) result;
            verifySmsCodeResult.setMobileYdAccount(account.getMobileAccount());
            verifySmsCodeResult.setMobileSsn(account.getSSN());
            verifySmsCodeResult.setMobileToken(account.getToken());
            // The id and key are read from the SDK's global config at the moment of success.
            verifySmsCodeResult.setUrsInitId(NEConfig.getId());
            verifySmsCodeResult.setUrsInitKey(NEConfig.getKey());
            complete(verifySmsCodeResult);
            return;
        }
        onFailure("", "");
    }

    public SmsVerifyRequest(ErrorMaps.VerifySmsCodeRequest verifySmsCodeRequest, ErrorMaps.Callback<ErrorMaps.VerifySmsCodeResult> callback, kotlin.jvm.functions.Function0<Unit> onFinished) {
        super(verifySmsCodeRequest, callback, onFinished);
        Intrinsics.checkNotNullParameter(verifySmsCodeRequest, "arguments");
        Intrinsics.checkNotNullParameter(callback, "reply");
        Intrinsics.checkNotNullParameter(onFinished, "onFinished");
    }
}
