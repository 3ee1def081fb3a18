/*
 * Stand-in for the JS bridge library newtouch.jsbridge (a renamed JsBridge, served only from a git host, not a
 * registry). A native handler that a page calls by name.
 */
package newtouch.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
