/*
 * Keeps the app's login state and the current Parse user in static fields, and copies Facebook
 * profile data and the profile picture onto that user. Login state is read once from user
 * preferences and then cached, and login and logout update the cache and the preference together.
 * The avatar path runs loadFbAvatar, which asks the Graph API for the picture URL, then
 * loadAvatarFromUrl, which gives UserAvatarLoader a downloader that uploads the picture as the
 * user's image. syncWithFacebook, loadFbAvatar and loadAvatarFromUrl block their caller until the
 * network work finishes.
 */
package pl.ralmevia.five.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.squareup.picasso.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.utils.UserPreferences;

public class ParseUserUtils {

    /**
     * Cached flag, valid once isLogIn has loaded it or login or logout has set it.
     */
    private static boolean isLogIn;
    private static ParseUser currentUser;
    /**
     * Set after the first preference read so later isLogIn calls use the cache.
     */
    private static boolean wasCheck;

    /**
     * Clears the Parse session, the cached user and the flag, and stores false so the next process
     * start also sees a logged-out state.
     */
    public static void logout() {
        ParseUser.logOut();
        currentUser = null;
        isLogIn = false;
        ThisApplication.getUserPreferences().set(UserPreferences.Key.LOG_IN, false);
    }

    /**
     * A null user counts as a failed login, which leaves everything logged out and returns false.
     */
    public static boolean login(ParseUser user) {
        boolean success = true;

        if (user != null) {
            currentUser = user;
            isLogIn = true;
            ThisApplication.getUserPreferences().set(UserPreferences.Key.LOG_IN, true);
        } else {
            currentUser = null;
            isLogIn = false;
            success = false;
            ThisApplication.getUserPreferences().set(UserPreferences.Key.LOG_IN, false);
        }

        return success;
    }

    /**
     * Reads the stored flag only on the first call. The preference is kept in step by login and
     * logout, so a read made after either still agrees with the cache.
     */
    public static boolean isLogIn() {
        if (!wasCheck) {
            isLogIn = ThisApplication.getUserPreferences().getBoolean(UserPreferences.Key.LOG_IN);
            wasCheck = true;
        }

        return isLogIn;
    }

    /**
     * Returns null whenever the flag is false, even if Parse still holds a session. Otherwise the
     * cached user is filled lazily from ParseUser.getCurrentUser.
     */
    public static ParseUser getCurrentUser() {
        ParseUser user = null;
        if (isLogIn()) {
            if (currentUser == null) {
                currentUser = ParseUser.getCurrentUser();
            }
            user = currentUser;
        }
        return user;
    }

    /**
     * Runs the "me" request synchronously and then the avatar load, so the caller waits for both.
     * Without a current access token it does nothing.
     */
    public static void syncWithFacebook(final Context context) {
        if (AccessToken.getCurrentAccessToken() != null) {
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    ParseUser user = getCurrentUser();
                    // Set even when none of the fields below is present.
                    user.put("fromFB", true);
                    try {
                        // Each field is copied only if it is present and non-empty, so missing
                        // profile data never overwrites a value the user already has.
                        if (object.has("first_name")) {
                            String firstName = object.getString("first_name");
                            if (!TextUtils.isEmpty(firstName)) {
                                user.put("firstname", firstName);
                            }
                        }
                        if (object.has("last_name")) {
                            String lastName = object.getString("last_name");
                            if (!TextUtils.isEmpty(lastName)) {
                                user.put("surname", lastName);
                            }
                        }
                        if (object.has("gender")) {
                            String gender = object.getString("gender");
                            if (!TextUtils.isEmpty(gender)) {
                                // Any non-empty gender other than "male", in any case, stores
                                // false.
                                user.put("male", gender.equalsIgnoreCase("male"));
                            }
                        }
                        if (object.has("email")) {
                            String email = object.getString("email");
                            if (!TextUtils.isEmpty(email)) {
                                user.put("email", email);
                            }
                        }
                        if (object.has("birthday")) {
                            String birthday = object.getString("birthday");
                            if (!TextUtils.isEmpty(birthday)) {
                                try {
                                    // The pattern puts the month first, then the day, then a
                                    // four-digit year. A string that does not parse is skipped and
                                    // the other fields are still saved.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                    Date date = simpleDateFormat.parse(birthday);
                                    user.put("birthday", date);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Synchronous save. A failure is only printed and is not reported to the
                        // caller.
                        user.save();
                    } catch (com.parse.ParseException e) {
                        e.printStackTrace();
                    }

                }
            });
            Bundle parameters = new Bundle();
            // Requests exactly the fields the callback reads.
            parameters.putString("fields", "first_name,last_name,gender,birthday,email");
            request.setParameters(parameters);
            request.executeAndWait();
            loadFbAvatar(context);
        }
    }

