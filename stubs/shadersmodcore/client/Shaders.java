// Stand-in for the shaders mod's Shaders class: loadShaderPack takes the name of the pack to use.
package shadersmodcore.client;

public class Shaders {
	public static String currentshadername = "(internal)";

	public static void loadShaderPack(String name) {
		String packName = name;
		currentshadername = packName;
	}
}
