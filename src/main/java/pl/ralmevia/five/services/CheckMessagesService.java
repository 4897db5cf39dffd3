/*
 * Polls for friends' messages while the service runs, standing in for the repeating alarm. The
 * alarm is cancelled when a loop is accepted. It is set again when the app's task is removed or
 * the service is destroyed, so checking carries on either way.
 */
package pl.ralmevia.five.services;

import android.content.Intent;

import pl.ralmevia.five.application.ThisApplication;
import pl.ralmevia.five.user.ParseUserUtils;
import pl.ralmevia.five.utils.CheckMessagesAlarm;
import pl.ralmevia.five.utils.Utilities;

public class CheckMessagesService extends EverRunningService {

    @Override
    public void preLoop() {
        super.preLoop();
        // The base class calls preLoop only for a start it accepted, so the alarm is cancelled
        // once per loop start.
        ThisApplication.getCheckMessagesAlarm().cancel();
    }

    @Override
    public boolean onLoop() {
        // Checks as the alarm would, once its interval has passed since the last trigger.
        if (ParseUserUtils.getCurrentUser() != null && System.currentTimeMillis() - Utilities.getLastTriggerTimeInMillis() >= CheckMessagesAlarm.ALARM_REPEATING_INTERVAL_MILLIS) {
            Utilities.updateLastTriggerTimeInMillis();
            CheckMessagesAlarm.Receiver.checkFriendsMessages(getApplicationContext(), Utilities.MessageNotificationSource.Service);
        }
        // Always true, so the base loop keeps calling this every five seconds until a stop is
        // requested.
        return true;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        ThisApplication.getCheckMessagesAlarm().set();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ThisApplication.getCheckMessagesAlarm().set();
    }
}
