// Stand-in for FML's DummyModContainer, the base of a coremod's mod container. The launcher calls
// registerBus and posts the lifecycle events on the bus it hands in.
package cpw.mods.fml.common;

import com.google.common.eventbus.EventBus;

public class DummyModContainer {
	private final ModMetadata md;

	public DummyModContainer(ModMetadata md) {
		this.md = md;
	}

	public ModMetadata getMetadata() {
		return md;
	}

	public boolean registerBus(EventBus bus, LoadController controller) {
		return false;
	}
}
