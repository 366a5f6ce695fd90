// Stand-in for the host game's PlayerControllerMP.
package net.minecraft.client.multiplayer;

public class PlayerControllerMP {
	/** enableEverythingIsScrewedUpMode: true only in spectator-like modes, never here */
	public boolean func_78747_a() {
		return false;
	}
}
