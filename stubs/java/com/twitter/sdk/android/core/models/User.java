// Stand-in for the Twitter SDK (twitter-core, not served by any registry): a sign-in service, not rebuilt.
package com.twitter.sdk.android.core.models;

public class User {
    public String name;
    public String email;
    public String profileImageUrl;
}
