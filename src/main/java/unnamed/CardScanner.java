/*
 * Runs live card detection on camera preview frames and drives the corner guides that react to it.
 * Coordination goes through the bit set in state, which FocusTimerTask also writes. Bit 0x04 marks
 * autofocus running, 0x08 a decode waiting for focus to end, 0x02 a detection lock released by
 * updateAnimations, 0x40 a found card that stops all processing, and 0x80 a recent decode.
 * onPreviewFrame either hands a found card's bitmap to the FrameListener or starts a
 * CardDetectTask. updateAnimations shows corners from layoutFlags, and once all four are set it
 * triggers autofocus, decoding and a 10 s timeout.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import scanpay.it.engine.SPNativeEngine;

public final class CardScanner implements Camera.AutoFocusCallback, Camera.PreviewCallback, OrientationListener
{
	private LinearLayout topLeftLayout;
	private LinearLayout topRightLayout;
	private LinearLayout bottomRightLayout;
	private LinearLayout bottomLeftLayout;

	/**
	 * Read and written from camera callbacks and Timer threads, which is why the field is
	 * volatile.
	 */
	volatile char state;
	/**
	 * Corner bits read by updateAnimations: 0x80 is top left, 0x10 top right, 0x40 bottom left and
	 * 0x20 bottom right, so 0xF0 means all four.
	 */
	char layoutFlags;
	/**
	 * True while the hint text is showing. updateAnimations uses it to schedule autofocus only on
	 * the change from hint to all corners found.
	 */
	private Boolean showingHint;

	Camera camera;
	private Bitmap frame;

	Activity activity;

	private Timer focusTimer;
	Timer timeoutTimer;
	private Timer flagTimer;

	private FutureTask decodeTask;
	private FrameListener frameListener;

	private AlphaAnimation fadeOut;
	private AlphaAnimation fadeIn;

	public CardScanner(Activity activity, Camera camera, FrameListener frameListener)
	{
		this.camera = camera;
		this.frameListener = frameListener;
		state = 0;
		this.activity = activity;
		decodeTask = null;

		topLeftLayout = (LinearLayout)this.activity.findViewById(R.id.topLeftLayout);
		topRightLayout = (LinearLayout)this.activity.findViewById(R.id.topRightLayout);
		bottomRightLayout = (LinearLayout)this.activity.findViewById(R.id.bottomRightLayout);
		bottomLeftLayout = (LinearLayout)this.activity.findViewById(R.id.bottomLeftLayout);

		fadeIn = new AlphaAnimation(0, 1);
		fadeOut = new AlphaAnimation(1, 0);
		fadeIn.setDuration(200);
		fadeOut.setDuration(200);
		fadeIn.setFillAfter(true);
		fadeOut.setFillAfter(true);

		// Zero-to-zero alpha with fill-after keeps the corner guides invisible from the start,
		// until updateAnimations fades them in.
		AlphaAnimation hideAnimation = new AlphaAnimation(0,0);
		hideAnimation.setFillAfter(true);
		hideAnimation.setDuration(0);

		topLeftLayout.startAnimation(hideAnimation);
		topRightLayout.startAnimation(hideAnimation);
		bottomRightLayout.startAnimation(hideAnimation);
		bottomLeftLayout.startAnimation(hideAnimation);

		layoutFlags = 0;
		showingHint = true;

		// Needs a non-null camera, which CameraStartTask checks before it constructs the scanner.
		this.scheduleAutoFocus();
	}

	/**
	 * Starts an autofocus now and replaces any focus timer with one that fires after 1 ms and then
	 * every 3000 ms. FocusTimerTask restarts autofocus only while bit 0x04 is clear, so a focus in
	 * progress is not interrupted. Nothing happens while 0x20 is set.
	 */
	private void scheduleAutoFocus()
	{
		if (hasFlag((char) 0x20))
			return;

		// mark autofocus as in progress
		state |= 4;
		camera.autoFocus(this);

		if (focusTimer != null)
			focusTimer.cancel();

		focusTimer = new Timer();
		focusTimer.scheduleAtFixedRate(new FocusTimerTask(this), 1, 3000);
	}

	// autofocus callback
	public final void onAutoFocus(boolean success, Camera camera)
	{
		// don't clear the autofocus flag if the scanner is marked as ready
		if (hasFlag((char) 0x40))
			return;

		// autofocus done: engine can be unlocked
		state &= ~4;

		// was card detect postponed?
		if (hasFlag((char) 0x08))
			decodeCard();
	}

	/**
	 * Resetting state to 0 first clears the autofocus, postponement and detection-lock bits
	 * together, before one decode runs and is marked with 0x80 for 500 ms.
	 */
	private void decodeCard()
	{
		// state is already checked, but just in case...
		if (hasFlag((char) 0x40))
			return;

		state = 0;

		// A decode that has not finished is left alone rather than replaced.
		if (decodeTask != null && !decodeTask.isDone())
			return;

		SPNativeEngine.wrapCard();

		if (decodeTask == null || decodeTask.isDone())
		{
			// FutureTask.run executes ScanCallable on the calling thread. The task is therefore
			// done when run returns, and onPreviewFrame can read its Boolean result with get
			// without blocking.
			decodeTask = new FutureTask(new ScanCallable());
			decodeTask.run();

			if (!hasFlag((char) 0x80))
			{
				state |= 0x80;

				// While 0x80 is set, updateAnimations treats all four corners as detected.
				// FlagClearTask is scheduled 500 ms later, on a single timer that stopTimers also
				// cancels.
				if (flagTimer != null)
					flagTimer.cancel();

				flagTimer = new Timer();
				flagTimer.schedule(new FlagClearTask(this), 500);
			}
		}
	}

	public final void onPreviewFrame(byte[] data, Camera camera)
	{
		try
		{
			// card found by the engine or by the finished decode task
			if ((!hasFlag((char) 0x40) && SPNativeEngine.isCardFound())
				|| (!hasFlag((char) 0x40) && decodeTask != null && decodeTask.isDone() && ((Boolean)decodeTask.get()).booleanValue()))
			{
				// The engine image is a fixed 445 by 276 bitmap, which is 122,820 ARGB ints copied
				// row by row with a stride of 445.
				frame = Bitmap.createBitmap(445, 276, Bitmap.Config.ARGB_8888);

				int[] pixels = new int[445 * 276];
				SPNativeEngine.getImageWrap(pixels);

				frame.setPixels(pixels, 0, 445, 0, 0, 445, 276);

				// we have a card: engine is locked
				state = 64;

				// Timers are cancelled before the handover, so no further focus, flag or timeout
				// run is scheduled. Without a listener, the bitmap just stays in frame and the
				// timers keep running.
				if (frameListener != null)
				{
					// card found: stopping timers
					stopTimers();
					frameListener.onFrame(frame);
				}

				return;
			}
		}
		catch(InterruptedException e)
		{
			// An interrupted or failed get is only printed, and the method then falls through to
			// the detection branch below.
			e.printStackTrace();
		}
		catch(ExecutionException e2)
		{
			e2.printStackTrace();
		}

		// A CardDetectTask starts for the raw frame only when none of 0x02, 0x20, 0x04 or 0x40 is
		// set. Frames arriving during autofocus, or before updateAnimations releases 0x02, are
		// dropped.
		if (data != null && camera != null
			&& !hasFlag((char) 0x02) // engine state lock
			&& !hasFlag((char) 0x20)
			&& !hasFlag((char) 0x04) // autofocusing
			&& !hasFlag((char) 0x40)) //scanner locked
		{
			new CardDetectTask(this, data).execute();
		}
	}

	/**
	 * Cancels and nulls all three timers. The null timeoutTimer lets updateAnimations schedule a
	 * fresh 10 s timeout later.
	 */
	public final void stopTimers()
	{
		if (timeoutTimer != null)
			timeoutTimer.cancel();

		timeoutTimer = null;

		if (focusTimer != null)
			focusTimer.cancel();

		focusTimer = null;

		if (flagTimer != null)
			flagTimer.cancel();

		flagTimer = null;
	}

	/**
	 * While state holds 0x80, layoutFlags is forced to 0x80 | 0x70 = 0xF0, so all four corners
	 * show.
	 */
	public final void updateAnimations()
	{
		if (hasFlag((char) 0x80))
			layoutFlags = 0x80 | 0x70;

		char flags = layoutFlags;

		// animate borders
		// top left
		if ((flags & 0x80) == 0x80 && topLeftLayout.getAnimation() != fadeIn)
		{
			topLeftLayout.setAnimation(fadeIn);
			topLeftLayout.startAnimation(fadeIn);
		}
		else if ((flags & 0x80) != 0x80 && topLeftLayout.getAnimation() != fadeOut)
		{
			topLeftLayout.setAnimation(fadeOut);
			topLeftLayout.startAnimation(fadeOut);
		}

		// bottom right
		if ((flags & 0x20) == 0x20 && bottomRightLayout.getAnimation() != fadeIn)
		{
			bottomRightLayout.setAnimation(fadeIn);
			bottomRightLayout.startAnimation(fadeIn);
		}
		else if ((flags & 0x20) != 0x20 && bottomRightLayout.getAnimation() != fadeOut)
		{
			bottomRightLayout.setAnimation(fadeOut);
			bottomRightLayout.startAnimation(fadeOut);
		}

		// bottom left
		if ((flags & 0x40) == 0x40 && bottomLeftLayout.getAnimation() != fadeIn)
		{
			bottomLeftLayout.setAnimation(fadeIn);
			bottomLeftLayout.startAnimation(fadeIn);
		}
		else if ((flags & 0x40) != 0x40 && bottomLeftLayout.getAnimation() != fadeOut)
		{
			bottomLeftLayout.setAnimation(fadeOut);
			bottomLeftLayout.startAnimation(fadeOut);
		}

		// top right
		if ((flags & 0x10) == 0x10 && topRightLayout.getAnimation() != fadeIn)
		{
			topRightLayout.setAnimation(fadeIn);
			topRightLayout.startAnimation(fadeIn);
		}
		else if ((flags & 0x10) != 0x10 && topRightLayout.getAnimation() != fadeOut)
		{
			topRightLayout.setAnimation(fadeOut);
			topRightLayout.startAnimation(fadeOut);
		}

		// all four corners detected
		if ((layoutFlags & 0x80) == 0x80
			&& (layoutFlags & 0x10) == 0x10
			&& (layoutFlags & 0x40) == 0x40
			&& (layoutFlags & 0x20) == 0x20)
		{
			// hide card example image
			showCardExample(false);

			TextView mainText = (TextView)activity.findViewById(R.id.mainText);

			if (mainText != null)
			{
				mainText.setText(LocalizedStrings.getInstance().translate("scanning message"));
				// The tag must be a Float holding the current text angle, as OrientationWatcher
				// stores it on mainText. Reapplying it as a zero-length rotation keeps the new
				// text turned with the screen.
				float angle = ((Float)mainText.getTag()).floatValue();
				RotateAnimation layoutTextAnimation = new RotateAnimation(angle, angle, mainText.getWidth() / 2, mainText.getHeight() / 2);
				layoutTextAnimation.setDuration(0);
				layoutTextAnimation.setFillAfter(true);
				mainText.startAnimation(layoutTextAnimation);
			}

			// Autofocus is scheduled only on the first call after the hint was showing, not on
			// every call with all corners found.
			if (showingHint)
				scheduleAutoFocus();

			showingHint = false;

			// is engine locked (autofocusing)?
			if (!hasFlag((char) 0x04))
				decodeCard();
			else // yes, so delay
				state |= 8;

			// The 10 000 ms timeout is created once and kept until stopTimers clears it, so later
			// calls do not push it back.
			if (timeoutTimer == null)
			{
				timeoutTimer = new Timer();
				timeoutTimer.schedule(new ScanTimeoutTask(this), 10000);
			}
		}
		else
		{
			// Any missing corner returns to the hint state, so the next full detection schedules
			// autofocus again.
			showingHint = true;

			TextView mainText = (TextView)activity.findViewById(R.id.mainText);

			if (mainText != null)
			{
				mainText.setText(LocalizedStrings.getInstance().translate("Hold your card here"));
				float angle = ((Float)mainText.getTag()).floatValue();
				RotateAnimation layoutTextAnimation = new RotateAnimation(angle, angle, mainText.getWidth() / 2, mainText.getHeight() / 2);
				layoutTextAnimation.setDuration(0);
				layoutTextAnimation.setFillAfter(true);
				mainText.startAnimation(layoutTextAnimation);
			}

			int color = Color.parseColor("#ffffff");
			topRightLayout.setBackgroundColor(color);
			topRightLayout.bringToFront();

			topLeftLayout.setBackgroundColor(color);
			topLeftLayout.bringToFront();

			bottomRightLayout.setBackgroundColor(color);
			bottomRightLayout.bringToFront();

			bottomLeftLayout.setBackgroundColor(color);
			bottomLeftLayout.bringToFront();
		}

		// unlock card detect engine
		state &= ~0x02;
	}

	/**
	 * Replacing state with 0x40 alone clears every other bit. Afterwards onAutoFocus and
	 * decodeCard return at once, and onPreviewFrame neither delivers frames nor starts detection.
	 */
	public final void markReady()
	{
		state = 64;
	}

	/**
	 * Hides the current corner views, then switches to the set for the new orientation and shows
	 * them. Bottom matches no branch, so the same views are hidden and shown again. Left reuses
	 * the landscape set with top and bottom swapped.
	 */
	@Override
	public final void setOrientation(ScreenOrientation newState)
	{
		topLeftLayout.clearAnimation();
		bottomRightLayout.clearAnimation();
		topRightLayout.clearAnimation();
		bottomLeftLayout.clearAnimation();

		AlphaAnimation hideAnimation = new AlphaAnimation(0,0);
		hideAnimation.setDuration(0);
		hideAnimation.setFillAfter(true);

		topLeftLayout.startAnimation(hideAnimation);
		bottomRightLayout.startAnimation(hideAnimation);
		topRightLayout.startAnimation(hideAnimation);
		bottomLeftLayout.startAnimation(hideAnimation);

		topLeftLayout.setVisibility(View.INVISIBLE);
		bottomRightLayout.setVisibility(View.INVISIBLE);
		topRightLayout.setVisibility(View.INVISIBLE);
		bottomLeftLayout.setVisibility(View.INVISIBLE);

		if (newState == ScreenOrientation.Top)
		{
			topLeftLayout = (LinearLayout)activity.findViewById(R.id.topLeftLayout);
			topRightLayout = (LinearLayout)activity.findViewById(R.id.topRightLayout);
			bottomRightLayout = (LinearLayout)activity.findViewById(R.id.bottomRightLayout);
			bottomLeftLayout = (LinearLayout)activity.findViewById(R.id.bottomLeftLayout);
		}
		else if (newState == ScreenOrientation.Right)
		{
			topLeftLayout = (LinearLayout)activity.findViewById(R.id.topLeftLayoutRight);
			topRightLayout = (LinearLayout)activity.findViewById(R.id.topRightLayoutRight);
			bottomRightLayout = (LinearLayout)activity.findViewById(R.id.bottomRightLayoutRight);
			bottomLeftLayout = (LinearLayout)activity.findViewById(R.id.bottomLeftLayoutRight);
		}
		else if (newState == ScreenOrientation.Left)
		{
			// landscape layouts reused with corners swapped
			topLeftLayout = (LinearLayout)activity.findViewById(R.id.bottomLeftLayoutRight);
			topRightLayout = (LinearLayout)activity.findViewById(R.id.bottomRightLayoutRight);
			bottomRightLayout = (LinearLayout)activity.findViewById(R.id.topRightLayoutRight);
			bottomLeftLayout = (LinearLayout)activity.findViewById(R.id.topLeftLayoutRight);
		}

		topLeftLayout.setVisibility(View.VISIBLE);
		bottomRightLayout.setVisibility(View.VISIBLE);
		topRightLayout.setVisibility(View.VISIBLE);
		bottomLeftLayout.setVisibility(View.VISIBLE);
	}

	public final void showCardExample(Boolean visible)
	{
		ImageView cardExample = (ImageView)activity.findViewById(R.id.cardExample);

		if (visible)
			cardExample.setImageBitmap(ImageAssets.getBitmap("card_example"));
		else
			cardExample.setImageBitmap(null);
	}

	/**
	 * True only when every bit of flag is set. With state 0x44, hasFlag(0x04) and hasFlag(0x40)
	 * are true, but hasFlag(0x08) is false.
	 */
	Boolean hasFlag(char flag)
	{
		if ((state & flag) == flag)
			return true;

		return false;
	}
}
