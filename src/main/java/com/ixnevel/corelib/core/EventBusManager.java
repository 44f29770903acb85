package com.ixnevel.corelib.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide event bus: screens post a {@link MessageEvent} with an event code and every registered
 * {@link SubscriberListener} gets it in {@code onEventHandler} on the main thread.
 */
public class EventBusManager {

    private static volatile EventBusManager sInstance;

    private final List<SubscriberListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static EventBusManager getInstance() {
        if (sInstance == null) {
            synchronized (EventBusManager.class) {
                if (sInstance == null) {
                    sInstance = new EventBusManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Forgets every listener (the Application starts before any).
     */
    public void clear() {
        mListeners.clear();
    }

    public void register(SubscriberListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unRegister(SubscriberListener listener) {
        mListeners.remove(listener);
    }

    public void post(final MessageEvent event) {
        if (event == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(event);
        } else {
            mMainHandler.post(() -> dispatch(event));
        }
    }

    private void dispatch(MessageEvent event) {
        // the list is copied on write, so a handler may register or unregister while the event goes round
        for (SubscriberListener listener : mListeners) {
            if (mListeners.contains(listener)) {
                listener.onEventHandler(event);
            }
        }
    }

    public static class MessageEvent {
        public int eventType;
        public Object data;
        public Object data2;

        public MessageEvent(int eventType) {
            this.eventType = eventType;
        }

        public MessageEvent(int eventType, Object data, Object data2) {
            this.eventType = eventType;
            this.data = data;
            this.data2 = data2;
        }
    }

    public interface SubscriberListener {
        void onEventHandler(MessageEvent event);
    }
}
