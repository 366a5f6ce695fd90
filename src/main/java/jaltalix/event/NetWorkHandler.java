/*
 * Keeps this client in step with a server's model and motion state. On connecting it sends a
 * P000_Login with the configured model name, that file's MD5 and the scale. Each payload on the
 * channel is decoded by the packet pipeline and dispatched by type in handle. Model lists and
 * updates go through apply and the infos map that P202 toggles depend on. Play, stop and
 * synchronized-motion packets change the players held by CSmanager.
 */
package jaltalix.event;

import io.netty.buffer.ByteBuf;

import jaltalix.CSmanager;
import jaltalix.Config;
import jaltalix.ModContainer;
import jaltalix.entity.CSplayer;
import jaltalix.networkpacket.BasicPacket;
import jaltalix.networkpacket.ModelInfo;
import jaltalix.networkpacket.P000_Login;
import jaltalix.networkpacket.P100_ModelInfomation;
import jaltalix.networkpacket.P200_ModelInfomationUpdate;
import jaltalix.networkpacket.P201_AnimationStatus;
import jaltalix.networkpacket.P202_PlayerInfomationUpdate;
import jaltalix.networkpacket.P400_Error;
import jaltalix.render.RenderObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

/**
 * The mod's side of a server: on joining it logs in with the local model, then it applies what
 * the server sends.
 */
public class NetWorkHandler {
	/** The last model information of each player, for P202 to show or hide them again. */
	private final HashMap<String, ModelInfo> infos = new HashMap<String, ModelInfo>();

	public NetWorkHandler() {
		// The channel is only set by initialise, so the pipeline must be initialised before this
		// constructor runs.
		FMLCommonHandler.instance().bus().register(this);
		ModContainer.packetPipeline.channel.register(this);
	}

	@SubscribeEvent
	public void onConnected(FMLNetworkEvent.ClientConnectedToServerEvent event) throws IOException {
		// Stays false until the server's P100 list arrives; until then the tick handler gives the
		// local player its CS.txt model.
		Config.online = false;
		String model = ModContainer.myConfig.model.trim();
		File file = new File(ModContainer.classPath + "/JaltaLix/models/" + model);
		// A configured model with no file sends an empty hash instead of failing.
		String md5 = file.isFile() ? CSplayer.md5(file) : "";
		ModContainer.packetPipeline.sendToServer(event.manager, new P000_Login(model, md5, new float[] { Config.scale.x, Config.scale.y, Config.scale.z }));
	}

	@SubscribeEvent
	public void onPacket(FMLNetworkEvent.ClientCustomPacketEvent event) throws Exception {
		handle(ModContainer.packetPipeline.decode(event.packet.payload()));
	}

	public void handle(BasicPacket packet) throws IOException {
		if (packet instanceof P100_ModelInfomation) {
			ByteBuf buf = ((P100_ModelInfomation) packet).cspMPlist;
			// The buffer holds an int count and then that many ModelInfo records, each read
			// advancing the same buffer.
			int count = buf.readInt();
			for (int i = 0; i < count; i++) {
				apply(ModelInfo.read(buf));
			}
			// Set only after the whole list has been applied.
			Config.online = true;
			System.out.println("[JaltaLix]Online: the server has the model information of " + count + " players");
		} else if (packet instanceof P200_ModelInfomationUpdate) {
			P200_ModelInfomationUpdate update = (P200_ModelInfomationUpdate) packet;
			ModelInfo info = ModelInfo.read(update.cspMP);
			if (update.operation == P200_ModelInfomationUpdate.Operation.Remove) {
				// Forgetting the info makes a later P202 for this name do nothing.
				infos.remove(info.username);
				CSmanager.instance.removePlayer(info.username);
			} else {
				apply(info);
			}
		} else if (packet instanceof P201_AnimationStatus) {
			animation((P201_AnimationStatus) packet);
		} else if (packet instanceof P202_PlayerInfomationUpdate) {
			P202_PlayerInfomationUpdate update = (P202_PlayerInfomationUpdate) packet;
			// Only players seen in an earlier P100 or P200 can be shown or hidden again.
			ModelInfo info = infos.get(update.username);
			if (info != null) {
				info.enable = update.EnableCS;
				apply(info);
			}
		} else if (packet instanceof P400_Error) {
			if (CSmanager.instance.theplayer != null) {
				CSmanager.instance.theplayer.errorCode = ((P400_Error) packet).errorCode;
			}
		}
	}

	/**
	 * Shows the player as the local model file of that name, unless it already is; a hidden
	 * player goes back to the host's look.
	 */
	private void apply(ModelInfo info) {
		// Kept even for a hidden player, so a P202 can enable it later.
		infos.put(info.username, info);
		CSplayer csp = CSmanager.instance.getPlayer(info.username);
		if (!info.enable) {
			CSmanager.instance.removePlayer(info.username);
		} else if (csp == null || !csp.model.equals(info.model.trim())) {
			csp = new CSplayer(info.username, info.model);
			csp.loadModel();
			CSmanager.instance.addPlayer(csp);
		}
	}

	private void animation(P201_AnimationStatus status) {
		CSplayer csp = CSmanager.instance.getPlayer(status.username);
		CSmanager m = CSmanager.instance;
		if (status.getOper() == P201_AnimationStatus.Operation.Play && csp != null) {
			csp.playAnimation(status.vmd, false, false);
		} else if (status.getOper() == P201_AnimationStatus.Operation.Stop && csp != null) {
			csp.stopAnimation();
		} else if (status.getOper() == P201_AnimationStatus.Operation.SyncPlay && status.getSyncOper() != null) {
			switch (status.getSyncOper()) {
			case Begin:
				m.syncMaster = status.username;
				m.syncPtr = 0;
				// Zero keeps the tick handler from moving syncPtr until Start arrives.
				m.syncStart = 0;
				// the master plays the motion as the others join it
			case Join:
				if (csp != null) {
					// Set before playing, so playAnimation does not send this motion back to the
					// server.
					csp.aniStatus.sync = true;
					csp.playAnimation(status.vmd, false, false);
				}
				break;
			case Start:
				m.syncPtr = 0;
				// From here the tick handler sets syncPtr to the elapsed milliseconds divided by
				// 35, so 700 ms gives frame 20.
				m.syncStart = System.currentTimeMillis();
				break;
			case End:
			case Cancel:
				m.syncMaster = "";
				m.syncPtr = 0;
				m.syncStart = 0;
				// Every posed model leaves the synchronized motion, not only those that joined.
				for (RenderObject ro : m.animationPlayer.renderObjectPool) {
					ro.aniStatus.sync = false;
				}
				Config.resetSendingStatus();
				break;
			default:
				break;
			}
		}
	}
}
