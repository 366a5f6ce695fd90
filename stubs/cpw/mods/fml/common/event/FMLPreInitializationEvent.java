// Stand-in for FML's FMLPreInitializationEvent, a mod lifecycle event.
package cpw.mods.fml.common.event;

public class FMLPreInitializationEvent {
}
