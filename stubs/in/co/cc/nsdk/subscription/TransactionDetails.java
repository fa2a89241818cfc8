package in.co.cc.nsdk.subscription;

/**
 * Stand-in for the billing service's record of a purchase (see BillingProcessor).
 */
public class TransactionDetails {

	public final String productId;
	public final long purchaseTime;

	TransactionDetails(String productId, long purchaseTime) {
		this.productId = productId;
		this.purchaseTime = purchaseTime;
	}

	@Override
	public String toString() {
		return "TransactionDetails{productId=" + productId + ", purchaseTime=" + purchaseTime + "}";
	}
}
