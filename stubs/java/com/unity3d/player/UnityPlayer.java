// Stand-in for the Unity engine (com.unity3d.player, unity-classes.jar): the game host view. The
// engine itself is not rebuilt, so this view draws nothing and only records the messages sent to it.
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /**
     * Every message sent to the game, as "obj.method(message)", oldest first. A run or test reads
     * and clears it.
     */
    public static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<String>());

    /** The engine's lifecycle calls in order ("pause", "resume", "quit"), for a run or test to read. */
    public static final List<String> lifecycle = Collections.synchronizedList(new ArrayList<String>());

    private final Bundle settings = new Bundle();

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Unity's player settings. No settings file ships here, so it is empty and callers get their
     * defaults.
     */
    public Bundle getSettings() {
        return settings;
    }

    public void quit() {
        lifecycle.add("quit");
    }

    public void pause() {
        lifecycle.add("pause");
    }

    public void resume() {
        lifecycle.add("resume");
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    /**
     * No engine consumes input here, so every key and motion event is reported as unhandled.
     */
    public boolean injectEvent(InputEvent event) {
        return false;
    }

    /**
     * Delivers a message to a method of a game object; here it is printed and recorded in
     * {@link #sentMessages}.
     */
    public static void UnitySendMessage(String obj, String method, String msg) {
        // Unity hands the message to the engine for a later frame; here nothing receives it.
        String entry = obj + "." + method + "(" + msg + ")";
        System.out.println("UnitySendMessage " + entry);
        sentMessages.add(entry);
    }
}
