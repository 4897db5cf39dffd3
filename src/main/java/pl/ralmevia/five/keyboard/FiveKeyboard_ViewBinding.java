/*
 * Wires a FiveKeyboard's fields and input handlers to views found by id in the inflated source.
 * The constructor looks up each required view, casts it where the field has a narrower type, and
 * attaches debounced click listeners plus one touch listener that forward to the keyboard's
 * handler methods. Each view carrying a listener is also kept here so that unbind, called once
 * after the constructor, can detach it and null every bound field.
 */
package pl.ralmevia.five.keyboard;

import android.inputmethodservice.KeyboardView;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.ralmevia.five.R;
import pl.ralmevia.ui.gif.GifView;
import pl.ralmevia.ui.view.SearchEditText;

public class FiveKeyboard_ViewBinding<T extends FiveKeyboard> implements Unbinder {
   protected T target;

   /**
    * Each view2131... field holds the view whose listener this binding set, so unbind can remove
    * that listener.
    */
   private View view2131755492;

   private View view2131755486;

   private View view2131755487;

   private View view2131755483;

   private View view2131755482;

   private View view2131755481;

   private View view2131755477;

   private View view2131755315;

   /**
    * A view missing from source or of the wrong type makes the lookup throw, so the layout must
    * contain every id used here.
    */
   @UiThread
   public FiveKeyboard_ViewBinding(final T target, View source) {
     this.target = target;

     View view;
     target.mGifProgress = Utils.findRequiredViewAsType(source, R.id.gif_progress, "field 'mGifProgress'", ProgressBar.class);
     target.mContent = Utils.findRequiredViewAsType(source, R.id.keyboard_layout, "field 'mContent'", ViewGroup.class);
     target.keyboardView = Utils.findRequiredViewAsType(source, R.id.keyboard_view_keyboard, "field 'keyboardView'", KeyboardView.class);
     target.gesturesRecycler = Utils.findRequiredViewAsType(source, R.id.keyboard_gestures_rv, "field 'gesturesRecycler'", RecyclerView.class);
     target.mBottomLayout = Utils.findRequiredView(source, R.id.bottom_layout, "field 'mBottomLayout'");
     target.messageRecycler = Utils.findRequiredViewAsType(source, R.id.keyboard_message_rv, "field 'messageRecycler'", RecyclerView.class);
     // The description string names the field and the handler method and appears only in the
     // lookup's error message.
     view = Utils.findRequiredView(source, R.id.keyboard_del_button, "field 'deleteMessageButton' and method 'onDelButtonClick'");
     target.deleteMessageButton = Utils.castView(view, R.id.keyboard_del_button, "field 'deleteMessageButton'", ImageButton.class);
     view2131755492 = view;
     // DebouncingOnClickListener ignores repeat clicks that arrive before it re-enables itself, so
     // a rapid double tap calls onDelButtonClick once.
     view.setOnClickListener(new DebouncingOnClickListener() {
       @Override
       public void doClick(View p0) {
         target.onDelButtonClick();
       }
     });
     target.mSearchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'mSearchEditText'", SearchEditText.class);
     target.mGesturesLayout = Utils.findRequiredView(source, R.id.gestures_layout, "field 'mGesturesLayout'");
     // errorLayout is declared as a plain View, so the found view is assigned without a cast.
     view = Utils.findRequiredView(source, R.id.keyboard_error_layout, "field 'errorLayout' and method 'onErrorLayoutClick'");
     target.errorLayout = view;
     view2131755486 = view;
     view.setOnClickListener(new DebouncingOnClickListener() {
       @Override
       public void doClick(View p0) {
         target.onErrorLayoutClick();
       }
     });
     view = Utils.findRequiredView(source, R.id.keyboard_error_tv, "field 'errorTextView' and method 'onErrorClick'");
     target.errorTextView = Utils.castView(view, R.id.keyboard_error_tv, "field 'errorTextView'", TextView.class);
     view2131755487 = view;
     view.setOnClickListener(new DebouncingOnClickListener() {
       @Override
       public void doClick(View p0) {
         target.onErrorClick();
       }
     });
     target.avatarGifView = Utils.findRequiredViewAsType(source, R.id.avatar_gif_view, "field 'avatarGifView'", GifView.class);
     view = Utils.findRequiredView(source, R.id.keyboard_button_send, "field 'sendButton' and method 'onSendButtonClick'");
     target.sendButton = Utils.castView(view, R.id.keyboard_button_send, "field 'sendButton'", ImageButton.class);
     view2131755483 = view;
     view.setOnClickListener(new DebouncingOnClickListener() {
       @Override
       public void doClick(View p0) {
         target.onSendButtonClick();
       }
     });
     target.topBar = Utils.findRequiredViewAsType(source, R.id.list_indicator, "field 'topBar'", RelativeLayout.class);
     view = Utils.findRequiredView(source, R.id.keyboard_change, "field 'keyboardChange' and method 'onKeyboardChangeClick'");
     target.keyboardChange = Utils.castView(view, R.id.keyboard_change, "field 'keyboardChange'", ImageView.class);
     view2131755482 = view;
     view.setOnClickListener(new DebouncingOnClickListener() {
       @Override
       public void doClick(View p0) {
         target.onKeyboardChangeClick();
       }
     });
     view = Utils.findRequiredView(source, R.id.keyboard_expand_view, "field 'keyboardExpand' and method 'onKeyboardExpandClick'");
     target.keyboardExpand = Utils.castView(view, R.id.keyboard_expand_view, "field 'keyboardExpand'", ImageView.class);
     view2131755481 = view;
     view.setOnClickListener(new DebouncingOnClickListener() {
       @Override
       public void doClick(View p0) {
         target.onKeyboardExpandClick();
       }
     });
     target.mimesLayout = Utils.findRequiredView(source, R.id.mimes, "field 'mimesLayout'");
     // The logo only has a click handler and no field, so only the listener reference is kept.
     view = Utils.findRequiredView(source, R.id.keyboard_title_logo, "method 'onFiveLogoClick'");
     view2131755477 = view;
     view.setOnClickListener(new DebouncingOnClickListener() {
       @Override
       public void doClick(View p0) {
         target.onFiveLogoClick();
       }
     });
     // This is the same view already bound to avatarGifView. The touch listener returns
     // onAvatarTouch's result, and true consumes the event.
     view = Utils.findRequiredView(source, R.id.avatar_gif_view, "method 'onAvatarTouch'");
     view2131755315 = view;
     view.setOnTouchListener(new View.OnTouchListener() {
       @Override
       public boolean onTouch(View p0, MotionEvent p1) {
         return target.onAvatarTouch(p1);
       }
     });
     // The array order follows the ids, so index 0 holds mime_1_iv and index 6 holds mime_7_iv.
     target.mimesIv = Utils.arrayOf(
         Utils.findRequiredViewAsType(source, R.id.mime_1_iv, "field 'mimesIv'", ImageView.class), 
         Utils.findRequiredViewAsType(source, R.id.mime_2_iv, "field 'mimesIv'", ImageView.class), 
         Utils.findRequiredViewAsType(source, R.id.mime_3_iv, "field 'mimesIv'", ImageView.class), 
         Utils.findRequiredViewAsType(source, R.id.mime_4_iv, "field 'mimesIv'", ImageView.class), 
         Utils.findRequiredViewAsType(source, R.id.mime_5_iv, "field 'mimesIv'", ImageView.class), 
         Utils.findRequiredViewAsType(source, R.id.mime_6_iv, "field 'mimesIv'", ImageView.class), 
         Utils.findRequiredViewAsType(source, R.id.mime_7_iv, "field 'mimesIv'", ImageView.class));
     // This array lines up with mimesIv by index, each mime_N container paired with its mime_N_iv
     // image.
     target.mimes = Utils.arrayOf(
         Utils.findRequiredView(source, R.id.mime_1, "field 'mimes'"), 
         Utils.findRequiredView(source, R.id.mime_2, "field 'mimes'"), 
         Utils.findRequiredView(source, R.id.mime_3, "field 'mimes'"), 
         Utils.findRequiredView(source, R.id.mime_4, "field 'mimes'"), 
         Utils.findRequiredView(source, R.id.mime_5, "field 'mimes'"), 
         Utils.findRequiredView(source, R.id.mime_6, "field 'mimes'"), 
         Utils.findRequiredView(source, R.id.mime_7, "field 'mimes'"));
   }

