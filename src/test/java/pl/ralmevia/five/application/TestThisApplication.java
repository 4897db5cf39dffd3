package pl.ralmevia.five.application;

import android.Manifest;

import com.jb.smartkit.smartdatabase.database.SmartDatabase;
import com.parse.Parse;

import de.greenrobot.event.EventBus;

import pl.ralmevia.five.utils.ParseUtils;

import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Robolectric makes a new application for every test in one process: this one first forgets the
 * process-wide state the last test's application left (Parse, the event bus, the open databases,
 * the logo fetch, Facebook's token, ButterKnife's click debouncer), as a new process would. It
 * also holds the permissions a device grants at install.
 */
public class TestThisApplication extends ThisApplication {

    /**
     * All resets run before super.onApplicationCreated(), so the app's startup sees only this
     * test's state.
     */
    @Override
    public void onApplicationCreated() {
        // Facebook's SDK binds Google's advertising-id service, which Robolectric would connect
        // with a null binder; on a device without that service the bind just fails, as here.
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // Granted as at install; runtime permissions are granted by the tests that need them.
        Shadows.shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        try {
            // ParsePlugins.reset is static. ParseCorePlugins.reset is called on its singleton,
            // fetched through getInstance.
            for (String plugins : new String[]{"com.parse.ParsePlugins", "com.parse.ParseCorePlugins"}) {
                Class<?> type = Class.forName(plugins);
                Method reset = type.getDeclaredMethod("reset");
                reset.setAccessible(true);
                reset.invoke(plugins.endsWith("CorePlugins") ? getInstance(type) : null);
            }
            // Nulls the static holders, so this application opens its own databases.
            for (String name : new String[]{"mainDatabase", "userDatabase"}) {
                Field field = ThisApplication.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // ButterKnife's click debouncer re-enables clicks through a post that the last test's
            // looper may never have run.
            Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
            // Parse makes its saveEventually queue once per process, and screens of earlier tests
            // stay registered on the default bus.
            Field queue = Parse.class.getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            queue.set(null, null);
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // No logo fetch is in progress, and the cache is empty.
            for (String logo : new String[]{"isLoading", "LOGO_CACHE"}) {
                Field field = ParseUtils.class.getDeclaredField(logo);
                field.setAccessible(true);
                field.set(null, logo.equals("isLoading") ? false : null);
            }
            // Facebook keeps the signed-in token of an earlier test's log-in in its manager.
            Field facebook = Class.forName("com.facebook.AccessTokenManager").getDeclaredField("instance");
            facebook.setAccessible(true);
            facebook.set(null, null);
            // Forgets every database SmartDatabase keeps open, so initDatabase opens them anew.
            Field databases = SmartDatabase.class.getDeclaredField("databaseHashMap");
            databases.setAccessible(true);
            ((Map<?, ?>) databases.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A renamed field stops the run at once, instead of leaving an earlier test's state
            // behind.
            throw new RuntimeException(e);
        }
        super.onApplicationCreated();
    }

    /**
     * Calls the class's non-public static getInstance().
     */
    private static Object getInstance(Class<?> type) throws ReflectiveOperationException {
        Method getInstance = type.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        return getInstance.invoke(null);
    }
}
