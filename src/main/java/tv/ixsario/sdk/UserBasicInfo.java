package tv.ixsario.sdk;

/** The logged-in user as the payment server knows it; coins is null when the server does not tell. */
public class UserBasicInfo {
	private final int id;
	private final String username;
	private final Integer coins;

	public UserBasicInfo(int id, String username, Integer coins) {
		this.id = id;
		this.username = username;
		this.coins = coins;
	}

	public int getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public Integer getCoins() {
		return coins;
	}
}
