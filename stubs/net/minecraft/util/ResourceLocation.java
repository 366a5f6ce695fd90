// Stand-in for the host game's ResourceLocation, "domain:path" with the domain minecraft by
// default.
package net.minecraft.util;

public class ResourceLocation {
	private final String domain;
	private final String path;

	public ResourceLocation(String location) {
		int i = location.indexOf(':');
		domain = i < 0 ? "minecraft" : location.substring(0, i);
		path = i < 0 ? location : location.substring(i + 1);
	}

	/** getResourcePath */
	public String func_110623_a() {
		return path;
	}

	/** getResourceDomain */
	public String func_110624_b() {
		return domain;
	}
}
