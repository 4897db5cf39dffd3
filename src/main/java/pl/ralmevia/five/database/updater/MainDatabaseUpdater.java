/*
 * Declares an empty updater class with no fields, methods or behaviour.
 */
package pl.ralmevia.five.database.updater;

public class MainDatabaseUpdater {
}
