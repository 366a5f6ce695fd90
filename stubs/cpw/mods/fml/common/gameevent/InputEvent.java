// Stand-in for FML's InputEvent; the game posts a KeyInputEvent for each key pressed in game.
package cpw.mods.fml.common.gameevent;

import cpw.mods.fml.common.eventhandler.Event;

public class InputEvent extends Event {
	public static class KeyInputEvent extends InputEvent {
	}
}
