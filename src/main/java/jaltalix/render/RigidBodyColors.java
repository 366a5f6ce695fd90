/*
 * Maps a rigid body group number to a display color whose components are on a 0 to 255 scale.
 */
package jaltalix.render;

import jaltalix.math.Vector3f;

public class RigidBodyColors {

	public static Vector3f getGroupColor(int group){
		// Groups 0 through 15 each have a fixed color, and every call returns a new Vector3f. Any
		// other group number, including a negative one, falls through to black.
		switch(group){
		case 0:
			return new Vector3f(255f,212f,127f);
		case 1:
			return new Vector3f(212f,255f,127f);
		case 2:
			return new Vector3f(127f,255f,127f);
		case 3:
			return new Vector3f(127f,255f,212f);
		case 4:
			return new Vector3f(127f,212f,255f);
		case 5:
			return new Vector3f(127f,127f,255f);
		case 6:
			return new Vector3f(212f,127f,255f);
		case 7:
			return new Vector3f(255f,84f,0f);
		case 8:
			return new Vector3f(255f,255f,0f);
		case 9:
			return new Vector3f(0f,255f,85f);
		case 10:
			return new Vector3f(0f,255f,255f);
		case 11:
			return new Vector3f(0f,85f,255f);
		case 12:
			return new Vector3f(84f,0f,255f);
		case 13:
			return new Vector3f(255f,0f,255f);
		case 14:
			return new Vector3f(255f,0f,84f);
		case 15:
			return new Vector3f(127f,127f,0f);
		}
		return new Vector3f(0f,0f,0f);
	}
}
