// Stand-in for the MM purchase SDK's listener type, which can't be had here: the SDK reports its
// init and billing outcomes through it.
package mm.purchasesdk;

public interface PurchaseListener {

	void onInitFinish(int code);

	void onBillingFinish(int code, String payCode);
}
