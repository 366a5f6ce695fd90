// Stand-in for FML's FMLServerStartingEvent, a mod lifecycle event.
package cpw.mods.fml.common.event;

public class FMLServerStartingEvent {
}
