/*
 * Carries a non-200 answer's status code and body so the caller can tell a status failure apart
 * from its other errors.
 */
package com.netease.loginapi.http;

/**
 * Thrown when the server answers other than 200; carries the HTTP code and the error body.
 */
public class HttpStatusException extends Exception {

    private final int code;
    private final String body;

    public HttpStatusException(int code, String body) {
        // The message shows both, for example "HTTP 404: not found".
        super("HTTP " + code + ": " + body);
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}
