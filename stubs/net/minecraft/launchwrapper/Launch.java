// Stand-in for launchwrapper's Launch: does the host's part of starting a coremod. It loads the
// loading plugin named by -Dfml.coreMods.load, tells it where it was loaded from, registers its
// class transformers, and starts the game (net.minecraft.client.main.Main) through a
// LaunchClassLoader, handing on the arguments and the plugin's mod container class.
package net.minecraft.launchwrapper;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

public class Launch {
	public static LaunchClassLoader classLoader;

	public static void main(String[] args) throws Exception {
		List<URL> urls = new ArrayList<URL>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			urls.add(new File(entry).toURI().toURL());
		}
		classLoader = new LaunchClassLoader(urls.toArray(new URL[0]));
		Thread.currentThread().setContextClassLoader(classLoader);
		List<String> gameArgs = new ArrayList<String>(Arrays.asList(args));
		String plugins = System.getProperty("fml.coreMods.load", "");
		for (String pluginName : plugins.split(",")) {
			if (pluginName.trim().isEmpty()) {
				continue;
			}
			Class<?> pluginClass = classLoader.loadClass(pluginName.trim());
			IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) pluginClass.newInstance();
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("coremodLocation", new File(pluginClass.getProtectionDomain().getCodeSource().getLocation().toURI()));
			data.put("runtimeDeobfuscationEnabled", false);
			plugin.injectData(data);
			if (plugin.getASMTransformerClass() != null) {
				for (String t : plugin.getASMTransformerClass()) {
					classLoader.registerTransformer(t);
				}
			}
			if (plugin.getModContainerClass() != null) {
				gameArgs.add("--modContainer");
				gameArgs.add(plugin.getModContainerClass());
			}
		}
		classLoader.loadClass("net.minecraft.client.main.Main").getMethod("main", String[].class)
				.invoke(null, (Object) gameArgs.toArray(new String[0]));
	}
}
