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
	/**
	 * Each iteration turns every link once; there is no early stop when end reaches target.
	 */
	public int iterations = 40;
	/**
	 * acos never exceeds pi, so this default caps nothing.
	 */
	public float limitAngle = (float) Math.PI;

	public void IKgo(PmdFileInfo pfi) {
		ArrayList<Bone> bones = pfi.Bones;
		for (int it = 0; it < iterations; it++) {
			for (int k = 0; k < childs.size(); k++) {
				Bone link = childs.get(k);
				// rot is changed in place, so the turn lands in the bone's own rotation.
				Quaternion rot = link.useHPT ? link.transformRot_HP : link.transformRot;
				// A knee with a link after it gets its bend from the triangle of the two lengths;
				// a knee that is last in childs takes the general step, held to x.
				if (link.isKnee && k + 1 < childs.size()) {
					bendKnee(link, childs.get(k + 1), rot);
					updateChain(pfi, bones);
					continue;
				}
				// Both vectors are taken into the link's frame, where the turn is applied as rot *
				// turn.
				Quaternion inv = link.worldRot.inverse();
				Vector3f toEnd = inv.mult(end.worldPos.subtract(link.worldPos));
				Vector3f toTarget = inv.mult(target.worldPos.subtract(link.worldPos));
				if (link.isKnee) {
					// a knee turns about x alone, so only the parts across x count
					toEnd.x = 0;
					toTarget.x = 0;
				}
				// The product of both squared lengths; near zero, end or target sits on the link
				// and gives no direction.
				float lengths = (float) Math.sqrt(toEnd.dot(toEnd) * toTarget.dot(toTarget));
				if (lengths < 1e-8f) {
					continue;
				}
				// Rounding can push the ratio past 1 or -1, where acos gives NaN.
				float cos = Math.max(-1, Math.min(1, toEnd.dot(toTarget) / lengths));
				float angle = Math.min((float) Math.acos(cos), limitAngle);
				Vector3f axis = toEnd.cross(toTarget);
				float axisLength = (float) Math.sqrt(axis.dot(axis));
				// Parallel or opposite vectors have no cross product to turn about.
				if (angle < 1e-5f || axisLength < 1e-8f) {
					continue;
				}
				// Scaling the axis to length sin(angle / 2) makes the turn a unit quaternion.
				axis.multLocal((float) Math.sin(angle / 2) / axisLength);
				rot.multLocal(new Quaternion(axis.x, axis.y, axis.z, (float) Math.cos(angle / 2)));
				if (link.isKnee) {
					// 2 * atan2(x, w) reads the angle about x; setKnee then drops any y and z
					// parts.
					setKnee(rot, 2 * (float) Math.atan2(rot.getX(), rot.getW()));
				}
				// Positions are updated after every link, so the next link sees where end is now.
				updateChain(pfi, bones);
			}
		}
	}

	/**
	 * Bends a knee so that end lies as far from the link above it (the thigh) as target does.
	 */
	private void bendKnee(Bone knee, Bone thigh, Quaternion rot) {
		Vector3f toThigh = thigh.worldPos.subtract(knee.worldPos);
		Vector3f toEnd = end.worldPos.subtract(knee.worldPos);
		Vector3f reach = target.worldPos.subtract(thigh.worldPos);
		float a = (float) Math.sqrt(toThigh.dot(toThigh));
		float b = (float) Math.sqrt(toEnd.dot(toEnd));
		if (a * b < 1e-8f) {
			return;
		}
		// d is held within |a - b| to a + b so a triangle exists. Example: a = 4, b = 3 and a
		// reach of 10 give d = 7 and inner = pi, a straight leg.
		float d = Math.max(Math.abs(a - b), Math.min(a + b, (float) Math.sqrt(reach.dot(reach))));
		float inner = (float) Math.acos(Math.max(-1, Math.min(1, (a * a + b * b - d * d) / (2 * a * b))));
		float now = (float) Math.acos(Math.max(-1, Math.min(1, toThigh.dot(toEnd) / (a * b))));
		// The change to the angle between thigh and end, held to plus or minus limitAngle.
		float delta = Math.max(-limitAngle, Math.min(limitAngle, now - inner));
		setKnee(rot, 2 * (float) Math.atan2(rot.getX(), rot.getW()) - delta);
	}

	/**
	 * Keeps only the bend about x, and only backwards: an angle from -180 to -0.5 degrees.
	 */
	private static void setKnee(Quaternion rot, float kneeAngle) {
		// 2 * atan2 can go past pi; one turn down brings the angle into range before the clamp.
		if (kneeAngle > Math.PI) {
			kneeAngle -= 2 * Math.PI;
		}
		// The upper bound keeps the knee always slightly bent.
		kneeAngle = Math.max((float) -Math.PI, Math.min(-0.0087f, kneeAngle));
		rot.set((float) Math.sin(kneeAngle / 2), 0, 0, (float) Math.cos(kneeAngle / 2));
	}

	/**
	 * Recomputes the world vectors of the links, from the root-most down, and of end.
	 */
	private void updateChain(PmdFileInfo pfi, ArrayList<Bone> bones) {
		// done ends up holding every bone index except those of the links and end.
		ArrayList<Integer> done = new ArrayList<Integer>();
		for (int i = 0; i < bones.size(); i++) {
			done.add(i);
		}
		for (Bone b : childs) {
			// Integer.valueOf makes remove drop by value; remove(int) would drop by position.
			done.remove(Integer.valueOf(b.getID(bones)));
		}
		done.remove(Integer.valueOf(end.getID(bones)));
		for (int i = childs.size() - 1; i >= 0; i--) {
			childs.get(i).updateWorldVectors(pfi, done);
		}
		end.updateWorldVectors(pfi, done);
	}
}
