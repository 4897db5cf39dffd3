/*
 * Static helpers around the Parse backend. They register model subclasses and call cloud functions
 * for number verification, pushes, availability and read receipts. They also manage the current
 * user's push channel, load avatars, trim message payloads and cache the app logo. Push channels
 * are named "ch" plus a user's objectId, both when the current user subscribes and when friends
 * are addressed, so both sides must use the same form. Shared state lives in static fields: the
 * placeholder avatar and the logo bitmap are built lazily and reused, and isLoading lets only one
 * logo download run at a time.
 */
package pl.ralmevia.five.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.jb.smartkit.smartdatabase.directories.Directories;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import pl.ralmevia.five.R;
import pl.ralmevia.five.application.Dir;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.conversation.Message;
import pl.ralmevia.five.conversation.MessageElement;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.parsemodels.UserFriends;
import pl.ralmevia.five.parsedata.PushJSON;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.user.UserAvatarLoaderParse;
import pl.ralmevia.five.xml.SVG2;

public class ParseUtils {
    /**
     * Static caches shared across the process.
     */
    private static Bitmap LOGO_CACHE;
    /**
     * Filled once by getNoAvatar from an SVG resource. It stays null if rendering fails, so the
     * next call tries again.
     */
    private static Drawable NO_AVATAR_DEFAULT_CACHE;
    /**
     * Set by updateLogo before the logo query starts and cleared at the end of saveLogo. While it
     * is true, further updateLogo calls return without querying.
     */
    private static boolean isLoading;

    /**
     * Used for the push payload limit: 4 * KILO is 4096 bytes.
     */
    private static int KILO = 1024;

    private static String TEXT = "text";
    private static String WORD_ID = "wordId";
    private static String ORDER = "order";
    private static String TYPE = "type";

    private static ConcurrentHashMap<String,Uri> AVATAR_URI_CACHE = new ConcurrentHashMap<>();
    /**
     * Registers the app's model classes so Parse returns them instead of plain ParseObject for
     * their classes.
     */
    public static void initParseClasses(){
        ParseObject.registerSubclass(MessageElement.class);
        ParseObject.registerSubclass(Message.class);
        ParseObject.registerSubclass(UserFriends.class);
    }

    /**
     * Builds a pointer that carries only the objectId; nothing is fetched from the server.
     */
    public static ParseUser getUser(String user){
        return ParseUser.createWithoutData(ParseUser.class, user);
    }



    /**
     * ParseCloud.callFunction blocks until the server answers, so this must run off the main
     * thread. It needs a logged-in user, because the sender id is read from the current user.
     */
    public static boolean verifyNumber(String phoneNumber, String verificationCode) {
        boolean isNumberVerified = false;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("phoneNumber", phoneNumber);
        params.put("verificationCode", verificationCode);
        params.put("senderId", ParseUserUtils.getCurrentUser().getObjectId());
        try {
            Object verification = ParseCloud.callFunction("verifyNumber", params);
            Gson gson = new Gson();
            // Gson turns a Boolean true reply into exactly "true". A reply of the string "true"
            // would serialise with quotes and count as not verified. Any ParseException also
            // yields false.
            if (gson.toJson(verification).equals("true"))
                isNumberVerified = true;
            else
                isNumberVerified = false;
        } catch (ParseException e) {
            return isNumberVerified;
        }
        return isNumberVerified;
    }

