/*
 * Runs the keyboard: it loads saved gestures from the local database when the keyboard is shown to
 * a logged-in user, filters them by name on search, and rebuilds the avatar's meta information
 * from the choices stored on the current Parse user. On send, it merges each mimicry message's
 * meta into the pairs and loads every pair in parallel. It then collects the gesture frames in
 * message order, prepares them and draws each onto a 400-pixel bitmap, builds a GIF in the cache
 * directory and hands its content URI to the view. Background work is held in three Disposables
 * that onDestroy disposes, together with the view reference.
 */
package pl.ralmevia.five.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.parse.ParseUser;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Frame;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.models.Category;
import pl.ralmevia.five.models.Gender;
import pl.ralmevia.five.models.items.Accessories;
import pl.ralmevia.five.models.items.Beard;
import pl.ralmevia.five.models.items.CategoryItem;
import pl.ralmevia.five.models.items.Clothes;
import pl.ralmevia.five.models.items.FaceShape;
import pl.ralmevia.five.models.items.Hair;
import pl.ralmevia.five.models.items.HairColor;
import pl.ralmevia.five.models.items.Mimicry;
import pl.ralmevia.five.models.items.Nose;
import pl.ralmevia.five.models.items.SkinColor;
import pl.ralmevia.five.utils.GifMaker;
import pl.ralmevia.ui.gif.DrawableContract;
import pl.ralmevia.ui.gif.GifPresenterImpl;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

import timber.log.Timber;

class FiveKeyboardPresenter implements KeyboardContract.Presenter {

    /**
     * Set in the constructor and nulled in onDestroy; the other methods call it without a null
     * check, so they expect to run between those two points.
     */
    @Nullable
    private KeyboardContract.View view;

    /**
     * Database query started by onShow; disposed only in onDestroy, so it keeps running through
     * onHide.
     */
    @Nullable
    private Disposable gestureLoader;

    /**
     * Current name search; each new search and each onHide disposes it.
     */
    @Nullable
    private Disposable gestureFilter;

    /**
     * Two-stage GIF build started by onSendClick; a new send disposes the previous run.
     */
    @Nullable
    private Disposable gifMakerProcess;

    /**
     * Gesture cache from the database; it stays null until the first load, and a non-empty cache
     * is reused on later onShow calls.
     */
    @Nullable
    private List<Gesture> gestures;

    /**
     * Set by initAvatar and read by onSendClick for mimicry meta, so a send expects initAvatar to
     * have run first.
     */
    @Nullable
    private FaceShape mFaceShape;

    FiveKeyboardPresenter(KeyboardContract.View view){
        this.view = view;
    }

    @Override public void onCreate() {

    }

    @Override public void onDestroy() {
        if(gestureLoader != null && !gestureLoader.isDisposed()){
            gestureLoader.dispose();
        }
        gestureLoader = null;
        if(gestureFilter != null && !gestureFilter.isDisposed()){
            gestureFilter.dispose();
        }
        gestureFilter = null;
        if(gifMakerProcess != null && !gifMakerProcess.isDisposed()){
            gifMakerProcess.dispose();
        }
        gifMakerProcess = null;
        gestures = null;
        view = null;
    }

    /**
     * Pushes the items in argument order, so get(0) on the result is the first item passed.
     */
    private static Stack<CategoryItem> prepareItems(CategoryItem ... items){
        Stack<CategoryItem> stack = new Stack<>();
        Collections.addAll(stack, items);
        return stack;
    }

    @Override public void onShow(EditorInfo info, boolean restarting, boolean gifSupported, boolean isLogged) {
        if(isLogged) {
            // Queries again whenever the cache is null or empty, so an empty result makes the next
            // onShow query again.
            if(gestures == null || gestures.size() == 0)
                gestureLoader = Single.fromCallable(() -> Gesture.get(Gesture.class, ThisApplication.getMainDatabase(), null))
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((gestures, throwable) -> {
                            // On error the value arrives null, so the cache goes back to null and
                            // the next onShow retries; the view is only updated for a non-empty
                            // success.
                            this.gestures = gestures;
                            if (throwable == null && gestures.size() > 0) {
                                view.showItems(gestures);
                            }
                        });
            else {
                view.showItems(gestures);
            }
            // The avatar is rebuilt on every show to a logged-in user, whether or not the gestures
            // were cached.
            initAvatar();
        }
    }

