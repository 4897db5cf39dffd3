// Stand-in for the Twitter SDK (twitter-core, not served by any registry): a sign-in service, not rebuilt.
package com.twitter.sdk.android.core;

public class SessionManager<T extends Session> {
    private T activeSession;

    public void clearActiveSession() {
        activeSession = null;
    }
}
