// Stand-in for the URS login SDK's unlock order for a locked number: send the code to the number.
package com.netease.loginapi.expose.vo;

public class SmsUnlockCode {
    private final String number;
    private final String unlockCode;

    public SmsUnlockCode(String number, String unlockCode) {
        this.number = number;
        this.unlockCode = unlockCode;
    }

    public String getNumber() {
        return number;
    }

    public String getUnlockCode() {
        return unlockCode;
    }

    @Override
    public String toString() {
        return "locked: send " + unlockCode + " to " + number;
    }
}
