/*
 * Logs in with a mail account and password through the login SDK and reports a MailLoginResult.
 * execute checks both inputs before any SDK call. onSuccess copies the token, SSN and username
 * from a mail-account result, along with the SDK's configured id and key. Every failure path
 * builds a result with success false and the given code and text.
 */
package app.login.bridge.request;

import sns.auth.plugin.ErrorMaps;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSMailAccount;
import com.netease.loginapi.expose.vo.UrsUser;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class MailLoginRequest extends ApiRequest<ErrorMaps.MailLoginRequest, ErrorMaps.MailLoginResult> {
    public MailLoginRequest(ErrorMaps.MailLoginRequest mailLoginRequest, ErrorMaps.Callback<ErrorMaps.MailLoginResult> callback, kotlin.jvm.functions.Function0<Unit> onFinished) {
        super(mailLoginRequest, callback, onFinished);
        Intrinsics.checkNotNullParameter(mailLoginRequest, "arguments");
        Intrinsics.checkNotNullParameter(callback, "reply");
        Intrinsics.checkNotNullParameter(onFinished, "onFinished");
    }

    @Override
    public void onFailure(String code, String msg) {
        Intrinsics.checkNotNullParameter(code, "code");
        Intrinsics.checkNotNullParameter(msg, "msg");
        ErrorMaps.MailLoginResult mailLoginResult = new ErrorMaps.MailLoginResult();
        mailLoginResult.setSuccess(Boolean.FALSE);
        mailLoginResult.setErrorCode(code);
        mailLoginResult.setErrorDesc(msg);
        complete(mailLoginResult);
    }

    @Override
    public void execute() {
        // An empty or null account fails before the password is read. If both are empty, one
        // failure is sent with an empty code and message, and the SDK client is never built.
        CharSequence account = getArguments().getAccount();
        if (account == null || account.length() == 0) {
            onFailure("", "");
            return;
        }
        CharSequence password = getArguments().getPassword();
        if (password == null || password.length() == 0) {
            onFailure("", "");
        } else {
            // The login options mark the account type as email.
            getLoginApi().requestURSLogin(getArguments().getAccount(), getArguments().getPassword(), new LoginOptions(LoginOptions.AccountType.EMAIL));
        }
    }

    @Override
    public void onSuccess(URSAPI ursapi, Object result, Object tag) {
        // A result of any other type, including null, is treated as a failure with an empty code
        // and message.
        if (result instanceof URSMailAccount) {
            ErrorMaps.MailLoginResult mailLoginResult = new ErrorMaps.MailLoginResult();
            mailLoginResult.setSuccess(Boolean.TRUE);
            UrsUser mailAccount = (URSMailAccount) result;
            mailLoginResult.setToken(mailAccount.getToken());
            mailLoginResult.setRetAccount(mailAccount.getSSN());
            mailLoginResult.setUsername(mailAccount.getUsername());
            // The id and key are read from the SDK's global config at the moment of success; they
            // are not stored on the request.
            mailLoginResult.setUrsInitId(NEConfig.getId());
            mailLoginResult.setUrsInitKey(NEConfig.getKey());
            complete(mailLoginResult);
            return;
        }
        onFailure("", "");
    }
}
