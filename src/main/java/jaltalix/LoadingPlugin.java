package jaltalix;

import java.io.File;
import java.util.Map;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

/**
 * The FML loading plugin: names the mod's class transformer and its mod container, and learns
 * where the mod was loaded from.
 */
public class LoadingPlugin implements IFMLLoadingPlugin {
	/**
	 * Where the mod was loaded from. It stays null until FML calls injectData.
	 */
	public static File modSource;

	public String[] getASMTransformerClass() {
		return new String[] { "jaltalix.asm.ClassTransformer" };
	}

	public String getModContainerClass() {
		return "jaltalix.ModContainer";
	}

	public String getSetupClass() {
		// null: there is no setup class.
		return null;
	}

	public void injectData(Map<String, Object> data) {
		modSource = (File) data.get("coremodLocation");
	}

	public String getAccessTransformerClass() {
		// null: there is no access transformer.
		return null;
	}
}
