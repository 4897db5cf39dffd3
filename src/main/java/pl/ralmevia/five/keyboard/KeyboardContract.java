/*
 * Declares the keyboard's presenter and view roles. The Presenter receives user events (delete,
 * search, item and mimicry selection, send, logo click) and lifecycle calls (create, show, hide,
 * destroy). The View exposes the display commands the presenter drives.
 */
package pl.ralmevia.five.keyboard;

import android.content.Context;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;

import java.util.List;

import pl.ralmevia.five.database.models.Gesture;
import pl.ralmevia.ui.gif.MetaInfo;
import pl.ralmevia.ui.gif.MetaInfoPair;

public interface KeyboardContract {

    interface Presenter {

        void onDelClick();

        void onSearch(String query);

        void onItemSelected(Gesture item, int position);

        void onCreate();

        void onDestroy();

        void onSendClick(List<MessageElement> messages, Context context, List<MetaInfoPair> metaInfos);

        void onFiveClick();

        /**
         * Parameters mirror the input method's show callback plus whether the field accepts GIFs
         * and whether the user is logged in.
         */
        void onShow(EditorInfo attribute, boolean restarting, boolean gifSupported, boolean isLogged);

        void onHide();

        void onMimicrySelected(int currentMimicry, int from);
    }

    /**
     * Every method here is a void command issued by the presenter: showing progress or error
     * layouts, adding or clearing messages and meta infos, and switching between the gesture and
     * QWERTY keyboards.
     */
    interface View {

        void send(Uri drawable, String tag);

        void showItems(List<Gesture> items);

        void openApplication();

        void showGifProgress();

        void hideGifProgress();

        void addMessage(MessageElement messageElement);

        void deleteAllTextInSearchEdit(CustomInputConnection ic);

        void clearMessages();

        void showNotLoggedErrorLayout();

        void hideErrorLayout();

        void showNotSupportedErrorLayout();

        void addMetaInfo(MetaInfoPair metaInfoPair);

        void removeMetaInfoTypeAt(MetaInfo type, int position);

        void clearMetaInfos();

        void showGestureKeyboard();

        void showQwertyKeyboard(Boolean letters);
    }
}
