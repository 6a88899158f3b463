/*
 * Tests ScanPayActivity against Robolectric's camera. setUp queues AsyncTask work in a list
 * instead of running it, and deliver() completes any autofocus, hands over a frame, then drains
 * that list and the main looper, so a frame's whole detection is done before the asserts. frame()
 * builds NV21 frames lit at chosen corners of the 445x276 guide centred in 640x480. Each test sets
 * the card and server properties it needs; tearDown clears them and destroys the activity, which
 * releases its camera and engine. Covers a full read, corner feedback, timeouts, flash,
 * orientation, manual entry and the token check.
 */
package scanpay.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.ScreenOrientation.Left;
import static unnamed.ScreenOrientation.Right;
import static unnamed.ScreenOrientation.Top;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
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
import unnamed.OrientationWatcher;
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
		// controller is null when a test fails before start().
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

	/**
	 * Runs queued tasks in order; work queued while draining also runs because the loop checks
	 * again. Then the main looper runs what they posted.
	 */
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
		// Integer division: left = 195 / 2 = 97 and top = 204 / 2 = 102.
		int left = (640 - 445) / 2, top = (480 - 276) / 2;
		// 429 = 445 - 16 and 260 = 276 - 16, so each 16 px square sits inside a corner of the
		// guide; the top-right one covers x 526 to 541, y 102 to 117.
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
		// Autofocus is completed only if the scanner asked for it.
		if (shadowOf(camera).hasRequestedAutoFocus())
			shadowOf(camera).invokeAutoFocusCallback(true, camera);
		shadowOf(camera).invokePreviewCallback(data);
		runBackground();
	}

	Bitmap scanned()
	{
		return ((BitmapDrawable)((ImageView)activity.findViewById(9)).getDrawable()).getBitmap();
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
		// the token check stays queued
		System.setProperty("scanpay.server", "http://localhost/");
		start();

		deliver(frame(true, true, true, true));
		assertEquals("Scanning in progress ...", mainText());
		// the decode waits for the autofocus that all four corners start; the next frame shows
		deliver(frame(false, false, false, false));

		assertEquals(445, scanned().getWidth());
		assertEquals(276, scanned().getHeight());
		// 10 is the loading indicator, shown while the token check waits.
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
		// The caller's order reaches validation unchanged.
		assertEquals(12.5, ((SPOrder)validation.getParcelableExtra("sporder")).amount, 0);

		Intent validated = new Intent().putExtra("creditcard", card);
		shadowOf(activity).receiveResult(validation, Activity.RESULT_OK, validated);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertSame(validated, shadowOf(activity).getResultIntent());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachBrightCornerLightsItsOwnCornerAndADarkFrameNone()
	{
		start();
		// The dark frame leaves every corner with the fade-out animation, taken from corner 13.
		deliver(frame(false, false, false, false));
		Animation fadeOut = activity.findViewById(13).getAnimation();
		// Same order as frame()'s arguments: top-left 13, top-right 16, bottom-left 15,
		// bottom-right 14.
		int[] corners = { 13, 16, 15, 14 };
		for (int lit = 0; lit < 4; lit++)
		{
			deliver(frame(lit == 0, lit == 1, lit == 2, lit == 3));
			for (int corner = 0; corner < 4; corner++)
				assertEquals(corner != lit, activity.findViewById(corners[corner]).getAnimation() == fadeOut);
			assertEquals("Hold your card within the frame", mainText());
		}
		deliver(frame(false, false, false, false));
		for (int corner : corners)
			assertSame(fadeOut, activity.findViewById(corner).getAnimation());
	}

	@Test
	public void withNoCardBeforeTheCameraTheScanTimesOutWithHelp() throws Exception
	{
		start();
		// Four lit corners twice, but no card properties are set, so nothing is read.
		deliver(frame(true, true, true, true));
		deliver(frame(true, true, true, true));
		assertNull(scanned());
		// The timeout fires on a timer thread in real time, so this waits up to 150 x 100 ms = 15
		// s, idling the main looper to show the toast it posts.
		for (int i = 0; i < 150 && ShadowToast.getTextOfLatestToast() == null; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The English text for the "Help scan" key.
		assertEquals("Trouble scanning your card ? If light conditions are poor, you can switch to typing mode.",
				ShadowToast.getTextOfLatestToast());
	}

	static int iconColour(View button)
	{
		// The pixel at (8, 27) of the button's background changes with the torch state.
		return ((BitmapDrawable)button.getBackground()).getBitmap().getPixel(8, 27);
	}

	@Test
	public void theFlashButtonSwitchesTheTorchAndItsIcon()
	{
		// Flash modes are set on a camera opened here before start(); the activity's camera is
		// expected to see the same parameters.
		Camera.Parameters shared = Camera.open().getParameters();
		shadowOf(shared).setSupportedFlashModes("off", "torch");
		shared.setFlashMode("off");
		start();
		View flash = activity.findViewById(6);
		int off = iconColour(flash);

		flash.performClick();
		assertEquals("torch", camera.getParameters().getFlashMode());
		assertNotEquals(off, iconColour(flash));
		flash.performClick();
		assertEquals("off", camera.getParameters().getFlashMode());
		assertEquals(off, iconColour(flash));
	}

	@Test
	public void aTurnSwapsTheCornerSetOnlyWithinItsBands()
	{
		start();
		OrientationWatcher watcher = activity.getOrientation();
		// Each angle is applied on top of the previous orientation, so the result depends on
		// history: 250 stays Right after Right, while 260 after Top gives Left, and -1 leaves Left
		// unchanged.
		int[] angles = { 70, 71, 120, 250, 289, -1, 340, 341, 260, 69 };
		ScreenOrientation[] expected = { Top, Right, Right, Right, Left, Left, Left, Top, Left, Top };
		for (int i = 0; i < angles.length; i++)
		{
			watcher.onOrientationChanged(angles[i]);
			assertEquals("angle " + angles[i], expected[i], watcher.getOrientation());
		}

		watcher.onOrientationChanged(100);
		assertEquals(0xC0, watcher.getFlags());
		// The main text's tag holds its rotation of -90 degrees.
		assertEquals(-90F, activity.findViewById(12).getTag());
		assertEquals(View.GONE, activity.findViewById(37).getVisibility());
		// Ids 33 to 36 are the right-hand corner layouts, 20 above the usual corners 13 to 16,
		// which are hidden.
		for (int corner = 13; corner <= 16; corner++)
		{
			assertEquals(View.INVISIBLE, activity.findViewById(corner).getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(corner + 20).getVisibility());
		}
	}

	@Test
	public void manualEntryOpensTheManualScreenAndACancelScansAgain()
	{
		start();
		// 18 is the orientation layout; the first child of its last child is the manual entry
		// button.
		ViewGroup frame = (ViewGroup)activity.findViewById(18);
		((ViewGroup)frame.getChildAt(frame.getChildCount() - 1)).getChildAt(0).performClick();

		Intent manual = shadowOf(activity).getNextStartedActivityForResult().intent;
		// An empty number is what selects the manual layout, with its field 28.
		assertEquals("", ((SPCreditCard)manual.getParcelableExtra("creditcard")).getNumber());
		SPValidationActivity validation = Robolectric.buildActivity(SPValidationActivity.class, manual).setup().get();
		assertNotNull(validation.findViewById(28));

		// A cancel restarts scanning: the screen stays, the loading indicator is hidden again, and
		// a new frame starts a scan.
		shadowOf(activity).receiveResult(manual, Activity.RESULT_CANCELED, null);
		assertFalse(activity.isFinishing());
		assertEquals(View.INVISIBLE, activity.findViewById(10).getVisibility());
		deliver(frame(true, true, true, true));
		assertEquals("Scanning in progress ...", mainText());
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
		// The token was form-encoded: its space became "+".
		assertEquals("POST / token=tok+42", server.lastRequest());
	}

	@Test
	public void withNoServerTheScanAsksForAConnection() throws Exception
	{
		TokenServer server = new TokenServer(0);
		// Stopped before use, so the request cannot connect, and the toast asks for a connection
		// instead of saying the token is wrong.
		server.stop();
		checkToken(server.url());
		assertEquals("An internet connexion is required for scan", ShadowToast.getTextOfLatestToast());
	}
}
