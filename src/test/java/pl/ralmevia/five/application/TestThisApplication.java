package pl.ralmevia.five.application;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import com.jb.smartkit.smartdatabase.database.SmartDatabase;

import org.robolectric.Shadows;

/**
 * Robolectric makes a new application for every test in one process: this one first forgets the
 * process-wide state the last test's application left (Parse, the open databases), as a new
 * process would.
 */
public class TestThisApplication extends ThisApplication {

    @Override
    public void onApplicationCreated() {
        // Facebook's SDK binds Google's advertising-id service, which Robolectric would connect
        // with a null binder; on a device without that service the bind just fails, as here.
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            for (String plugins : new String[]{"com.parse.ParsePlugins", "com.parse.ParseCorePlugins"}) {
                Class<?> type = Class.forName(plugins);
                Method reset = type.getDeclaredMethod("reset");
                reset.setAccessible(true);
                reset.invoke(plugins.endsWith("CorePlugins") ? getInstance(type) : null);
            }
            for (String name : new String[]{"mainDatabase", "userDatabase"}) {
                Field field = ThisApplication.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field databases = SmartDatabase.class.getDeclaredField("databaseHashMap");
            databases.setAccessible(true);
            ((Map<?, ?>) databases.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        super.onApplicationCreated();
    }

    private static Object getInstance(Class<?> type) throws ReflectiveOperationException {
        Method getInstance = type.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        return getInstance.invoke(null);
    }
}
