// Stand-in for FML's ModMetadata: the description a mod container gives of itself.
package cpw.mods.fml.common;

import java.util.ArrayList;
import java.util.List;

public class ModMetadata {
	public String modId;
	public String name;
	public String description = "";
	public String version = "";
	public String credits = "";
	public String url = "";
	public String logoFile = "";
	public List<String> authorList = new ArrayList<String>();
}
