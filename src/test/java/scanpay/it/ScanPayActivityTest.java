package scanpay.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import scanpay.it.model.SPCreditCard;
import server.TokenServer;
import scanpay.it.model.SPOrder;
import unnamed.CameraPreview;
import unnamed.ScreenOrientation;

@RunWith(RobolectricTestRunner.class)
public class ScanPayActivityTest
{
	/** AsyncTasks wait here until the test runs them. */
	static final List<Runnable> background = new ArrayList<>();
	ActivityController<ScanPayActivity> controller;
	ScanPayActivity activity;
	Camera camera;

	@Before
	public void setUp()
	{
		background.clear();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	@After
	public void tearDown()
	{
		System.clearProperty("scanpay.card.number");
		System.clearProperty("scanpay.card.date");
		System.clearProperty("scanpay.server");
		if (controller != null)
			controller.pause().stop().destroy();
	}

	void start()
	{
		Intent intent = new Intent().putExtra("token", "tok 42").putExtra("mode", "payement")
				.putExtra("sporder", new SPOrder("Two tickets", 12.5));
		controller = Robolectric.buildActivity(ScanPayActivity.class, intent).setup();
		activity = controller.get();
		camera = ((CameraPreview)activity.findViewById(8)).getCamera();
	}

	static void runBackground()
	{
		while (!background.isEmpty())
			background.remove(0).run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A 640x480 NV21 frame, dark but for the bright 16 px squares at the given guide corners. */
	static byte[] frame(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight)
	{
		byte[] data = new byte[640 * 480 * 3 / 2];
		int left = (640 - 445) / 2, top = (480 - 276) / 2;
		int[][] corners = { topLeft ? new int[] { left, top } : null, topRight ? new int[] { left + 429, top } : null,
				bottomLeft ? new int[] { left, top + 260 } : null, bottomRight ? new int[] { left + 429, top + 260 } : null };
		for (int[] corner : corners)
			for (int y = 0; corner != null && y < 16; y++)
				Arrays.fill(data, (corner[1] + y) * 640 + corner[0], (corner[1] + y) * 640 + corner[0] + 16, (byte)0xF0);
		return data;
	}

	/** The device: autofocus ends, then a frame arrives and its detection runs. */
	void deliver(byte[] data)
	{
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(camera).invokePreviewCallback(data);
		runBackground();
	}

	String mainText()
	{
		return ((TextView)activity.findViewById(12)).getText().toString();
	}

	@Test
	public void aCardBeforeTheCameraIsReadAndHandedToValidation()
	{
		System.setProperty("scanpay.card.number", "4970100000000063");
		System.setProperty("scanpay.card.date", "04/27");
		start();

		deliver(frame(true, true, true, true));
		assertEquals("Scanning in progress ...", mainText());
		// the decode waited for the autofocus that all four corners started
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(camera).invokePreviewCallback(frame(false, false, false, false));

		Bitmap scanned = ((BitmapDrawable)((ImageView)activity.findViewById(9)).getDrawable()).getBitmap();
		assertEquals(445, scanned.getWidth());
		assertEquals(276, scanned.getHeight());
		assertEquals(View.VISIBLE, activity.findViewById(10).getVisibility());

		// behind the token check
		activity.onResponse(activity, null);
		Intent validation = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(SPValidationActivity.class.getName(), validation.getComponent().getClassName());
		SPCreditCard card = validation.getParcelableExtra("creditcard");
		assertEquals("4970100000000063", card.getNumber());
		assertEquals("04", card.month);
		assertEquals("27", card.year);
		assertEquals(445, card.image.getWidth());
		assertEquals("payement", validation.getStringExtra("mode"));
		assertEquals(12.5, ((SPOrder)validation.getParcelableExtra("sporder")).amount, 0);
	}

	/** Starts the scan screen and hands it a read card, so that the token check runs. */
	void checkToken(String server)
	{
		System.setProperty("scanpay.server", server);
		start();
		activity.onFrame(Bitmap.createBitmap(445, 276, Bitmap.Config.ARGB_8888));
		runBackground();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aRefusedTokenCancelsTheScan() throws Exception
	{
		TokenServer server = new TokenServer(0);
		checkToken(server.url());
		server.stop();
		assertEquals("Your token is wrong", ShadowToast.getTextOfLatestToast());
		assertEquals("POST / token=tok+42", server.lastRequest());
	}

	@Test
	public void withNoServerTheScanAsksForAConnection() throws Exception
	{
		TokenServer server = new TokenServer(0);
		server.stop();
		checkToken(server.url());
		assertEquals("An internet connexion is required for scan", ShadowToast.getTextOfLatestToast());
	}
}
