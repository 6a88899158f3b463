package unnamed;

import android.content.Context;

public final class DpConverter {
	public Context context;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            The context that makes the call
	 */
	public DpConverter(Context context) {
		this.context = context;
	}

	/**
	 * Convert dp units to pixels
	 * 
	 * @param dp
	 *            Distance in dp units
	 * @return distance in pixels
	 */
	public final int toPx(float dp) {
		// Adding 0.5 before the int cast rounds to nearest for positive dp: 3dp at density 1.5
		// gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
	}
}
