/*
 * Broadcasts an object to every registered observer on each notifyChange call.
 */
package com.zaltedex.mpos.sdk.modle;

import java.util.Observable;

public final class ChangeNotifier extends Observable {
    public final void notifyChange(Object o) {
        // Observable only notifies while its changed flag is set, and notifyObservers clears it
        // again.
        super.setChanged();
        super.notifyObservers(o);
    }
}
