/*
 * Plain event holding one flag, fixed at construction, that says whether to hide the settings
 * header.
 */
package pl.ralmevia.five.events;

public class EventHideSettingsHeader {
    private boolean shouldHideHeader;

    public EventHideSettingsHeader(boolean shouldHideHeader) {
        this.shouldHideHeader = shouldHideHeader;
    }

    public boolean isShouldHideHeader() {
        return shouldHideHeader;
    }
}
