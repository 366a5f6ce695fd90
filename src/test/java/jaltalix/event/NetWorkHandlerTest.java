/*
 * Tests that the mod's packets survive the pipeline's encode and decode, and that packets arriving
 * on the mod's channel change the client state held in CSmanager and Config. Before each test,
 * TestGame.start makes a fresh game directory for the local player Steve with the test model and
 * motion, and the mod's init and postInit run. Then Config.online is set false, so a later true
 * can only come from a packet. The arrives helper encodes a packet and passes it to
 * NetworkRegistry.deliver, as the game does with a received packet. The last test instead starts a
 * dedicated server and connects two clients to it.
 */
package jaltalix.event;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jaltalix.render.GLTest.waitFor;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import jaltalix.CSmanager;
import jaltalix.Config;
import jaltalix.ModContainer;
import jaltalix.ModelFiles;
import jaltalix.PacketPipelineClient;
import jaltalix.TestGame;
import jaltalix.entity.CSplayer;
import jaltalix.networkpacket.BasicPacket;
import jaltalix.networkpacket.ModelInfo;
import jaltalix.networkpacket.P000_Login;
import jaltalix.networkpacket.P100_ModelInfomation;
import jaltalix.networkpacket.P200_ModelInfomationUpdate;
import jaltalix.networkpacket.P201_AnimationStatus;
import jaltalix.networkpacket.P202_PlayerInfomationUpdate;
import jaltalix.networkpacket.P400_Error;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.common.network.NetworkRegistry;
import cpw.mods.fml.common.network.internal.FMLProxyPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.network.NetworkManager;
import net.minecraft.network.PacketBuffer;
import net.minecraft.server.dedicated.DedicatedServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NetWorkHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The mod's shared pipeline; roundTrip and arrives both encode with it, so a packet is checked
	 * with the same codec the handlers decode with.
	 */
	private PacketPipelineClient pipeline = ModContainer.packetPipeline;
	private File dir;

	@Before
	public void start() throws Exception {
		// The returned directory is where the model goes (models/m.pmx) and the motion goes
		// (Animations/a.vmd), so later tests can name them by file name alone.
		dir = TestGame.start(tmp.getRoot(), "Steve");
		ModelFiles.pmx(new File(dir, "models/m.pmx"));
		ModelFiles.vmd(new File(dir, "Animations/a.vmd"), false);
		// init and then postInit run in the game's order before any packet is delivered.
		ModContainer.INSTANCE.Init(new FMLInitializationEvent());
		ModContainer.INSTANCE.postInit(new FMLPostInitializationEvent());
		// Reset after init so that the check at modelInformationAddsAndRemovesOtherPlayers proves
		// the P100 packet turned it on.
		Config.online = false;
	}

	/**
	 * Writes one ModelInfo record into a fresh buffer, the form P100 lists and P200 updates carry;
	 * the returned buffer starts reading at the record's first byte.
	 */
	private static ByteBuf record(String name, String model) throws Exception {
		ModelInfo info = new ModelInfo();
		info.username = name;
		info.model = model;
		info.MD5 = "md5";
		PacketBuffer b = new PacketBuffer(Unpooled.buffer());
		info.write(b);
		return b;
	}

	@SuppressWarnings("unchecked")
	private <T extends BasicPacket> T roundTrip(BasicPacket p) throws Exception {
		// The unchecked cast lets the caller's variable type or a type witness choose the packet
		// class; a wrong choice fails with ClassCastException where the result is assigned.
		return (T) pipeline.decode(pipeline.encode(p));
	}

	/** As the game does with a packet of the mod's channel that arrived. */
	private void arrives(BasicPacket p) {
		// A fresh NetworkManager stands for the connection the packet came in on.
		NetworkRegistry.INSTANCE.deliver(new NetworkManager(), new FMLProxyPacket(pipeline.encode(p), PacketPipelineClient.CHANNEL));
	}

	@Test
	public void everyPacketSurvivesEncodingAndDecoding() throws Exception {
		// enable is not a constructor argument, yet the decoded login reports it true.
		P000_Login login = roundTrip(new P000_Login("m.pmx", "abc", new float[] { 1, 2, 3 }));
		assertEquals("m.pmx", login.model);
		assertEquals("abc", login.MD5);
		assertTrue(login.enable);
		assertArrayEquals(new float[] { 1, 2, 3 }, login.scale, 0);

		P100_ModelInfomation all = roundTrip(new P100_ModelInfomation(new ArrayList<ByteBuf>(Arrays.asList(record("Steve", "m.pmx"), record("Alex", "a.pmd")))));
		// a received list sent on again keeps its records
		assertEquals(2, this.<P100_ModelInfomation> roundTrip(all).cspMPlist.readInt());
		assertEquals(2, all.cspMPlist.readInt());
		assertEquals("Steve", ModelInfo.read(all.cspMPlist).username);
		assertEquals("a.pmd", ModelInfo.read(all.cspMPlist).model);

		P200_ModelInfomationUpdate update = roundTrip(new P200_ModelInfomationUpdate(record("Alex", "a.pmd"), P200_ModelInfomationUpdate.Operation.Modify));
		assertEquals(P200_ModelInfomationUpdate.Operation.Modify, update.operation);
		assertEquals("Alex", ModelInfo.read(update.cspMP).username);

		// The operation goes in as its int value, and on the decoded side getOper and getSyncOper
		// turn it back into enums.
		P201_AnimationStatus status = new P201_AnimationStatus("Alex", "a.vmd", "abc", P201_AnimationStatus.Operation.SyncPlay.getValue());
		status.syncOper = P201_AnimationStatus.SyncOperation.Join.getValue();
		status.hasBGM = true;
		status.BGMinfo = "song";
		P201_AnimationStatus s = roundTrip(status);
		assertEquals("a.vmd", s.vmd);
		assertEquals(P201_AnimationStatus.Operation.SyncPlay, s.getOper());
		assertEquals(P201_AnimationStatus.SyncOperation.Join, s.getSyncOper());
		assertTrue(s.hasBGM);
		assertEquals("song", s.BGMinfo);

		P202_PlayerInfomationUpdate flags = new P202_PlayerInfomationUpdate();
		flags.username = "Alex";
		flags.EnableCS = false;
		// Any single slot of the flag array serves; slot 5 shows flags other than EnableCS travel
		// too.
		flags.flags[5] = true;
		P202_PlayerInfomationUpdate f = roundTrip(flags);
		assertEquals("Alex", f.username);
		assertFalse(f.EnableCS);
		assertTrue(f.flags[5]);

		// The explicit type witness is needed because the result is used directly, not assigned to
		// a typed variable.
		assertEquals(7, this.<P400_Error> roundTrip(new P400_Error(7)).errorCode);
	}

	@Test
	public void modelInformationAddsAndRemovesOtherPlayers() throws Exception {
		// Steve matches the local player that TestGame.start created, so his record becomes
		// theplayer, and Alex's record becomes another player.
		arrives(new P100_ModelInfomation(new ArrayList<ByteBuf>(Arrays.asList(record("Steve", "m.pmx"), record("Alex", "m.pmx")))));
		assertTrue(Config.online);
		CSplayer alex = CSmanager.instance.getPlayer("Alex");
		assertEquals("m.pmx", alex.model);
		assertNotNull(CSmanager.instance.theplayer);
		P202_PlayerInfomationUpdate hide = new P202_PlayerInfomationUpdate();
		hide.username = "Alex";
		hide.EnableCS = false;
		// EnableCS false drops Alex from the manager, EnableCS true brings him back, and a Remove
		// update drops him again.
		arrives(hide);
		assertNull(CSmanager.instance.getPlayer("Alex"));
		hide.EnableCS = true;
		arrives(hide);
		assertNotNull(CSmanager.instance.getPlayer("Alex"));
		arrives(new P200_ModelInfomationUpdate(record("Alex", "m.pmx"), P200_ModelInfomationUpdate.Operation.Remove));
		assertNull(CSmanager.instance.getPlayer("Alex"));
	}

	@Test
	public void motionsPlayStopAndSynchronise() throws Exception {
		// Alex's model loads in the background, so the motion packets wait until aniStatus.loading
		// clears.
		arrives(new P200_ModelInfomationUpdate(record("Alex", "m.pmx"), P200_ModelInfomationUpdate.Operation.Add));
		CSplayer alex = CSmanager.instance.getPlayer("Alex");
		waitFor(() -> !alex.aniStatus.loading);
		arrives(new P201_AnimationStatus("Alex", "a.vmd", "", P201_AnimationStatus.Operation.Play.getValue()));
		assertEquals("a.vmd", alex.nowAnimation.fileName);
		// A Stop needs no motion name; empty strings suffice, and nowAnimation becomes null.
		arrives(new P201_AnimationStatus("Alex", "", "", P201_AnimationStatus.Operation.Stop.getValue()));
		assertNull(alex.nowAnimation);

		// One packet object is reused for Begin, Start and End. Only syncOper changes between
		// deliveries, and each arrives call encodes the packet anew.
		P201_AnimationStatus sync = new P201_AnimationStatus("Alex", "a.vmd", "", P201_AnimationStatus.Operation.SyncPlay.getValue());
		sync.syncOper = P201_AnimationStatus.SyncOperation.Begin.getValue();
		arrives(sync);
		assertEquals("Alex", CSmanager.instance.syncMaster);
		assertTrue(alex.aniStatus.sync);
		sync.syncOper = P201_AnimationStatus.SyncOperation.Start.getValue();
		arrives(sync);
		// A local player entity is set before the ticks are posted.
		Minecraft.func_71410_x().field_71439_g = new EntityClientPlayerMP("Steve", null);
		// the tick handler moves the sync pointer on as time passes
		waitFor(() -> {
			// END-phase client ticks are posted until syncPtr passes 0; waitFor fails after five
			// seconds.
			FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
			return CSmanager.instance.syncPtr > 0;
		});
		// Set beforehand so that the last assertion shows the End packet clears it.
		Config.syncSending = true;
		sync.syncOper = P201_AnimationStatus.SyncOperation.End.getValue();
		arrives(sync);
		// End puts the sync state back: no master (empty string), pointer 0, and Alex no longer
		// synced.
		assertEquals("", CSmanager.instance.syncMaster);
		assertEquals(0, CSmanager.instance.syncPtr);
		assertFalse(alex.aniStatus.sync);
		assertFalse(Config.syncSending);
	}

	@Test
	public void anErrorFromTheServerShowsOnTheLocalPlayer() throws Exception {
		// Listing only the local player creates theplayer, and the error code then lands on it.
		arrives(new P100_ModelInfomation(new ArrayList<ByteBuf>(Arrays.asList(record("Steve", "m.pmx")))));
		arrives(new P400_Error(5));
		assertEquals(5, CSmanager.instance.theplayer.errorCode);
	}

	@Test
	public void joiningTheServerLogsInAndHearsOfOthers() throws Exception {
		ModContainer.myConfig.model = "m.pmx";
		// The port the server reports is used for both connections.
		int port = new DedicatedServer().start(0);
		NetworkManager steve = NetworkManager.connect("127.0.0.1", port, "Steve");
		// Steve's player gets a net handler on his own connection before the connected event is
		// posted.
		Minecraft.func_71410_x().field_71439_g = new EntityClientPlayerMP("Steve", new NetHandlerPlayClient(steve));
		FMLCommonHandler.instance().bus().post(new FMLNetworkEvent.ClientConnectedToServerEvent(steve));
		// Alex logs in by sending a P000_Login on the mod's channel over a second connection, so
		// Steve should hear of him from the server.
		NetworkManager.connect("127.0.0.1", port, "Alex").func_150725_a(new FMLProxyPacket(pipeline.encode(new P000_Login("m.pmx", "", new float[] { 1, 1, 1 })), PacketPipelineClient.CHANNEL));
		waitFor(() -> {
			// Called on Steve's connection before each check for Alex.
			steve.func_74428_b();
			return CSmanager.instance.getPlayer("Alex") != null;
		});
		assertTrue(Config.online);
		assertEquals("m.pmx", CSmanager.instance.theplayer.model);
		waitFor(() -> !CSmanager.instance.theplayer.aniStatus.loading);
		// Once loading has finished, theplayer's MD5 equals CSplayer.md5 of the model file in the
		// game directory.
		assertEquals(CSplayer.md5(new File(dir, "models/m.pmx")), CSmanager.instance.theplayer.MD5);
	}
}
