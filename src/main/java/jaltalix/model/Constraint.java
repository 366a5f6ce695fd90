/*
 * Holds one named constraint's two linked ids and eight float triples as public fields, with no
 * behavior.
 */
package jaltalix.model;

public class Constraint {
	public String name;
	public long rb1;
	public long rb2;
	public float x,y,z;
	public float rx,ry,rz;
	public float lx,ly,lz;
	public float ux,uy,uz;
	public float rlx,rly,rlz;
	public float rux,ruy,ruz;
	public float sx,sy,sz;
	public float rsx,rsy,rsz;
	
	
	public Constraint(String name) {		
		this.name = new String(name);
	}
}
