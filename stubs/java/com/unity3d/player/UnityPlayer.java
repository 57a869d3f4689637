package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Unity engine's player (not the engine): a plain view for the activity's
 * content. UnitySendMessage prints each message and keeps what the game would receive.
 */
public class UnityPlayer extends FrameLayout {
    /** The messages the game received, oldest first. */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("Unity <- " + gameObject + "." + method + " " + message);
        messages.add(message);
    }
}
