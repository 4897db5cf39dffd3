// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.fragments;

import android.support.v4.app.Fragment;

public class ContactsContentFragment extends Fragment {
}
