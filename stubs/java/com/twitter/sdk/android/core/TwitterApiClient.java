// Stand-in for the Twitter SDK (twitter-core, not served by any registry): a sign-in service, not rebuilt.
// No network: every call of a service answers with the signed-in user as the session knows it
// (its screen name as name, no picture, no e-mail).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

import java.lang.reflect.Proxy;

public class TwitterApiClient {
    private final Session session;

    public TwitterApiClient(Session session) {
        this.session = session;
    }

    @SuppressWarnings("unchecked")
    protected <T> T getService(Class<T> cls) {
        // Gives a User directly, not the SDK's Retrofit Call.
        return (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, (proxy, method, args) -> {
            User user = new User();
            if (session instanceof TwitterSession) {
                user.name = ((TwitterSession) session).getUserName();
            }
            return user;
        });
    }
}
