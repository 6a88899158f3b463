/*
 * Opens SPValidationActivity on Robolectric with the intents ScanPayActivity sends and works it by
 * view id: 21 to 28 from ValidationLayoutBuilder, and 30 to 32 on the payment screen. Typing into
 * fields runs their watchers at once, and the submit button's tag being "enable" shows whether the
 * form accepts. The screen field holds whichever activity the helpers act on, and the payment case
 * moves it to the payment screen. Covers the scan and manual layouts, field rules, four-digit
 * codes, keyboard scrolling and the French strings.
 */
package scanpay.it;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import scanpay.it.model.SPCreditCard;
import scanpay.it.model.SPOrder;
import unnamed.LocalizedStrings;

@RunWith(RobolectricTestRunner.class)
public class SPValidationActivityTest
{
	/**
	 * Set by open() and reassigned when a test moves to the payment screen.
	 */
	Activity screen;

	static SPCreditCard scannedVisa()
	{
		SPCreditCard card = new SPCreditCard();
		card.setNumber("4970100000000063");
		card.month = "04";
		card.year = "27";
		// 445x276 is the size of the image the scanner hands on.
		card.image = Bitmap.createBitmap(445, 276, Bitmap.Config.ARGB_8888);
		return card;
	}

	SPValidationActivity open(SPCreditCard card, String mode)
	{
		Intent intent = new Intent().putExtra("creditcard", card).putExtra("mode", mode)
				.putExtra("sporder", new SPOrder("Two tickets", 12.5));
		SPValidationActivity validation = Robolectric.buildActivity(SPValidationActivity.class, intent).setup().get();
		screen = validation;
		return validation;
	}

	/**
	 * setText runs the field's TextWatcher right away, so focus and the submit state are updated
	 * before the next line.
	 */
	void type(int id, String text)
	{
		((EditText)screen.findViewById(id)).setText(text);
	}

