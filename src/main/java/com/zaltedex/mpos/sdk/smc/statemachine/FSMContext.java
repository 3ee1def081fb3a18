package com.zaltedex.mpos.sdk.smc.statemachine;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Base for a state-machine context. It holds the current state, the state before it, an optional
 * stack of saved states, and the listeners told of each change. Every field is transient, so a
 * deserialized context has no state, name or stack until one is set again.
 */
public abstract class FSMContext implements Serializable {
    private static final String STATE_PROPERTY = "State"; //$NON-NLS-1$
    private static final long serialVersionUID = 393216L;
    protected transient String _name = "FSMContext"; //$NON-NLS-1$
    protected transient State _state;
    protected transient String _transition;
    protected transient State _previousState;
    protected transient Stack<State> _stateStack;
    protected transient boolean _debugFlag;
    protected transient PrintStream _debugStream;
    /**
     * Carries only the "State" property. It is created in the constructor and again in readObject.
     */
    private transient PropertyChangeSupport _listeners;

    /**
     * This protected contstuctor prevents application-level <code>Context</code>
     * classes from being instantiated without a specific <code>State</code>
     * instance.
     *
     * @param initialState The initial <code>{@link State}</code>
     *                    for the <code>Context</code> class.
     * @see State
     */
    protected FSMContext(State initialState) {
        _state = initialState;
        _transition = ""; //$NON-NLS-1$
        _previousState = null;
        _stateStack = null;
        _debugFlag = false;
        _debugStream = System.err;
        _listeners = new PropertyChangeSupport(this);
    }

    /**
     * Transient fields come back null after deserialization, and their initializers do not run.
     * The listener support must be rebuilt here, or every later state change would throw a
     * NullPointerException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        _listeners = new PropertyChangeSupport(this);
    }

    /**
     * Add's a PropertyChangeListener that will be notified of <code>Context</code>
     * state changes.
     * 
     * @param l PropertyChangeListener.
     * @see #setState
     */
    public void addStateChangeListener(PropertyChangeListener l) {
        _listeners.addPropertyChangeListener(STATE_PROPERTY, l);
    }

    /**
     * Autmoatically called by a <code>Context</code>'s finite state machine to
     * reset the state of the <code>Context</code> to this <code>null</code>
     * state between transitions. With state back to null, the transition
     * method must call {@link FSMContext#setState} before returning. Failure
     * to do so will result in a <code>StateUndefinedException</code> error
     * being thrown.
     */
    public void clearState() {
        // Keeps the outgoing state as the previous one. setState leaves it alone while the current
        // state is null, so after clearState then setState the event still reports the cleared
        // state as the old value.
        _previousState = _state;
        _state = null;
    }

    /**
     * Removes the entire state stack from the <code>Context</code>.
     */
    public void emptyStateStack() {
        if (_stateStack != null) {
            _stateStack.clear();
            // A null stack means there are no saved states, the same as an empty one. popState and
            // pushState both rely on this.
            _stateStack = null;
        }
    }

    /**
     * Answers whether or not debug messages are written to the debug stream.
     * 
     * @return <code>true</code> if debug messages will be written to the debug
     *         stream, <code>false</code> if not.
     * @see #setDebugFlag
     * @see #setDebugStream
     */
    public boolean getDebugFlag() {
        // Reports true only when a stream is also set, so a caller that checks this first never
        // prints to null.
        return _debugFlag == true && _debugStream != null;
    }

    /**
     * Returns the default debug stream.
     */
    public PrintStream getDebugStream() {
        // Falls back to System.err when no stream has been set.
        return (_debugStream == null ? System.err : _debugStream);
    }

    /**
     * Returns an identifier for this <code>Context</code> instance.
     * 
     * @return This object's identifier.
     */
    public String getName() {
        return _name;
    }

    /**
     * Returns the previous state for this <code>Context</code> instance, or
     * <code>null</code> if there is none yet.
     * 
     * @return The previous state.
     */
    public State getPreviousState() {
        return (_previousState);
    }

    /**
     * Returns a string representing the current transition for this <code>Context
     * </code> instance.
     */
    public String getTransition() {
        return (_transition);
    }

    /**
     * This is a convenience method for testing whether or not the <code>Context
     * </code> is currently undergoing a state transition. Determines if the
     * <code>Context</code>'s state is <code>null</code> signifying that the
     * <code>Context</code> is in the midst of a state transition.
     * 
     * @return <code>true</code> if the <code>Context</code> state is currently
     *         <code>null</code>, <code>false</code> otherwise..
     * @see #clearState
     * @see #setState
     */
    public boolean isInTransition() {
        return (_state == null);
    }

