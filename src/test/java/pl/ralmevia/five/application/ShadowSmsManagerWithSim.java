package pl.ralmevia.five.application;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * A device with a SIM: SmsManager finds its default subscription, which Robolectric's telephony
 * service does not offer.
 */
@Implements(SmsManager.class)
public class ShadowSmsManagerWithSim extends ShadowSmsManager {
    @Implementation
    protected int getSubscriptionId() {
        // A fixed id, returned without the telephony service, so calls that need a subscription go
        // through.
        return 1;
    }
}
