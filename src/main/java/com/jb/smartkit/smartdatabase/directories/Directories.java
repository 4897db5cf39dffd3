/*
 * Resolves the app's private data directory from its package info and creates the configured
 * subfolders under it when built. The other methods then copy asset files, asset trees or
 * arbitrary streams into those subfolders, build paths in them and delete files from them. Each
 * method takes the subfolder as any object whose toString gives its name. One shared instance is
 * kept, and a first-run flag is stored in the default shared preferences.
 */
package com.jb.smartkit.smartdatabase.directories;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Directories {
    private static final String TAG = "Directories";
    /**
     * Replacing the array after construction creates no folders, because only the constructor runs
     * initialize.
     */
    public void setDirectories(Object[] directories) {
        this.directories = directories;
    }
    
    private Context context;
    private String applicationDir;
    private Object[] directories;
    
    /**
     * Caches the data directory for all later path building, then creates each listed subfolder
     * that is missing; with a null array nothing is created.
     */
    private void initialize(){
        applicationDir = getApplicationDir();
        if(directories == null) {
            Log.d("TAG", "No directories set");
        } else {
            for (Object d : directories) {
                File dir = new File(applicationDir, d.toString());
                if (!dir.exists()) {
                    if(dir.mkdirs())
                        Log.d("TAG", dir.getAbsolutePath() + " Created");
                }
            }
        }
    }
    
    /**
     * Returns the package's dataDir, or null when the package lookup throws NameNotFoundException.
     */
    public String getApplicationDir() {
        String dir = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            dir = packageInfo.applicationInfo.dataDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return dir;
    }
    
    /**
     * Copies one asset into applicationDir/directory under a new name, in 1024-byte chunks. If the
     * folder cannot be written it does nothing, and exceptions are caught, so callers get no sign
     * of success.
     */
    public void copyFileFromAssets(String fileNameIn, String fileNameOut, Object directory){
        byte[] buffer = new byte[1024];
        try {
            File pathToData = new File(applicationDir, directory.toString());
            if(!pathToData.exists()){
                pathToData.mkdirs();
            }
            // Only a writable folder is written to, whether it existed already or was just
            // created.
            if (pathToData.canWrite()) {
                File outputFile = new File(pathToData, fileNameOut);
                AssetManager assetManager = context.getAssets();
                InputStream myInput = assetManager.open(fileNameIn);
                OutputStream myOutput = new FileOutputStream(outputFile);
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.close();
                myOutput.flush();
                myInput.close();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    
    /**
     * Writes the caller's stream into applicationDir/directory/fileNameOut and closes that stream
     * on success; returns true only when the copy finished, false when the folder is not writable
     * or anything threw.
     */
    public boolean saveInputStream(InputStream inputStream, String fileNameOut, Object directory){
        byte[] buffer = new byte[1024];
        try {
            File pathToData = new File(applicationDir,directory.toString());
            if(!pathToData.exists()){
                pathToData.mkdirs();
            }
            if (pathToData.canWrite()) {
                File outputFile = new File(pathToData, fileNameOut);
                OutputStream myOutput = new FileOutputStream(outputFile);
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.close();
                myOutput.flush();
                inputStream.close();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return false;
    }
    
    /**
     * Walks an asset path recursively: names containing a dot are copied as files, others are
     * treated as folders and recursed into. For "db" holding "a.sqlite" and "sub", it copies
     * "db/a.sqlite" to directory/a.sqlite and recurses into "db/sub". Because &= evaluates its
     * right side, a failure does not stop the remaining copies, but the result becomes false.
     */
    public boolean copyAssetFolder(AssetManager assetManager, String fromAssetPath, Object directory) {
        boolean status = true;
        try {
            String[] files = assetManager.list(fromAssetPath);
            new File(directory.toString()).mkdirs();
            // File targets are resolved under applicationDir inside copyAsset, which also creates
            // their parent folders.
            for (String file : files) if (file.contains(".")) status &= copyAsset(assetManager, fromAssetPath + "/" + file, directory + "/" + file);
            else status &= copyAssetFolder(assetManager, fromAssetPath + "/" + file, directory + "/" + file);
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        return status;
    }
    
    /**
     * Creates the target file and its parents under applicationDir if absent, then overwrites it
     * (append is false); false on any exception.
     */
    private boolean copyAsset(AssetManager assetManager, String fromAssetPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assetManager.open(fromAssetPath);
            File f = new File(applicationDir, toPath);
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            out = new FileOutputStream(f, false);
            copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Copies until read returns -1 (end of stream), writing only the bytes actually read each
     * time.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }
    
    /**
     * Builds the path only; the file need not exist.
     */
    public File getPath(String filename, Object directory){
        return new File(applicationDir + "/" + directory.toString(), filename);
    }
    
    /**
     * File.delete returns false both when the file is missing and when deletion fails.
     */
    public boolean removeFile(String filename, Object directory){
        File file = new File(applicationDir + "/" + directory.toString(), filename);
        return file.delete();
    }
    
    //region Singleton implementation
    private static Directories instance = null;
    
    /**
     * Only the first call builds the instance; later calls return it and ignore their arguments.
     */
    public static Directories getInstance(Context context, Object[] directories) {
        if (instance == null) {
            instance = new Directories(context, directories);
        }
        return instance;
    }
    
    /**
     * Returns null until the two-argument version has run once.
     */
    public static Directories getInstance() {
        return instance;
    }
    //endregion
    
    public Directories(Context context, Object[] directories) {
        // Context and directories must be set before initialize, which reads both.
        this.context = context;
        setDirectories(directories);
        initialize();
    }

    private static final String INIT_TAG = "FIRST_INITIALIZE";
    /**
     * commit writes synchronously, so the flag is stored before this returns and survives
     * restarts.
     */
    public void setInitialized(boolean isInitialized){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(INIT_TAG, isInitialized);
        editor.commit();
    }
    
    /**
     * Defaults to false when the flag was never stored.
     */
    public boolean isInitialized(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(INIT_TAG, false);
    }
}
