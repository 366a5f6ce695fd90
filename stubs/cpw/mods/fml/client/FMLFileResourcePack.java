// Stand-in for FML's FMLFileResourcePack (the resource pack of a mod packed as a jar).
package cpw.mods.fml.client;

public class FMLFileResourcePack {
}
