/*
 * An Android input method that shows a gesture keyboard: a grid of gestures, a horizontal strip of
 * message elements the user builds up, an avatar animation assembled from SVG layers, a search
 * field typed through a built-in QWERTY KeyboardView, and a row of seven mimicry choices shown
 * while the avatar is held. The service is the view half of a view/presenter pair: taps, searches
 * and key presses go to the presenter, which calls back through KeyboardContract.View methods such
 * as showItems, addMessage, send and the error-layout methods. onCreateInputView must run before
 * anything else, because it binds the views, builds both adapters and wires the search stream.
 * onStartInputView then chooses the not-logged-in, unsupported or normal state each time input
 * starts. currentMimicry and lastMimeChosen are shared by the avatar touch handler, showMimes,
 * hideMimes and onStartInputView.
 */
package pl.ralmevia.five.keyboard;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Build;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v13.view.inputmethod.InputConnectionCompat;
import android.support.v13.view.inputmethod.InputContentInfoCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.squareup.picasso.Picasso;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import pl.ralmevia.five.R;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.models.items.Mimicry;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.viewholders.KeyboardGestureViewHolder;
import pl.ralmevia.five.viewholders.KeyboardMessageViewHolder;
import pl.ralmevia.five.viewholders.KeyboardMimicryViewHolder;
import pl.ralmevia.five.views.DragDropSwitchHelper;
import pl.ralmevia.ui.adapter.ItemAdapter;
import pl.ralmevia.ui.adapter.item.ItemSpaceDecorator;
import pl.ralmevia.ui.gif.GifView;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;
import pl.ralmevia.ui.gif.simple.MetaSvgLayer;
import pl.ralmevia.ui.gif.simple.SimpleSvg;
import pl.ralmevia.ui.gif.simple.SimpleSvgFrame;
import pl.ralmevia.ui.gif.simple.SimpleSvgLayer;
import pl.ralmevia.ui.utils.Utils;
import pl.ralmevia.ui.view.SearchEditText;
import pl.ralmevia.utils.LibUtils;

/**
 * Acts both as the input method service and as the presenter's view, and listens to the QWERTY
 * KeyboardView itself.
 */
public class FiveKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, KeyboardContract.View {

    @BindView(R.id.list_indicator) RelativeLayout topBar;
    @BindView(R.id.keyboard_layout) ViewGroup mContent;
    @BindView(R.id.gestures_layout) View mGesturesLayout;
    @BindView(R.id.bottom_layout) View mBottomLayout;

    @BindView(R.id.search_edit_text) SearchEditText mSearchEditText;

    @BindView(R.id.keyboard_change) ImageView keyboardChange;
    @BindView(R.id.keyboard_expand_view) ImageView keyboardExpand;
    @BindView(R.id.keyboard_view_keyboard) KeyboardView keyboardView;

    @BindView(R.id.gif_progress) ProgressBar mGifProgress;
    @BindView(R.id.keyboard_error_tv) TextView errorTextView;
    @BindView(R.id.keyboard_error_layout) View errorLayout;
    @BindView(R.id.keyboard_button_send) ImageButton sendButton;
    @BindView(R.id.keyboard_del_button) ImageButton deleteMessageButton;

    @BindView(R.id.keyboard_message_rv) RecyclerView messageRecycler;
    @BindView(R.id.keyboard_gestures_rv) RecyclerView gesturesRecycler;

    /**
     * Container of the mimicry choices; it is visible only between showMimes and hideMimes.
     */
    @BindView(R.id.mimes) protected View mimesLayout;

    /**
     * Seven mimicry views whose array index matches Mimicry.values() order, since
     * onCreateInputView loads image i from Mimicry.values()[i]; each view's tag holds a Boolean
     * that is true once its slide-in animation has ended.
     */
    @BindViews({R.id.mime_1, R.id.mime_2, R.id.mime_3, R.id.mime_4, R.id.mime_5, R.id.mime_6, R.id.mime_7})
    protected View[] mimes;

    @BindViews({R.id.mime_1_iv, R.id.mime_2_iv, R.id.mime_3_iv, R.id.mime_4_iv, R.id.mime_5_iv, R.id.mime_6_iv, R.id.mime_7_iv})
    protected ImageView[] mimesIv;

