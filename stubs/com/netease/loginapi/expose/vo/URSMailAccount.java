// Stand-in for the URS login SDK's account of a mail login.
package com.netease.loginapi.expose.vo;

public class URSMailAccount extends UrsUser {
    public URSMailAccount(String token, String ssn, String username) {
        super(token, ssn, username);
    }
}
