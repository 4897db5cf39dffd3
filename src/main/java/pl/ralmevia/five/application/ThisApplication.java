package pl.ralmevia.five.application;

import com.facebook.FacebookSdk;
import com.jb.smartkit.smartbasics.application.BaseApplication;
import com.jb.smartkit.smartdatabase.database.SmartDatabase;
import com.jb.smartkit.smartdatabase.directories.Directories;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.parse.ParseTwitterUtils;
import com.parse.ParseUser;

import pl.ralmevia.five.R;
import pl.ralmevia.five.database.models.Category;
import pl.ralmevia.five.database.models.Frame;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.database.models.Layer;
import pl.ralmevia.five.database.models.Message;
import pl.ralmevia.five.database.models.MessageGesture;
import pl.ralmevia.five.database.models.Mimicry;
import pl.ralmevia.five.database.updater.MainDatabaseUpdater;
import pl.ralmevia.five.database.updater.UserDatabaseUpdater;
import pl.ralmevia.five.utils.CheckMessagesAlarm;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.UserPreferences;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * The app: opens the "main" (gesture catalogue) and the user's (friends and messages) databases,
 * holds the preferences and the message-check alarm, and sets up Parse, Twitter, Facebook and
 * Calligraphy.
 */
public class ThisApplication extends BaseApplication {

    private static final String MAIN_DATABASE = "main";
    private static final String USER_DATABASE = "user";

    private static ThisApplication instance;
    private static SmartDatabase mainDatabase;
    private static SmartDatabase userDatabase;
    private static UserPreferences userPreferences;
    private static CheckMessagesAlarm checkMessagesAlarm;

    @Override
    public void onApplicationCreated() {
        // Set first: the static database methods use instance as their context, and they would get
        // null before this.
        instance = this;
        userPreferences = new UserPreferences(this);
        checkMessagesAlarm = new CheckMessagesAlarm(this);
        // Creates one folder per Dir constant.
        Directories.getInstance(this, Dir.values());

        // Called before Parse.initialize, because ParseObject subclasses have to be registered
        // before it.
        ParseUtils.initParseClasses();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey(getString(R.string.parse_client_key))
                .server(getString(R.string.parse_server_url))
                .build());
        // Saved once at start, as GCM registration does on a device, so later saves of it, such as
        // the push channel's, update it instead of racing to create it.
        ParseInstallation.getCurrentInstallation().saveInBackground();
        // Comes after Parse.initialize, which ParseTwitterUtils relies on.
        ParseTwitterUtils.initialize(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
        FacebookSdk.sdkInitialize(this);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().build());
    }

    @Override
    public void onApplicationDestroyed() {
    }

    /**
     * Opens the gesture catalogue; with update the old one is dropped first, because the catalogue
     * is then imported again from the assets.
     */
    public static synchronized void initMainDatabase(boolean update) {
        // With update the old catalogue's rows are lost, and the import from assets refills it.
        if (update) {
            if (mainDatabase != null) {
                SmartDatabase.close(mainDatabase);
            }
            SmartDatabase.dropDatabase(instance, MAIN_DATABASE);
        }
        mainDatabase = SmartDatabase.initDatabase(instance, MAIN_DATABASE, MainDatabaseUpdater.class, 1,
                Gesture.class, Frame.class, Layer.class, Mimicry.class, Category.class);
    }

    /**
     * Opens the logged-in user's own friends and messages, named after their objectId, and closes
     * another user's that was open, so the next user on the phone starts from their own data.
     */
    public static synchronized void initUserDatabase() {
        ParseUser user = ParseUser.getCurrentUser();
        // For objectId "abc" the name is "user_abc"; with nobody logged in it is plain "user".
        String name = user == null ? USER_DATABASE : USER_DATABASE + "_" + user.getObjectId();
        // The open database is closed only when it belongs to another name.
        if (userDatabase != null && !userDatabase.getName().equals(name)) {
            SmartDatabase.close(userDatabase);
        }
        userDatabase = SmartDatabase.initDatabase(instance, name, UserDatabaseUpdater.class, 1,
                Friend.class, Message.class, MessageGesture.class);
    }

    /**
     * Opens lazily on the first call; synchronized with the init methods so two threads cannot
     * open it twice.
     */
    public static synchronized SmartDatabase getMainDatabase() {
        if (mainDatabase == null) {
            initMainDatabase(false);
        }
        return mainDatabase;
    }

    /**
     * Opens for whoever is current at the first call. After a change of user, initUserDatabase has
     * to be called to switch.
     */
    public static synchronized SmartDatabase getUserDatabase() {
        if (userDatabase == null) {
            initUserDatabase();
        }
        return userDatabase;
    }

    /**
     * Null until onApplicationCreated has run.
     */
    public static UserPreferences getUserPreferences() {
        return userPreferences;
    }

    public static CheckMessagesAlarm getCheckMessagesAlarm() {
        return checkMessagesAlarm;
    }
}
