package jaltalix;

import jaltalix.animation.AnimationPlayer;
import jaltalix.entity.CSplayer;
import jaltalix.io.pmd.VmdFileInfo;
import jaltalix.jni.CS_Bullet;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The players shown as models, by user name, and the one AnimationPlayer that poses them all.
 */
public class CSmanager {
	/**
	 * Set outside this class. InjectedCalls and the tick handler check it for null before they use
	 * it.
	 */
	public static CSmanager instance;

	public CS_Bullet phys;
	public CSplayer theplayer;
	public VmdFileInfo nowCamera;
	public int syncPtr = 0;
	public String syncMaster = "";
	/** When a synchronized motion started (ms), 0 while none runs; the tick handler moves syncPtr. */
	public long syncStart = 0;
	public AnimationPlayer animationPlayer = new AnimationPlayer(33);

	/**
	 * Keyed by user name, so a player with the same name replaces the one stored before it.
	 */
	private ConcurrentHashMap<String, CSplayer> players = new ConcurrentHashMap<String, CSplayer>();

	public CSplayer getPlayer(String username) {
		return players.get(username);
	}

	/**
	 * Adds a player, or replaces the one of the same name, and starts posing it; the local
	 * player's also becomes theplayer. With autoreload, a replaced model's bodies leave the
	 * physics world as it is rebuilt.
	 */
	public void addPlayer(CSplayer csp) {
		// put returns the replaced player. That player hands its place in the animation player to
		// csp, so csp is not added a second time.
		CSplayer old = players.put(csp.username, csp);
		if (old != null) {
			animationPlayer.setRenderObject(old, csp);
			old.StopPointerUpdateThread();
			if (Config.autoReload) {
				animationPlayer.nextReloadPhys();
			}
		} else {
			animationPlayer.addRenderObject(csp);
		}
		// Compared by name, so a replacement for the local player also becomes theplayer.
		if (csp.username.equals(ModContainer.myConfig.name)) {
			theplayer = csp;
		}
		animationPlayer.Start();
	}

	public void removePlayer(String username) {
		CSplayer csp = players.remove(username);
		if (csp != null) {
			animationPlayer.removeRenderObject(csp);
			csp.StopPointerUpdateThread();
			if (Config.autoReload) {
				animationPlayer.nextReloadPhys();
			}
			// Without a theplayer, camera setup is left to the host.
			if (csp == theplayer) {
				theplayer = null;
			}
		}
	}

	public void clearPhysWorld() {
		phys.clearWorld();
	}

	public void updatePhysWorld() {
		phys.stepWorld();
	}
}
