/*
 * Runs the camera screen that reads a card, then checks the caller's token before handing the card
 * on. onCreate builds the CardScanView, ties the OrientationWatcher and a ScanSession to it, and
 * startScanning prepares the engine and starts the camera. onFrame stops the scan, builds a card
 * from the engine's number and date and POSTs the token. onResponse then cancels with the server's
 * message or opens SPValidationActivity, whose RESULT_OK is passed up, while any other result
 * releases the engine and scans again.
 */
package scanpay.it;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.Toast;

import scanpay.it.engine.SPNativeEngine;
import scanpay.it.model.SPCreditCard;

import unnamed.CameraPreview;
import unnamed.CameraStartTask;
import unnamed.CardScanView;
import unnamed.FrameListener;
import unnamed.HttpMethod;
import unnamed.HttpRequestTask;
import unnamed.LocalizedStrings;
import unnamed.OrientationWatcher;
import unnamed.PendingCallback;
import unnamed.R;
import unnamed.RequestResult;
import unnamed.ResponseListener;
import unnamed.ScanListener;
import unnamed.ScanSession;

/**
 * Reads a card through the camera. The caller starts it for result with "token", "mode" and, in
 * payment mode, "sporder"; it gets RESULT_OK with "creditcard" once the card is validated. The
 * token server's address is the system property scanpay.server.
 */
public class ScanPayActivity extends Activity implements FrameListener, ScanListener, OnClickListener, ResponseListener
{
	private OrientationWatcher orientation;
	private ScanSession session;
	/**
	 * Set only by onFrame and read by onResponse, so it carries the read card across the token
	 * request.
	 */
	private SPCreditCard creditcard;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		CardScanView scanView = new CardScanView(this);
		setContentView(scanView);

		// Looks its views up in the content set above.
		orientation = new OrientationWatcher(this);
		scanView.setRotationSource(orientation);
		// The session reports back to this activity, which is both its FrameListener and its
		// ScanListener.
		session = new ScanSession(this);

		startScanning();
	}

	/**
	 * CameraStartTask runs at once on the UI thread, so the scanner it makes is there to listen;
	 * enable() tells it the current orientation.
	 */
	private void startScanning()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Frame size 640x480 matches the preview size that CameraPreview sets; the engine also
		// gets the screen size in pixels, density and the files directory.
		SPNativeEngine.initSPCardDectector(metrics.widthPixels, metrics.heightPixels, 640, 480, metrics.density, getFilesDir().getPath());

		runOnUiThread(new CameraStartTask(session));
		orientation.setListener(session.scanner);
		orientation.enable();
	}

	@Override
	protected void onDestroy()
	{
		// Scanning stops before anything is released. surfaceDestroyed is then called directly,
		// and CameraPreview does nothing on a second call because its camera is null by then.
		session.stopScanning();
		orientation.disable();

		CameraPreview preview = (CameraPreview)findViewById(R.id.cameraPreview);
		preview.surfaceDestroyed(preview.getHolder());

		// The engine is released only after the camera has stopped.
		SPNativeEngine.release();
		super.onDestroy();
	}

	public final OrientationWatcher getOrientation()
	{
		return orientation;
	}

	/**
	 * A card was read: it is handed on once the server has checked the caller's token.
	 */
	@Override
	public void onFrame(Bitmap frame)
	{
		// Scanning is stopped first, so the scan ends while the token request is pending.
		session.stopScanning();

		creditcard = new SPCreditCard();
		creditcard.setNumber(SPNativeEngine.getCardNumber());
		// A date such as "04/27" gives month "04" and year "27"; any other shape leaves both
		// unset.
		String[] date = SPNativeEngine.getDateNumber().split("/");
		if (date.length == 2)
		{
			creditcard.month = date[0];
			creditcard.year = date[1];
		}
		creditcard.image = frame;

		((ImageView)findViewById(R.id.scannedCard)).setImageBitmap(frame);
		// The loading indicator shows while the token check runs.
		findViewById(R.id.loadingGif).setVisibility(View.VISIBLE);

		HttpRequestTask request = new HttpRequestTask(System.getProperty("scanpay.server"), HttpMethod.POST);
		// Sent form-encoded, so a token "tok 42" reaches the server as token=tok+42.
		request.addParam("token", getIntent().getStringExtra("token"));
		// This activity is both owner and listener, so onResponse gets itself back as owner.
		request.setCallback(new PendingCallback(this, this));
		request.send();
	}

	@Override
	public void onResponse(Object owner, RequestResult error)
	{
		// On error the server's message is shown, the caller gets RESULT_CANCELED and no
		// validation screen opens.
		if (error != null)
		{
			Toast.makeText(this, error.message, Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
		}
		else
			startValidation(creditcard);
	}

	/**
	 * Called on the timer thread.
	 */
	@Override
	public void onTimeout()
	{
		// Toasts must be shown from the UI thread, hence the post.
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				Toast.makeText(ScanPayActivity.this, LocalizedStrings.getInstance().translate("Help scan"), Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The manual entry button: an empty card selects the manual layout.
	 */
	@Override
	public void onClick(View v)
	{
		session.stopScanning();
		startValidation(new SPCreditCard());
	}

	/**
	 * The validation screen gets the card plus the caller's mode and order unchanged, under
	 * request code 1; onActivityResult does not check the code.
	 */
	private void startValidation(SPCreditCard card)
	{
		Intent intent = new Intent(this, SPValidationActivity.class);
		intent.putExtra("creditcard", card);
		intent.putExtra("mode", getIntent().getStringExtra("mode"));
		// The cast selects putExtra's Parcelable overload for the generic return of
		// getParcelableExtra.
		intent.putExtra("sporder", (Parcelable)getIntent().getParcelableExtra("sporder"));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// On RESULT_OK the validation screen's own intent goes up unchanged, and this screen
		// finishes.
		if (resultCode == RESULT_OK)
		{
			setResult(RESULT_OK, data);
			finish();
		}
		else
		{
			// the engine forgets the card it read
			SPNativeEngine.release();
			// Scanning restarts on this same activity with a fresh engine and a new camera task.
			startScanning();
		}
	}
}
