package standin;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Stand-in for the device's SMS service, which Robolectric lacks for divideMessage: a message
 * is split into parts of at most 70 characters; sending is recorded by Robolectric.
 */
@Implements(SmsManager.class)
public class ShadowSmsService extends ShadowSmsManager {

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        // This always splits into 70-character parts, whereas Android sizes the parts by the
        // text's encoding.
        for (int i = 0; i < text.length(); i += 70) {
            parts.add(text.substring(i, Math.min(text.length(), i + 70)));
        }
        return parts;
    }
}
