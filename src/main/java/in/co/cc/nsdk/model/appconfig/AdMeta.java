/*
 * An empty model type in the app-config package; it declares no fields or methods.
 */
package in.co.cc.nsdk.model.appconfig;

public class AdMeta {
}
