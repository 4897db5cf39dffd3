/*
 * Runs the app's startup work off the main thread and tells the view to move on once every
 * background job has finished or failed. The databases are opened first on a computation thread,
 * which also reads the stored installation field to decide whether bundled gesture data must be
 * reimported. Only then do three or four IO jobs start in parallel: logo update, login plus
 * message sync, avatar refresh and, when needed, the asset import. Each job reports to a
 * synchronized counter in end; at the expected count the installation is stamped with the current
 * gesture version and the view is switched on the main thread. All subscriptions share one
 * CompositeDisposable that onDestroy disposes.
 */
package pl.ralmevia.five.activities.loading;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.facebook.FacebookSdk;
import com.jb.smartkit.smartdatabase.database.SmartModel;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.LinkedList;
import java.util.List;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.conversation.Conversation;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.database.models.Mimicry;
import pl.ralmevia.five.database.parsemodels.UserFriends;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.user.UserAvatarLoaderParse;
import pl.ralmevia.five.utils.ParseUtils;
import pl.ralmevia.five.utils.TwitterUpdater;
import pl.ralmevia.five.xml.CategoryXMLParser;
import pl.ralmevia.five.xml.GestureXMLParser;

public class LoadingPresenterImpl implements LoadingPresenter {

    private static final int MIMICRIES_COUNT = 7;

    /**
     * Holds every subscription, including those added later inside the database callback, so one
     * dispose cancels them all.
     */
    private CompositeDisposable jobs = new CompositeDisposable();
    private LoadingView loadingView;
    /**
     * Set by initDatabases before any follow-up job exists; it decides both whether the asset
     * import runs and whether loading finishes after 4 end calls or 3.
     */
    private boolean updateGestures;

    /**
     * Only changed inside the synchronized end, since jobs finish on different IO threads.
     */
    private int completed;

    public LoadingPresenterImpl(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void onCreate(Context context, boolean newFb, boolean newTw, boolean fbAvatar, boolean twAvatar) {
        // The follow-up jobs are nested in this callback because they need the databases open and
        // updateGestures already set.
        jobs.add(Completable.fromAction(this::initDatabases)
                .subscribeOn(Schedulers.computation())
                .subscribe(() -> {
                    // Each job passes end as both its success and its error handler, so a failing
                    // job still counts toward completion and cannot hold up the move to the main
                    // screen.
                    jobs.add(Completable.fromAction(ParseUtils::updateLogo)
                            .subscribeOn(Schedulers.io())
                            .subscribe(this::end, this::end));

                    jobs.add(Completable.fromAction(() -> syncLogin(context, newFb, newTw))
                            .subscribeOn(Schedulers.io())
                            .subscribe(this::end, this::end));

                    jobs.add(Completable.fromAction(() -> updateAvatar(newFb, newTw, fbAvatar, twAvatar))
                            .subscribeOn(Schedulers.io())
                            .subscribe(this::end, this::end));

                    if (updateGestures) {
                        jobs.add(Completable.fromAction(() -> initDatabase(context.getAssets()))
                                .subscribeOn(Schedulers.io())
                                .subscribe(this::end, this::end));
                    }
                }));
    }

    final void end() {
        end(null);
    }

    /**
     * Equality rather than a threshold fires the finish step once: with updateGestures true the
     * fourth call triggers it, with false the third.
     */
    final synchronized void end(Throwable throwable) {
        completed++;
        if (updateGestures ? (completed == 4) : (completed == 3)) {
            ParseInstallation installation = ParseInstallation.getCurrentInstallation();
            // Stamped only after all jobs finish, so the next start reads 19, finds 19 > 19 false
            // and skips the import; saveEventually defers the upload.
            installation.put("GesturesVersionId", 19);
            installation.saveEventually();

            // end runs on whichever IO thread finished last, so subscribing on the main thread
            // moves goToMainActivity onto the UI thread.
            Completable.complete()
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> loadingView.goToMainActivity());
        }
    }

    @Override
    public void onDestroy() {
        // Disposing stops pending callbacks, so goToMainActivity is not reached through these jobs
        // after the view is gone; a job added later, from the database callback, is disposed at
        // once.
        jobs.dispose();
    }

