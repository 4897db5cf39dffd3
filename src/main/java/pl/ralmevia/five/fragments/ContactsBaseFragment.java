package pl.ralmevia.five.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import pl.ralmevia.five.R;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.database.parsemodels.UserFriends;
import pl.ralmevia.five.events.EventNewFriend;
import pl.ralmevia.five.events.EventTextFilter;
import pl.ralmevia.five.viewholders.ContactsAllHolder;
import pl.ralmevia.five.views.smartlistviewadapters.SmartAdapter;

/**
 * A list of friends over the subclass's recyclerView. The friends come from getFriends, run on an
 * AsyncTask; when checkForUpdate is true the phone's contacts are then matched against Parse once
 * and the list is loaded again with the friends found. The list follows EventTextFilter and reloads on EventNewFriend;
 * subclasses register the fragment with the EventBus themselves.
 */
public abstract class ContactsBaseFragment extends BaseFragment2 {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    private SmartAdapter<Friend, ContactsAllHolder> adapter;
    private List<Friend> friends = new ArrayList<>();
    /**
     * The current search text, never null: a null filter from EventTextFilter becomes "".
     */
    private String filter = "";
    /**
     * The running load. Each new load cancels the one before, and a cancelled AsyncTask skips
     * onPostExecute, so only the latest result reaches the list.
     */
    private AsyncTask<Boolean, Void, List<Friend>> loadTask;
    /**
     * Never reset in onCreate, so the contacts check runs at most once per fragment instance.
     */
    private boolean updateChecked;

    /**
     * Called for every row holder the adapter creates.
     */
    public void onCreateHolder(ContactsAllHolder holder) {
    }

    /**
     * Runs in the background of the given task; returns null when the task was cancelled.
     */
    public abstract List<Friend> getFriends(AsyncTask asyncTask);

    /**
     * Whether to look for new friends among the phone's contacts after the first load.
     */
    public abstract boolean checkForUpdate();

    @Override
    public void onCreate() {
        super.onCreate();
        adapter = new SmartAdapter<Friend, ContactsAllHolder>(ContactsAllHolder.class, new ArrayList<Friend>()) {
            @Override
            public void onCreateHolder(ContactsAllHolder holder) {
                ContactsBaseFragment.this.onCreateHolder(holder);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // a new view comes with an empty search field
        filter = "";
        loadFriends(false);
    }

    @Override
    public void onDestroyView() {
        if (loadTask != null) {
            // Cancelled so no result arrives after the view is gone.
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    public void onEventMainThread(EventTextFilter event) {
        filter = event.getFilter() == null ? "" : event.getFilter().toString();
        showFriends();
    }

    public void onEventMainThread(EventNewFriend event) {
        loadFriends(false);
    }

    private void loadFriends(final boolean update) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        // The task keeps only the application context, which outlives the fragment's view.
        final Context context = getContext().getApplicationContext();
        loadTask = new AsyncTask<Boolean, Void, List<Friend>>() {
            @Override
            protected List<Friend> doInBackground(Boolean... checkContacts) {
                if (checkContacts[0]) {
                    try {
                        // Saves the contacts that turned out to be users as new friends.
                        UserFriends.checkForContactsUpdate(context);
                    } catch (Exception e) {
                        // No contacts to read (or no permission to): the stored friends remain.
                        e.printStackTrace();
                    }
                }
                return getFriends(this);
            }

            @Override
            protected void onPostExecute(List<Friend> result) {
                // A null result (the task was cancelled in getFriends) leaves the list as it is.
                if (result != null && adapter != null) {
                    friends = result;
                    showFriends();
                    // The stored friends show first; the slower contacts check follows once.
                    if (!updateChecked && checkForUpdate()) {
                        updateChecked = true;
                        loadFriends(true);
                    }
                }
            }
        };
        // update arrives in doInBackground as checkContacts[0].
        loadTask.execute(update);
    }

    private void showFriends() {
        if (adapter != null) {
            // The filter always runs over the full list, so a shorter search text brings rows
            // back.
            adapter.animateTo(adapter.filter(friends, filter));
        }
    }
}
