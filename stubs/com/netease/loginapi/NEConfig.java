// Stand-in for the URS login SDK's configuration: the id and key that the service gave at
// requestInitMobApp (null before).
package com.netease.loginapi;

public class NEConfig {
    static String id;
    static String key;

    public static String getId() {
        return id;
    }

    public static String getKey() {
        return key;
    }
}
