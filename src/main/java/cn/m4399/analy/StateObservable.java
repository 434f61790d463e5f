/*
 * Holds the current InitState and pushes each new value to registered observers.
 */
package cn.m4399.analy;

import java.util.Observable;
import java.util.Observer;

public final class StateObservable extends Observable {
    public InitState state = InitState.NOT_INITIALIZE;

    public final synchronized void setState(InitState newState) {
        state = newState;
        // notifyObservers does nothing unless the changed flag is set, so this call must come
        // first.
        setChanged();
        notifyObservers(state);
    }

    // New observers get the current state at once.
    @Override
    public final synchronized void addObserver(Observer o) {
        o.update(this, state);
        super.addObserver(o);
    }
}