    /**
     * Clears the view's messages and meta, then builds one stack of items per category from the
     * gender defaults and the user's stored choices, and adds each item's meta to the view.
     */
    private void initAvatar(){
        view.clearMessages();
        view.clearMetaInfos();
        ParseUser user = ParseUser.getCurrentUser();
        // The stored avatar_gender is used directly as an index into Gender.values().
        Gender mGender = Gender.values()[user.getInt("avatar_gender")];
        Map<Category, Stack<CategoryItem>> mCategoryValues = new HashMap<>();
        // Every category gets an empty stack first, so the later get calls never return null for a
        // category, even before the defaults are applied.
        for (Category c : Category.values())
            mCategoryValues.put(c, new Stack<>());
        Gender.fillGenderDefaults(mCategoryValues, mGender);

        // Accessories are stored as 1-based indices; null and 0 entries are skipped, so [3, 0, 1]
        // yields Accessories.values()[2] and then values()[0].
        List<Integer> items = user.getList(Category.ACCESSORIES.tableName);
        if(items != null && items.size() > 0){
            List<CategoryItem> accessories = new LinkedList<>();
            for(Integer item : items)
                if(item != null && item > 0)
                    accessories.add(Accessories.values()[item - 1]);
            // Assigns consecutive slots in list order: the first accessory gets ACCESSORIES_1, the
            // second the MetaInfo constant after it, and so on.
            int index = 0;
            for (CategoryItem accessory : accessories) {
                MetaInfoPair pair = accessory.getMeta()[0];
                pair.setMetaInfo(MetaInfo.values()[MetaInfo.ACCESSORIES_1.ordinal()+index++]);
            }
            mCategoryValues.put(Category.ACCESSORIES, prepareItems(accessories.toArray(new CategoryItem[0])));
        }
        // Single-choice categories also store 1-based indices, and 0 keeps the gender default.
        int i = user.getInt(Category.CLOTHES.tableName);
        if(i > 0) {
            Clothes c = Clothes.values()[i - 1];
            // Clothes are kept only if they have no gender or match the avatar's gender.
            if(c.getGender() == null || c.getGender() == mGender) {
                mCategoryValues.put(Category.CLOTHES, prepareItems(Clothes.values()[i - 1]));
            }
        }
        i = user.getInt(Category.FACE_SHAPE.tableName);
        if(i > 0) {
            mFaceShape = FaceShape.values()[i - 1];
            mCategoryValues.put(Category.FACE_SHAPE, prepareItems(mFaceShape));
        }else{
            // With no stored face shape, the first default item is used; the cast expects the
            // defaults to put a FaceShape there.
            mFaceShape = (FaceShape) mCategoryValues.get(Category.FACE_SHAPE).get(0);
        }
        i = user.getInt(Category.BEARD.tableName);
        // A stored beard is applied only to a male avatar.
        if(i > 0 && mGender == Gender.MALE) {
            mCategoryValues.put(Category.BEARD, prepareItems(Beard.values()[i - 1]));
        }
        i = user.getInt(Category.HAIR.tableName);
        if(i > 0) {
            // An index past the end of Hair falls back to 1, so a stored 99 with fewer hairs
            // selects values()[0].
            if(i > Hair.values().length) i = 1;
            Hair c = Hair.values()[i - 1];
            if(c.getGender() == null || c.getGender() == mGender) {
                mCategoryValues.put(Category.HAIR, prepareItems(Hair.values()[i - 1]));
            }
        }
        i = user.getInt(Category.HAIR_COLOR.tableName);
        if(i > 0) {
            mCategoryValues.put(Category.HAIR_COLOR, prepareItems(HairColor.values()[i - 1]));
        }
        i = user.getInt(Category.NOSE.tableName);
        if(i > 0) {
            mCategoryValues.put(Category.NOSE, prepareItems(Nose.values()[i - 1]));
        }
        i = user.getInt(Category.SKIN_COLOR.tableName);
        if(i > 0) {
            mCategoryValues.put(Category.SKIN_COLOR, prepareItems(SkinColor.values()[i - 1]));
        }
        try {
            // Neutral mimicry meta for the chosen face shape is added at message position 0,
            // before any item meta.
            for (MetaInfoPair ip: Mimicry.NEUTRAL.getMetaForGender(mGender, (FaceShape) mCategoryValues.get(Category.FACE_SHAPE).get(0), 0))
                view.addMetaInfo(ip);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Categories come out in HashMap order, so the order in which meta is added across
        // categories is not fixed.
        for(List<CategoryItem> categories : mCategoryValues.values()){
            for(CategoryItem ci : categories){
                if(ci instanceof Hair){
                    // hair worn with a hat uses its dedicated variant
                    boolean alreadyAdded = false;
                    // If any accessory is a hat and the hair has a forHats variant, only that
                    // variant's meta is added; otherwise the hair's own meta is.
                    for(CategoryItem accItem : mCategoryValues.get(Category.ACCESSORIES)){
                        final Accessories a = (Accessories) accItem;
                        if(a.isHat && ((Hair) ci).forHats != null){
                            alreadyAdded = true;
                            for(MetaInfoPair ii : ((Hair) ci).forHats.getMeta())
                                view.addMetaInfo(ii);
                            break;
                        }
                    }
                    if(!alreadyAdded)
                        addMetaForItem(ci);
                } else {
                    addMetaForItem(ci);
                }
            }
        }

    }

    /**
     * Cancels only the search; a gesture load or a GIF build keeps running.
     */
    @Override public void onHide() {
        if(gestureFilter != null && !gestureFilter.isDisposed()){
            gestureFilter.dispose();
        }
    }

    @Override public void onFiveClick() {
        view.openApplication();
    }

    /**
     * Removes every pair with the same MetaInfo and start position, using the iterator so removal
     * during the loop does not throw.
     */
    private void removeMetaInfoAt(List<MetaInfoPair> metaInfoPairs, MetaInfo metaInfo, int from){
        for(final Iterator<MetaInfoPair> metaInfoPairIterator = metaInfoPairs.iterator(); metaInfoPairIterator.hasNext(); ){
            MetaInfoPair mip = metaInfoPairIterator.next();
            if(mip.getMetaInfo() == metaInfo && mip.getFrom() == from)
                metaInfoPairIterator.remove();
        }
    }

    @Override public void onSendClick(List<MessageElement> messages, Context context, List<MetaInfoPair> metaInfoPairs) {
        ParseUser user = ParseUser.getCurrentUser();
        Gender mGender = Gender.values()[user.getInt("avatar_gender")];
        // Counts message positions, not only mimicry ones, so each mimicry's meta is tied to its
        // place in the message.
        int index = 0;
        for(MessageElement el : messages){
            try {
                if (el instanceof Mimicry) {
                    for (MetaInfoPair ip : ((Mimicry) el).getMetaForGender(mGender, mFaceShape, index)) {
                        // Replaces any pair for the same slot and position, so the newest mimicry
                        // meta wins.
                        removeMetaInfoAt(metaInfoPairs, ip.getMetaInfo(), ip.getFrom());
                        metaInfoPairs.add(ip);
                    }
                }
                index++;
            }catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // Snapshots of both lists, so the asynchronous stages are not affected by later changes to
        // the caller's lists.
        final List<MessageElement> mGestures = new LinkedList<>(messages);
        final List<MetaInfoPair> mMetaInfoPairs = new LinkedList<>(metaInfoPairs);
        // progress
        if(mGestures.size() != 0) {
            view.showGifProgress();
            if (gifMakerProcess != null && !gifMakerProcess.isDisposed())
                gifMakerProcess.dispose();
            GifMaker gifMaker = new GifMaker();
            // The file is named by timestamp and its URI is taken now; the file itself is written
            // only when the build completes.
            File file = new File(context.getCacheDir(), "five_" + System.currentTimeMillis() + ".gif");
            Uri uri = FileProvider.getUriForFile(context, "pl.ralmevia.five", file);
            // Resets the view's messages and meta for the next message; the send keeps working
            // from the snapshots above.
            initAvatar();
            // Two stages: first every meta pair is loaded in parallel, and only on completion are
            // the gesture frames prepared, drawn and built into the GIF, so frames never draw with
            // unloaded meta images. A failed load in the first stage means no GIF, and the
            // progress view is hidden on the main thread.
            gifMakerProcess = Flowable.just(mMetaInfoPairs).subscribeOn(Schedulers.computation())
                    .flatMap(pairs -> Flowable.fromArray(pairs.toArray(new MetaInfoPair[0]))).parallel(11)
                    .runOn(Schedulers.computation())
                    .map(metaInfoPair -> {
                        // Each pair loads its image synchronously on a computation thread at size
                        // 256, up to 11 at a time.
                        metaInfoPair.loadSynch(context, null, 256);
                        return metaInfoPair;
                    }).sequential().subscribe(metaInfoPair -> { }, throwable -> AndroidSchedulers.mainThread().scheduleDirect(view::hideGifProgress), () -> {
                        gifMakerProcess = Flowable.just(mGestures)
                                .map(gestures -> {
                                    List<GifMaker.FrameHolder> frames = new LinkedList<>();
                                    // True only until the first frame of the whole GIF is added.
                                    boolean first = true;
                                    // Message position, counted for mimicry elements too, so it
                                    // lines up with the positions used for the meta pairs.
                                    int i = 0;
                                    for (MessageElement element : gestures) {
                                        if (element instanceof Gesture) {
                                            Gesture gesture = (Gesture) element;
                                            List<Frame> gFrames = gesture.getFrames();
                                            boolean firstInGesture = true;
                                            for (Frame frame : gFrames) {
                                                // the first frame of each following gesture of more than one frame is skipped
                                                if (firstInGesture && !first && gFrames.size() > 1) {
                                                    firstInGesture = false;
                                                    continue;
                                                }
                                                firstInGesture = false;
                                                // The frame remembers its gesture's folder so
                                                // prepare can find its files.
                                                frame.tmpFolderName = gesture.getFolderName();
                                                GifMaker.FrameHolder frameHolder = new GifMaker.FrameHolder();
                                                frameHolder.frame = frame;
                                                frameHolder.isFirst = first;
                                                frameHolder.gesturePosition = i;
                                                first = false;
                                                frames.add(frameHolder);
                                                // Frames are registered in order here, on one
                                                // thread, before drawing runs in parallel and may
                                                // finish out of order.
                                                gifMaker.putInOrder(frameHolder);
                                            }
                                        }
                                        i++;
                                    }
                                    return frames;
                                }).flatMap(frames -> Flowable.fromArray(frames.toArray(new GifMaker.FrameHolder[0])))
                                .parallel(20)
                                .runOn(Schedulers.computation())
                                .map(frame -> {
                                    // Frames already prepared are not prepared again; otherwise
                                    // every layer is prepared at size 256 and marked prepared.
                                    if (!frame.frame.isPrepared()) {
                                        for (DrawableContract.IDrawableLayer l : frame.frame.getLayers()) {
                                            l.prepare(context, frame.frame.tmpFolderName, 256);
                                            l.setPrepared(true);
                                        }
                                    }
                                    return frame;
                                }).map(frame -> {
                                    // Draws the frame with only the meta pairs collected for its
                                    // gesture's position, at 400 pixels.
                                    gifMaker.addFrame(frame, drawFrameToBitmap(frame.frame, GifPresenterImpl.collectForPosition(frame.gesturePosition, mMetaInfoPairs), 400));
                                    return true;
                                }).sequential().toList().flatMapCompletable(results -> Completable.fromAction(() -> gifMaker.build(file)))
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> {
                                    // The view gets the content URI only after the build succeeds;
                                    // any failure in this stage is logged and the progress view is
                                    // hidden.
                                    view.send(uri, "desc");
                                    view.hideGifProgress();
                                }, throwable -> {
                                    Timber.d(throwable);
                                    view.hideGifProgress();
                                });
                    });
        }
    }

    @Override public void onDelClick() {
        view.clearMessages();
    }

    @Override public void onItemSelected(Gesture item, int position) {
        view.addMessage(item);
    }

    @Override public void onSearch(String filter) {
        // A new search cancels a previous one, so an older filter cannot finish last and show
        // stale results.
        if(gestureFilter != null && !gestureFilter.isDisposed()){
            gestureFilter.dispose();
        }
        // An empty filter shows the whole cache, which is null if no load has succeeded.
        if(TextUtils.isEmpty(filter)){
            view.showItems(gestures);
        } else {
            gestureFilter = Single.fromCallable(() -> filter(gestures, filter)).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe((filtered, throwable) -> {
                        if(throwable == null) {
                            view.showItems(filtered);
                        }
                    });
        }
    }

    @Override public void onMimicrySelected(int currentMimicry, int from) {
        view.addMessage(Mimicry.values()[currentMimicry]);
    }

    /**
     * Case-insensitive substring match on the name using the default locale; a null name counts as
     * empty, so it never matches the non-empty queries that reach here.
     */
    private static List<Gesture> filter(List<Gesture> models, String query) {
        query = query.toLowerCase();

        final List<Gesture> filteredModelList = new ArrayList<>();
        for (Gesture model : models) {
            final String text = ((model.getName() == null ? "" : model.getName())).toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    private static Bitmap drawFrameToBitmap(DrawableContract.IDrawableFrame frame, Map<MetaInfo, MetaInfoPair> metaInfos, int gifSize){
        // A square ARGB bitmap, gifSize pixels on each side.
        Bitmap bitmap = Bitmap.createBitmap(gifSize, gifSize, Bitmap.Config.ARGB_8888 );
        Canvas canvas = new Canvas(bitmap);
        // An opaque white background, so transparent layer areas come out white in the GIF.
        canvas.drawColor(Color.WHITE);
        frame.draw(canvas, metaInfos, gifSize, gifSize);
        return bitmap;
    }

    /**
     * Adds every meta pair of the item to the view in the item's own order.
     */
    private void addMetaForItem(CategoryItem item){
        for(MetaInfoPair pair : item.getMeta())
            view.addMetaInfo(pair);
    }

}
