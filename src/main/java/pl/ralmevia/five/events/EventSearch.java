/*
 * Bus event carrying a search string, fixed at construction.
 */
package pl.ralmevia.five.events;

public class EventSearch extends EventBase {
    private String search;

    public EventSearch(String search) {
        this.search = search;
    }

    public String getSearch() {
        return search;
    }
}
