// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.fragments;

import android.support.v4.app.Fragment;

public class ConversationContentFragment extends Fragment {
    public static class Arguments {
        public String recipientId;
        public boolean popBackStackOnCreateMessage;
    }
    public static ConversationContentFragment newInstance(Arguments arguments) { return new ConversationContentFragment(); }
    public static String getRecipientId() { return null; }
}
