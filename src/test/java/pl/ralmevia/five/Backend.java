package pl.ralmevia.five;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers for the local Parse backend (stubs/parse-server): users of their own per test,
 * the recorded pushes, and bounded waits that keep the main looper running.
 */
public final class Backend {

    private Backend() {
    }

    /** Signs up a new user with the given first name and leaves them logged in. */
    public static ParseUser signUp(String firstName) throws ParseException {
        ParseUser user = new ParseUser();
        // Eight UUID characters give each call a fresh lowercase name, so users never clash across
        // runs on the same backend.
        String name = firstName.toLowerCase() + "-" + UUID.randomUUID().toString().substring(0, 8);
        user.setUsername(name + "@five.test");
        user.setEmail(name + "@five.test");
        user.setPassword("secret");
        user.put("firstname", firstName);
        user.put("surname", "Test");
        // For "Ann" this is "ann test".
        user.put("queryField", (firstName + " test").toLowerCase());
        user.signUp();
        return user;
    }

    /**
     * Subscribes this device's installation to the channel, standing in for the device of the
     * channel's user: the backend records only pushes that reach an installation.
     */
    public static void subscribe(String channel) throws ParseException {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // addUnique keeps repeated subscriptions to one channel from adding it twice.
        installation.addUnique("channels", channel);
        installation.save();
    }

    /** Waits up to timeoutMs for the condition, running the main looper in between. */
    public static void await(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The looper runs before each check, so posted callbacks can meet the condition; a
            // last check follows the deadline before failing.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            // Polls every 50 ms.
            Thread.sleep(50);
        }
    }

    /** The pushes the backend recorded so far (each line of PUSH_LOG), oldest first. */
    public static List<JSONObject> pushes() throws Exception {
        List<JSONObject> pushes = new ArrayList<>();
        String log = System.getenv("PUSH_LOG");
        // An unset variable or a missing file gives an empty list; blank lines are skipped.
        if (log != null && Files.exists(Paths.get(log))) {
            for (String line : Files.readAllLines(Paths.get(log), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    pushes.add(new JSONObject(line));
                }
            }
        }
        return pushes;
    }

    /** Waits for a recorded push of the given type sent to the channel, and returns its data. */
    public static JSONObject awaitPush(String channel, String type) throws Exception {
        // A one-element array, since the lambda can only capture effectively final locals.
        JSONObject[] found = new JSONObject[1];
        await(10000, () -> {
            for (JSONObject push : pushes()) {
                JSONObject data = push.getJSONObject("data");
                // The channel is matched as a quoted string anywhere in the push; with no break,
                // the last match of the latest poll wins.
                if (push.toString().contains("\"" + channel + "\"") && type.equals(data.optString("type"))) {
                    found[0] = data;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Asks the backend with the master key, as its own side would, and returns the answer's body. */
    public static String masterKeyRequest(String method, String path, String body) throws Exception {
        // The path is appended after "/parse/", e.g. "installations?where=...".
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "five");
        connection.setRequestProperty("X-Parse-Master-Key", "five-master-key");
        if (body != null) {
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // getInputStream throws on an error status, so a failed request ends in an exception, not
        // a body.
        try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter reads the whole stream as one token; an empty body gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }

    /** The channels of this device's installation as the server holds them. */
    public static String installationChannels() throws Exception {
        // The where clause is JSON, URL-encoded as a query parameter.
        String where = URLEncoder.encode("{\"installationId\":\"" + ParseInstallation.getCurrentInstallation().getInstallationId() + "\"}", "UTF-8");
        JSONObject answer = new JSONObject(masterKeyRequest("GET", "installations?where=" + where, null));
        JSONObject installation = answer.getJSONArray("results").optJSONObject(0);
        // No installation gives ""; an installation without channels gives "null".
        return installation == null ? "" : String.valueOf(installation.optJSONArray("channels"));
    }

    /** The phone's contacts: one contact with the name and number. */
    public static void contacts(String name, String number) {
        // Takes the place of the contacts provider, so every query on its authority gets the row
        // below.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // The row has three fixed values, so the projection must name exactly three
                // columns, for name, number and type, in that order.
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{name, number, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
                return cursor;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }
}
