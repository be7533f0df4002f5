package billing;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here.
 * It answers unpaid to every purchase and restore; only a test's own call to setPaid changes that.
 */
public class StoreBilling {

	private static boolean paid = false;

	/** Asks the store to buy the unlocked version; true when the store reports it owned. */
	public static boolean purchase() {
		return paid;
	}

	/** Asks the store whether the unlocked version is owned. */
	public static boolean isPurchased() {
		return paid;
	}

	/** For tests only. */
	public static void setPaid(boolean value) {
		paid = value;
	}
}
