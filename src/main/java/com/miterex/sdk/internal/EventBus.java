package com.miterex.sdk.internal;

import com.miterex.sdk.internal.eventbus.Subscribe;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A small synchronous event bus in the style of Otto. Subscribers mark one-argument methods with
 * {@link Subscribe}; a posted event reaches every handler whose parameter type accepts it, so a
 * handler taking BaseEvent receives all events. Posts are expected on the main thread.
 */
public class EventBus {
    private static EventBus instance;

    // subscribers and their handler methods, in registration order
    private final List<Object> subscribers = new ArrayList<>();
    /**
     * Parallel to subscribers: index i holds the handler methods of subscribers.get(i).
     */
    private final List<List<Method>> handlers = new ArrayList<>();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * Scans the object's class and its superclasses for handlers. An object without handlers is
     * accepted and simply receives nothing; registering again replaces the earlier entry.
     */
    public synchronized void register(Object subscriber) {
        if (subscriber == null) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        // Walks up from the subclass, so a subclass method is found first and isOverridden can
        // drop the one it overrides.
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Bridge methods are skipped because they repeat a generic handler with an erased
                // parameter type and would deliver the event twice.
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        && !method.isBridge() && !isOverridden(methods, method)) {
                    // Lets private and package-private handlers be invoked by reflection.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        int index = indexOf(subscriber);
        if (index >= 0) {
            // Keeps the subscriber's position, so its order among receivers does not change.
            handlers.set(index, methods);
        } else {
            subscribers.add(subscriber);
            handlers.add(methods);
        }
    }

    // subscribers are compared by identity
    private int indexOf(Object subscriber) {
        for (int i = 0; i < subscribers.size(); i++) {
            if (subscribers.get(i) == subscriber) {
                return i;
            }
        }
        return -1;
    }

    // a handler already found in a subclass hides the one it overrides
    private static boolean isOverridden(List<Method> found, Method method) {
        for (Method m : found) {
            if (m.getName().equals(method.getName())
                    && m.getParameterTypes()[0] == method.getParameterTypes()[0]) {
                return true;
            }
        }
        return false;
    }

    /** Unregistering an object that is not registered does nothing. */
    public synchronized void unregister(Object subscriber) {
        int index = indexOf(subscriber);
        if (index >= 0) {
            subscribers.remove(index);
            handlers.remove(index);
        }
    }

    /**
     * Calls the matching handlers right away. A handler may register or unregister during the
     * post; the set of receivers is fixed when the post starts.
     */
    public void post(Object event) {
        if (event == null) {
            return;
        }
        List<Object> targets = new ArrayList<>();
        List<Method> targetMethods = new ArrayList<>();
        // Receivers are collected under the lock and invoked outside it, so a slow handler does
        // not block other threads.
        synchronized (this) {
            for (int i = 0; i < subscribers.size(); i++) {
                for (Method method : handlers.get(i)) {
                    // A subtype event matches a supertype parameter, so one event can reach
                    // several handlers of the same subscriber.
                    if (method.getParameterTypes()[0].isAssignableFrom(event.getClass())) {
                        targets.add(subscribers.get(i));
                        targetMethods.add(method);
                    }
                }
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            Object target = targets.get(i);
            synchronized (this) {
                // skip subscribers removed by an earlier handler of this post
                if (indexOf(target) < 0) {
                    continue;
                }
            }
            // An exception thrown by a handler reaches the poster and stops the remaining handlers
            // of this post.
            dispatch(target, targetMethods.get(i), event);
        }
    }

    private void dispatch(Object target, Method method, Object event) {
        try {
            method.invoke(target, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // The handler's own exception is rethrown unwrapped so the caller sees its real type;
            // checked exceptions are wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        }
    }
}
