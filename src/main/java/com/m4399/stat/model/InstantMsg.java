/*
 * Holds an id with lazily created lists of Event and Error entries. The copy constructor rebuilds
 * both lists from each entry's getCopy, and the size getters return 0 while a list is still null.
 */
package com.m4399.stat.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The events and errors recorded under one id.
 */
public class InstantMsg {
    public String id;
    /**
     * Null until the first addInEventList, so getEventList may return null.
     */
    private List<Event> mEvents;
    private List<Error> mErrors;

    public InstantMsg() {
    }

    /** Copies each event and error, so the copy can be changed without touching the source. */
    public InstantMsg(InstantMsg other) {
        id = other.id;
        // A source with no events leaves this copy's list null as well, rather than empty.
        if (other.mEvents != null) {
            for (Event event : other.mEvents) {
                addInEventList(event.getCopy());
            }
        }
        if (other.mErrors != null) {
            for (Error error : other.mErrors) {
                addInErrorList(error.getCopy());
            }
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Returns this so a new message can be built and named in one expression.
     */
    public InstantMsg setId(String id) {
        this.id = id;
        return this;
    }

    public List<Event> getEventList() {
        return mEvents;
    }

    public int getEventListSize() {
        return mEvents == null ? 0 : mEvents.size();
    }

    public List<Error> getErrorList() {
        return mErrors;
    }

    public int getErrorListSize() {
        return mErrors == null ? 0 : mErrors.size();
    }

    public void addInEventList(Event event) {
        if (mEvents == null) {
            mEvents = new ArrayList<>();
        }
        mEvents.add(event);
    }

    public void addInErrorList(Error error) {
        if (mErrors == null) {
            mErrors = new ArrayList<>();
        }
        mErrors.add(error);
    }
}
