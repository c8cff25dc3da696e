// Stand-in for the URS login SDK's login options: the kind of account that signs in.
package com.netease.loginapi.expose.vo;

public class LoginOptions {
    public enum AccountType {
        EMAIL
    }

    public final AccountType accountType;

    public LoginOptions(AccountType accountType) {
        this.accountType = accountType;
    }
}
