/*
 * Holds one named rigid body's settings in public fields: shape and size, position and rotation,
 * mass, float coefficients and type values, plus world and inverse transforms.
 */
package jaltalix.model;

import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;

public class RigidBody {
	public String name;
	public int id;
	public byte CG;
	public int CGM;
	public int shape;
	public float width;
	public float height;
	public float depth;
	public float x;
	public float y;
	public float z;
	public float rx;
	public float ry;
	public float rz;
	public float mass;
	public float LDC;
	public float ADC;
	public float RC;
	public float FC;
	public int type;
	public int btrb;
	public Vector3f worldPos = new Vector3f();
	public Quaternion worldRot = new Quaternion();
	public Vector3f invPos = new Vector3f();
	public Quaternion invRot = new Quaternion();
	
	/**
	 * Copies the name into a new String, so a null name throws NullPointerException.
	 */
	public RigidBody(String name) {
		this.name = new String(name);
	}
}
