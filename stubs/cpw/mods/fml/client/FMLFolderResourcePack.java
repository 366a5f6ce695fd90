// Stand-in for FML's FMLFolderResourcePack (the resource pack of a mod unpacked in a folder).
package cpw.mods.fml.client;

public class FMLFolderResourcePack {
}
