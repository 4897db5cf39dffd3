/*
 * Static helpers for an Android messaging app, shared across screens. They format message
 * timestamps, search view trees by type, animate view heights and offsets, size compound drawables
 * and message text, and turn per-sender message data into system notifications. They also fetch
 * and store new messages, record alarm trigger times, load round avatars, export a gesture as a
 * GIF for sharing, and adjust permissions, status bar and keyboard. Shared static state is limited
 * to a colour cache, a set of lazily loaded text sizes, and three lock objects. These locks
 * serialise notification posting, message checks and preference access.
 */
package pl.ralmevia.five.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.jb.smartkit.smartbasics.activities.BaseActivity;
import com.parse.ParseUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pl.ralmevia.five.R;
import pl.ralmevia.five.activities.FiveActivity;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.conversation.Conversation;
import pl.ralmevia.five.conversation.Message;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.views.GestureView;

public class Utilities
{
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
     */
    public static final long HOURS_24 = 24 * 60 * 60 * 1000;

    /**
     * A timestamp counts as recent when it is strictly later than now minus one day, so future
     * timestamps also return true. For example, at now = 100,000,000 the cutoff is 13,600,000: a
     * time of 13,600,001 is within 24 hours, and 13,600,000 is not.
     */
    public static boolean wasWithin24Hours(long time)
    {
        // Despite its name, this holds the cutoff one day back, not the current time.
        long now = System.currentTimeMillis() - HOURS_24;

        //was within 24 hours
        if (time > now)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Formatters are built once at class load with the default locale of that moment, so a later
     * locale change does not affect them.
     */
    public static final SimpleDateFormat SDF_HOURS = new SimpleDateFormat("HH:mm", Locale.getDefault());
    public static final SimpleDateFormat SDF_DAYS = new SimpleDateFormat("d MMM HH:mm", Locale.getDefault());
    public static final SimpleDateFormat SDF_DATE = new SimpleDateFormat("d MMMM, yyyy'r.'", Locale.getDefault());

    /**
     * Null views are ignored. A positive time shows only the clock for the last day and day, month
     * and clock for anything older. Zero or a negative time clears the text.
     */
    public static void setMessageTime(TextView textView, long time)
    {
        if (textView != null)
        {
            if (time > 0)
            {
                Date date = new Date(time);
                if (wasWithin24Hours(time))
                {
                    textView.setText(SDF_HOURS.format(date));
                }
                else
                {
                    textView.setText(SDF_DAYS.format(date));
                }
            }
            else
            {
                textView.setText("");
            }
        }
    }

    /**
     * Colour cache keyed only by resource id. Whichever context resolves an id first fixes the
     * value returned for every later caller, whatever that caller's theme.
     */
    private static final HashMap<Integer, Integer> USED_COLORS = new HashMap<>();

    /**
     * On API 23 and up the colour is resolved against the caller's theme; older versions use the
     * theme-less lookup. Either way the result is stored in the cache, so each id is resolved at
     * most once.
     */
    @ColorInt
    public static int getCompatColor(Context context, @ColorRes int colorResId)
    {
        int color;
        Integer integer = USED_COLORS.get(colorResId);
        if (integer != null)
        {
            color = integer;
        }
        else
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                color = context.getResources().getColor(colorResId, context.getTheme());
            }
            else
            {
                color = context.getResources().getColor(colorResId);
            }
            USED_COLORS.put(colorResId, color);
        }
        return color;
    }

    /**
     * Searches the root itself and then its descendants.
     */
    public static <T> T findViewTypeInHierarchy(Class<T> type, View root)
    {
        return findViewTypeInHierarchy(type, root, false);
    }

    /**
     * Depth-first search in child order that returns the first match or null. The
     * childrenSearchOnly flag applies only to the root, because the recursive calls use the
     * two-argument form. A child of the requested type is therefore returned even when the flag is
     * set.
     */
    public static <T> T findViewTypeInHierarchy(Class<T> type, View root, boolean childrenSearchOnly)
    {
        if (root != null)
        {
            if (!childrenSearchOnly && type.isInstance(root))
            {
                return type.cast(root);
            }
            else if (root instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                {
                    T found = findViewTypeInHierarchy(type, ((ViewGroup) root).getChildAt(i));
                    if (found != null)
                    {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects every match in depth-first order, but stops descending at a match. A matching
     * ViewGroup's own descendants are not searched, even if they also match.
     */
    public static <T> List<T> findAllViewTypeInHierarchy(Class<T> type, View root)
    {
        List<T> list = new LinkedList<>();
        if (root != null)
        {
            if (type.isInstance(root))
            {
                list.add(type.cast(root));
            }
            else if (root instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                {
                    // Each recursive call builds its own list, which is then appended here, so
                    // order follows child index at every level.
                    list.addAll(findAllViewTypeInHierarchy(type, ((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return list;
    }

    /**
     * Moves the view to translation _y without touching its layout size.
     */
    public static void verticalSlideTo(final View view, final int _y)
    {
        verticalSlideTo(view, _y, -1, -1);
    }

    /**
     * Animates translationY from its current value to _y. A width or height of -1 leaves that
     * layout dimension unchanged; other values are applied on every frame.
     */
    public static void verticalSlideTo(final View view, final int _y, final int width, final int height)
    {
        // The distance to travel, relative to the starting translation captured on the next line.
        final float y = _y - view.getTranslationY();
        final float translationY = view.getTranslationY();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                if (width != -1)
                {
                    view.getLayoutParams().width = width;
                }
                if (height != -1)
                {
                    view.getLayoutParams().height = height;
                }
                view.setTranslationY(translationY + y * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        // Duration is 3 ms per dp travelled. For example, 300 px at density 2 is 150 dp, giving
        // 450 ms.
        a.setDuration((int) (Math.abs(y) / view.getContext().getResources().getDisplayMetrics().density * 3));
        view.startAnimation(a);
    }

    public static void expand(final View view, View... with)
    {
        expand(null, view, with);
    }

    public static void expand(Runnable onFinish, final View view, View... with)
    {
        expand(onFinish, view, -1, with);
    }

    public static void expand(final View view, long duration, View... with)
    {
        expand(null, view, duration, with);
    }

    /**
     * Derives the target height by measuring the content, then delegates to the explicit-height
     * form. The view's parent must be a View, because its width is read through a cast.
     */
    public static void expand(final Runnable onFinish, final View view, long duration, View... with)
    {
        // Measured at the parent's width with a free height, the content's wrapped height
        // becomes the target.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        expand(onFinish, view, duration, targetHeight, with);
    }

    /**
     * Uses the default duration when duration is zero or negative.
     */
    public static void expand(final View view, long duration, int height, View... with)
    {
        expand(null, view, duration, height, with);
    }

    /**
     * Grows the view's layout height from 1 px up to the target and makes it visible before the
     * animation starts. Starting at 1 rather than the current height keeps the first frame from
     * flashing the full content. The optional with views that are RecyclerViews are scrolled along
     * with the growth. onFinish runs on the frame where progress reaches 1.
     */
    public static void expand(final Runnable onFinish, final View view, long duration, int height, final View... with)
    {
        final int targetHeight = height;

        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                // The final frame sets the exact target, so truncation of the scaled value cannot
                // leave the view a pixel short.
                view.getLayoutParams().height = interpolatedTime == 1 ? targetHeight : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
                for (View v : with)
                {
                    if (v instanceof RecyclerView)
                    {
                        // Each frame scrolls by the target height scaled by the current progress;
                        // scrollBy is relative to the current position.
                        v.scrollBy(0, (int) (targetHeight * interpolatedTime));
                    }
                }
                if (interpolatedTime == 1)
                {
                    if (onFinish != null)
                    {
                        onFinish.run();
                    }
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        // Callers passing -1 through the overloads get 3 ms per dp of target height. For example,
        // 240 px at density 1.5 is 160 dp, giving 480 ms.
        a.setDuration(duration > 0 ? duration : (int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density * 3));
        view.startAnimation(a);
    }

    /**
     * Like expand, but visibility is left as it is and the duration is always derived from the
     * height.
     */
    public static void expandx(final View view, int height)
    {
        final int targetHeight = height;

        view.getLayoutParams().height = 1;
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                view.getLayoutParams().height = interpolatedTime == 1 ? targetHeight : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        a.setDuration((int) (targetHeight / view.getContext().getResources().getDisplayMetrics().density * 3));
        view.startAnimation(a);
    }

    /**
     * Shrinks the given starting height down to exactly 0 on the last frame. The view stays
     * visible and keeps zero height, unlike collapse.
     */
    public static void collapsex(final View view, int height)
    {
        final int initialHeight = height;
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                if (interpolatedTime == 1)
                {
                    view.getLayoutParams().height = 0;
                    view.requestLayout();
                }
                else
                {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density * 3));
        view.startAnimation(a);
    }

    public static void collapse(final View view, View... with)
    {
        collapse(null, view, with);
    }

    public static void collapse(Runnable onFinish, final View view, View... with)
    {
        collapse(onFinish, view, -1, with);
    }

    public static void collapse(final View view, long duration, View... with)
    {
        collapse(null, view, duration, with);
    }

    /**
     * Uses the laid-out height when it is above 10 px, otherwise the measured height. This lets
     * the collapse work on a view that has been measured but not yet given a real size.
     */
    public static void collapse(final Runnable onFinish, final View view, long duration, View... with)
    {
        final int initialHeight = view.getHeight() > 10 ? view.getHeight() : view.getMeasuredHeight();
        collapse(onFinish, view, duration, initialHeight, with);
    }

    public static void collapse(final View view, long duration, int height, View... with)
    {
        collapse(null, view, duration, height, with);
    }

    /**
     * Shrinks the layout height from the given value, then hides the view with GONE on the final
     * frame and runs onFinish. The layout height keeps the value from the last intermediate frame.
     * A later expand resets it to 1 before growing.
     */
    public static void collapse(final Runnable onFinish, final View view, long duration, int height, View... with)
    {
        final int initialHeight = height;
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                if (interpolatedTime == 1)
                {
                    view.setVisibility(View.GONE);
                    if (onFinish != null)
                    {
                        onFinish.run();
                    }
                }
                else
                {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds()
            {
                return true;
            }
        };
        // Same default rule as expand: a positive duration is used as given, otherwise 3 ms per dp
        // of the starting height.
        a.setDuration(duration > 0 ? duration : (int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density * 3));
        view.startAnimation(a);
    }

    public enum DrawableLocation
    {
        Left, Top, Right, Bottom
    }

    /**
     * Places one drawable on the chosen side and clears the other three sides. A resource id of 0
     * or less gives no drawable. A null location clears all four sides.
     */
    public static void setCompoundDrawable(TextView textView, @DrawableRes int drawableResId, @DimenRes int dimenResId, DrawableLocation location)
    {
        Drawable drawable = null;
        if (drawableResId > 0)
        {
            drawable = ResourcesCompat.getDrawable(textView.getContext().getResources(), drawableResId, null);
        }
        int drawableSize = -1;
        if (dimenResId > 0)
        {
            drawableSize = textView.getContext().getResources().getDimensionPixelSize(dimenResId);
        }
        // Bounds are set only when both a drawable and a size exist. setCompoundDrawables draws
        // each drawable at its own bounds, so the size is applied here as a square of drawableSize
        // pixels.
        if (drawable != null && drawableSize >= 0)
        {
            drawable.setBounds(0, 0, drawableSize, drawableSize);
            if (location != null)
            {
                switch (location)
                {
                    case Left: drawable.setBounds(0, 0, drawableSize, drawableSize); break;
                    case Top: drawable.setBounds(0, 0, drawableSize, drawableSize); break;
                    case Right: drawable.setBounds(0, 0, drawableSize, drawableSize); break;
                    case Bottom: drawable.setBounds(0, 0, drawableSize, drawableSize); break;
                }
            }
        }
        Drawable drawableLeft = null;
        Drawable drawableTop = null;
        Drawable drawableRight = null;
        Drawable drawableBottom = null;
        if (location != null)
        {
            switch (location)
            {
                case Left: drawableLeft = drawable; break;
                case Top: drawableTop = drawable; break;
                case Right: drawableRight = drawable; break;
                case Bottom: drawableBottom = drawable; break;
            }
        }
        textView.setCompoundDrawables(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }

    /**
     * Text sizes loaded lazily from dimension resources. SIZE_0 still being 0 is taken to mean
     * none have been loaded yet.
     */
    private static float SIZE_0, SIZE_1, SIZE_2, SIZE_3;

    /**
     * Shorter texts get larger type, using four length bands: under 10 characters uses SIZE_3, 10
     * to 19 uses SIZE_2, 20 to 29 uses SIZE_1, and 30 or more uses SIZE_0. For example, a
     * 15-character message gets SIZE_2.
     */
    public static void adjustTextSize(TextView textView)
    {
        if (textView != null)
        {
            // The sizes are read once, from the resources of whichever view arrives first, and
            // reused for all later views.
            if (SIZE_0 == 0)
            {
                SIZE_0 = textView.getResources().getDimension(R.dimen.text_message_0);
                SIZE_1 = textView.getResources().getDimension(R.dimen.text_message_1);
                SIZE_2 = textView.getResources().getDimension(R.dimen.text_message_2);
                SIZE_3 = textView.getResources().getDimension(R.dimen.text_message_3);
            }
            int length = textView.getText().toString().length();
            if (length < 10)
            {
                // COMPLEX_UNIT_PX is used because getDimension already returns pixels.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SIZE_3);
            }
            else if (length >= 10 && length < 20)
            {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SIZE_2);
            }
            else if (length >= 20 && length < 30)
            {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SIZE_1);
            }
            else if (length >= 30)
            {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, SIZE_0);
            }
        }
    }

    /**
     * Joins the elements' lowercased text with single spaces, skipping empty strings. It then
     * capitalises the first character and adds a full stop unless one is already there. For
     * example, ["Hello", "", "WORLD"] becomes "Hello world.". An empty list, or one with only
     * empty strings, yields "". Elements must be non-null, because toString is called on each.
     */
    public static <T> String getTranscript(List<T> sentences)
    {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (T sentence : sentences)
        {
            String text = sentence.toString().toLowerCase();
            if (!TextUtils.isEmpty(text))
            {
                if (!first)
                {
                    sb.append(" ");
                }
                else
                {
                    first = false;
                }
                sb.append(text);
            }
        }
        String s = sb.toString();
        if (s.length() >= 1)
        {
            s = Character.toUpperCase(s.charAt(0)) + (s.length() >= 2 ? s.substring(1) : "");
            if (!s.endsWith("."))
            {
                s += ".";
            }
        }
        return s;
    }

    /**
     * Data needed to post one sender's notification. Sender id drives both the notification id and
     * the intent extra.
     */
    public interface MessagesNotification
    {
        String getSenderId();

        String getTitle();

        String getSubtitle();

        String getContentText();

        int getMessagesCount();

        MessageNotificationSource getSource();
    }

    public enum MessageNotificationSource
    {
        Service, Alarm, Push
    }

    /**
     * Serialises building and posting, so concurrent sources do not interleave their updates.
     */
    private static final Object NOTIFICATION_LOCK = new Object();

    /**
     * Posts one notification per sender, keyed by the hash of the sender id, so a newer
     * notification from the same sender replaces the older one. Messages whose sender is the
     * signed-in user are skipped. If that check throws, for instance when there is no current
     * user, the error is printed and the notification is still shown.
     */
    public static void showMessagesNotification(Context context, MessagesNotification messagesNotification)
    {
        if (context != null && messagesNotification != null)
        {
            try
            {
                if (messagesNotification.getSenderId().equalsIgnoreCase(ParseUserUtils.getCurrentUser().getObjectId()))
                {
                    return;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            synchronized (NOTIFICATION_LOCK)
            {
                //Create explicit intent with FiveActivity
                Intent intent = new Intent(context, FiveActivity.class);
                intent.putExtra(FiveActivity.INTENT_SENDER_ID, messagesNotification.getSenderId());

                //PendingIntent, one per sender like the notification, so a later sender's does not cancel it
                PendingIntent pi = PendingIntent.getActivity(context, messagesNotification.getSenderId().hashCode(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

                //Build notifications
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(messagesNotification.getTitle())
                        .setContentTitle(messagesNotification.getSubtitle())
                        .setContentText(messagesNotification.getContentText())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pi)
                        .setOngoing(false);

                Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.ic_launcher, null);
                // Only a bitmap-backed launcher icon can become the large icon; other drawable
                // types leave it unset.
                if (drawable instanceof BitmapDrawable)
                {
                    mBuilder.setLargeIcon(((BitmapDrawable) drawable).getBitmap());
                }

                // A count of zero or less leaves the number off the notification.
                if (messagesNotification.getMessagesCount() > 0)
                {
                    mBuilder.setNumber(messagesNotification.getMessagesCount());
                }

                //Get the notification manager
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                //Pass the notification to the NotificationManager:
                mNotificationManager.notify(messagesNotification.getSenderId().hashCode(), mBuilder.build());
            }
        }
    }

    /**
     * Removes every notification this app has posted, not just message notifications.
     */
    public static void cancelAllNotifications(Context context)
    {
        if (context != null)
        {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();
        }
    }

    /**
     * Uses the same sender-id hash as showMessagesNotification, so it removes exactly that
     * sender's notification. A null or empty sender id is ignored.
     */
    public static void cancelNotification(Context context, String senderId)
    {
        if (context != null && !TextUtils.isEmpty(senderId))
        {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(senderId.hashCode());
        }
    }

    /**
     * Serialises message checks so one check's fetch, local save and last-send update are not
     * interleaved with another's.
     */
    private static final Object CHECK_LOCK = new Object();

    /**
     * Fetches messages from the sender newer than the friend's last-send time and saves them
     * locally. Messages are saved as blocked when the friend is blocked. Returns how many were
     * sent by senderId to the signed-in user. Only when that count is positive and a friend row
     * exists does the friend's last-send time advance.
     */
    public static int checkMessages(String senderId, Friend friend)
    {
        synchronized (CHECK_LOCK)
        {
            ParseUser user = ParseUtils.getUser(senderId);
            // Without a friend row every message is new and none is blocked.
            List<Message> messages = Conversation.getNewMessages(user, new Date(friend != null ? friend.getLastSend() : 0));
            long latestMessageDate = Conversation.saveMessagesLocally(messages, null, friend != null && friend.isBlocked());
            int newMsgs = 0;

            if (messages.size() > 0)
            {
                for (Message m : messages)
                {
                    if (m.getSender().getObjectId().equals(senderId) && m.getRecipient().getObjectId().equals(ParseUserUtils.getCurrentUser().getObjectId()))
                    {
                        newMsgs++;
                    }
                }

                if (newMsgs > 0 && friend != null)
                {
                    Date date = new Date();
                    // The save call returning -1 is treated as no known latest date, and the
                    // current time is stored instead.
                    date.setTime(latestMessageDate == -1 ? System.currentTimeMillis() : latestMessageDate);
                    friend.updateLastSend(date);
                }
            }

            return newMsgs;
        }
    }

    /**
     * Guards the alarm's last-trigger preference so a read cannot see a half-finished write from
     * another thread.
     */
    private static final Object PREFS_LOCK = new Object();

    public static long getLastTriggerTimeInMillis()
    {
        synchronized (PREFS_LOCK)
        {
            // Returns 0 when the alarm has never recorded a trigger.
            long lastTrigger = ThisApplication.getUserPreferences().getLong(UserPreferences.Key.CHECK_MESSAGES_ALARM_LAST_TRIGGER, 0);
            return lastTrigger;
        }
    }

    /**
     * Stores the current time as the last trigger and returns the same value, so callers see
     * exactly what was saved.
     */
    public static long updateLastTriggerTimeInMillis()
    {
        synchronized (PREFS_LOCK)
        {
            long time = System.currentTimeMillis();
            ThisApplication.getUserPreferences().set(UserPreferences.Key.CHECK_MESSAGES_ALARM_LAST_TRIGGER, time);
            return time;
        }
    }

    /**
     * Loads an avatar cropped to a circle, showing a placeholder until it arrives. Null uri or
     * image view throws IllegalArgumentException before any request is made.
     */
    public static void loadAvatarImageWithPicasso(Uri uri, ImageView imageView, boolean enableCache, Callback callback)
    {
        if(uri == null || imageView == null)
        {
            throw new IllegalArgumentException("Neither uri or image view can be null!");
        }

        RequestCreator creator = Picasso.with(imageView.getContext()).load(uri).placeholder(R.drawable.avatar_noname).transform(new CircleTransform());

        if (!enableCache) /** Disable cache **/
        {
            // Turning caching off skips both the in-memory cache and the HTTP cache, forcing a
            // fresh download each time.
            creator.memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE);
        }

        // Resizing is applied only once the view has a size. Before layout, both dimensions are 0
        // and the image is loaded at full size.
        if(imageView.getHeight() > 0 && imageView.getWidth() > 0)
        {
            creator.resize(imageView.getWidth(), imageView.getHeight()).onlyScaleDown().centerCrop();
        }

        if(callback != null)
        {
            creator.into(imageView, callback);
        }
        else
        {
            creator.into(imageView);
        }
    }

    /**
     * Shows a cancelable progress dialog and builds the GIF on a background thread. Back on the UI
     * thread it hands the file to Messenger, or shows a toast on failure. The storage permission
     * request is asynchronous, so this method goes on without waiting for the answer.
     */
    public static void sendGestureViaFacebookMessenger(final BaseActivity activity, final GestureView gestureView)
    {
        askForStoragePermission(activity);
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(activity.getString(R.string.creating_gif));
        final Thread thread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Raises this thread's scheduling priority so GIF encoding gets more CPU time.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);//more CPU time of the process
                File f = null;
                FileOutputStream fos = null;
                try
                {
                    long time = System.currentTimeMillis();
                    boolean gif = gestureView.toGif(time);
                    if(gif)
                    {
                        // The file name is rebuilt from the same timestamp passed to toGif, and is
                        // only used when toGif reports success.
                        f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "five_" + time + ".gif");
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    f = null;
                }
                finally
                {
                    try
                    {
                        if(fos != null)
                        {
                            fos.close();
                        }
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }

                // A final copy is needed so the UI-thread runnable can capture the result.
                final File finalF = f;

                activity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        progressDialog.dismiss();
                        if(finalF != null)
                        {
                            ShareToMessengerParams shareToMessengerParams =
                                    ShareToMessengerParams.newBuilder(Uri.fromFile(finalF), "image/gif")
                                            .build();
                            // The 1 is the request code the Messenger SDK returns to the
                            // activity's result callback.
                            MessengerUtils.shareToMessenger(
                                    activity,
                                    1,
                                    shareToMessengerParams);
                        }
                        else
                        {
                            activity.toast(R.string.couldnt_create_gif);
                        }
                    }
                });
            }
        });
        // Dismissal interrupts the worker, whether the user cancels or the result handler closes
        // the dialog.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                thread.interrupt();
            }
        });
        progressDialog.show();
        thread.start();
    }

    /**
     * Runtime permissions exist only from API 23. On older versions the permission comes with
     * installation, so nothing is asked. The result arrives later in the activity's
     * onRequestPermissionsResult.
     */
    public static void askForContactsPermission(Activity activity)
    {
        // Here, activity is the current activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int hasReadContactsPermission = activity.checkSelfPermission(Manifest.permission.READ_CONTACTS);

            if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED)
            {
                activity.requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, PermissionCode.READ_WRITE_CONTACTS);
            }
        }
    }

    /**
     * Asks for both storage permissions together when either one is missing, with the same API 23
     * rule as the contacts request.
     */
    public static void askForStoragePermission(Activity activity)
    {
        // Here, activity is the current activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int hasStorageWritePermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasStorageReadPermission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (hasStorageWritePermission != PackageManager.PERMISSION_GRANTED || hasStorageReadPermission != PackageManager.PERMISSION_GRANTED)
            {
                activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, PermissionCode.READ_WRITE_STORAGE);
            }
        }
    }

    /**
     * Returns true only when every listed permission was granted; the requestCode is not used.
     * grantResults must be at least as long as permissions. With a repeated permission, the last
     * result wins. For example, a [read, write] request with results [GRANTED, DENIED] returns
     * false. An empty permissions array returns true.
     */
    public static boolean onPermissionRequest(int requestCode,  String permissions[], int[] grantResults)
    {
        boolean hasPermission = true;
        Map<String, Integer> perms = new HashMap<>();
        // Initial
        for (String permission : permissions)
        {
            // Pre-filling every permission as granted is overwritten by the next loop for each
            // index, so the pre-fill has no effect on the result.
            perms.put(permission, PackageManager.PERMISSION_GRANTED);
        }
        // Fill with results
        for (int i = 0; i < permissions.length; i++)
        {
            perms.put(permissions[i], grantResults[i]);
        }

        for(String permission : permissions)
        {
            hasPermission &= perms.get(permission) == PackageManager.PERMISSION_GRANTED;
        }

        return hasPermission;
    }

    /**
     * Scales so the longer side becomes maxSize while keeping the aspect ratio, and may enlarge as
     * well as shrink. For example, 800x600 with maxSize 400 becomes 400x300, and 600x800 becomes
     * 300x400. A square image goes to the else branch and becomes maxSize on both sides.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize)
    {
        int width = image.getWidth();
        int height = image.getHeight();

        int newWidth;
        int newHeight;
        if (width > height)
        {
            newWidth = maxSize;
            // Integer division truncates, so the short side can come out one pixel smaller than
            // the exact ratio.
            newHeight = maxSize * height / width;
        }
        else
        {
            newHeight = maxSize;
            newWidth = maxSize * width / height;
        }

        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(image, 0, 0, width, height, matrix, false);
        // createBitmap may hand back the source itself when no scaling is needed
        if (resizedBitmap != image)
        {
            // The source bitmap is recycled whenever a new one was made. Callers must use only the
            // returned bitmap afterwards.
            image.recycle();
        }
        return resizedBitmap;
    }

    /**
     * Replaces all system UI visibility flags with only the fullscreen flag, clearing any flags
     * set earlier.
     */
    public static void hideStatusBar(Activity activity)
    {
        View decorView = activity.getWindow().getDecorView();
        //requires at least API 14
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Takes a resolved colour int, not a resource id, and does nothing below API 21.
     */
    public static void setStatusBarColor(Activity activity, int color)
    {
        // CLEAR FLAG_TRANSLUCENT_STATUS FLAG:
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window w = activity.getWindow();
            // The window must stop being translucent and must draw the system bar backgrounds
            // itself, or setStatusBarColor has no visible effect.
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // FINALLY CHANGE THE STATUS BAR COLOR
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(color);
        }
    }

    /**
     * Needs the view to be attached, because its window token identifies which window's keyboard
     * to hide.
     */
    public static void hideKeyboard(View view, Context applicationContext)
    {
        InputMethodManager imm = (InputMethodManager) applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focus is requested first so the keyboard opens for this view. SHOW_FORCED keeps it open
     * until it is hidden explicitly.
     */
    public static void showKeyboard(View view, Context applicationContext)
    {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
}
