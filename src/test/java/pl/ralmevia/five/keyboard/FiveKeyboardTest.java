/*
 * Tests the FiveKeyboard input method service under Robolectric. TargetKeyboard hands the service
 * a fake target field, and the gesture catalogue is written straight into the local database. The
 * tests then type search keys, tap gestures, drag from the avatar to pick expressions and press
 * send. show must run first to create the service and start input; layout must follow before view
 * holders can be found. Sending is checked through the content committed to the fake connection
 * and by decoding the GIF file it points to, and the error overlay is checked for a logged-out
 * user and for a field that takes no GIFs.
 */
package pl.ralmevia.five.keyboard;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import com.parse.ParseUser;
import com.jb.smartkit.smartdatabase.database.SmartDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import pl.ralmevia.five.Backend;
import pl.ralmevia.five.R;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Frame;
import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.five.models.items.Hair;
import pl.ralmevia.five.models.items.Mimicry;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.ui.adapter.ItemAdapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FiveKeyboardTest {

    /** The keyboard with the target field's connection and editor info that the system would hand it. */
    public static class TargetKeyboard extends FiveKeyboard {
        /**
         * Set by show before onStartInputView, so the service reads this connection and editor
         * info instead of ones from a bound system field.
         */
        InputConnection connection;
        EditorInfo editorInfo;

        @Override
        public InputConnection getCurrentInputConnection() {
            return connection;
        }

        @Override
        public EditorInfo getCurrentInputEditorInfo() {
            return editorInfo;
        }
    }

    private TargetKeyboard keyboard;
    private View inputView;
    /**
     * The content passed to the fake connection's commitContent; it stays null until a send
     * finishes.
     */
    private InputContentInfo committed;

    @Test
    public void listsTheCatalogueForALoggedInUser() throws Exception {
        logIn();
        saveCatalogue();
        show(true);

        // Gestures load in the background; three is the catalogue's size.
        Backend.await(5000, () -> gestures().size() == 3);
        assertEquals(View.GONE, keyboard.errorLayout.getVisibility());
        assertEquals(View.VISIBLE, keyboard.mSearchEditText.getVisibility());
    }

    @Test
    public void searchNarrowsTheGestures() throws Exception {
        logIn();
        saveCatalogue();
        show(true);
        Backend.await(5000, () -> gestures().size() == 3);

        keyboard.mSearchEditText.requestFocus();
        // A character key types into the focused search field.
        keyboard.onKey('w', null);
        keyboard.onKey('a', null);

        assertEquals("wa", keyboard.mSearchEditText.getText().toString());
        // Of wave, wink and hug, only "wave" contains "wa".
        Backend.await(5000, () -> gestures().size() == 1);
        assertEquals("wave", gestures().get(0).getName());
    }

    @Test
    public void sendCommitsAGifOfTheMessage() throws Exception {
        logIn();
        saveCatalogue();
        show(true);
        Backend.await(5000, () -> gestures().size() == 3);
        layout();

        keyboard.gesturesRecycler.findViewHolderForAdapterPosition(indexOf("wave")).itemView.performClick();
        keyboard.gesturesRecycler.findViewHolderForAdapterPosition(indexOf("wink")).itemView.performClick();
        keyboard.gesturesRecycler.findViewHolderForAdapterPosition(indexOf("hug")).itemView.performClick();
        pickMimicry(Mimicry.SAD);
        // Three gestures plus one expression make four items in the message row.
        assertEquals(4, keyboard.messageRecycler.getAdapter().getItemCount());

        inputView.findViewById(R.id.keyboard_button_send).performClick();
        Backend.await(30000, () -> committed != null);

        Uri uri = committed.getContentUri();
        // Removing the last segment leaves the authority and cache path, so the URI is checked
        // independently of the generated file name.
        assertEquals("content://pl.ralmevia.five/cache/", uri.toString().replace(uri.getLastPathSegment(), ""));
        File gif = new File(keyboard.getCacheDir(), uri.getLastPathSegment());
        assertEquals("image/gif", committed.getDescription().getMimeType(0));
        try (InputStream in = new FileInputStream(gif)) {
            byte[] header = new byte[6];
            assertEquals(6, in.read(header));
            // A GIF file starts with the ASCII signature GIF89a.
            assertArrayEquals("GIF89a".getBytes("US-ASCII"), header);
        }
        // wave's 2 frames, wink's 3 less its first, and hug's only frame
        try (InputStream in = new FileInputStream(gif);
             ImageInputStream images = ImageIO.createImageInputStream(in)) {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(images);
            assertEquals(2 + 3 - 1 + 1, reader.getNumImages(true));
            assertEquals(400, reader.getWidth(0));
        }
        // The message row is emptied once the GIF is committed.
        assertEquals(0, keyboard.messageRecycler.getAdapter().getItemCount());
    }

    /** A second expression in a row takes the first one's place; the row's list is told of each change. */
    @Test
    public void aSecondExpressionInARowReplacesTheFirst() throws Exception {
        logIn();
        saveCatalogue();
        show(true);
        Backend.await(5000, () -> gestures().size() == 3);
        layout();
        RecyclerView.Adapter<?> row = keyboard.messageRecycler.getAdapter();
        // A one-element array lets the observer change the count. onChanged resets it to the real
        // size and inserts add to it, so it matches the item count only if every change was
        // reported.
        int[] announced = {0};
        row.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                announced[0] = row.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                announced[0] += itemCount;
            }
        });

        keyboard.gesturesRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        pickMimicry(Mimicry.SAD);
        pickMimicry(Mimicry.HAPPY);

        assertEquals(2, row.getItemCount());
        // The gesture stays at index 0, and HAPPY has replaced SAD at index 1 instead of being
        // added as a third item.
        assertEquals(Mimicry.HAPPY, ((ItemAdapter<?>) row).getItemList().get(1));
        assertEquals(row.getItemCount(), announced[0]);
    }

    @Test
    public void notLoggedInShowsTheOverlay() throws Exception {
        // No user is logged in, so the keyboard must show its overlay instead of the catalogue.
        ParseUserUtils.logout();
        show(true);

        assertEquals(View.VISIBLE, keyboard.errorLayout.getVisibility());
        assertEquals(keyboard.getString(R.string.not_logged_in), keyboard.errorTextView.getText().toString());
        assertEquals(View.INVISIBLE, keyboard.mSearchEditText.getVisibility());
    }

    @Test
    public void fieldWithoutGifsShowsNotSupported() throws Exception {
        logIn();
        // Without content MIME types on the editor info, the field accepts no GIFs.
        show(false);

        assertEquals(View.VISIBLE, keyboard.errorLayout.getVisibility());
        assertEquals(keyboard.getString(R.string.keyboard_not_supported), keyboard.errorTextView.getText().toString());
    }

    @Test
    public void searchKeysDeleteClearAndGoBack() throws Exception {
        logIn();
        show(true);
        keyboard.mSearchEditText.requestFocus();
        assertEquals(View.VISIBLE, keyboard.keyboardView.getVisibility());

        for (char c : "wink".toCharArray()) {
            keyboard.onKey(c, null);
        }
        // The test expects key -5 to remove the character before the cursor, or the selected range
        // when there is one.
        keyboard.onKey(-5, null);
        assertEquals("win", keyboard.mSearchEditText.getText().toString());
        keyboard.mSearchEditText.setSelection(0, 1);
        keyboard.onKey(-5, null);
        assertEquals("in", keyboard.mSearchEditText.getText().toString());
        keyboard.mSearchEditText.setSelection(1);
        // The test expects key 7001 to empty the field wherever the cursor is.
        keyboard.onKey(7001, null);
        assertEquals("", keyboard.mSearchEditText.getText().toString());

        // The test expects key -4 to hide the key rows.
        keyboard.onKey(-4, null);
        assertEquals(View.GONE, keyboard.keyboardView.getVisibility());
    }

    @Test
    public void outOfRangeStoredHairStillShowsTheKeyboard() throws Exception {
        ParseUser user = logIn();
        // One past the number of hair values, so the stored value matches no Hair entry.
        user.put("hair", Hair.values().length + 1);
        user.save();
        saveCatalogue();
        show(true);

        Backend.await(5000, () -> gestures().size() == 3);
        assertEquals(View.GONE, keyboard.errorLayout.getVisibility());
    }

    @Test
    public void deleteButtonClearsTheMessage() throws Exception {
        showWithAGestureInTheMessage();
        assertEquals(1, keyboard.messageRecycler.getAdapter().getItemCount());

        keyboard.deleteMessageButton.performClick();

        assertEquals(0, keyboard.messageRecycler.getAdapter().getItemCount());
        assertEquals(View.GONE, keyboard.deleteMessageButton.getVisibility());
    }

    @Test
    public void messageItemDraggedSidewaysFollowsTheFinger() throws Exception {
        showWithAGestureInTheMessage();
        // Idling lets the message row lay out its item before its position is read.
        shadowOf(Looper.getMainLooper()).idle();

        // a long press on the row's item, then 100 px to the right
        RecyclerView row = keyboard.messageRecycler;
        View item = row.findViewHolderForAdapterPosition(0).itemView;
        float x = item.getLeft() + item.getWidth() / 2f;
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for a second passes the long-press timeout, so the moves that follow drag the
        // item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (float dx : new float[]{50, 100}) {
            row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        // Drawing the row gives any offset applied during a draw pass a chance to take effect
        // before the check.
        row.draw(new Canvas(Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888)));

        // The item must end near the finger's 100 px shift, within half a pixel.
        assertEquals(100f, item.getTranslationX(), 0.5f);
    }

    /** The keyboard laid out, with the catalogue's first gesture put in the message. */
    private void showWithAGestureInTheMessage() throws Exception {
        logIn();
        saveCatalogue();
        show(true);
        Backend.await(5000, () -> gestures().size() == 3);
        layout();
        keyboard.gesturesRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private ParseUser logIn() throws Exception {
        ParseUser user = Backend.signUp("Kay");
        ParseUserUtils.login(user);
        return user;
    }

    /**
     * Gesture ids 1 to 3 with 2, 3 and 1 frames; send and the search test rely on these names and
     * counts.
     */
    private static void saveCatalogue() {
        saveGesture(1, "wave", 2);
        saveGesture(2, "wink", 3);
        saveGesture(3, "hug", 1);
    }

    private static void saveGesture(long id, String name, int frames) {
        SmartDatabase db = ThisApplication.getMainDatabase();
        Gesture gesture = new Gesture();
        gesture.setId(id);
        gesture.setCategory(1);
        gesture.setName(name);
        gesture.setFolderName("gestures/kb_" + name);
        gesture.save(db);
        // Frames are ordered from 1, each lasting 100 ms and tied to its gesture by parent id.
        for (long order = 1; order <= frames; order++) {
            Frame frame = new Frame();
            frame.setParentId(id);
            frame.setOrder(order);
            frame.setMilliseconds(100L);
            frame.save(db);
        }
    }

    private void show(boolean gifField) {
        // The service is only created here; onCreateInputView builds the views that the tests use.
        keyboard = Robolectric.buildService(TargetKeyboard.class).create().get();
        inputView = keyboard.onCreateInputView();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.packageName = "com.example.chat";
        if (gifField) {
            EditorInfoCompat.setContentMimeTypes(info, new String[]{"image/gif", "image/png"});
        }
        keyboard.editorInfo = info;
        // A plain connection on a throwaway view whose commitContent records the content instead
        // of inserting it.
        keyboard.connection = new BaseInputConnection(new View(keyboard), false) {
            @Override
            public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
                committed = inputContentInfo;
                return true;
            }
        };
        // Starts input as a new field rather than a restart; idling then runs the work the service
        // posted.
        keyboard.onStartInputView(info, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the input view out in a window, as the input method's window would. */
    private void layout() {
        // A plain activity hosts the input view so that the RecyclerViews lay out their children.
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(inputView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the avatar, slides onto the expression's bubble once the bubbles have fanned out, and lets go. */
    private void pickMimicry(Mimicry mimicry) {
        View avatar = keyboard.avatarGifView;
        avatar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Half a second lets the expression bubbles fan out before their positions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The bubbles are indexed by the expression's ordinal.
        View mime = keyboard.mimes[mimicry.ordinal()];
        // The translation is added because the bubbles are moved out by translation, not by
        // layout.
        float x = mime.getLeft() + mime.getTranslationX() + mime.getWidth() / 2f;
        float y = mime.getTop() + mime.getTranslationY() + mime.getHeight() / 2f;
        avatar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        avatar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private List<Gesture> gestures() {
        return ((ItemAdapter<Gesture>) keyboard.gesturesRecycler.getAdapter()).getItemList();
    }

    /**
     * Fails with the missing name when no gesture has it.
     */
    private int indexOf(String name) {
        for (int i = 0; i < gestures().size(); i++) {
            if (name.equals(gestures().get(i).getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }
}
