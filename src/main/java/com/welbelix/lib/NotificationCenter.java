/*
 * A lazily created single registry that keeps a list of observers for each notification name. When
 * a name is posted, it calls that name's observers synchronously, in the order they were added. It
 * holds strong references, so each observer stays registered until removeObserver is called for
 * it.
 */
package com.welbelix.lib;

import java.util.ArrayList;
import java.util.HashMap;

public class NotificationCenter {
    private static NotificationCenter _instance = null;
    /**
     * A name's list is created on the first addObserver for that name and is kept even after it
     * becomes empty.
     */
    private HashMap<String, ArrayList<Observer>> observers = new HashMap<String, ArrayList<Observer>>();

    public interface Observer {
        void onNotification(String name, HashMap<String, Object> info);
    }

    public static NotificationCenter defaultCenter() {
        if (_instance == null) {
            _instance = new NotificationCenter();
        }
        return _instance;
    }

    public void addObserver(String name, Observer o) {
        ArrayList<Observer> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<Observer>();
            observers.put(name, list);
        }
        // Duplicates are not filtered: an observer added twice is called twice per post, and one
        // removeObserver call drops only one copy.
        list.add(o);
    }

    public void removeObserver(String name, Observer o) {
        ArrayList<Observer> list = observers.get(name);
        if (list != null) {
            list.remove(o);
        }
    }

    /**
     * Iterates over a copy, so observers may unregister while being called.
     */
    public void postNotification(String name, HashMap<String, Object> info) {
        ArrayList<Observer> list = observers.get(name);
        if (list == null) {
            // Posting a name that no observer was ever added for does nothing.
            return;
        }
        for (Observer o : new ArrayList<Observer>(list)) {
            o.onNotification(name, info);
        }
    }
}
