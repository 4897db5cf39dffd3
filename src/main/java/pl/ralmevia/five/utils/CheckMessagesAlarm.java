/*
 * Schedules a repeating wake-up broadcast that, while a user is signed in, checks each friend for
 * new messages on a background thread and posts one notification per friend who has any. set() and
 * cancel() share one lazily built AlarmManager and PendingIntent, so cancel() stops the alarm that
 * set() registered. The nested Receiver re-arms the application's alarm after boot and, on each
 * trigger, records the trigger time before starting the check.
 */
package pl.ralmevia.five.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import pl.ralmevia.five.R;
import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.database.models.Friend;
import pl.ralmevia.five.user.ParseUserUtils;

public class CheckMessagesAlarm {

    /**
     * 1000 * 60 * 5 = 300000 ms, so the broadcast repeats every 5 minutes.
     */
    public static final long ALARM_REPEATING_INTERVAL_MILLIS = 1000 * 60 * 5;
    /**
     * 1000 * 5 = 5000 ms, the wait after set() before the first broadcast.
     */
    private static final long ALARM_TRIGGER_DELAY_MILLIS = 1000 * 5;
    /**
     * The class-name prefix keeps the action distinct from other broadcasts; the Receiver matches
     * on this exact string.
     */
    private static final String ACTION_ALARM_TRIGGERED = CheckMessagesAlarm.class.getName() + ".ALARM_TRIGGERED";

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private Context context;

    public CheckMessagesAlarm(Context relativeContext){
        this.context = relativeContext;
        log("Alarm created with " + relativeContext);
    }

    private AlarmManager getAlarmManager(){
        if(alarmManager == null){
            alarmManager = ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
        }
        return alarmManager;
    }

    /**
     * Built once and reused, so set() and cancel() pass an equal PendingIntent.
     */
    private PendingIntent getAlarmIntent(){
        if(alarmIntent == null){
            Intent intent = new Intent(context, Receiver.class);
            intent.setAction(ACTION_ALARM_TRIGGERED);
            alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        }
        return alarmIntent;
    }

    public CheckMessagesAlarm set(){
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; setRepeating replaces any
        // earlier alarm with the same PendingIntent, so repeated set() calls do not stack.
        getAlarmManager().setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + ALARM_TRIGGER_DELAY_MILLIS, ALARM_REPEATING_INTERVAL_MILLIS, getAlarmIntent());
        log("Alarm was set to start repeating in " + ALARM_TRIGGER_DELAY_MILLIS + " ms with repeating interval of " + ALARM_REPEATING_INTERVAL_MILLIS + " ms");
        return this;
    }

    public CheckMessagesAlarm cancel(){
        getAlarmManager().cancel(getAlarmIntent());
        log("Alarm was cancelled");
        return this;
    }

    public static class Receiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context ctx, Intent intent) {
            log("Received broadcast " + intent);
            if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
                // Alarms do not survive a reboot.
                ThisApplication.getCheckMessagesAlarm().set();
            }
            else if(intent.getAction().equals(ACTION_ALARM_TRIGGERED)){
                // Recorded before the signed-in check, so the time is updated even when no user is
                // logged in.
                Utilities.updateLastTriggerTimeInMillis();
                if(ParseUserUtils.getCurrentUser() != null) {
                    // goAsync keeps the broadcast alive after onReceive returns while the checks
                    // run on a new thread; result.finish() releases it once they are done.
                    final PendingResult result = goAsync();
                    new Thread(() -> {
                        checkFriendsMessages(ctx.getApplicationContext(), Utilities.MessageNotificationSource.Alarm);
                        result.finish();
                    }).start();
                }
            }
        }

        /**
         * Fetches every unblocked friend's new messages and shows a notification for each friend
         * who sent some, of the given source.
         */
        public static void checkFriendsMessages(final Context context, final Utilities.MessageNotificationSource source){
            // Friends without the app or marked blocked are skipped, so they are neither checked
            // nor notified.
            for(final Friend friend : Friend.getAllFriends()){
                if(!friend.hasApp() || friend.isBlocked())
                    continue;
                final int count = Utilities.checkMessages(friend.getObjectId(), friend);
                // A zero count posts nothing.
                if(count > 0) {
                    Utilities.showMessagesNotification(context, new Utilities.MessagesNotification() {
                        @Override
                        public String getSenderId() {
                            return friend.getObjectId();
                        }

                        @Override
                        public String getTitle() {
                            // count is passed twice: once to pick the plural form, once as the
                            // number formatted into the text.
                            return context.getResources().getQuantityString(R.plurals.number_of_new_messages, count, count);
                        }

                        @Override
                        public String getSubtitle() {
                            return friend.toString();
                        }

                        @Override
                        public String getContentText() {
                            return getTitle();
                        }

                        @Override
                        public int getMessagesCount() {
                            return count;
                        }

                        @Override
                        public Utilities.MessageNotificationSource getSource() {
                            return source;
                        }
                    });
                }
            }
        }
    }

    /**
     * Null values are dropped; others are logged at debug level, tagged with the full class name.
     */
    public static void log(Object what){
        if(what != null) {
            Log.d(CheckMessagesAlarm.class.getName(), what.toString());
        }
    }


}
