// Stand-in for FML's FMLCommonHandler: the side this runs on and FML's own event bus.
package cpw.mods.fml.common;

import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.relauncher.Side;

public class FMLCommonHandler {
	private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();
	private final EventBus eventBus = new EventBus();

	public static FMLCommonHandler instance() {
		return INSTANCE;
	}

	public Side getSide() {
		// Always CLIENT, unlike FML, which reports the side it runs on.
		return Side.CLIENT;
	}

	public EventBus bus() {
		return eventBus;
	}
}
