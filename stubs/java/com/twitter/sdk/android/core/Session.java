// Stand-in for the Twitter SDK (twitter-core, not served by any registry): a sign-in service, not rebuilt.
package com.twitter.sdk.android.core;

public class Session<T> {
    protected final T authToken;
    protected final long id;

    public Session(T authToken, long id) {
        this.authToken = authToken;
        this.id = id;
    }
}
