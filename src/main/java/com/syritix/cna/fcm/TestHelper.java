package com.syritix.cna.fcm;

import android.os.Handler;
import android.os.Looper;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells its observers (the home screen) that a test is available. Notices are delivered on the
 * main thread; one made while nobody observes is kept and delivered to the next observer added.
 */
public class TestHelper extends Observable {

    private static TestHelper instance;

    private boolean pending;

    public static synchronized TestHelper getInstance() {
        if (instance == null) {
            instance = new TestHelper();
        }
        return instance;
    }

    public void notifyTestAvailable() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pending = countObservers() == 0;
                setChanged();
                notifyObservers();
            }
        });
    }

    /**
     * Called by the push service, off the main thread.
     */
    public void handleTestMessage() {
        notifyTestAvailable();
    }

    @Override
    public void addObserver(Observer observer) {
        super.addObserver(observer);
        if (pending) {
            pending = false;
            setChanged();
            notifyObservers();
        }
    }
}
