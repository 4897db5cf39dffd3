/*
 * Two distinct integer codes, one named for contacts and one for storage access.
 */
package pl.ralmevia.five.utils;

public class PermissionCode {
    public static final int READ_WRITE_CONTACTS = 1;
    public static final int READ_WRITE_STORAGE = 2;
}
