package unnamed;

import android.hardware.Camera;

import scanpay.it.ScanPayActivity;

/**
 * camera and scanner stay null until CameraStartTask finds a camera. Until then stopScanning does
 * nothing.
 */
public final class ScanSession
{
	public ScanPayActivity activity;
	public Camera camera;
	public CardScanner scanner;

	public ScanSession(ScanPayActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Stop the scanner timers and mark the scanner as ready
	 */
	public final void stopScanning()
	{
		if (scanner != null)
		{
			scanner.stopTimers();

			// scanner should not process frames anymore
			scanner.markReady();
		}
	}
}
