/*
 * Shadows AssetManager from Upside Down Cake on so that listing an asset folder returns only its
 * direct entries, as a device does.
 */
package pl.ralmevia.five.application;

import android.content.res.AssetManager;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * Robolectric's AssetManager.list gives every file below the folder ("hello/animation.xml"), where
 * Android gives the folder's own entries ("hello"); this gives what Android gives.
 */
@Implements(value = AssetManager.class, minSdk = Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {

    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] files = ShadowArscAssetManager14.nativeList(ptr, path);
        // A missing folder stays null rather than becoming an empty list.
        if (files == null) {
            return null;
        }
        LinkedHashSet<String> entries = new LinkedHashSet<>();
        for (String file : files) {
            // Keeps the first path segment: "hello/animation.xml" and "hello/frame.svg" both give
            // "hello". The LinkedHashSet drops the duplicate and keeps first-seen order.
            entries.add(file.split("/")[0]);
        }
        return entries.toArray(new String[0]);
    }

    /**
     * Delegates to the parent shadow's reset between tests.
     */
    @Resetter
    public static void reset() {
        ShadowArscAssetManager14.reset();
    }
}
