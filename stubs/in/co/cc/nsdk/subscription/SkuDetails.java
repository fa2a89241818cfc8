package in.co.cc.nsdk.subscription;

/**
 * Stand-in for the billing service's listing of a product (see BillingProcessor).
 */
public class SkuDetails {

	public final String productId;

	SkuDetails(String productId) {
		this.productId = productId;
	}

	@Override
	public String toString() {
		return "SkuDetails{productId=" + productId + ", subscription=true}";
	}
}
