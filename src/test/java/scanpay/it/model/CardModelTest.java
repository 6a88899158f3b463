/*
 * Checks, under Robolectric so that android.os.Parcel and Bitmap work on the JVM, that an
 * SPCreditCard works out its type, display format, mask, image name and Luhn validity from the
 * number set on it. It also checks that a card and an SPOrder come back intact after being written
 * to a Parcel and read back. Every card is built from a number alone by the card helper, and
 * roundTrip writes an object, then reads it back through the given creator.
 */
package scanpay.it.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CardType;

@RunWith(RobolectricTestRunner.class)
public class CardModelTest
{
	/**
	 * Only the number is set, so every assertion about a card below rests on setNumber and on what
	 * the getters work out from it.
	 */
	static SPCreditCard card(String number)
	{
		SPCreditCard card = new SPCreditCard();
		card.setNumber(number);
		return card;
	}

	@Test
	public void typeMaskFormatAndLuhnFollowTheNumber()
	{
		SPCreditCard visa = card("4970 1000 0000 0063");
		assertEquals(CardType.VISA, visa.getType());
		// The spaces passed to setNumber are gone from getNumber, while formatCardNumber groups
		// the digits 4-4-4-4 for Visa.
		assertEquals("4970100000000063", visa.getNumber());
		assertEquals("4970 1000 0000 0063", visa.formatCardNumber());
		assertEquals("**** **** **** 0063", visa.getHiddenNumbersCard());
		assertEquals("visa", visa.getImageTypeName());
		assertTrue(visa.hasValidNumbers());

		SPCreditCard amex = card("378282246310005");
		assertEquals(CardType.AMERICAN_EXPRESS, amex.getType());
		// American Express is grouped 4-6-5 for its 15 digits, and the mask keeps that grouping
		// with only the last five digits shown.
		assertEquals("3782 822463 10005", amex.formatCardNumber());
		assertEquals("**** ****** 10005", amex.getHiddenNumbersCard());
		assertTrue(amex.hasValidNumbers());

		assertEquals(CardType.MASTERCARD, card("5555555555554444").getType());
		// A number starting 6011 gives UNKNOWN here, and the next line shows that an UNKNOWN card
		// has no image name.
		assertEquals(CardType.UNKNOWN, card("6011111111111117").getType());
		assertNull(card("6011111111111117").getImageTypeName());
		// the Luhn sum is off, the length is wrong for the type, a digit is masked
		assertFalse(card("4970100000000064").hasValidNumbers());
		assertFalse(card("37828224631000").hasValidNumbers());
		assertFalse(card("4970********0063").hasValidNumbers());
		// A three-digit number gives an empty mask, not null.
		assertEquals("", card("123").getHiddenNumbersCard());
	}

	static Object roundTrip(Parcelable value, Parcelable.Creator creator)
	{
		Parcel parcel = Parcel.obtain();
		value.writeToParcel(parcel, 0);
		// The parcel must be rewound to position 0 after writing, or createFromParcel would start
		// reading at the end and find no data.
		parcel.setDataPosition(0);
		return creator.createFromParcel(parcel);
	}

	@Test
	public void cardAndOrderSurviveAParcel()
	{
		SPCreditCard card = card("378282246310005");
		card.month = "04";
		card.year = "27";
		card.pictogram = "1234";
		// A 445 by 276 bitmap checks that the image travels through the parcel along with the
		// strings; only its width is compared afterwards.
		card.image = Bitmap.createBitmap(445, 276, Bitmap.Config.ARGB_8888);
		SPCreditCard back = (SPCreditCard)roundTrip(card, SPCreditCard.CREATOR);
		assertEquals("378282246310005", back.getNumber());
		assertEquals(CardType.AMERICAN_EXPRESS, back.getType());
		assertEquals("04", back.month);
		assertEquals("27", back.year);
		assertEquals("1234", back.pictogram);
		assertEquals(445, back.image.getWidth());

		// 12.5 is exact in binary, so a delta of 0 holds.
		SPOrder order = (SPOrder)roundTrip(new SPOrder("Two tickets", 12.5), SPOrder.CREATOR);
		assertEquals("Two tickets", order.description);
		assertEquals(12.5, order.amount, 0);
	}
}
