/*
 * The minimal contract the bridge relies on: start a request, or push an error into it.
 */
package app.login.bridge.request;

public interface Request {
    void onFailure(String code, String msg);

    void start();
}
