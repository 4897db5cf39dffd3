package pl.ralmevia.five;

import android.os.Looper;

import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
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
        String name = firstName.toLowerCase() + "-" + UUID.randomUUID().toString().substring(0, 8);
        user.setUsername(name + "@five.test");
        user.setEmail(name + "@five.test");
        user.setPassword("secret");
        user.put("firstname", firstName);
        user.put("surname", "Test");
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
        installation.addUnique("channels", channel);
        installation.save();
    }

    /** Waits up to timeoutMs for the condition, running the main looper in between. */
    public static void await(long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            Thread.sleep(50);
        }
    }

    /** The pushes the backend recorded so far (each line of PUSH_LOG), oldest first. */
    public static List<JSONObject> pushes() throws Exception {
        List<JSONObject> pushes = new ArrayList<>();
        String log = System.getenv("PUSH_LOG");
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
        JSONObject[] found = new JSONObject[1];
        await(10000, () -> {
            for (JSONObject push : pushes()) {
                JSONObject data = push.getJSONObject("data");
                if (push.toString().contains("\"" + channel + "\"") && type.equals(data.optString("type"))) {
                    found[0] = data;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
