/*
 * Part of the stand-ins for the payment SDK's servers (POSP host and service server, which can't be
 * had here): the keys the service server issued to each card reader (by reader serial number), and
 * which reader serves which terminal number, so that the POSP host can check and compute MACs with
 * the terminal's MAC keys.
 */
package standin.posp;

import java.util.HashMap;
import java.util.Map;

public final class TerminalKeys {

    /** reader serial number -> [0] master key, [1..4] PIN keys, [5..8] MAC keys of key groups 1-4 */
    private static final Map<String, byte[][]> keys = new HashMap<>();
    private static final Map<String, String> readers = new HashMap<>();

    private TerminalKeys() {
    }

    public static synchronized void put(String deviceId, byte[] masterKey, byte[][] pinKeys, byte[][] macKeys) {
        byte[][] k = new byte[9][];
        k[0] = masterKey;
        for (int i = 0; i < 4; i++) {
            k[1 + i] = pinKeys[i];
            k[5 + i] = macKeys[i];
        }
        keys.put(deviceId, k);
    }

    /** The terminal number that the reader {@code deviceId} serves (as the policy server hands them out). */
    public static synchronized void bind(String terminalNo, String deviceId) {
        readers.put(terminalNo, deviceId);
    }

    /** MAC key of key group 1-4 of the terminal, or null when none was issued. */
    public static synchronized byte[] macKey(String terminalNo, int keyGroup) {
        byte[][] k = keys.get(readers.get(terminalNo));
        return k == null || keyGroup < 1 || keyGroup > 4 ? null : k[4 + keyGroup];
    }

    /** PIN key of key group 1-4 of the terminal, or null. */
    public static synchronized byte[] pinKey(String terminalNo, int keyGroup) {
        byte[][] k = keys.get(readers.get(terminalNo));
        return k == null || keyGroup < 1 || keyGroup > 4 ? null : k[keyGroup];
    }

    public static synchronized void clear() {
        keys.clear();
        readers.clear();
    }
}
