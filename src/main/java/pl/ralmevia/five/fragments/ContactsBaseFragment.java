// SKELETON: compile-only placeholder; the issue that owns this class replaces it.
package pl.ralmevia.five.fragments;

import android.os.AsyncTask;

import java.util.List;

import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.viewholders.ContactsAllHolder;

public abstract class ContactsBaseFragment extends BaseFragment2 {
    public void onCreateHolder(ContactsAllHolder holder) {}
    public List<Friend> getFriends(AsyncTask asyncTask) { return null; }
    public boolean checkForUpdate() { return false; }
}
