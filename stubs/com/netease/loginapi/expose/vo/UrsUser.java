// Stand-in for the URS login SDK's signed-in user: token, SSN (the account's name at the service)
// and username.
package com.netease.loginapi.expose.vo;

public class UrsUser {
    private final String token;
    private final String ssn;
    private final String username;

    public UrsUser(String token, String ssn, String username) {
        this.token = token;
        this.ssn = ssn;
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public String getSSN() {
        return ssn;
    }

    public String getUsername() {
        return username;
    }
}
