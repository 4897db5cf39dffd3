package pl.ralmevia.five.application;

/**
 * The app's own folders; Directories makes one sub-folder of the app's data folder per constant,
 * named by its toString().
 */
public enum Dir {
    /**
     * Renaming a constant renames its folder, and files in the old folder are no longer found.
     */
    Avatars, Logo
}
