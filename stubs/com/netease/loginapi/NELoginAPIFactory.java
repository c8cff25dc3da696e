// Stand-in for the URS login SDK's factory: keeps the product and its keys for the sign-in service.
package com.netease.loginapi;

import android.content.Context;

public class NELoginAPIFactory {
    public static void createAPI(Context context, String product, String pubKey, String priKey) {
        URSdk.context = context;
        URSdk.product = product;
        URSdk.pubKey = pubKey;
        URSdk.priKey = priKey;
    }
}
