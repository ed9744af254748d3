package unnamed;

/**
 * Calls its TextSender's sendText with the session target, the stored text, -1 and the stored
 * code.
 */
class SendTextRunnable implements Runnable {
    final TextSender sender;
    final String text;
    final int code;

    SendTextRunnable(TextSender r, String text, int code) {
        sender = r;
        this.text = text;
        this.code = code;
    }

    public void run() {
        sender.sendText(sender.session.target, text, -1, code);
    }
}
