/*
 * Passes the text to the platform SmsManager as a single part with no sent or delivery intents, so
 * no result of the sending ever comes back to this code.
 */
package unnamed;

import android.telephony.SmsManager;

/**
 * Sends a text by SMS to the target of its session; only SendTextRunnable uses it.
 */
class TextSender {
    final Session session = new Session();

    static class Session {
        String target;
    }

    void sendText(String target, String text, int messageId, int code) {
        SmsManager.getDefault().sendTextMessage(target, null, text, null, null);
    }
}
