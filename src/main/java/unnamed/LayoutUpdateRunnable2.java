/*
 * Run on the UI thread by MessagePollingThread3 to call the owner's setLayout2.
 */
package unnamed;

class LayoutUpdateRunnable2 implements Runnable {
    final MessagePollingThread3 outer;

    LayoutUpdateRunnable2(MessagePollingThread3 r) {
        outer = r;
    }

    public void run() {
        outer.emoticon.setLayout2();
    }
}
