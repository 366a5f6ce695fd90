/*
 * Display slot that holds two names, a kind flag and a public list of untyped element arrays,
 * which starts empty.
 */
package jaltalix.model.pmx;

import java.util.ArrayList;

public class DisplaySlot {
	String name;
	String nameE;
	byte special;//0:通常 1:特殊
	public ArrayList<Object[]> elements = new ArrayList<>();
	
	public DisplaySlot(String name,String nameE,byte special) {
		this.name = name;
		this.nameE = nameE;
		this.special = special;
	}
	
}
