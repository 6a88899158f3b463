/*
 * Holds a payment card and derives display and validation data from its number. setNumber picks a
 * CardType from the first digit and stores the number without spaces; the masking, grouping,
 * image-name and Luhn methods then read that stored number and type. Instances cross Android
 * component boundaries as Parcelables, so writeToParcel and the Parcel constructor must keep the
 * same field order, and the type travels as an int index into CardType.values().
 */
package scanpay.it.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.SPCreditCardCreator;
import unnamed.CardType;

public class SPCreditCard implements Parcelable {
	
	public static final Parcelable.Creator CREATOR = new SPCreditCardCreator();
	/**
	 * Used as the flags when the bitmap is written, in place of the flags passed to writeToParcel.
	 */
	private static int parcelFlags = PARCELABLE_WRITE_RETURN_VALUE;
	
	private String number;
	private CardType cardType;
	public String month;
	public String year;
	public String pictogram;
	public String ownername;
	public Bitmap image;
	

	public SPCreditCard() {
		this.number = new String();
		this.cardType = CardType.UNKNOWN;
		this.month = new String();
		this.year = new String();
		this.pictogram = new String();
		this.ownername = new String();
		this.image = null;
	}
	
	public void setNumber(String number) {

		// An empty number leaves the current card type unchanged, and only the first character
		// decides it: "4970..." gives VISA, "6011..." gives UNKNOWN.
		if (number.length() > 0)
		{
			switch(number.charAt(0))
			{
				case '3':
					cardType = CardType.AMERICAN_EXPRESS;
					break;
				case '4':
					cardType = CardType.VISA;
					break;
				case '5':
					cardType = CardType.MASTERCARD;
					break;
				default:
					cardType = CardType.UNKNOWN;
			}
		}
		
		// The type is picked before spaces are removed, so a number with a leading space gets
		// UNKNOWN.
		this.number = number.replaceAll(" ", "");
	}
	
	public String getNumber() {
		return this.number;
	}
	
	public CardType getType() {
		return this.cardType;
	}
	
	public String getImageTypeName() 
	{
		// Stays null for UNKNOWN, so callers get null for any card whose type is not recognized.
		String name = null;
		
		switch (cardType)
		{
			case VISA:
				name = "visa";
				break;
			case MASTERCARD:
				name = "mastercard";
				break;
			case AMERICAN_EXPRESS:
				name = "amex";
				break;
			default:
				break;
		}
		
		return name;
	}
	
	public String getHiddenNumbersCard() 
	{
		// Example: a 16-digit number ending in 4242 gives "**** **** **** 4242", and an Amex
		// ending in 10005 gives "**** ****** 10005". A number shorter than the visible count gives
		// an empty string.
		String hideString = "**** **** **** ";
		int nbVisibleCharacters = 4;
		
		if (cardType == CardType.AMERICAN_EXPRESS) {
			hideString = "**** ****** ";
			nbVisibleCharacters = 5;
		}
		int cardLength = number.length();
		if (!(number.length() < nbVisibleCharacters)) 
			hideString += number.substring(cardLength - nbVisibleCharacters, cardLength);
		else
			hideString = "";
		
		return hideString;
	}
	
	public String formatCardNumber() 
	{
		String formatNumber = new String();
		
		if (cardType == CardType.AMERICAN_EXPRESS) 
		{
			for (int i = 0 ; i < number.length() ; i++) {
				// Amex groups as 4-6-5, with spaces before indexes 4 and 10: "378282246310005"
				// becomes "3782 822463 10005".
				if (i == 4 || i == 10)
					formatNumber += " ";
				formatNumber += number.charAt(i);
			}
			return formatNumber;
		}
		else 
			for (int i = 0 ; i < number.length() ; i++) {
				// Other types group by four, so 16 digits give four blocks of four.
				if (!(i == 0) && i % 4 == 0)
					formatNumber += " ";
				formatNumber += number.charAt(i);
			}
		
		return formatNumber;
	}
	
	public Boolean hasValidNumbers() 
	{
		int	sum = 0;
		
		// Only 15 digits for Amex or 16 for any other type reach the checksum. A masked number
		// containing '*' returns false at once.
		if (!number.contains("*") && (cardType == CardType.AMERICAN_EXPRESS && number.length() == 15 || cardType != CardType.AMERICAN_EXPRESS && number.length() == 16))
		{
			// Luhn checksum
			for (int i = number.length() - 1; i >= 0; i--) {
				int n = number.charAt(i) - '0';
				
				// Every second digit from the right is doubled, with the rightmost one left as is.
				// A doubled value above 9 loses 9 through n % 10 + 1, so 7 becomes 14, then 5.
				if ((number.length() - i) % 2 == 0) {
					n *= 2;
					if (n > 9)
						n = (n % 10) + 1;
				}
				sum += n;
			}
		}
		else
			return false;
		return (sum % 10 == 0);
	}
	
	public SPCreditCard(Parcel in) {
		number = in.readString();
		// The int written by CardType.getValue is used here as an index into values(), so the two
		// must agree for the type to round-trip.
		cardType = CardType.values()[in.readInt()];
		month = in.readString();
		year = in.readString();
		pictogram = in.readString();
		ownername = in.readString();
		image = in.readParcelable(Bitmap.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(number);
		dest.writeInt(cardType.getValue());
		dest.writeString(month);
		dest.writeString(year);
		dest.writeString(pictogram);
		dest.writeString(ownername);
		dest.writeParcelable(image, parcelFlags);	
	}
}