   @Override
   @CallSuper
   public void unbind() {
     T target = this.target;
     // A second unbind finds target already null and throws instead of touching views twice.
     if (target == null) throw new IllegalStateException("Bindings already cleared.");

     target.mGifProgress = null;
     target.mContent = null;
     target.keyboardView = null;
     target.gesturesRecycler = null;
     target.mBottomLayout = null;
     target.messageRecycler = null;
     target.deleteMessageButton = null;
     target.mSearchEditText = null;
     target.mGesturesLayout = null;
     target.errorLayout = null;
     target.errorTextView = null;
     target.avatarGifView = null;
     target.sendButton = null;
     target.topBar = null;
     target.keyboardChange = null;
     target.keyboardExpand = null;
     target.mimesLayout = null;
     target.mimesIv = null;
     target.mimes = null;

     // Listeners are cleared before the references are dropped, so the views no longer call into
     // the keyboard after unbinding.
     view2131755492.setOnClickListener(null);
     view2131755492 = null;
     view2131755486.setOnClickListener(null);
     view2131755486 = null;
     view2131755487.setOnClickListener(null);
     view2131755487 = null;
     view2131755483.setOnClickListener(null);
     view2131755483 = null;
     view2131755482.setOnClickListener(null);
     view2131755482 = null;
     view2131755481.setOnClickListener(null);
     view2131755481 = null;
     view2131755477.setOnClickListener(null);
     view2131755477 = null;
     view2131755315.setOnTouchListener(null);
     view2131755315 = null;

     // Clearing target last is what marks this binding as spent for the check at the top.
     this.target = null;
   }
 }
