/*
 * Builds a payment confirmation screen entirely in code from the "sporder" and "creditcard" intent
 * extras. It stacks the order description, a framed block and a confirm button in a vertical
 * layout; the framed block holds the price above a row with the card type icon and the masked card
 * number. Pressing the button sends the same card back with RESULT_OK and closes the screen. The
 * card is kept in a field so that the click handler can return it after onCreate ends.
 */
package scanpay.it;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import scanpay.it.model.SPCreditCard;
import scanpay.it.model.SPOrder;

import unnamed.ImageAssets;
import unnamed.LocalizedStrings;
import unnamed.DpConverter;

public class SPPaymentActivity extends Activity implements OnClickListener
{
	private View  mRootView;
	/**
	 * Read from the intent in onCreate and handed back unchanged in onClick.
	 */
	private SPCreditCard creditcard;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        DpConverter dpConverter = new DpConverter(this);
        // Both extras must be present; the order supplies the description and amount, and the card
        // supplies the icon and masked number.
        SPOrder order = getIntent().getExtras().getParcelable("sporder");
        creditcard = (SPCreditCard)getIntent().getExtras().get("creditcard");
        
        LinearLayout mainLayout = new LinearLayout(dpConverter.context);
        mainLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mainLayout.setBackgroundColor(Color.parseColor("#F3F3F3"));
        mainLayout.setGravity(Gravity.CENTER);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        
        TextView description = new TextView(dpConverter.context);
        description.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        description.setGravity(Gravity.CENTER);
        description.setTextColor(Color.GRAY);
        // A missing description shows as empty text, so the layout keeps the same rows.
        description.setText(order.description != null ? order.description : "");
        description.setTextSize(16.0F);
        
        // Framed block holding the price and the card summary
        LinearLayout cardBlock = new LinearLayout(dpConverter.context);
        // Dimensions go through toPx so the 280 by 89 frame keeps its size across screen
        // densities.
        LayoutParams cardBlockParams = new LayoutParams(dpConverter.toPx(280.0F), dpConverter.toPx(89.0F));
        cardBlockParams.setMargins(dpConverter.toPx(20.0F), dpConverter.toPx(20.0F), dpConverter.toPx(20.0F), dpConverter.toPx(20.0F));
        cardBlock.setLayoutParams(cardBlockParams);
        cardBlock.setGravity(Gravity.CENTER);
        cardBlock.setOrientation(LinearLayout.VERTICAL);
        cardBlock.setBackgroundDrawable(new BitmapDrawable(ImageAssets.getBitmap("bg_champs")));
        
        TextView price = new TextView(dpConverter.context);
        // Price and card row both carry weight 1 inside the fixed-height vertical frame, so they
        // share its spare height equally.
        price.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0F));
        price.setGravity(Gravity.CENTER);
        price.setTextColor(Color.BLACK);
        // The amount is printed with Double.toString, so 12.5 shows as the translated prefix
        // followed by "12.5 €" and 10 shows as "10.0 €".
        price.setText(LocalizedStrings.getInstance().translate("Price to pay ")
        		+ Double.toString(order.amount.doubleValue()) + " \u20ac");
        price.setTextSize(16.0F);
        
        LinearLayout cardRow = new LinearLayout(dpConverter.context);
        cardRow.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0F));
        cardRow.setGravity(Gravity.CENTER);
        cardRow.setOrientation(LinearLayout.HORIZONTAL);
        
        ImageView cardType = new ImageView(dpConverter.context);
        cardType.setId(32);
        LayoutParams cardTypeParams = new LayoutParams(dpConverter.toPx(32.0F), dpConverter.toPx(26.0F));
        // The right margin of 10 is in raw pixels, not passed through toPx, so it separates the
        // icon from the number by a fixed pixel gap.
        cardTypeParams.setMargins(0, 0, 10, 0);
        cardType.setLayoutParams(cardTypeParams);
        // With no image type name the icon stays blank but still takes its 32 by 26 slot, so the
        // number does not shift.
        if (creditcard.getImageTypeName() != null)
        	cardType.setImageBitmap(ImageAssets.getBitmap(creditcard.getImageTypeName()));
        
        TextView cardNumber = new TextView(dpConverter.context);
        cardNumber.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0F));
        cardNumber.setId(30);
        cardNumber.setText(creditcard.getHiddenNumbersCard());
        cardNumber.setTextColor(Color.DKGRAY);
        cardNumber.setGravity(Gravity.CENTER);
        cardNumber.setTextSize(16.0F);
        
        Button confirm = new Button(dpConverter.context);
        confirm.setLayoutParams(new LayoutParams(dpConverter.toPx(280.0F), dpConverter.toPx(45.0F)));
        // Id 31 is how onCreate finds this button again to attach the click listener, so the two
        // values must match.
        confirm.setId(31);
        confirm.setBackgroundDrawable(new BitmapDrawable(ImageAssets.getBitmap("button_confirm")));
        confirm.setGravity(Gravity.CENTER);
        confirm.setText(LocalizedStrings.getInstance().translate("Confirmation"));
        confirm.setTextColor(Color.parseColor("#FFFFFF"));
        confirm.setTextSize(18.0F);
        confirm.setShadowLayer(1.0F, 0.0F, 1.0F, Color.BLACK);
        confirm.setTypeface(null, Typeface.BOLD);
        
        // Children are added inner first; the order of addView calls sets the top-to-bottom order
        // on screen.
        cardRow.addView(cardType);
        cardRow.addView(cardNumber);
        cardBlock.addView(price);
        cardBlock.addView(cardRow);
        mainLayout.addView(description);
        mainLayout.addView(cardBlock);
        mainLayout.addView(confirm);
        
        mRootView = mainLayout;
        
        setContentView(mRootView);
        
        // The lookup only works after setContentView, since it searches the installed view tree
        // for the id set on the confirm button.
        mRootView.findViewById(31).setOnClickListener(this);
    }

	/**
	 * Any click that reaches this handler confirms; the only view given this listener is the
	 * confirm button.
	 */
	public void onClick(View v) 
	{
		Intent returnIntent = new Intent();
		
		// Returns the card object read in onCreate so the caller receives it with its fields
		// intact.
		returnIntent.putExtra("creditcard", creditcard);
		setResult(RESULT_OK, returnIntent);
		
		finish();
	}
}
