// Stand-in for the Facebook SDK's FacebookException: a failure with the Facebook app's message.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
