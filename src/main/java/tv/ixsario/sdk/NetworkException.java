package tv.ixsario.sdk;

/** The payment server could not be reached or gave no readable answer. */
public class NetworkException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public NetworkException(String message, Throwable cause) {
		super(message, cause);
	}
}