    @BindView(R.id.avatar_gif_view) GifView avatarGifView;

    /**
     * Created when the field is initialised, so the presenter exists before onCreateInputView
     * binds any views.
     */
    private KeyboardContract.Presenter presenter = new FiveKeyboardPresenter(this);

    /**
     * False while the gesture grid has its normal height; onKeyboardExpandClick flips it after
     * each resize.
     */
    private boolean gesturesExpanded;
    /**
     * Normal gesture grid height in pixels, read from resources in onCreateInputView.
     */
    private float mListHeight;

    private ItemAdapter<Gesture> gesturesAdapter;
    private ItemAdapter<MessageElement> messageAdapter;

    /**
     * Both are replaced by setActiveSearch and released in onDestroy, so only one debounced stream
     * and one watcher feed the search field at a time.
     */
    private Disposable searchSubscription;
    private TextWatcher textWatcher;

    private Keyboard keyboard;

    /**
     * Mimicry image size in pixels; also used as the base step when the mimicry views slide out.
     */
    private int mimeDim;
    /**
     * Mimicry view currently drawn at 1.1 scale; it is shrunk back to 1 when another one is picked
     * or the row is hidden.
     */
    private View lastMimeChosen;
    /**
     * Index into mimes of the selected mimicry. showMimes checks for -1, and onStartInputView
     * indexes mimes with it directly.
     */
    private int currentMimicry = 3;
    /**
     * Reset on each ACTION_DOWN and set only when a drag lands on a different, settled mimicry, so
     * a plain tap on the avatar does not notify the presenter.
     */
    private boolean wasMimicryChange = false;

    /**
     * Registering a click handler makes the layout clickable, so it absorbs taps; the handler
     * itself does nothing.
     */
    @OnClick(R.id.keyboard_error_layout)
    public void onErrorLayoutClick() {
    }

    /**
     * Tapping the error message opens the input method picker, so the user can switch away when
     * this keyboard cannot be used.
     */
    @OnClick(R.id.keyboard_error_tv)
    public void onErrorClick() {
        changeKeyboard();
    }

    @OnClick(R.id.keyboard_change)
    public void onKeyboardChangeClick() {
        changeKeyboard();
    }

    /**
     * Each tap rotates the arrow another 180 degrees and toggles the grid height. With mListHeight
     * 200px, a collapsed grid (flag false) becomes 440px and an expanded one returns to 200px; the
     * flag is flipped only after the height is set.
     */
    @OnClick(R.id.keyboard_expand_view)
    public void onKeyboardExpandClick() {
        keyboardExpand.animate().rotationXBy(180f).start();
        gesturesRecycler.getLayoutParams().height = (int) (gesturesExpanded ? mListHeight : mListHeight * 2.2);
        gesturesRecycler.requestLayout();
        gesturesExpanded = !gesturesExpanded;
    }

