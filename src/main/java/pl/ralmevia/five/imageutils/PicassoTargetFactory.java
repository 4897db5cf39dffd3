package pl.ralmevia.five.imageutils;

import android.os.Handler;

import java.io.File;
import java.util.HashMap;

/**
 * Holds targets by file so they stay strongly reachable until a load finishes; targets remove
 * themselves when done.
 */
public class PicassoTargetFactory {

    private static PicassoTargetFactory instance = null;

    private HashMap<File, PicassoTarget> targets = new HashMap<File, PicassoTarget>();

    /**
     * Lazy creation with no locking; meant to be called from a single thread.
     */
    public static PicassoTargetFactory getInstance() {
        if (instance == null) {
            instance = new PicassoTargetFactory();
        }
        return instance;
    }

    private PicassoTargetFactory() {
        // Private constructor to enforce Singleton pattern
    }

    public void putTarget(File file, Handler handler) {
        PicassoTarget target = new PicassoTarget(file, handler);
        // A second put for the same file replaces the earlier target; that target's later
        // callbacks leave the new entry in place.
        targets.put(file, target);
    }

    public PicassoTarget getTarget(File file) {
        return targets.get(file);
    }

    public void removeTarget(File file, PicassoTarget target) {
        if (targets.get(file) == target)
            targets.remove(file);
    }

    public void clear() {
        targets.clear();
        System.gc();
    }

}
