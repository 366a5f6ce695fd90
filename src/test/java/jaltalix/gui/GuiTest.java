/*
 * Tests the mod's screens: the slot list's hit testing, scrolling and double-click rule, the sub
 * screen's back button, the showms key opening and closing the menu, and the motion menu playing a
 * double-clicked file. One window, one game directory and one loaded local CSplayer are set up
 * once through GLTest.open and the mod's init, and every test shares them. The window is destroyed
 * after the last test.
 */
package jaltalix.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jaltalix.CSmanager;
import jaltalix.ModContainer;
import jaltalix.ModelFiles;
import jaltalix.entity.CSplayer;
import jaltalix.event.KeyInputHandler;
import jaltalix.render.GLTest;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPostInitializationEvent;
import cpw.mods.fml.common.gameevent.InputEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.settings.KeyBinding;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;

public class GuiTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Shared by all tests; the motion menu test reads its nowAnimation.
	 */
	private static CSplayer csp;
	private final Minecraft mc = Minecraft.func_71410_x();

	@BeforeClass
	public static void open() throws Exception {
		// false is passed as GLTest.open's softCALC argument.
		csp = GLTest.open(tmp.getRoot(), false);
		ModContainer.INSTANCE.Init(new FMLInitializationEvent());
		ModContainer.INSTANCE.postInit(new FMLPostInitializationEvent());
		CSmanager.instance.addPlayer(csp);
	}

	@AfterClass
	public static void close() {
		// Closes the window that GLTest.open created for the whole class.
		Display.destroy();
	}

	/** The mouse goes down at (x, y), with a frame drawn before and after as the game does. */
	private static void click(GuiSlotList list, int x, int y) {
		list.drawScreen(x, y, 0, 0);
		list.mouseDown(x, y, 1);
		list.drawScreen(x, y, 0, 0);
		list.mouseUp(x, y, 1);
	}

	@Test
	public void theListFindsTheRowUnderTheMouseAndDoubleClicksTheSelectedOne() {
		// Twenty rows overflow the list's 100-pixel height, so it can scroll.
		ArrayList<String[]> rows = new ArrayList<String[]>();
		for (int i = 0; i < 20; i++) {
			rows.add(new String[] { "row" + i });
		}
		// rows from y 24 (top 20, inset 4), 10 high
		GuiSlotList list = new GuiSlotList(null, mc, 100, 100, 10, 20, 10, rows);
		// y 49 is 25 pixels below the first row's top at 24, and 25 / 10 gives row 2. x 5 lies
		// left of the rows and y 22 lies above them, so both give -1. A scroll of 30 moves three
		// rows, so the same point then shows row 5.
		assertEquals(2, list.getSlotIndexFromScreenCoords(50, 24 + 25));
		assertEquals(-1, list.getSlotIndexFromScreenCoords(5, 24 + 25));
		assertEquals(-1, list.getSlotIndexFromScreenCoords(50, 22));
		list.scrollBy(30);
		assertEquals(5, list.getSlotIndexFromScreenCoords(50, 24 + 25));

		// The first click only selects row 5. A second click on the same row sets doubleSelect to
		// 1.
		click(list, 50, 24 + 25);
		assertEquals("row5", list.getSelect()[0]);
		assertEquals(0, list.doubleSelect);
		click(list, 50, 24 + 25);
		assertEquals(1, list.doubleSelect);
		// another row, however fast, is a single click
		click(list, 50, 24 + 15);
		assertEquals("row4", list.getSelect()[0]);
		assertEquals(0, list.doubleSelect);
	}

	@Test
	public void theBackButtonShowsTheParentAndTheShowmsKeyClosesTheMenu() {
		GuiScreen parent = new GuiScreen();
		// GuiSubScreen is instantiated through an empty anonymous subclass.
		GuiSubScreen sub = new GuiSubScreen(parent) {
		};
		GuiBaseScreen.showGuiScreen(sub);
		// The button carries only the BTN_BACK id. Afterwards mc.field_71462_r holds the very
		// parent object.
		sub.func_146284_a(new GuiButton(GuiSubScreen.BTN_BACK, 0, 0, 1, 1, ""));
		assertSame(parent, mc.field_71462_r);
		// Closes the parent so that the key test starts with no screen open.
		GuiBaseScreen.showGuiScreen(null);

		// in game, the showms key opens the menu
		KeyBinding.func_74507_a(Keyboard.KEY_M);
		// The key event is posted after KEY_M is passed to KeyBinding.func_74507_a. The handler
		// then opens a GuiBaseScreen and sets KeyInputHandler.available.
		FMLCommonHandler.instance().bus().post(new InputEvent.KeyInputEvent());
		assertTrue(mc.field_71462_r instanceof GuiBaseScreen);
		assertTrue(KeyInputHandler.available);
		((GuiBaseScreen) mc.field_71462_r).func_73869_a('m', Keyboard.KEY_M);
		assertNull(mc.field_71462_r);
		assertFalse(KeyInputHandler.available);
		assertTrue(mc.field_71415_G);
	}

	@Test
	public void theMenuListsTheMotionsAndADoubleClickPlaysOne() throws Exception {
		File animations = new File(tmp.getRoot(), "mods/JaltaLix/Animations");
		ModelFiles.vmd(new File(animations, "b.vmd"), false);
		ModelFiles.vmd(new File(animations, "a.vmd"), false);
		Files.write(new File(animations, "notes.txt").toPath(), Arrays.asList("not a motion"));
		GuiBaseScreen menu = new GuiBaseScreen();
		GuiBaseScreen.showGuiScreen(menu);
		// rows of 14 from the list's top (15 % of the height) and inset, centred while they fit
		int top = (int) (menu.field_146295_m * 0.15) + 4 + (int) (menu.field_146295_m * 0.7 - 4 - 2 * 14) / 2;
		int x = menu.field_146294_l / 2, y = top + 14 + 5;
		// Two quick draw, down, draw, up clicks on the same row make the double click that plays
		// its motion.
		for (int i = 0; i < 2; i++) {
			menu.func_73863_a(x, y, 0);
			menu.func_73864_a(x, y, 0);
			menu.func_73863_a(x, y, 0);
			menu.func_146286_b(x, y, 0);
		}
		assertEquals("b.vmd", csp.nowAnimation.fileName);
	}
}
