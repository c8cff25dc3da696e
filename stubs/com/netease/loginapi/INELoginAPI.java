// Stand-in for the URS login SDK's client interface: the sign-in requests; each answers later, on
// the main thread, through the callback the client was built with.
package com.netease.loginapi;

import com.netease.loginapi.expose.vo.LoginOptions;

public interface INELoginAPI {
    void requestInitMobApp();

    void requestCheckToken();

    void requestLogout();

    void requestURSLogin(String account, String password, LoginOptions options);

    void aquireSmsCode(String mobile);

    void vertifySmsCode(String mobile, String code, LoginOptions options);
}
