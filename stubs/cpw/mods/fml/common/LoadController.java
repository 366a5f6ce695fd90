// Stand-in for FML's LoadController, handed to ModContainer.registerBus.
package cpw.mods.fml.common;

public class LoadController {
}
