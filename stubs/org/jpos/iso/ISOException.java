/*
 * Stand-in for org.jpos.iso.ISOException (jPOS is not used: AGPL). The ISO 8583 work is done by
 * net.sf.j8583; see ISOMsg.
 */
package org.jpos.iso;

public class ISOException extends Exception {

    public ISOException(String message) {
        super(message);
    }

    public ISOException(String message, Throwable cause) {
        super(message, cause);
    }
}