    /**
     * Does nothing when no one is logged in. Save errors go to the caller.
     */
    public static void saveAvatar(ParseFile avatar) throws com.parse.ParseException {
        ParseUser user = ParseUserUtils.getCurrentUser();
        if (user != null) {
            user.put("image", avatar);
            user.save();
        }
    }

    /**
     * Returns null for a null bitmap. Otherwise the bitmap is encoded as PNG, where the quality
     * value has no effect. The file is named after the current user's object id, so id "abc" gives
     * "abc.png".
     */
    public static ParseFile imageToParseFile(Bitmap bitmap) {
        ParseFile parseFile = null;
        if (bitmap == null) {
            return parseFile;
        }
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            parseFile = new ParseFile(ParseUserUtils.getCurrentUser().getObjectId() + ".png", stream.toByteArray());
            stream.close();
            // The upload starts in the background before the file is returned. UserAvatarLoader
            // then saves the user with it.
            parseFile.saveInBackground();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return parseFile;
    }

    public static void updateFbAvatar(Context context) {
        ParseUser user = ParseUserUtils.getCurrentUser();
        // The key is the LAST_AVATAR_NAME key plus "_" plus the object id, so each user on the
        // device has a separate entry.
        String lastAvatarName = ThisApplication.getUserPreferences().getString(UserPreferences.Key.LAST_AVATAR_NAME.toString() + "_" + user.getObjectId());
        // Loads the Facebook picture only when no avatar name has been recorded for this user, so
        // an avatar already cached is not replaced.
        if (TextUtils.isEmpty(lastAvatarName)) {
            ParseUserUtils.loadFbAvatar(context, null, null, null, null);
        }
    }

    public static void loadFbAvatar(Context context){
        loadFbAvatar(context, null, null, null, null);
    }

    /**
     * The view arguments and the callback may be null, and they are passed on to UserAvatarLoader.
     * The caller blocks until both the Graph request and the image task have finished.
     */
    public static void loadFbAvatar(final Context context, final View progressBar, final View cameraButton, final ImageView userAvatar, final Callback callback) {
        if (AccessToken.getCurrentAccessToken() != null) {

            AsyncTask<Void, Void, Void> loadFb = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "picture.type(large)");
                    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                            "/me",
                            parameters,
                            HttpMethod.GET,
                            new GraphRequest.Callback() {
                                public void onCompleted(GraphResponse response) {
                                    try {
                                        // org.json's getJSONObject and getString raise
                                        // JSONException for a missing key instead of returning
                                        // null. A response without a picture therefore ends in the
                                        // catch below rather than failing these checks.
                                        if (response != null &&
                                                response.getJSONObject() != null &&
                                                response.getJSONObject().getJSONObject("picture") != null &&
                                                response.getJSONObject().getJSONObject("picture").getJSONObject("data") != null &&
                                                response.getJSONObject().getJSONObject("picture").getJSONObject("data").getString("url") != null) {
                                            String profilePicUrl = response.getJSONObject().getJSONObject("picture").getJSONObject("data").getString("url");
                                            // Runs inside the request callback, so the image task
                                            // starts from this background thread.
                                            loadAvatarFromUrl(context, progressBar, cameraButton, userAvatar, callback, profilePicUrl);
                                        }
                                    } catch (JSONException | InterruptedException | ExecutionException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    request.executeAndWait();
                    return null;
                }
            };
            try {
                // get waits for doInBackground. That in turn waits in executeAndWait for the
                // callback and its image task, so this returns only when the whole chain is done.
                loadFb.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Waits for the loader task to finish. A null URL shows a short toast instead of loading.
     */
    public static void loadAvatarFromUrl(final Context context, final View progressBar, final View cameraButton, final ImageView userAvatar, final Callback callback, final String url) throws ExecutionException, InterruptedException {
        if (url != null) {
            new UserAvatarLoader(context, progressBar, cameraButton, userAvatar) {
                @Override
                public Callback getCallback() {
                    return callback;
                }

                @Override
                public Bitmap getBitmap(Context context) {
                    return getBitmapFromURL(url);
                }

            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
        } else {
            Toast.makeText(context, "Foto not found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null on any I/O failure. decodeStream also gives null for data it cannot decode, and
     * UserAvatarLoader then leaves the avatar unchanged.
     */
    public static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }
}
