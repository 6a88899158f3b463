package unnamed;

import java.util.TimerTask;

/**
 * TimerTask that notifies the scanner's listener of a scan timeout and stops
 * the timers.
 *
 */
final class ScanTimeoutTask extends TimerTask {

    private CardScanner scanner;

    ScanTimeoutTask(CardScanner scanner) {
        this.scanner = scanner;
    }

    /**
     * Runs on the timer thread. The activity must implement ScanListener, and it is notified
     * before the timers are stopped.
     */
    @Override public void run() {
        ((ScanListener) scanner.activity).onTimeout();
        scanner.stopTimers();
    }

}
