// Stand-in for the MM purchase SDK, which can't be had here. init reports success; an order
// answers UNPAID, and only a test's own call to setPaid makes orders pay.
package mm.purchasesdk;

import android.content.Context;

public class Purchase {
	public static final int INIT_OK = 100, PAID = 102, UNPAID = 401;

	private static Purchase instance;

	private boolean paid;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appKey, String appSecret) {
		// the stand-in checks no application key
	}

	public void init(Context context, PurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, int count, String userData, PurchaseListener listener) {
		listener.onBillingFinish(paid ? PAID : UNPAID, payCode);
	}

	/** For tests only: makes the following orders pay. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}
}
