package tv.ixsario.sdk;

/** The access token was refused: the user must log in again. */
public class UnauthorizedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UnauthorizedException(String message) {
		super(message);
	}
}
