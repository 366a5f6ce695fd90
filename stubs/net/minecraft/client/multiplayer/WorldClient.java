// Stand-in for the host game's WorldClient, the world as the client holds it.
package net.minecraft.client.multiplayer;

import net.minecraft.world.World;

public class WorldClient extends World {
}
