package unnamed;

import java.util.TimerTask;

/**
 * Runs on the Timer thread every 3000 ms. Setting 0x04 before autoFocus pauses detection until
 * onAutoFocus clears it.
 */
final class FocusTimerTask extends TimerTask
{
	private CardScanner scanner;

	FocusTimerTask(CardScanner scanner)
	{
		this.scanner = scanner;
	}

	@Override
	public final void run()
	{
		// don't trigger autofocus while one is in progress
		if (!this.scanner.hasFlag((char) 0x04))
		{
			this.scanner.state |= 4;
			this.scanner.camera.autoFocus(this.scanner);
		}
	}
}