    final void initDatabases() {
        final ParseInstallation installation = ParseInstallation.getCurrentInstallation();

        // A missing or unreadable value stays 0, so 19 > 0 makes updateGestures true and forces a
        // full reimport.
        int lastGesturesVersionId = 0;

        try {
            lastGesturesVersionId = installation.getInt("GesturesVersionId");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        final int currentGesturesVersionId = 19;
        updateGestures = (currentGesturesVersionId > lastGesturesVersionId);

        ThisApplication.initMainDatabase(updateGestures);

        ThisApplication.initUserDatabase();
    }

    private void syncLogin(Context context, boolean newFb, boolean newTw) {
        tryToLogin(context, newFb, newTw);
        Conversation.getAllMessagesForSync();
    }

    /**
     * Any exception while refreshing the current user, including one from a null user, is only
     * printed and the friends update still runs.
     */
    private void tryToLogin(Context context, boolean fromFacebook, boolean fromTwitter) {
        try {
            final ParseUser user = ParseUser.getCurrentUser();
            user.fetchIfNeeded();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Facebook and Twitter sync run only after the friends update succeeds; an error is
        // ignored.
        UserFriends.updateAllFriendUsers(context, new UserFriends.ConnectionStatus() {
            @Override
            public void success(UserFriends... userFriends) {
                if (fromFacebook) {
                    ParseUserUtils.syncWithFacebook(FacebookSdk.getApplicationContext());
                }
                if (fromTwitter) {
                    TwitterUpdater.syncWithTwitter(FacebookSdk.getApplicationContext());
                }
            }

            @Override
            public void error() {}
        });
    }

    private void updateAvatar(boolean newFb, boolean newTw, boolean fbAvatar, boolean twAvatar) {

        // The Parse avatar is loaded only when neither login is new; get() blocks this IO thread
        // until the task ends, so end is not called early.
        if (!newFb && !newTw) {
            try {
                UserAvatarLoaderParse loaderParse = new UserAvatarLoaderParse(ParseUser.getCurrentUser(), true);
                loaderParse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (fbAvatar) {
            ParseUserUtils.updateFbAvatar(FacebookSdk.getApplicationContext());
        }

        if (twAvatar) {
            TwitterUpdater.updateAvatar(FacebookSdk.getApplicationContext());
        }
    }

    /**
     * Mimicries, categories and gestures are written in this order to the main database.
     */
    private void initDatabase(AssetManager assetManager) {
        initMimicries();

        initCategories(assetManager);

        initGestures(assetManager);
    }

    private void initMimicries() {
        final List<SmartModel> toSave = new LinkedList<>();
        for (int i = 0; i < MIMICRIES_COUNT; ++i) {
            final Mimicry mimicry = new Mimicry();
            // Ids run from 1 to MIMICRIES_COUNT, here 1 through 7.
            mimicry.setId(i + 1);
            toSave.add(mimicry);
        }
        SmartModel.saveAll(toSave, ThisApplication.getMainDatabase());
    }

    /**
     * The parser fills modelsToAdd; if opening or parsing fails, no categories are saved at all.
     */
    private void initCategories(AssetManager assetManager) {
        try {
            final LinkedList<SmartModel> modelsToAdd = new LinkedList<>();

            CategoryXMLParser parser = new CategoryXMLParser(modelsToAdd);
            parser.parse(assetManager.open("categories/categories.xml"));

            SmartModel.saveAll(modelsToAdd, ThisApplication.getMainDatabase());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initGestures(AssetManager assetManager) {
        final LinkedList<SmartModel> modelsToAdd = new LinkedList<>();

        try {
            assetManager.list("gestures");

            // Every entry except list.txt is treated as a gesture folder; a failure ends the loop,
            // but gestures parsed so far are still saved because saveAll sits outside the try.
            for (String folder : assetManager.list("gestures")) {
                if (!folder.equals("list.txt")) {
                    GestureXMLParser parser = new GestureXMLParser(modelsToAdd);

                    Gesture gesture = parser.parse(assetManager.open("gestures/" + folder + "/animation.xml"));
                    // For a folder named X the path becomes gestures/X, the same prefix used to
                    // open its animation.xml.
                    gesture.setFolderName("gestures/" + folder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        SmartModel.saveAll(modelsToAdd, ThisApplication.getMainDatabase());
    }
}
