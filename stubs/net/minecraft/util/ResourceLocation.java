// Stand-in for the host game's ResourceLocation, a "domain:path" name whose path the mod reads.
package net.minecraft.util;

/**
 * No domain or equals; the host's compares domain and path.
 */
public class ResourceLocation {
	private final String path;

	public ResourceLocation(String location) {
		int i = location.indexOf(':');
		path = i < 0 ? location : location.substring(i + 1);
	}

	/** getResourcePath */
	public String func_110623_a() {
		return path;
	}
}
