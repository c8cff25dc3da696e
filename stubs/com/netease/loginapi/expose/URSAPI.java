// Stand-in for the URS login SDK's names of its requests, handed to callbacks and error handlers.
package com.netease.loginapi.expose;

public enum URSAPI {
    INIT_MOB_APP, CHECK_TOKEN, LOGOUT, URS_LOGIN, AQUIRE_SMS_CODE, VERTIFY_SMS_CODE
}
