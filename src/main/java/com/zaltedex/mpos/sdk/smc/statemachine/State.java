package com.zaltedex.mpos.sdk.smc.statemachine;

import java.io.Serializable;

/**
 * The State class is extended by each of an application's states. Each
 * Context keeps track of its current State; a State only carries its
 * name and id.
 */
public abstract class State implements Serializable {

    private static final long serialVersionUID = 393216L;
    public static final Integer TRANSITION_UNDEFINED = Integer.valueOf(0);
    public static final Integer TRANSITION_DEFINED_LOCALLY = Integer.valueOf(1);
    public static final Integer TRANSITION_DEFINED_DEFAULT = Integer.valueOf(2);
    
    private final String _name;
    private final int _id;

    /**
     * The id is whatever number the subclass passes. In the sub-context it is the code of the
     * matching MPosTxnSubState.
     */
    protected State(String name, int id) {
        this._name = name;
        this._id = id;
    }

    
    public int getId() {
        return _id;
    }

    public String getName() {
        return(_name);
    }

    /**
     * Prints as its name alone, which is what log and exception text show.
     */
    public String toString() {
        return(_name);
    }
}
