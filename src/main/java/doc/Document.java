package doc;

/**
 * State of the session's screen: locked from an event sent to the server
 * until its next table arrives; timed out once the connection has ended.
 */
public class Document {
	/**
	 * Volatile because the connection thread writes these and the event dispatch thread reads them
	 * on each key.
	 */
	private static volatile boolean locked = false;
	/**
	 * Nothing in the client resets this once the connection has ended.
	 */
	private static volatile boolean gotTimeout = false;

	public static boolean isLocked() {
		return locked;
	}

	public static void setLocked(boolean value) {
		locked = value;
	}

	public static boolean isGotTimeout() {
		return gotTimeout;
	}

	public static void setGotTimeout(boolean value) {
		gotTimeout = value;
	}
}
