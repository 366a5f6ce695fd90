package jaltalix.model;

import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;

import java.util.ArrayList;

/**
 * One IK chain solved by cyclic coordinate descent: the links in childs (the first is the nearest
 * to end) turn so that end comes to target. Each turn is at most limitAngle radians, and a knee
 * link only bends about its x axis, one way.
 */
public class IK {
	public Bone target;
	public Bone end;
	public ArrayList<Bone> childs = new ArrayList<Bone>();
	public int iterations = 40;
	public float limitAngle = (float) Math.PI;

	public void IKgo(PmdFileInfo pfi) {
		ArrayList<Bone> bones = pfi.Bones;
		for (int it = 0; it < iterations; it++) {
			for (Bone link : childs) {
				Quaternion inv = link.worldRot.inverse();
				Vector3f toEnd = inv.mult(end.worldPos.subtract(link.worldPos));
				Vector3f toTarget = inv.mult(target.worldPos.subtract(link.worldPos));
				float lengths = (float) Math.sqrt(toEnd.dot(toEnd) * toTarget.dot(toTarget));
				if (lengths < 1e-8f) {
					continue;
				}
				float cos = Math.max(-1, Math.min(1, toEnd.dot(toTarget) / lengths));
				float angle = Math.min((float) Math.acos(cos), limitAngle);
				Vector3f axis = toEnd.cross(toTarget);
				if (link.isKnee) {
					axis = new Vector3f(axis.x < 0 ? -1 : 1, 0, 0);
				}
				float axisLength = (float) Math.sqrt(axis.dot(axis));
				if (angle < 1e-5f || axisLength < 1e-8f) {
					continue;
				}
				axis.multLocal((float) Math.sin(angle / 2) / axisLength);
				Quaternion rot = link.useHPT ? link.transformRot_HP : link.transformRot;
				rot.multLocal(new Quaternion(axis.x, axis.y, axis.z, (float) Math.cos(angle / 2)));
				if (link.isKnee) {
					// Only the bend about x is kept, and only backwards (a negative angle).
					float kneeAngle = 2 * (float) Math.atan2(rot.getX(), rot.getW());
					if (kneeAngle > Math.PI) {
						kneeAngle -= 2 * Math.PI;
					}
					kneeAngle = Math.max((float) -Math.PI, Math.min(-0.0087f, kneeAngle));
					rot.set((float) Math.sin(kneeAngle / 2), 0, 0, (float) Math.cos(kneeAngle / 2));
				}
				updateChain(pfi, bones);
			}
		}
	}

	/**
	 * Recomputes the world vectors of the links, from the root-most down, and of end.
	 */
	private void updateChain(PmdFileInfo pfi, ArrayList<Bone> bones) {
		ArrayList<Integer> done = new ArrayList<Integer>();
		for (int i = 0; i < bones.size(); i++) {
			done.add(i);
		}
		for (Bone b : childs) {
			done.remove(Integer.valueOf(b.getID(bones)));
		}
		done.remove(Integer.valueOf(end.getID(bones)));
		for (int i = childs.size() - 1; i >= 0; i--) {
			childs.get(i).updateWorldVectors(pfi, done);
		}
		end.updateWorldVectors(pfi, done);
	}
}
