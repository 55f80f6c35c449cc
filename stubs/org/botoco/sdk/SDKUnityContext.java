// Stand-in of the host SDK org.botoco.sdk (not served by any registry): the Context the host hands to
// SDK.java. sendCallback is what reaches the game; here it records and prints what it is sent.
package org.botoco.sdk;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class SDKUnityContext extends ContextWrapper {
    private final List<String[]> sentCallbacks = new ArrayList<>();

    public SDKUnityContext(Context base) {
        super(base);
    }

    public void sendCallback(String name, String json) {
        this.sentCallbacks.add(new String[]{name, json});
        System.out.println("sendCallback " + name + " " + json);
    }

    /**
     * What the game has been sent so far, each as {name, json}.
     */
    public List<String[]> getSentCallbacks() {
        return this.sentCallbacks;
    }
}
