/*
 * Exercises loading and saving of the settings file CS.txt under mods/JaltaLix in a temporary game
 * directory. newGame resets the static Config fields and creates a fresh ModContainer, which the
 * tests then reach through ModContainer.INSTANCE. write rewrites the file and reloads it, so each
 * check reads the Config and myConfig state that one load leaves behind. One test instead posts
 * the three initialization events on an EventBus and then a client tick, showing the configured
 * model reaching the player's entry in CSmanager.
 */
package jaltalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.google.common.eventbus.EventBus;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.LoadController;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.gameevent.TickEvent;

import jaltalix.entity.CSplayer;
import jaltalix.event.KeyInputHandler;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.util.Session;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfigTest {
	/**
	 * A new folder for each test, so every test starts with no CS.txt and no mod folders.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File csTxt;

	@Before
	public void newGame() throws Exception {
		// Pointing field_71412_D at the temporary root is what makes the loads and saves below
		// land under tmp, as the csTxt path and the folder checks show.
		Minecraft.func_71410_x().field_71412_D = tmp.getRoot();
		// The session name is what loading stores in myConfig.name, checked as Steve after the
		// first start.
		Minecraft.func_71410_x().field_71449_j = new Session("Steve");
		// Config fields are static and outlive each test, so they are set to known values here
		// before anything is loaded or compared.
		Config.EnableMod = true;
		Config.savePhys = Config.phys = Config.autoReload = Config.softCALC = false;
		Config.speed = 1;
		Config.scale = new jaltalix.math.Vector3f(1, 1, 1);
		Config.BGM = "";
		new ModContainer();
		// Only the path is made here; tests that write the file themselves create mods/JaltaLix
		// first, because Files.write does not create parent folders.
		csTxt = new File(tmp.getRoot(), "mods/JaltaLix/CS.txt");
	}

	/**
	 * Files.write truncates the file and writes the given lines, and loadMyConfig then reads
	 * exactly those lines back.
	 */
	private void write(String... lines) throws Exception {
		Files.write(csTxt.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
		ModContainer.INSTANCE.loadMyConfig();
	}

	@Test
	public void firstStartWritesDefaultsAndFolders() throws Exception {
		// With no CS.txt yet, loading creates the models and Animations folders and writes the
		// default lines; the spaces after textures: and model: are part of the expected text.
		ModContainer.INSTANCE.loadMyConfig();
		assertTrue(new File(tmp.getRoot(), "mods/JaltaLix/models").isDirectory());
		assertTrue(new File(tmp.getRoot(), "mods/JaltaLix/Animations").isDirectory());
		List<String> lines = Files.readAllLines(csTxt.toPath(), StandardCharsets.UTF_8);
		assertEquals(Arrays.asList("textures:    ", "model:    ", "BGM:", "enable:on", "physics:off", "autoreload:off", "hardCALC:on"), lines);
		assertEquals("Steve", ModContainer.myConfig.name);
	}

	@Test
	public void readsEveryKey() throws Exception {
		new File(tmp.getRoot(), "mods/JaltaLix").mkdirs();
		write("textures:tex", "model:miku.pmx", "BGM:song.ogg", "enable:off", "physics:on", "autoreload:on", "hardCALC:off", "speed:1.5", "size:2");
		assertEquals("tex", ModContainer.myConfig.textures);
		assertEquals("miku.pmx", ModContainer.myConfig.model);
		assertEquals("song.ogg", Config.BGM);
		assertFalse(Config.EnableMod);
		// physics is only taken when the physics library could be loaded, and autoreload with it
		assertEquals(jaltalix.jni.CS_Bullet.available, Config.savePhys);
		assertEquals(jaltalix.jni.CS_Bullet.available, Config.autoReload);
		// hardCALC:off ends up as softCALC true; the two are opposite settings.
		assertTrue(Config.softCALC);
		assertEquals(1.5f, Config.speed, 0);
		// A single size number sets scale.x and scale.z alike, here both to 2.
		assertEquals(2f, Config.scale.x, 0);
		assertEquals(2f, Config.scale.z, 0);

		// Three comma-separated numbers set x, y and z one by one, and hardCALC:on turns softCALC
		// off again.
		write("size:1,2,3", "hardCALC:on");
		assertEquals(1f, Config.scale.x, 0);
		assertEquals(2f, Config.scale.y, 0);
		assertEquals(3f, Config.scale.z, 0);
		assertFalse(Config.softCALC);

		// a speed that is not a number stops the reading there
		Config.EnableMod = true;
		write("speed:fast", "enable:off");
		// speed keeps 1.5 from the previous load, and enable:off, which comes after the bad line,
		// is never applied.
		assertEquals(1.5f, Config.speed, 0);
		assertTrue(Config.EnableMod);
	}

	@Test
	public void theHostStartsTheModAndATickGivesThePlayerItsModel() throws Exception {
		new File(tmp.getRoot(), "mods/JaltaLix").mkdirs();
		// The file is written without a load here; the lifecycle events posted below are what read
		// it.
		Files.write(csTxt.toPath(), Arrays.asList("model:m.pmx", "physics:on", "autoreload:on"), StandardCharsets.UTF_8);
		// Without this model file the player's entry could not load its model.
		ModelFiles.pmx(new File(tmp.getRoot(), "mods/JaltaLix/models/m.pmx"));
		EventBus bus = new EventBus();
		// Registering on a fresh bus lets the test post the three lifecycle events in the order
		// the host does.
		ModContainer.INSTANCE.registerBus(bus, new LoadController());
		bus.post(new FMLPreInitializationEvent());
		bus.post(new FMLInitializationEvent());
		bus.post(new FMLPostInitializationEvent());
		assertEquals("m.pmx", ModContainer.myConfig.model);
		// Unlike readsEveryKey, which checks savePhys, this shows the events set Config.phys
		// itself.
		assertTrue(Config.phys);
		assertTrue(Config.autoReload);
		assertTrue(CSmanager.instance.phys != null && KeyInputHandler.showmsKeyBinding != null);

		// Steve matches the session name, and func_70080_a gives the player x 5, y 6 and z 7; a
		// client tick at END then lets the mod create the entry.
		EntityClientPlayerMP player = new EntityClientPlayerMP("Steve", null);
		player.func_70080_a(5, 6, 7, 0, 0);
		Minecraft.func_71410_x().field_71439_g = player;
		FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
		CSplayer csp = CSmanager.instance.getPlayer("Steve");
		assertEquals("m.pmx", csp.model);
		assertEquals(5f, csp.loc.x, 0);
		FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
		// A second tick keeps the same entry and does not replace it.
		assertTrue(csp == CSmanager.instance.getPlayer("Steve"));
		// Config.phys is static, so it is turned off here to keep later tests from running with
		// physics.
		Config.phys = false;
	}

	@Test
	public void saveWritesWhatIsSet() throws Exception {
		// Loading first creates the folder and file that saveMyConfig writes into.
		ModContainer.INSTANCE.loadMyConfig();
		ModContainer.myConfig.model = "a.pmd";
		Config.phys = true;
		Config.softCALC = true;
		Config.EnableMod = false;
		ModContainer.INSTANCE.saveMyConfig();
		List<String> lines = Files.readAllLines(csTxt.toPath(), StandardCharsets.UTF_8);
		assertTrue(lines.contains("model:a.pmd"));
		assertTrue(lines.contains("physics:on"));
		// softCALC true is saved as hardCALC:off.
		assertTrue(lines.contains("hardCALC:off"));
		assertTrue(lines.contains("enable:off"));
	}
}
