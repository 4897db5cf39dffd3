// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.fragments;

import android.support.v4.app.Fragment;

public class CreateMessageContentFragment extends Fragment {
    public static class Arguments {
        public String recipientId;
        public boolean popBackStackOnSend;
        public boolean facebookMessenger;
    }
    public static CreateMessageContentFragment newInstance(Arguments arguments) { return new CreateMessageContentFragment(); }
}
