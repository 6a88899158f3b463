package unnamed;

import android.os.AsyncTask;

import scanpay.it.ScanPayActivity;
import scanpay.it.engine.SPNativeEngine;

/**
 * Card detection task, compute data to determine if a card is visible in the
 * video frame.
 * 
 */
final class CardDetectTask extends AsyncTask<Object, Object, Object> {

	private CardScanner scanner;

	private final byte[] frameData;

	CardDetectTask(CardScanner scanner, byte[] data) {
		this.scanner = scanner;
		this.frameData = data;
	}

	/**
	 * Runs on the UI thread once detection is done, so the animations can be updated here.
	 */
	@Override
	protected void onPostExecute(Object result) {
		scanner.updateAnimations();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Bit 0x02 is set before detection starts.
		scanner.state |= 0x02;
		// The frame is declared as 640x480, so the data must come from a preview of that size.
		scanner.layoutFlags = SPNativeEngine
				.detectCard(frameData, 640, 480,
						((ScanPayActivity) scanner.activity).getOrientation().getFlags());
		return null;
	}

}
