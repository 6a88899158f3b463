package unnamed;

/**
 * Ids of the views that CardScanView and ValidationLayoutBuilder build in code.
 */
public final class R
{
	public static final class id
	{
		public static final int frameImage = 4;
		public static final int cameraLayout = 5;
		public static final int flashButton = 6;
		public static final int cameraPreview = 8;
		public static final int scannedCard = 9;
		public static final int loadingGif = 10;
		public static final int layout = 11;
		public static final int mainText = 12;
		public static final int topLeftLayout = 13;
		public static final int bottomRightLayout = 14;
		public static final int bottomLeftLayout = 15;
		public static final int topRightLayout = 16;
		public static final int orientationLayout = 18;
		public static final int cardImage = 19;
		public static final int submitButton = 24;
		public static final int monthField = 25;
		public static final int yearField = 26;
		public static final int securityCodeField = 27;
		public static final int manualPan = 28;
		public static final int topLeftLayoutRight = 33;
		public static final int bottomRightLayoutRight = 34;
		public static final int bottomLeftLayoutRight = 35;
		public static final int topRightLayoutRight = 36;
		public static final int layoutText = 37;
		public static final int cardExample = 39;
	}
}
