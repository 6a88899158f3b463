/*
 * Carries an order's amount and description between Android components as a Parcelable. The Parcel
 * constructor reads amount and then description, the same order writeToParcel writes them.
 */
package scanpay.it.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.SPOrderCreator;

public class SPOrder implements Parcelable {

	public static final Parcelable.Creator CREATOR = new SPOrderCreator();

	public Double amount;
	public String description;
	
	public SPOrder(String description, Double amount) {
		this.description = description;
		this.amount = amount;
	}

	public SPOrder(Parcel in) {
		amount = in.readDouble();
		description = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// amount is unboxed here, so it must be non-null when the order is written.
		dest.writeDouble(amount);
		dest.writeString(description);
	}

}