    /**
     * Press reveals the mimicry row, moving the finger highlights the mimicry under it, and
     * release hides the row and reports the pick. Returning true for every action keeps the MOVE
     * and UP events of the gesture coming to this view.
     */
    @OnTouch(R.id.avatar_gif_view)
    public boolean onAvatarTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            wasMimicryChange = false;
            showMimes();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            float y = event.getY();
            int mimeIndex = 0;
            for (View mime : mimes) {
                // Hit test against each view's laid-out bounds shifted by its current translation,
                // because showMimes moves the views with translationX rather than relayout.
                if ((x <= mime.getRight() + mime.getTranslationX()) && (x >= mime.getLeft() + mime.getTranslationX()) && (y <= mime.getBottom() + mime.getTranslationY()) && (y >= mime.getTop() + mime.getTranslationY())) {
                    // A null or false tag means the view is still sliding or has never been shown,
                    // so it cannot be picked yet; re-entering the current choice does nothing.
                    if (currentMimicry != mimeIndex && mime.getTag() != null && (boolean) mime.getTag()) {
                        if (lastMimeChosen != null) {
                            lastMimeChosen.animate()
                                    .scaleX(1f)
                                    .scaleY(1f)
                                    .setDuration(150)
                                    .start();
                        }
                        mime.animate()
                                .scaleX(1.1f)
                                .scaleY(1.1f)
                                .setDuration(150)
                                .start();
                        wasMimicryChange = true;
                        lastMimeChosen = mime;
                        currentMimicry = mimeIndex;
                    }
                    // Stops at the first hit, so mimeIndex is only correct because it is
                    // incremented after each miss.
                    return true;
                }
                mimeIndex++;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            hideMimes();
            if (wasMimicryChange) {
                // The presenter receives the chosen index and the number of message elements
                // present at release.
                presenter.onMimicrySelected(currentMimicry, messageAdapter.getItemCount());
            }
        }
        return true;
    }

    /**
     * Reuses the error layout and the tinted top bar to show the choose-mime prompt, and hides the
     * search field and buttons while the row is out.
     */
    public void showMimes() {
        mimesLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        mSearchEditText.setVisibility(View.INVISIBLE);
        avatarGifView.setVisibility(View.INVISIBLE);
        keyboardChange.setVisibility(View.INVISIBLE);
        keyboardExpand.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        topBar.setBackgroundColor(getResources().getColor(R.color.keyboardNotSupportedBackgroundColor));
        errorTextView.setText(getResources().getString(R.string.choose_mime));
        for (int i = 0; i < mimes.length; i++) {
            View mime = mimes[i];
            // Offsets are relative to the current translation. With mimeDim 40, view 0 moves 40px,
            // view 1 moves 89px and view 6 moves 334px; this relies on hideMimes returning every
            // view to 0 before the next showing.
            mime.animate()
                    .translationXBy(mimeDim + (mimeDim + 9) * i)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            mime.setTag(new Boolean(false));
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mime.setTag(new Boolean(true));
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .setDuration(150)
                    .start();
        }
        // Enlarges the current choice so the user sees the previous pick; any exception from
        // indexing or animating is ignored and simply leaves no highlight.
        if (currentMimicry != -1) {
            try {
                mimes[currentMimicry].animate()
                        .scaleX(1.1f)
                        .scaleY(1.1f)
                        .setDuration(150)
                        .start();
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    /**
     * Slides every mimicry view back to zero translation, restores the normal header and shrinks
     * the highlighted view; lastMimeChosen itself is kept.
     */
    public void hideMimes() {
        for (int i = 0; i < mimes.length; i++) {
            View mime = mimes[i];
            mime.animate()
                    .translationX(0)
                    .translationY(0)
                    .setDuration(150)
                    .start();
        }
        mimesLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        mSearchEditText.setVisibility(View.VISIBLE);
        avatarGifView.setVisibility(View.VISIBLE);
        keyboardChange.setVisibility(View.VISIBLE);
        keyboardExpand.setVisibility(View.VISIBLE);
        topBar.setBackgroundColor(getResources().getColor(R.color.keyboardColorWhite));
        sendButton.setVisibility(View.VISIBLE);
        if(lastMimeChosen != null) {
            lastMimeChosen.animate()
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(150)
                    .start();
        }
    }

    @OnClick(R.id.keyboard_title_logo)
    public void onFiveLogoClick() {
        presenter.onFiveClick();
    }

    @OnClick(R.id.keyboard_button_send)
    public void onSendButtonClick() {
        // Sends the whole message list together with the avatar's current meta info pairs, so the
        // presenter can build the output from both.
        presenter.onSendClick(messageAdapter.getItemList(), getApplicationContext(), avatarGifView.getMetaInfoPairs());
    }

    @OnClick(R.id.keyboard_del_button)
    public void onDelButtonClick() {
        presenter.onDelClick();
    }

    /**
     * Order matters. Dimensions are read and views bound first, because every later step uses
     * bound fields. The adapters must exist before the drag helper and the presenter use them.
     * presenter.onCreate runs last, so its callbacks find a fully built view.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateInputView() {
        mListHeight = getResources().getDimensionPixelOffset(R.dimen.keyboard_recycler_view_height);
        mimeDim = getResources().getDimensionPixelOffset(R.dimen.keyboard_mime_dim);
        View contentView = View.inflate(this, R.layout.keyboard_view, null);
        ButterKnife.bind(this, contentView);

        // The avatar is a single SimpleSvg frame whose layers run from background and back hair to
        // front hair and accessories; the MetaSvgLayer entries draw whatever meta info is later
        // added through addMetaInfo.
        avatarGifView.addDrawableObject(new SimpleSvg(null, new SimpleSvgFrame(100,
                new SimpleSvgLayer("customize/utils/bg.svg", true),
                new MetaSvgLayer(MetaInfo.HAIR_BASE_BACK),
                new MetaSvgLayer(MetaInfo.HAIR_DETAIL_BACK),
                new MetaSvgLayer(MetaInfo.CLOTHES_BACK),

                new SimpleSvgLayer("customize/utils/hands.svg", true),

                new MetaSvgLayer(MetaInfo.FACE_SHAPE),
                new MetaSvgLayer(MetaInfo.BLUSHING),
                new MetaSvgLayer(MetaInfo.CLOTHES_FRONT),

                new MetaSvgLayer(MetaInfo.NOSE),
                new MetaSvgLayer(MetaInfo.EYES),
                new MetaSvgLayer(MetaInfo.LIPS),
                new MetaSvgLayer(MetaInfo.CHIN),
                new MetaSvgLayer(MetaInfo.BEARD),

                new MetaSvgLayer(MetaInfo.HAIR_BASE_FRONT),
                new MetaSvgLayer(MetaInfo.HAIR_DETAIL_FRONT),

                new MetaSvgLayer(MetaInfo.ACCESSORIES_1),
                new MetaSvgLayer(MetaInfo.ACCESSORIES_2),
                new MetaSvgLayer(MetaInfo.ACCESSORIES_3)
        )));

        // Four-column grid with the same item spacing on both axes.
        gesturesRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        gesturesRecycler.addItemDecoration(new ItemSpaceDecorator(this,
                ItemSpaceDecorator.Orientation.VERTICAL, R.dimen.personalization_item_space));
        gesturesRecycler.addItemDecoration(new ItemSpaceDecorator(this,
                ItemSpaceDecorator.Orientation.HORIZONTAL, R.dimen.personalization_item_space));
        // The grid has a single view type; each holder forwards item taps to
        // presenter.onItemSelected.
        gesturesRecycler.setAdapter(gesturesAdapter = new ItemAdapter<Gesture>()
                .setTypeBinder(o -> 0)
                .setLayoutBinder(type -> R.layout.item_keyboard_gesture)
                .setHolderBinder((view, type) -> new KeyboardGestureViewHolder(view)
                        .setItemHandler(presenter::onItemSelected)));
        messageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        messageRecycler.addItemDecoration(new ItemSpaceDecorator(this,
                ItemSpaceDecorator.Orientation.HORIZONTAL, R.dimen.personalization_item_space));
        // The view type comes from each element: type 0 uses the message layout and holder, and
        // any other type uses the mimicry ones.
        messageRecycler.setAdapter(messageAdapter = new ItemAdapter<MessageElement>()
                .setTypeBinder(o -> o.getType())
                .setLayoutBinder(type -> type == 0 ? R.layout.item_keyboard_message : R.layout.item_keyboard_mimicry)
                .setHolderBinder((view, type) ->
                        type == 0 ? new KeyboardMessageViewHolder(view) : new KeyboardMimicryViewHolder(view)));

        Utils.setCompoundDrawable(mSearchEditText, R.drawable.ic_search_small,
                R.dimen.icon_size_without_padding, R.dimen.margin_small, Utils.DrawableLocation.Right);
        // Enables dragging within the message strip; the helper is also given the delete button.
        ItemTouchHelper ith = new ItemTouchHelper(new DragDropSwitchHelper(messageAdapter, deleteMessageButton));
        ith.attachToRecyclerView(messageRecycler);
        // Animates layout changes such as the bottom layout and grid height changes, but only if
        // the inflated container already has a LayoutTransition.
        LayoutTransition layoutTransition = mContent.getLayoutTransition();
        if (layoutTransition != null) {
            layoutTransition.enableTransitionType(LayoutTransition.CHANGING);
        }

        // The identity mapping passes the raw search text to presenter.onSearch after the
        // debounce.
        setActiveSearch(s -> s, s -> presenter.onSearch(s));

        // Key previews are turned off, and this service receives the key events, so onKey does the
        // typing into the search field.
        keyboard = new Keyboard(this, R.xml.qwerty);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setOnKeyboardActionListener(this);

        mSearchEditText.setOnFocusChangeListener((view, hasFocus) -> showQwertyKeyboard(hasFocus));

        // Assumes Mimicry declares at least as many constants as there are image views, seven
        // here; otherwise values()[i] throws.
        int i = 0;
        for (ImageView mimeView : mimesIv) {
            Picasso.with(this).load(Mimicry.values()[i++].getMimeRes()).resize(mimeDim, mimeDim).into(mimeView);
        }

        presenter.onCreate();
        return contentView;
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);

        boolean isGifSupported = false;
        String[] mimeTypes = EditorInfoCompat.getContentMimeTypes(info);
        boolean isLogged = ParseUserUtils.isLogIn();

        for(String s : mimeTypes) {
            if (ClipDescription.compareMimeTypes(s, "image/gif")) {
                isGifSupported = true;
            }
        }

        // Not being logged in takes priority over missing GIF support, and only the unsupported
        // case clears the message strip.
        if(!isLogged) {
            showNotLoggedErrorLayout();
        } else if(!isGifSupported) {
            showNotSupportedErrorLayout();
            clearMessages();
        } else {
            hideErrorLayout();
        }
        // showGestureKeyboard sets the bottom layout to wrap content, and the next line collapses
        // it to 0, so the strip stays hidden until addMessage expands it.
        showGestureKeyboard();

        mBottomLayout.getLayoutParams().height = 0;
        mSearchEditText.setText("");

        // Clears the avatar's meta infos and marks the current mimicry view as highlighted, so the
        // next pick shrinks it.
        avatarGifView.removeAllMetaInfos();
        lastMimeChosen = mimes[currentMimicry];

        presenter.onShow(info, restarting, isGifSupported, isLogged);
    }

    /**
     * Removing the focus listener stops the hidden search field from opening the QWERTY keyboard
     * while the error is shown; hideErrorLayout attaches it again.
     */
    public void showErrorLayout(String msg) {
        showGestureKeyboard();
        errorLayout.setVisibility(View.VISIBLE);
        mSearchEditText.setText("");
        mSearchEditText.setOnFocusChangeListener(null);
        mSearchEditText.setVisibility(View.INVISIBLE);
        avatarGifView.setVisibility(View.INVISIBLE);
        keyboardChange.setVisibility(View.INVISIBLE);
        keyboardExpand.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
        topBar.setBackgroundColor(getResources().getColor(R.color.keyboardNotSupportedBackgroundColor));
        errorTextView.setText(msg);
    }

    @Override
    public void showNotLoggedErrorLayout() {
        showErrorLayout(getResources().getString(R.string.not_logged_in));
    }

    @Override
    public void showNotSupportedErrorLayout() {
        showErrorLayout(getResources().getString(R.string.keyboard_not_supported));
    }

    /**
     * Reuses the error layout as an overlay that shows only the spinner, with the message text
     * hidden.
     */
    @Override
    public void showGifProgress() {
        mGifProgress.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.GONE);
    }

    /**
     * Hides the whole error layout and makes the message text visible again for the next error.
     */
    @Override
    public void hideGifProgress() {
        mGifProgress.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        errorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideErrorLayout() {
        errorLayout.setVisibility(View.GONE);
        mSearchEditText.setOnFocusChangeListener((view, hasFocus) -> showQwertyKeyboard(hasFocus));
        mSearchEditText.setVisibility(View.VISIBLE);
        avatarGifView.setVisibility(View.VISIBLE);
        keyboardChange.setVisibility(View.VISIBLE);
        keyboardExpand.setVisibility(View.VISIBLE);
        topBar.setBackgroundColor(getResources().getColor(R.color.keyboardColorWhite));
        sendButton.setVisibility(View.VISIBLE);
    }

    /**
     * Clearing focus means the QWERTY keyboard is not left open the next time the window shows.
     */
    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        mSearchEditText.clearFocus();
        presenter.onHide();
    }

    /**
     * Nulls the adapters, so later addMessage and clearMessages calls do nothing, and detaches the
     * watcher and search stream before the presenter is told.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        messageAdapter = null;
        gesturesAdapter = null;
        if (textWatcher != null) {
            mSearchEditText.removeTextChangedListener(textWatcher);
        }
        if (searchSubscription != null && !searchSubscription.isDisposed()) {
            searchSubscription.dispose();
        }
        searchSubscription = null;
        presenter.onDestroy();
    }

    /**
     * Collapses the message strip to make room. Focus loss does nothing here; showGestureKeyboard
     * is what hides the QWERTY view.
     */
    @Override
    public void showQwertyKeyboard(Boolean hasFocus) {
        mBottomLayout.getLayoutParams().height = 0;
        if (hasFocus) {
            keyboardView.setVisibility(View.VISIBLE);
            mContent.requestLayout();
        }
    }

    /**
     * Clearing focus first makes the focus listener fire with false, so it cannot reopen the
     * QWERTY view.
     */
    @Override
    public void showGestureKeyboard() {
        mBottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mSearchEditText.clearFocus();
        keyboardView.setVisibility(View.GONE);
        mContent.requestLayout();
    }

    /**
     * A null list is ignored, and the adapter is rebuilt only when the new list differs by equals
     * from the current one.
     */
    @Override
    public void showItems(List<Gesture> items) {
        if (items != null && !items.equals(gesturesAdapter.getItemList())) {
            gesturesAdapter.clearItems(true, true);
            gesturesAdapter.appendItems(items);
        }
    }

    /**
     * Consecutive mimicry elements collapse into one. With [message, mimicry A], adding mimicry B
     * gives [message, B]. Adding a plain message always appends. The element is added to the
     * adapter's own list, then announced as an insert at the last index.
     */
    @Override
    public void addMessage(MessageElement item) {
        if (messageAdapter != null) {
            int c = messageAdapter.getItemCount();
            if (c > 0 && item instanceof Mimicry) {
                MessageElement el = messageAdapter.getItemList().get(c - 1);
                if (el instanceof Mimicry) {
                    // The removal passes false, so it is announced as a whole data set change.
                    messageAdapter.removeItem(c - 1, false);
                }
            }
            messageAdapter.getItemList().add(item);
            messageAdapter.notifyItemInserted(messageAdapter.getItemCount() - 1);
            deleteMessageButton.setVisibility(View.VISIBLE);
            mBottomLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * The GIF is offered under the symbol as label. Read access is granted to the target package
     * directly, and from API 25 the commit flag also asks the platform to grant temporary read
     * access. Both the input connection and editor info are those current at call time.
     */
    @Override
    public void send(Uri contentUri, String symbol) {
        InputContentInfoCompat inputContentInfo = new InputContentInfoCompat(
                contentUri, new ClipDescription(symbol, new String[]{"image/gif"}), null);
        InputConnection ic = getCurrentInputConnection();
        EditorInfo ei = getCurrentInputEditorInfo();
        grantUriPermission(ei.packageName, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            flags |= InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;
        }

        InputConnectionCompat.commitContent(ic, ei, inputContentInfo, flags, null);
    }

    /**
     * Empties the strip, hides the delete button and collapses the bottom layout; it does nothing
     * after onDestroy nulls the adapter.
     */
    @Override
    public void clearMessages() {
        if (messageAdapter != null) {
            messageAdapter.clearItems();
            messageAdapter.notifyDataSetChanged();
            deleteMessageButton.setVisibility(View.GONE);
            mBottomLayout.getLayoutParams().height = 0;
        }
    }

    @Override
    public void clearMetaInfos() {
        avatarGifView.removeAllMetaInfos();
    }

    /**
     * A null launch intent is treated like a missing package and only logged, so nothing opens.
     */
    @Override
    public void openApplication() {
        PackageManager packageManager = getPackageManager();
        Intent i;
        try {
            i = packageManager.getLaunchIntentForPackage("pl.ralmevia.five");
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(i);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the full text length on each side of the cursor, so everything is removed wherever
     * the cursor is. For "hello" with the cursor at 2, before is "he" and after is "llo", and 2
     * and 3 characters are deleted.
     */
    @Override
    public void deleteAllTextInSearchEdit(CustomInputConnection ic) {
        CharSequence currentText = ic.getExtractedText(
                new ExtractedTextRequest(), 0).text;
        CharSequence beforeCursorText
                = ic.getTextBeforeCursor(currentText.length(), 0);
        CharSequence afterCursorText
                = ic.getTextAfterCursor(currentText.length(), 0);

        ic.deleteSurroundingText(beforeCursorText.length(), afterCursorText.length());
    }

    /**
     * A null pair is ignored.
     */
    @Override
    public void addMetaInfo(MetaInfoPair toAdd) {
        if (toAdd != null) {
            avatarGifView.addMetaInfo(this, toAdd);
        }
    }

    @Override
    public void removeMetaInfoTypeAt(MetaInfo metaInfo, int from) {
        avatarGifView.removeMetaInfoTypeAt(metaInfo, from);
    }

    /**
     * Each key builds a CustomInputConnection over the search field, so QWERTY keys edit the
     * search text, not the host app's editor. A null selection means nothing is selected.
     */
    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        CustomInputConnection ic = new CustomInputConnection(mSearchEditText);
        CharSequence seq = ic.getSelectedText(0);
        switch (primaryCode) {
            // The done key (-4) leaves the QWERTY view and returns to the gesture keyboard without
            // editing text.
            case Keyboard.KEYCODE_DONE:
                showGestureKeyboard();
                break;
            // With no selection one character before the cursor is deleted; otherwise committing
            // "" replaces the selection.
            case Keyboard.KEYCODE_DELETE:
                if (seq == null)
                    ic.deleteSurroundingText(1, 0);
                else
                    ic.commitText("", 1);
            break;
            // custom key: clears the whole search text, or only the selection if there is one
            case 7001:
                if (seq == null)
                    deleteAllTextInSearchEdit(ic);
                else
                    ic.commitText("", 1);
                break;
            // The key code is used as a character, so code 97 types "a".
            default:
                char code = (char) primaryCode;
                ic.commitText(String.valueOf(code), 1);
        }

    }

    /**
     * These OnKeyboardActionListener callbacks do nothing; only onKey acts on keys.
     */
    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    /**
     * Text changes and search submissions go into one subject. The 400 ms debounce passes only the
     * last value of a burst, so typing "cat" quickly emits "cat" once. func runs on the io
     * scheduler, and the result is handled on the main thread, where the keyboard is hidden before
     * onSearch gets it.
     */
    public <T> void setActiveSearch(final Function<String, T> func, final Consumer<T> onSearch) {
        PublishSubject<String> publishSubject = PublishSubject.create();
        // Any previous stream is disposed first, so repeated calls never leave two searches
        // running.
        if (searchSubscription != null && !searchSubscription.isDisposed()) {
            searchSubscription.dispose();
        }
        searchSubscription = publishSubject
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(Schedulers.io())
                .map(func)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    if (mSearchEditText != null) {
                        LibUtils.hideKeyboard(mSearchEditText);
                    }
                    onSearch.accept(t);
                });

        // The old watcher is removed so it does not keep feeding the abandoned subject.
        if (textWatcher != null) {
            mSearchEditText.removeTextChangedListener(textWatcher);
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {
                publishSubject.onNext(text.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        mSearchEditText.addTextChangedListener(textWatcher);
        setOnSearchClick(publishSubject);
    }

    /**
     * The search icon, the Enter key and the search action all push the current text into the same
     * debounced stream; returning false lets the editor's default action handling continue.
     */
    private void setOnSearchClick(PublishSubject<String> publishSubject) {
        mSearchEditText.setOnSearchClick(publishSubject::onNext);
        mSearchEditText.setOnEditorActionListener((view, actionId, event) ->  {
            if((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_SEARCH) {
                publishSubject.onNext(mSearchEditText.getText().toString());
            }
            return false;
        });
    }

    /**
     * Opens the system input method picker; a toast is shown if the service is unavailable.
     */
    private void changeKeyboard() {
        InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            imeManager.showInputMethodPicker();
        } else {
            Toast.makeText(this, "Error", Toast.LENGTH_LONG).show();
        }
    }

}
