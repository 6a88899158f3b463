package scanpay.it.engine;

/**
 * All members are static, so there is no per-instance state on the Java side; every call goes
 * straight to the native library.
 */
public class SPNativeEngine {

	static {
		// Runs once, when the class is first used. If the native library cannot be loaded, an
		// UnsatisfiedLinkError is thrown and none of these methods can be called.
		System.loadLibrary("ScanPay");
	}

	/**
	 * Initialize the native card detector.
	 */
	public static native void initSPCardDectector(int screenWidth,
			int screenHeight, int previewWidth, int previewHeight,
			float density, String model_path);

	/**
	 * Detect credit card on specified frame image.
	 * 
	 * @param data
	 *            RAW frame image.
	 * @param width
	 *            Frame image width.
	 * @param height
	 *            Frame image height.
	 * @param orientation
	 *            Screen rotation of the frame.
	 * @return Detection flags.
	 */
	public static native char detectCard(byte[] data, int width, int height,
			char orientation);

	/**
	 * Check if credit card is found.
	 */
	public static native boolean isCardFound();

	public static native void wrapCard();

	/**
	 * Scan credit card
	 * 
	 * @return True on success
	 */
	public static native boolean scanCard();

	/**
	 * Get the card number
	 */
	public static native String getCardNumber();

	/**
	 * Get the date number
	 */
	public static native String getDateNumber();

	/**
	 * Get the credit card image.
	 * 
	 * @param pixels
	 *            Table reference to store image.
	 */
	public static native void getImageWrap(int[] pixels);

	/**
	 * Release resources allocated by native engine.
	 */
	public static native void release();

}
