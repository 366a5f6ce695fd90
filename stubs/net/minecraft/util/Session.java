// Stand-in for the host game's Session: the signed-in user's name.
package net.minecraft.util;

/**
 * Only the name; the host's also holds the player ID and token.
 */
public class Session {
	private final String username;

	public Session(String username) {
		this.username = username;
	}

	/** getUsername */
	public String func_111285_a() {
		return username;
	}
}