    /**
     * Pops the top of the state stack to make that the <code>Context</code>'s
     * current state. If the state stack is empty when this method is called,
     * an <code>EmptyStackException</code> is thrown.
     * 
     * @see #pushState
     * @see #setState
     * @see EmptyStackException
     */
    public void popState() {
        // A null stack and an empty stack are both treated as empty.
        if (_stateStack == null || _stateStack.isEmpty() == true) {
            if (getDebugFlag() == true) {
                getDebugStream().println("POPPING ON EMPTY STATE STACK."); //$NON-NLS-1$
            }
            throw new EmptyStackException();
        }
        _previousState = _state;
        _state = (State) _stateStack.pop();
        // Dropping the emptied stack keeps null meaning empty; pushState creates a new one when
        // needed.
        if (_stateStack.isEmpty() == true) {
            _stateStack = null;
        }
        if (getDebugFlag() == true) {
            getDebugStream().println("POP TO STATE    : " + _state.getName()); //$NON-NLS-1$
        }
        // PropertyChangeSupport sends nothing when the old and new values are equal and non-null.
        // A pop back to the same state therefore notifies no listener.
        _listeners.firePropertyChange(STATE_PROPERTY, _previousState, _state);
    }

    /**
     * Pushes the <code>Context</code>'s current state onto the state stack and
     * sets the state for the <code>Context</code> with the <code>state</code>
     * argument.
     * 
     * @param stat The new state.
     * @see #popState
     * @see #setState
     */
    public void pushState(State stat) {
        if (_state == null) {
            throw new IllegalArgumentException("stat can't be null."); //$NON-NLS-1$
        }
        if (getDebugFlag() == true) {
            getDebugStream().println("PUSH TO STATE   : " + stat.getName()); //$NON-NLS-1$
        }
        // The stack is created lazily on the first push.
        if (_stateStack == null) {
            _stateStack = new Stack<>();
        }
        _previousState = _state;
        _stateStack.push(_state);
        _state = stat;
        _listeners.firePropertyChange(STATE_PROPERTY, _previousState, _state);
    }

    /**
     * Removes a state change listener. <code>Context</code> objects notify
     * listeners of state changes via a <code>java.beans.PropertyChangeEvent</code>.
     * 
     * @param l PropertyChangeListener.
     * @see #addStateChangeListener
     * @see #setState
     */
    public void removeStateChangeListener(PropertyChangeListener l) {
        _listeners.removePropertyChangeListener(STATE_PROPERTY, l);
    }

    /**
     * Sets whether or not to print debug messages to the debug stream.
     * 
     * @param debug Set to <code>true</code> to print debug messages.
     * @see #getDebugFlag
     */
    public void setDebugFlag(boolean debug) {
        _debugFlag = debug;
    }

    /**
     * Sets the default stream for printing debug messages.
     * 
     * @param aStream The stream to which debug messages will be written.
     * @see #getDebugStream
     * @see #setDebugFlag
     */
    public void setDebugStream(PrintStream aStream) {
        _debugStream = aStream;
    }

    /**
     * Gives this object an identifier.
     * 
     * @param id An object's identifying string.
     */
    public void setName(String id) {
        // A null, empty or unchanged id leaves the name as it is.
        if (id != null && id.length() > 0 && id.equals(_name) == false) {
            _name = id;
        }
    }

    /**
     * Sets the current state of a <code>Context</code> instance.
     * 
     * @param state The new state.
     * @see #clearState
     */
    public void setState(State state) {
        if (getDebugFlag() == true) {
            getDebugStream().println("ENTER STATE     : " + state.getName()); //$NON-NLS-1$
        }
        // Only a non-null current state becomes the previous one, so a state saved by clearState
        // survives into the event fired below.
        if (_state != null) {
            _previousState = _state;
        }
        _state = state;
        // As in popState, setting the state that is already current fires no event. The retry
        // transitions in the sub-context are such a case.
        _listeners.firePropertyChange(STATE_PROPERTY, _previousState, _state);
    }

    /**
     * This enterStartState method must be implemented by application's
     * <code>Context</code> class. This method is meant to invoke the application-level
     * state machine to place it into its default starting state.
     */
    public abstract void enterStartState();
}