	String text(int id)
	{
		return ((TextView)screen.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the button's tag, not isEnabled(): the form marks acceptance with "enable".
	 */
	boolean submitEnabled()
	{
		return screen.findViewById(24).getTag().equals("enable");
	}

	/** Presses submit and returns the card handed back. */
	SPCreditCard submit(int button)
	{
		// The click must set RESULT_OK and finish; the card comes back under "creditcard".
		screen.findViewById(button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		return shadowOf(screen).getResultIntent().getParcelableExtra("creditcard");
	}

	@Test
	public void aScannedCardNeedsOnlyItsSecurityCode()
	{
		open(scannedVisa(), "scan");
		// The number is shown in groups of four.
		assertEquals("4970 1000 0000 0063", text(23));
		assertEquals(445, ((BitmapDrawable)((ImageView)screen.findViewById(22)).getDrawable()).getBitmap().getWidth());
		assertEquals("04", text(25));
		assertEquals("27", text(26));
		// The scan layout has no typed-number field.
		assertNull(screen.findViewById(28));
		// month and year are complete, so the focus went on to the security code
		assertTrue(screen.findViewById(27).isFocused());
		// The security code is still empty, so the form does not accept yet.
		assertFalse(submitEnabled());

		type(27, "123");
		assertTrue(submitEnabled());
		SPCreditCard card = submit(24);
		assertEquals("4970100000000063", card.getNumber());
		assertEquals("04", card.month);
		assertEquals("27", card.year);
		// pictogram carries the security code typed into field 27.
		assertEquals("123", card.pictogram);
	}

	@Test
	public void aTypedCardIsHandedBackFromTheManualLayout()
	{
		// An empty card selects the manual layout; each complete field passes focus on: number to
		// month 25, month to year 26.
		open(new SPCreditCard(), "scan");
		type(28, "5555 5555 5555 4444");
		assertTrue(screen.findViewById(25).isFocused());
		type(25, "12");
		assertTrue(screen.findViewById(26).isFocused());
		type(26, "30");
		type(27, "321");
		assertTrue(submitEnabled());

		SPCreditCard card = submit(24);
		// The spaces typed into the number are not in the number handed back.
		assertEquals("5555555555554444", card.getNumber());
		assertEquals("12", card.month);
		assertEquals("30", card.year);
		assertEquals("321", card.pictogram);
	}

	@Test
	public void paymentModeConfirmsTheOrderBeforeTheCardGoesBack()
	{
		// In "payement" mode submit opens SPPaymentActivity under request code 2 instead of
		// finishing.
		SPValidationActivity validation = open(scannedVisa(), "payement");
		type(27, "123");
		validation.findViewById(24).performClick();
		IntentForResult started = shadowOf(validation).getNextStartedActivityForResult();
		assertEquals(2, started.requestCode);
		assertEquals(SPPaymentActivity.class.getName(), started.intent.getComponent().getClassName());

		screen = Robolectric.buildActivity(SPPaymentActivity.class, started.intent).setup().get();
		// the number sits in the card row of the price block, below the description
		ViewGroup block = (ViewGroup)screen.findViewById(30).getParent().getParent();
		assertEquals("Price to pay 12.5 \u20ac", ((TextView)block.getChildAt(0)).getText());
		assertEquals("Two tickets", ((TextView)((ViewGroup)block.getParent()).getChildAt(0)).getText());
		// All but the last four digits are masked.
		assertEquals("**** **** **** 0063", text(30));
		assertNotNull(((BitmapDrawable)((ImageView)screen.findViewById(32)).getDrawable()).getBitmap());
		assertEquals("Confirmation", text(31));
		// 31 is the payment screen's confirmation button.
		SPCreditCard paid = submit(31);
		assertEquals("123", paid.pictogram);

		// leaving the payment screen keeps the user here; a confirmation passes the card up
		shadowOf(validation).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertFalse(validation.isFinishing());
		Intent confirmed = shadowOf(screen).getResultIntent();
		shadowOf(validation).receiveResult(started.intent, Activity.RESULT_OK, confirmed);
		assertTrue(validation.isFinishing());
		assertSame(confirmed, shadowOf(validation).getResultIntent());
	}

	@Test
	public void monthYearAndSecurityCodeMustBeComplete()
	{
		open(scannedVisa(), "scan");
		type(27, "123");
		// Each pair is a field id and a bad value: month "13", "00" and "4", year "2" and "2a",
		// security code "" and "12" for this three-digit card.
		String[][] fields = { { "25", "13" }, { "25", "00" }, { "25", "4" }, { "26", "2" }, { "26", "2a" }, { "27", "" }, { "27", "12" } };
		for (String[] field : fields)
		{
			String before = text(Integer.parseInt(field[0]));
			type(Integer.parseInt(field[0]), field[1]);
			assertFalse(field[1], submitEnabled());
			// Putting the old value back must accept the form again, so each case starts from a
			// valid form.
			type(Integer.parseInt(field[0]), before);
			assertTrue(submitEnabled());
		}
		screen.findViewById(24).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aTypedNumberMustPassItsCheckAndAmexTakesFourDigits()
	{
		open(new SPCreditCard(), "scan");
		type(25, "12");
		type(26, "30");
		type(27, "123");
		// Only the last digit differs from the number that passes, and the number check refuses
		// it.
		type(28, "5555 5555 5555 4445");
		assertFalse(submitEnabled());
		type(28, "5555 5555 5555 4444");
		assertTrue(submitEnabled());

		// A 15-digit number: the security field's filter becomes 4, so "123" no longer passes.
		type(28, "3782 822463 10005");
		EditText security = (EditText)screen.findViewById(27);
		assertEquals(4, ((InputFilter.LengthFilter)security.getFilters()[0]).getMax());
		assertFalse(submitEnabled());
		type(27, "1234");
		assertTrue(submitEnabled());
		assertEquals("1234", submit(24).pictogram);

		// a scanned Amex has no number field, and its code still takes four digits
		SPCreditCard amex = scannedVisa();
		amex.setNumber("378282246310005");
		open(amex, "scan");
		// The scanned card has no number field, yet the filter lets all four digits in.
		type(27, "1234");
		assertEquals("1234", text(27));
		assertTrue(submitEnabled());
	}

	@Test
	public void theFocusedFieldStaysInSightWhenTheKeyboardShrinksTheScreen()
	{
		open(new SPCreditCard(), "scan");
		View main = screen.findViewById(21);
		// Focus the security field, scroll to the top, then shrink the main view to 50 px and run
		// a layout pass: the height drop makes the listener bring the field back.
		screen.findViewById(27).requestFocus();
		// scrolled away from the field, which the scroll view alone would not bring back
		main.scrollTo(0, 0);
		main.layout(0, 0, main.getWidth(), 50);
		main.getViewTreeObserver().dispatchOnGlobalLayout();
		// true when some part of the field is on screen.
		assertTrue(screen.findViewById(27).getLocalVisibleRect(new Rect()));
	}

	@Test
	public void frenchShowsWhenTheDefaultLocaleIsFrench() throws Exception
	{
		// LocalizedStrings keeps one instance; clearing it makes the next lookup use the French
		// default, and clearing it again in finally lets later tests rebuild it under the old
		// locale.
		Field instance = LocalizedStrings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		Locale before = Locale.getDefault();
		try
		{
			Locale.setDefault(Locale.FRANCE);
			instance.set(null, null);
			open(new SPCreditCard(), "scan");
			assertEquals("Valider les informations", text(24));
		}
		finally
		{
			Locale.setDefault(before);
			instance.set(null, null);
		}
	}
}
