// Stand-in for FML's FMLEventChannel: a mod's channel, whose packets arrive as events.
package cpw.mods.fml.common.network;

import cpw.mods.fml.common.eventhandler.EventBus;

public class FMLEventChannel {
	private final EventBus bus = new EventBus();

	public void register(Object handler) {
		bus.register(handler);
	}

	void post(FMLNetworkEvent event) {
		bus.post(event);
	}
}
