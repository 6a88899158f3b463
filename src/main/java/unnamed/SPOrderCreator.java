/*
 * Rebuilds SPOrder objects through their Parcel constructor and allocates typed arrays, serving as
 * SPOrder.CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import scanpay.it.model.SPOrder;

public final class SPOrderCreator implements Parcelable.Creator
{
	public final Object createFromParcel(Parcel in) {
		return new SPOrder(in);
	}

	public final Object[] newArray(int size) {
		return new SPOrder[size];
	}
}
