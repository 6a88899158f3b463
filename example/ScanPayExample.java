/*
 * Runs the scan screen the way a calling app and a device would, printing each step. A TokenServer
 * and three system properties are set up first, then AsyncTask work is made to run inline so that
 * each frame's detection finishes before the next line. The activity is opened with the caller's
 * extras, its preview surface is created by hand, and up to three bright frames are fed. Last, it
 * prints the scanned image, the request the server saw, the latest toast and the result.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import scanpay.it.ScanPayActivity;
import scanpay.it.model.SPCreditCard;
import scanpay.it.model.SPOrder;
import server.TokenServer;
import unnamed.CameraPreview;

/**
 * The library started as an app would start it, on Robolectric: this class plays the calling app
 * and the device. Run it with: mvn -B test -Dtest=ScanPayExample
 */
@RunWith(RobolectricTestRunner.class)
public class ScanPayExample
{
	@Test
	public void scanACard() throws Exception
	{
		// the vendor's server, as its stand-in on this machine, and the card before the camera
		TokenServer server = new TokenServer(0);
		// The activity reads this property only when a card has been read, but it must be set
		// before any frame arrives.
		System.setProperty("scanpay.server", server.url());
		System.setProperty("scanpay.card.number", "4970100000000063");
		System.setProperty("scanpay.card.date", "04/27");
		// background work runs at once, as if the device were quick
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// the app
		Intent intent = new Intent().putExtra("token", "my-app-token").putExtra("mode", "payement")
				.putExtra("sporder", new SPOrder("Two tickets", 12.5));
		// setup() runs onCreate through onResume, so the preview, camera and scan session exist
		// once it returns.
		ActivityController<ScanPayActivity> controller = Robolectric.buildActivity(ScanPayActivity.class, intent).setup();
		ScanPayActivity scan = controller.get();
		// 12 is R.id.mainText, the scan screen's instruction text.
		TextView mainText = (TextView)scan.findViewById(12);
		System.out.println("scan screen: " + mainText.getText());

		// the device: the preview's surface, then autofocus and frames with a bright card in them
		CameraPreview preview = (CameraPreview)scan.findViewById(8);
		// The preview's surface callbacks are called by hand: surfaceChanged is what sets 640x480
		// and starts the preview.
		SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
		preview.surfaceCreated(holder);
		preview.surfaceChanged(holder, PixelFormat.OPAQUE, 640, 480);
		Camera camera = preview.getCamera();
		Camera.Size size = camera.getParameters().getPreviewSize();
		System.out.println("camera preview: " + size.width + "x" + size.height);

		// One NV21 frame: 640*480 = 307200 luma bytes, then 153600 chroma bytes, 460800 in all.
		byte[] frame = new byte[640 * 480 * 3 / 2];
		// Only the luma plane is set to 0xF0, so the whole picture is bright while the chroma
		// stays zero.
		Arrays.fill(frame, 0, 640 * 480, (byte)0xF0);
		// At most three frames; the loop stops as soon as the activity finishes.
		for (int i = 0; i < 3 && !scan.isFinishing(); i++)
		{
			// The scanner asks for autofocus and decodes only on a frame after the focus has
			// completed, so the callback is completed before each frame.
			if (shadowOf(camera).hasRequestedAutoFocus())
				shadowOf(camera).invokeAutoFocusCallback(true, camera);
			shadowOf(camera).invokePreviewCallback(frame);
			// Runs whatever detection posted to the main thread before the text is read.
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("frame " + (i + 1) + ": " + mainText.getText());
		}

		Drawable scanned = ((ImageView)scan.findViewById(9)).getDrawable();
		System.out.println("card image shown: " + scanned.getIntrinsicWidth() + "x" + scanned.getIntrinsicHeight());
		System.out.println("token server saw: " + server.lastRequest());
		System.out.println("message shown: " + ShadowToast.getTextOfLatestToast());
		// Any code other than RESULT_OK, including one never set, prints as RESULT_CANCELED.
		int result = shadowOf(scan).getResultCode();
		System.out.println("result: " + (result == Activity.RESULT_OK ? "RESULT_OK" : "RESULT_CANCELED"));
		if (result == Activity.RESULT_OK)
		{
			SPCreditCard card = shadowOf(scan).getResultIntent().getParcelableExtra("creditcard");
			System.out.println("card: " + card.formatCardNumber() + " " + card.month + "/" + card.year);
		}

		// Destroying the activity stops the session and releases the camera and engine; the server
		// is stopped only after that.
		controller.pause().stop().destroy();
		server.stop();
	}
}
