/*
 * Stand-in for the JS bridge library newtouch.jsbridge (a renamed JsBridge, served only from a git host, not a
 * registry). The answer to one bridge call.
 */
package newtouch.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
