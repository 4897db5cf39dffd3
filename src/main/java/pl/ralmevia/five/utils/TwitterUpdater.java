/*
 * Builds a Twitter API client from the Twitter credentials that Parse holds, fetches the user's
 * profile through users/show, and copies the profile image, display name and email onto the
 * current Parse user. Both static entry points rebuild the token, session and client the same way
 * and set the id field before calling an instance method, since the lookup uses that id.
 * updateAvatar fetches only when the preferences hold no avatar name for the current user's object
 * id. synch also splits the display name into first name and surname and saves the user in the
 * background.
 */
package pl.ralmevia.five.utils;

import android.content.Context;
import android.text.TextUtils;

import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

import java.util.concurrent.ExecutionException;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.user.ParseUserUtils;

import retrofit.http.GET;
import retrofit.http.Query;

public class TwitterUpdater extends TwitterApiClient {

    public interface DataService {

        /**
         * Retrofit maps this to a GET with user_id as a query parameter and returns the parsed
         * User synchronously.
         */
        @GET("/1.1/users/show.json")
        User show(@Query("user_id") long userId);
    }

    /**
     * Twitter user id for the lookup, set by the static methods right after construction and 0
     * until then.
     */
    private long id;

    public static void syncWithTwitter(Context context){
        String token = null;
        String tokenSecret = null;
        String idPre = null;
        long id = 0;
        String name = null;

        token = ParseTwitterUtils.getTwitter().getAuthToken();
        tokenSecret = ParseTwitterUtils.getTwitter().getAuthTokenSecret();
        idPre = ParseTwitterUtils.getTwitter().getUserId();
        // Long.parseLong throws NumberFormatException if the stored user id is null or not
        // numeric.
        id = Long.parseLong(idPre);
        name = ParseTwitterUtils.getTwitter().getScreenName();

        TwitterAuthToken authToken = new TwitterAuthToken(token, tokenSecret);
        TwitterSession session = new TwitterSession(authToken, id, name);

        TwitterUpdater twitterUpdater = new TwitterUpdater(session);
        twitterUpdater.id = id;

        twitterUpdater.synch(context, name);
    }

    public static void updateAvatar(Context context){
        ParseUser currentUser = ParseUserUtils.getCurrentUser();
        // Get preferences
        UserPreferences prefs = ThisApplication.getUserPreferences();
        // The key is scoped per user by appending the Parse object id, so each account on the
        // device keeps its own avatar record.
        String key = UserPreferences.Key.LAST_AVATAR_NAME.toString() + "_" + currentUser.getObjectId();
        String value = prefs.getString(key);
        // A stored avatar name means the avatar is already known, so Twitter is contacted only
        // when it is empty.
        if(TextUtils.isEmpty(value)){

            String token = null;
            String tokenSecret = null;
            String idPre = null;
            long id = 0;
            String name = null;

            token = ParseTwitterUtils.getTwitter().getAuthToken();
            tokenSecret = ParseTwitterUtils.getTwitter().getAuthTokenSecret();
            idPre = ParseTwitterUtils.getTwitter().getUserId();
            id = Long.parseLong(idPre);
            name = ParseTwitterUtils.getTwitter().getScreenName();

            TwitterAuthToken authToken = new TwitterAuthToken(token, tokenSecret);
            TwitterSession session = new TwitterSession(authToken, id, name);

            TwitterUpdater twitterUpdater = new TwitterUpdater(session);
            twitterUpdater.id = id;

            twitterUpdater.getAvatar(context);
        }


    }


    /**
     * Private, so instances come only from the two static methods, which also set id.
     */
    private TwitterUpdater(Session session) {
        super(session);
    }

    private DataService getDataService() {
        // The service proxy comes from the parent client and is authorised with the session passed
        // to the constructor.
        return getService(DataService.class);
    }

    public void getAvatar(Context context){
        try{
            User user = getDataService().show(id);
            String url = user.profileImageUrl;
            if(!TextUtils.isEmpty(url)){
                // Removing "_normal" turns the thumbnail profile image URL into the one for the
                // original-size image.
                ParseUserUtils.loadAvatarFromUrl(context, null, null, null, null, url.replace("_normal", ""));
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void synch(Context context, String name){


        ParseUser parseUser = ParseUser.getCurrentUser();
        // Unlike getAvatar, this call is not wrapped, so a failed lookup propagates out of synch
        // and nothing is saved.
        User user = getDataService().show(id);

        String url = user.profileImageUrl;
        String dn = user.name;
        String email = user.email;

        if(!TextUtils.isEmpty(url)){

            try {
                ParseUserUtils.loadAvatarFromUrl(context, null, null, null, null, url.replace("_normal", ""));
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if(!TextUtils.isEmpty(dn)){
            // Splits at the first space, so "Anna Maria Nowak" gives firstname "Anna" and surname
            // "Maria Nowak". A single word goes to firstname only, and surname is left as it was.
            int marker = dn.indexOf(" ");
            if(marker != -1){
                String firstName = dn.substring(0,marker);
                String surName = dn.substring(marker + 1);
                parseUser.put("firstname", firstName);
                parseUser.put("surname", surName);
            }else{
                parseUser.put("firstname", dn);
            }

            // queryField holds the lower-cased full name.
            parseUser.put("queryField", dn.toLowerCase());
        }else {
            // With no display name from Twitter, the screen name passed in stands in as first name
            // and search field.
            parseUser.put("firstname", name);
            parseUser.put("queryField", name.toLowerCase());
        }

        if(!TextUtils.isEmpty(email)){
            parseUser.put("email", email);
        }
        // Saves asynchronously, so the method returns before the save completes.
        parseUser.saveInBackground();
    }
}
