/*
 * Rebuilds SPCreditCard objects through their Parcel constructor and allocates typed arrays,
 * serving as SPCreditCard.CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import scanpay.it.model.SPCreditCard;

public final class SPCreditCardCreator implements Parcelable.Creator
{
	public final Object createFromParcel(Parcel in) {
		return new SPCreditCard(in);
	}
	
	public final Object[] newArray(int size) {
		return new SPCreditCard[size];
	}
}