    /**
     * Sends to the recipient's "ch" + userId channel, the same form subscribePushChannel uses for
     * its own user. It needs a logged-in user, and failures are only printed.
     */
    public static void sendPush(String userId, final String message){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userID", ParseUserUtils.getCurrentUser().getObjectId());
        params.put("channel", "ch" + userId);
        params.put("alert", ParseUserUtils.getCurrentUser().getUsername()+" przesyła wiadomość");
        params.put("message", message);
        params.put("username", getUsername());
        params.put("useMasterKey", true);

        ParseCloud.callFunctionInBackground("sendPush", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object response, ParseException exception) {
                if (exception != null) {
                    exception.printStackTrace();
                }
            }
        });
    }
    /**
     * Saves the availability flag on the user, then notifies every friend's channel from
     * getListOfChannels. The server's reply and any error are ignored.
     */
    public static void availableNotify(boolean status) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        ParseUser thisUser = ParseUserUtils.getCurrentUser();
        // This call comes before the user check, but setIsAvailable checks for a user itself. With
        // no user, nothing is saved or sent.
        setIsAvailable(status);
        if (thisUser != null) {
            final String uuid = thisUser.getObjectId();
            final List<String> channels = ParseUtils.getListOfChannels();
            params.put("userID", uuid);
            params.put("username", getUsername());
            params.put("channel", channels);
            params.put("available", status);
            ParseCloud.callFunctionInBackground("available", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object response, ParseException e) {
                }
            });
        }
    }


    /**
     * Sends the read message ids to all friend channels under the current user's id. With no
     * logged-in user it does nothing, and the reply is ignored.
     */
    public static void messageRead(List<String> messageIds) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        ParseUser thisUser = ParseUserUtils.getCurrentUser();
        if (thisUser != null) {
            final String uuid = thisUser.getObjectId();
            final List<String> channel = ParseUtils.getListOfChannels();
            params.put("userID", uuid);
            params.put("channel", channel);
            params.put("messageIds", messageIds);
            ParseCloud.callFunctionInBackground("messageRead", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object response, ParseException e) {
                }
            });
        }
    }

    /* Settings */

    public static void setIsAvailable(boolean isAvailable) {
        // Saves in the background without a callback, so a failed save goes unreported.
        ParseUser thisUser = ParseUserUtils.getCurrentUser();
        if (thisUser != null) {
            thisUser.put("available", isAvailable);
            thisUser.saveInBackground();
        }
    }

    /**
     * Leaves the current user's own "ch" channel; the caller's SaveCallback hears when the
     * unsubscribe finishes.
     */
    public static void unsubscribePushChannel(SaveCallback saveCallback){
        ParsePush.unsubscribeInBackground("ch" + ParseUserUtils.getCurrentUser().getObjectId(), saveCallback);
        // The installation save starts right away, without waiting for the unsubscribe to
        // complete.
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    public static void subscribePushChannel(){
        // Subscribes to the same "ch" + objectId channel that other users send to; errors are only
        // printed.
        ParsePush.subscribeInBackground("ch" + ParseUserUtils.getCurrentUser().getObjectId(),
                new SaveCallback(){
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    /* Avatar */

    public static Drawable getNoAvatar(Context context){
        // The SVG is rendered once and reused. On failure this returns null without caching, so
        // callers must check for null.
        if(NO_AVATAR_DEFAULT_CACHE == null){
            try {
                SVG2 svg = new SVG2(context, R.raw.avatar4);
                NO_AVATAR_DEFAULT_CACHE = svg.getBitmapDrawable();
            } catch (Exception e) {
              return null;
            }
        }
        return NO_AVATAR_DEFAULT_CACHE;
    }


    /**
     * Uses the memory cache and no completion callback.
     */
    public static void loadUserAvatarImage(String userId, ImageView imageView){
        loadUserAvatarImage(userId, imageView, true, null);
    }
    /**
     * Shows the placeholder first, then tries the locally saved avatar file. If there is none, it
     * starts a UserAvatarLoaderParse. When that loader finishes, the local file is checked again.
     * If it is still missing, the placeholder stays and callback.onError fires. Returns the
     * started loader, or null when the local file was used or userId is empty. Throws
     * IllegalArgumentException for a null imageView.
     */
    public static UserAvatarLoaderParse loadUserAvatarImage(final String userId, final ImageView imageView, boolean isMemCache, Callback callback) {
        if(imageView == null)
            throw new IllegalArgumentException("imageView can't be null!");

        UserAvatarLoaderParse uul = null;

        if (!TextUtils.isEmpty(userId)) {
            {
                // Placeholder shown at once, so the view does not keep an old image while the
                // avatar loads.
                Drawable d = getNoAvatar(imageView.getContext());
                if(d != null)
                imageView.setImageDrawable(d);
            }
            // True only means a Picasso request was queued; Picasso reports the actual load result
            // to callback.
            if(!tryLoadFromLocal(userId, imageView, callback)) {
                uul = new UserAvatarLoaderParse(getUser(userId), isMemCache) {
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        // Reads the local file again after the background loader has run.
                        if(!tryLoadFromLocal(userId, imageView, callback))
                        {
                            Drawable d = getNoAvatar(imageView.getContext());
                            if(d != null)
                                imageView.setImageDrawable(d);
                            if (callback != null)
                                callback.onError();

                        }
                    }
                };
            }
            // THREAD_POOL_EXECUTOR lets several avatar loads run in parallel instead of queuing
            // them one after another.
            if(uul != null)
                uul.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // An empty or null userId shows the placeholder and reports an error at once.
                Drawable d = getNoAvatar(imageView.getContext());
                if(d != null)
                    imageView.setImageDrawable(d);
                if(callback != null)
                    callback.onError();
            }
        return uul;
    }

    private static boolean tryLoadFromLocal(String user, ImageView imageView, Callback callback)
    {
        // The preference key is LAST_AVATAR_NAME + "_" + user, and its value is the file name
        // inside the Avatars directory.
        String fileName = ThisApplication.getUserPreferences().getString(UserPreferences.Key.LAST_AVATAR_NAME + "_" + user);
        if(!TextUtils.isEmpty(fileName)) {
            File f = Directories.getInstance().getPath(fileName, Dir.Avatars);
            if (f != null && f.exists()) {
                imageView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                Log.d("SIZE", imageView.getMeasuredWidth() + "W, H" + imageView.getMeasuredHeight());
                // When measuring yields 0, the target falls back to 50 px. For example, a 0x0
                // measure gives resize(50, 50).
                int width = imageView.getMeasuredWidth()>0?imageView.getMeasuredWidth():50;
                int height = imageView.getMeasuredHeight()>0?imageView.getMeasuredHeight():50;

                // onlyScaleDown keeps smaller files at their own size. centerCrop fills the target
                // box, then CircleTransform crops it round.
                Picasso
                        .with(imageView.getContext())
                        .load(f)
                        .resize(width, height)
                        .onlyScaleDown()
                        .centerCrop()
                        .transform(new CircleTransform())
                        .into(imageView, callback);

                // Returns before Picasso finishes, as soon as the request is queued.
                return true;

            }
        }
        return false;
    }

    /* Message */

    public static String getMessagePushJSON(Message message) {
        // Serialises the message elements and removes the last one until the JSON is at most 4096
        // bytes. Elements are removed from the list getMessageElements returned. For example, five
        // elements totalling 4500 bytes lose the fifth and are serialised again. An empty list
        // gives "", which is 0 bytes and ends the loop.
        List<MessageElement> currentMessageElements = message.getMessageElements();
        String currentJSON = messageElementsToString(currentMessageElements);
        // Drop trailing elements until the payload fits in 4 KB
        while (getStringSizeInBytes(currentJSON) > 4*KILO){
            currentMessageElements.remove(lastElement(currentMessageElements));
            currentJSON = messageElementsToString(currentMessageElements);
        }
        return currentJSON;
    }

    /**
     * For an empty list this returns "" rather than "[]", because json is only set inside the
     * loop.
     */
    private static String messageElementsToString(List<MessageElement> messageElements) {
        List<PushJSON> currentPushJSONElements = new ArrayList<>();
        String json = "";

        for (MessageElement me : messageElements) {
            // A true type builds a PushJSON that includes the wordId; false builds one without it.
            currentPushJSONElements.add((me.getType()) ?
                    new PushJSON(me.getText(), me.getWordId(), me.getOrder(), me.getType()) :
                    new PushJSON(me.getText(), me.getOrder(), me.getType()));
            // The whole list is serialised again on every pass; only the last result is returned.
            json = new Gson().toJson(currentPushJSONElements);
        }
        return json;
    }
    private static int getStringSizeInBytes(String JSON) {
        // String.getBytes uses the platform default charset, UTF-8 on Android, so a non-ASCII
        // letter can count as two bytes.
        int stringInBytes = JSON.getBytes().length;
        Log.d("SIZE IN BYTES", Integer.toString(stringInBytes));
        return stringInBytes;
    }

    /**
     * On an empty list this would be -1, but getMessagePushJSON never reaches it then, because ""
     * fits the limit.
     */
    private static int lastElement(List list) {
        return list.size() - 1;
    }

    /**
     * Picks the display name in order: first name plus surname, then username, then email, then
     * phone. It needs a logged-in user and can return null when every field is empty or missing.
     */
    public static String getUsername() {
        final ParseUser thisUser = ParseUserUtils.getCurrentUser();
        String firstname = thisUser.getString("firstname");
        String surname = thisUser.getString("surname");
        String username = thisUser.getString("username");
        String email = thisUser.getEmail();
        String phoneNumber = thisUser.getString("phone");
        if ((firstname != null) && !firstname.isEmpty()) {
            // The surname is appended even when it is null or empty.
            username = firstname + ' ' + surname;
        } else if ((username != null) && !username.isEmpty()) {
            // keep username
        } else if ((email != null) && !email.isEmpty()) {
            username = email;
        } else {
            username = phoneNumber;
        }
        return username;
    }


    /**
     * One "ch" + objectId channel for each stored friend; the list is empty when there are no
     * friends.
     */
    public static List<String> getListOfChannels() {
        List<Friend> allFriends = Friend.getAllFriends();
        List<String> channels = new LinkedList<>();
        for (Friend friend : allFriends) {
            channels.add("ch" + friend.getObjectId());
        }
        return channels;
    }


    /* Logo */
    public synchronized static void updateLogo(){
        // Synchronized together with isLoading, so overlapping calls start only one query. The
        // flag is cleared later by saveLogo, on a pool thread.
        if(!isLoading) {
            Log.d("LOGO", "START LOGO");
            isLoading = true;
            String lastLogoObjectId = ThisApplication.getUserPreferences().getString(UserPreferences.Key.LAST_LOGO_OBJECT_ID);
            ParseQuery query = ParseQuery.getQuery("Logo");
            if (!TextUtils.isEmpty(lastLogoObjectId))
                query.whereNotEqualTo("objectId", ParseObject.createWithoutData("Logo", lastLogoObjectId));
            query.orderByDescending("createdAt");
            // The raw GetCallback is given both done overloads, and both forward to saveLogo on a
            // background thread, because saveLogo downloads the file.
            query.getFirstInBackground(new GetCallback() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> saveLogo(parseObject, e));
                }

                @Override
                public void done(Object o, Throwable throwable) {
                    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> saveLogo(o, throwable));
                }
            });
        }
    }

    /**
     * Does nothing when a query error or no object was received. If the object's id matches the
     * stored one and its file exists, nothing is downloaded. Otherwise it downloads the "logo"
     * file, saves it under the object's id in the Logo directory and decodes it for the cache.
     */
    private static void saveLogo(Object parseObject, Throwable throwable) {
        if(throwable==null && parseObject != null && parseObject instanceof ParseObject){
            String lastObjectId = ThisApplication.getUserPreferences().getString(UserPreferences.Key.LAST_LOGO_OBJECT_ID);
            if(lastObjectId != null && lastObjectId.equals(((ParseObject)parseObject).getObjectId()) && Directories.getInstance().getPath(lastObjectId, Dir.Logo).exists()){
                isLoading = false;
            }else {
                Log.d("LOGO", "load logo");
                ParseObject object = (ParseObject) parseObject;
                ParseFile parseFile = object.getParseFile("logo");
                if (parseFile != null) {
                    try {
                        // getData downloads synchronously, on the background thread that
                        // updateLogo hands saveLogo to.
                        byte[] data = parseFile.getData();
                        if (data != null && data.length > 0) {
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                            // The raw bytes are written to disk before decoding, so getLogo can
                            // later decode them at its own size.
                            Directories.getInstance().saveInputStream(inputStream, object.getObjectId(), Dir.Logo);
                            // For example, a 1024x1024 logo decodes at sample size 2, giving
                            // 512x512.
                            Bitmap bitmap = decodeSampledBitmapFromResource(data, 256, 256);
                            if (bitmap != null) {
                                // The replaced logo is not recycled: a view may still draw it.
                                LOGO_CACHE = bitmap;
                                // The new id is recorded only after a successful decode. If
                                // decoding fails, the file is written but the previously stored id
                                // stays.
                                ThisApplication.getUserPreferences().set(UserPreferences.Key.LAST_LOGO_OBJECT_ID, object.getObjectId());
                            }
                            inputStream.close();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // Reached on every path that returns normally, including query errors, so a later
        // updateLogo can run again.
        isLoading = false;
    }

    public static Bitmap getLogo(){
        // Loads lazily from the file named by the stored logo id. It returns null when there is no
        // id or no file, and stays null after a failed decode so the next call retries.
        if(LOGO_CACHE == null){
            String lastLogoObjectId = ThisApplication.getUserPreferences().getString(UserPreferences.Key.LAST_LOGO_OBJECT_ID);
            if(TextUtils.isEmpty(lastLogoObjectId))
                return null;
            File f = Directories.getInstance().getPath(lastLogoObjectId, Dir.Logo);
            if(!f.exists())
                return null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), options);
                // The bounds pass filled outWidth and outHeight; they are used here to choose a
                // sample size for about 350x350.
                options.inSampleSize = calculateInSampleSize(options, 350, 350);
                options.inJustDecodeBounds = false;
                Bitmap b = BitmapFactory.decodeFile(f.getAbsolutePath(), options);

                // The bitmap is cached only when it decoded with a positive size.
                if(b!=null && b.getHeight()>0 && b.getWidth()>0)
                    LOGO_CACHE = b;

            } catch (Exception ex){ex.printStackTrace();}
        }
        return LOGO_CACHE;
    }

    /**
     * Doubles the sample size while both halved sides divided by it stay above the request. For
     * example, 1600x1200 with a 350x350 request halves to 800x600. Size 1 passes because 800 and
     * 600 exceed 350, while size 2 gives 400 and 300 and stops, so the result is 2. Images already
     * within the request return 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    /**
     * Decodes in two passes over the same bytes so the full-size bitmap is never allocated.
     */
    public static Bitmap decodeSampledBitmapFromResource( byte[] data, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this only fills the size fields and returns no bitmap.
        BitmapFactory.decodeByteArray(data, 0,data.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0,data.length, options);
    }

}
