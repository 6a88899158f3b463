/*
 * ScanPayActivity implements this: it stops scanning, shows the image and starts the token check.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * Gets the 445 x 276 card image once CardScanner has read a card.
 */
public interface FrameListener
{
	void onFrame(Bitmap frame);
}
