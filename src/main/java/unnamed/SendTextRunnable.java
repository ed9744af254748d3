package unnamed;

/**
 * Sends text to the session's target, which is read only when run.
 */
class SendTextRunnable implements Runnable {
    final TextSender sender;
    final String text;
    final int code;

    SendTextRunnable(TextSender r, String i1, int i2) {
        sender = r;
        text = i1;
        code = i2;
    }

    public void run() {
        sender.sendText(sender.session.target, text, -1, code);
    }
}
