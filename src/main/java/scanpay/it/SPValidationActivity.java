/*
 * Shows a card for review and completion, then either returns it or passes it on to payment
 * confirmation. The layout builder picks a variant by whether the card number is empty, and
 * CardEntryForm wraps the form fields. On submit the month, year, security code and, if still
 * blank, a manually entered number are copied into the card. In "payement" mode the card and order
 * go to SPPaymentActivity with request code 2, whose OK result is relayed back; otherwise the card
 * is returned directly. Focus changes record the last focused field, which the static accessors
 * expose with the root view.
 */
package scanpay.it;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import scanpay.it.model.SPCreditCard;

import unnamed.R;
import unnamed.ValidationLayoutBuilder;
import unnamed.ViewTreeLayoutListener;
import unnamed.CardEntryForm;

public class SPValidationActivity extends Activity implements OnClickListener, OnFocusChangeListener
{
	private SPCreditCard creditcard;
	private CardEntryForm cardForm;
	/**
	 * Read from the intent extras; decides whether submit returns the card or opens the payment
	 * screen.
	 */
	private String mode = null;
	private View mRootView = null;
	
	private View myFocus = null;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mode = getIntent().getExtras().getString("mode");
        creditcard = (SPCreditCard)getIntent().getExtras().get("creditcard");
        
        ValidationLayoutBuilder layoutBuilder = new ValidationLayoutBuilder(this);
        // An empty number means nothing was read for it, so the builder is asked for the variant
        // that takes manual number entry.
        if(creditcard.getNumber().length() == 0)
        	mRootView = layoutBuilder.createLayout(true);
        else
        	mRootView = layoutBuilder.createLayout(false);
        
        setContentView(mRootView);
        
        // Built after setContentView because it looks up view 20 in the installed tree.
        cardForm = new CardEntryForm(mRootView.findViewById(20), creditcard);
           
        mRootView.findViewById(R.id.submitButton).setOnClickListener(this);
        
        TextView number = (TextView)mRootView.findViewById(23);
        EditText month = (EditText)mRootView.findViewById(R.id.monthField);
        EditText year = (EditText)mRootView.findViewById(R.id.yearField);
        
        ImageView img = (ImageView)mRootView.findViewById(22);
        
        number.setText(creditcard.formatCardNumber());
        month.setText(creditcard.month);
        year.setText(creditcard.year);
        
        img.setImageBitmap(creditcard.image);
        
        View mainView = mRootView.findViewById(21);
        // The listener is given this activity and view 21, and is registered on that view's tree
        // observer to be called on each global layout pass.
        mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeLayoutListener(this,mainView));
        
        EditText security = (EditText)mRootView.findViewById(R.id.securityCodeField);
        
        month.setOnFocusChangeListener(this);
        year.setOnFocusChangeListener(this);
        security.setOnFocusChangeListener(this);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 2 matches the payment launch in onClick; only an OK result closes this
		// screen, so backing out of payment returns here.
		if (requestCode == 2)
		{
			if (resultCode == RESULT_OK) 
			{
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}

	public void onClick(View v) 
	{
		// Only views tagged "enable" trigger submission; other clicks are ignored.
		if(v.getTag().equals("enable"))
		{
			// A number already on the card is kept; the manual field is read only when the number
			// is still blank.
			if(creditcard.getNumber().length() == 0)
				creditcard.setNumber(cardForm.getManualNumber());
			
			creditcard.month = cardForm.monthField.getText().toString();
			creditcard.year  = cardForm.yearField.getText().toString();
			
			creditcard.pictogram = cardForm.securityField.getText().toString();
			
			// The mode string must match "payement" exactly; any other value returns the card
			// straight away.
			if(mode.equals("payement"))
			{
				Intent intent = new Intent(this, SPPaymentActivity.class);
				intent.putExtra("sporder", (Parcelable)getIntent().getExtras().getParcelable("sporder"));
				intent.putExtra("creditcard", creditcard);
				startActivityForResult(intent, 2);
			}
			else
			{
				Intent returnIntent = new Intent();
				
				returnIntent.putExtra("creditcard", creditcard);
				setResult(RESULT_OK, returnIntent);	
				
				finish();
			}
		}
	}

	// onFocusChange is called twice, when we get focus and when focus is lost. We need only get focus
	@Override
	public void onFocusChange(View view, boolean hasFocus) 
	{
		// Losing focus leaves the field unchanged, so it always holds the last view that gained
		// focus.
		if(hasFocus)
			myFocus = view;
	}
	
	/**
	 * Static accessors let other classes read these private fields given the activity instance.
	 */
	public static View getRootView(SPValidationActivity activity){
		return activity.mRootView;
	}
	
	public static View getFocusedView(SPValidationActivity activity){
		return activity.myFocus;
	}

}
