package jaltalix.event;

import jaltalix.CSmanager;
import jaltalix.Config;
import jaltalix.ModContainer;
import jaltalix.entity.CSplayer;
import jaltalix.math.Vector3f;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;

/**
 * Each client tick: the local player gets its model once, CS.txt's model unless the server gives
 * it, its place and swing are kept up to date, and so is the frame of a synchronized motion.
 */
public class PlayerUpdateTickHandler {

	@SubscribeEvent
	public void onClientTick(TickEvent.ClientTickEvent event) {
		EntityClientPlayerMP player = Minecraft.func_71410_x().field_71439_g;
		// Runs once per tick, in the END phase, and only once the client player and the manager
		// exist.
		if (event.phase != TickEvent.Phase.END || player == null || CSmanager.instance == null) {
			return;
		}
		CSplayer csp = CSmanager.instance.getPlayer(player.func_70005_c_());
		// Offline, the local player gets CS.txt's model. Online, the server's packets decide.
		if (csp == null && !Config.online) {
			csp = new CSplayer(player.func_70005_c_(), ModContainer.myConfig.model);
			csp.loadModel();
			CSmanager.instance.addPlayer(csp);
		}
		// 0 means no synchronized motion, and syncPtr then stays where it is. 700 ms after Start
		// gives 700 / 35 = frame 20.
		if (CSmanager.instance.syncStart > 0) {
			// a frame every 35 ms, as each model's own frame pointer
			CSmanager.instance.syncPtr = (int) ((System.currentTimeMillis() - CSmanager.instance.syncStart) / 35);
		}
		if (csp != null) {
			// in place, as the physics keeps the model's loc
			csp.loc.set(new Vector3f((float) player.field_70165_t, (float) player.field_70163_u, (float) player.field_70161_v));
			csp.onSwing = player.field_82175_bq;
		}
	}
}
