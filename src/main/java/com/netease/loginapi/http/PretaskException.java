package com.netease.loginapi.http;

/**
 * Thrown by an HttpTask when the work before its request fails.
 */
public class PretaskException extends Exception {
}
