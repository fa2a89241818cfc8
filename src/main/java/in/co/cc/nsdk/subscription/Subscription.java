/*
 * Plain holder of subscription settings as public fields, without behavior.
 */
package in.co.cc.nsdk.subscription;

public class Subscription {
    public String subscriptionID;
    public String subscriptionURL;
    public int gratify_value;
    public String app_secret;
    public boolean enable;
    public boolean debug;
}
