/*
 * Bus event carrying a filter text that can't change after construction; ChooseRecipientFragment
 * posts one on each edit of its search field.
 */
package pl.ralmevia.five.events;

public class EventTextFilter extends EventBase {
    private final CharSequence filter;

    public EventTextFilter(CharSequence filter) {
        this.filter = filter;
    }

    public CharSequence getFilter() {
        return this.filter;
    }
}
