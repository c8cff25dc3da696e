/*
 * Pairs a URSAPI value with an execute step that can throw PretaskException.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.URSAPI;

public interface HttpTask {

    URSAPI getApi();

    Object execute() throws PretaskException;
}
