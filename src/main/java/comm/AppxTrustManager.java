package comm;

/**
 * Trust given to the server's certificate.
 */
public class AppxTrustManager {
	/**
	 * Globals keeps TRUSTED_ONCE when UNTRUSTED is set after it.
	 */
	public enum TrustLevel { UNTRUSTED, TRUSTED_ONCE, TRUSTED }
}
