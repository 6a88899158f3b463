package unnamed;

import java.util.TimerTask;

/**
 * TimerTask that clears the 0x80 flag of the scanner state.
 * 
 */
final class FlagClearTask extends TimerTask {

	private CardScanner scanner;

	FlagClearTask(CardScanner scanner) {
		this.scanner = scanner;
	}

	@Override
	public void run() {
		// Runs on the timer's thread and clears only bit 0x80, leaving the other state bits as
		// they are.
		scanner.state &= ~0x80;

	}

}
