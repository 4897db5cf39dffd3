/*
 * Bus event that holds a File in a public, mutable field.
 */
package pl.ralmevia.five.events;

import java.io.File;

public class EventNewAvatar extends EventBase {
    public File file;

    public EventNewAvatar(File file) {
        this.file = file;
    }

}
