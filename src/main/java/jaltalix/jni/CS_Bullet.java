package jaltalix.jni;

import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;
import jaltalix.model.Bone;
import jaltalix.model.Constraint;
import jaltalix.model.RigidBody;

import java.util.ArrayList;

import com.bulletphysics.collision.broadphase.DbvtBroadphase;
import com.bulletphysics.collision.dispatch.CollisionDispatcher;
import com.bulletphysics.collision.dispatch.CollisionFlags;
import com.bulletphysics.collision.dispatch.CollisionObject;
import com.bulletphysics.collision.dispatch.DefaultCollisionConfiguration;
import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.CapsuleShape;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.SphereShape;
import com.bulletphysics.dynamics.DiscreteDynamicsWorld;
import com.bulletphysics.dynamics.RigidBodyConstructionInfo;
import com.bulletphysics.dynamics.constraintsolver.Generic6DofConstraint;
import com.bulletphysics.dynamics.constraintsolver.SequentialImpulseConstraintSolver;
import com.bulletphysics.dynamics.constraintsolver.TypedConstraint;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;

/**
 * The models' rigid bodies and joints, simulated by jbullet. A model's bodies are placed around
 * its player's location (loc, in blocks, ten model units a block), each at its bone: bodies of
 * type 0 follow their bones, those of types 1 and 2 are simulated and turn their bones, and type 1
 * also moves them.
 */
public class CS_Bullet {
	/** Whether the physics library could be loaded. */
	public static boolean available;

	static {
		try {
			// Throwable also catches the linkage errors a missing library raises.
			Class.forName("com.bulletphysics.dynamics.DiscreteDynamicsWorld");
			available = true;
		} catch (Throwable e) {
			available = false;
		}
	}

	private DiscreteDynamicsWorld world;
	private final ArrayList<Body> bodies = new ArrayList<Body>();
	private final ArrayList<TypedConstraint> joints = new ArrayList<TypedConstraint>();
	private long lastStep = 0;

	/** A model's body, with its place and turn relative to its bone. */
	private static class Body {
		RigidBody rb;
		Bone bone;
		Vector3f bindPos;
		Quaternion offsetRot;
		Vector3f offsetPos;
		Vector3f loc;
		com.bulletphysics.dynamics.RigidBody body;
	}

	public void initWorld() {
		DefaultCollisionConfiguration config = new DefaultCollisionConfiguration();
		world = new DiscreteDynamicsWorld(new CollisionDispatcher(config), new DbvtBroadphase(), new SequentialImpulseConstraintSolver(), config);
		// Model units, ten a block: 9.8 × 10.
		world.setGravity(new javax.vecmath.Vector3f(0, -98, 0));
		bodies.clear();
		joints.clear();
	}

	public void loadModel(PmdFileInfo pfi, Vector3f loc) {
		pfi.phys = this;
		// Joints name bodies by their index within the model, so this model's bodies start here.
		int first = bodies.size();
		for (RigidBody rb : pfi.rigidbodies) {
			Body b = new Body();
			b.rb = rb;
			b.loc = loc;
			b.bone = rb.btrb >= 0 && rb.btrb < pfi.Bones.size() ? pfi.Bones.get(rb.btrb) : null;
			b.bindPos = b.bone == null ? new Vector3f() : bindPosition(pfi, b.bone);
			b.offsetRot = new Quaternion().rotate2(rb.rx, rb.ry, rb.rz);
			// The body's offset from its bone with no bone turned.
			b.offsetPos = new Vector3f(rb.x, rb.y, rb.z).subtract(b.bindPos);

			CollisionShape shape;
			switch (rb.shape) {
			case 0:
				// jbullet takes a sphere's radius, a box's half extents, and a capsule's radius
				// and height.
				shape = new SphereShape(rb.width);
				break;
			case 1:
				shape = new BoxShape(new javax.vecmath.Vector3f(rb.width, rb.height, rb.depth));
				break;
			default:
				shape = new CapsuleShape(rb.width, rb.height);
			}
			// Bullet treats mass 0 as unmoving, so simulated bodies get at least 0.001.
			float mass = rb.type == 0 ? 0 : Math.max(rb.mass, 0.001f);
			javax.vecmath.Vector3f inertia = new javax.vecmath.Vector3f();
			if (mass > 0) {
				shape.calculateLocalInertia(mass, inertia);
			}
			RigidBodyConstructionInfo info = new RigidBodyConstructionInfo(mass, new DefaultMotionState(place(b)), shape, inertia);
			info.linearDamping = rb.LDC;
			info.angularDamping = rb.ADC;
			info.restitution = rb.RC;
			info.friction = rb.FC;
			b.body = new com.bulletphysics.dynamics.RigidBody(info);
			if (rb.type == 0) {
				// Kinematic bodies take their place from the motion state that stepWorld sets.
				b.body.setCollisionFlags(b.body.getCollisionFlags() | CollisionFlags.KINEMATIC_OBJECT);
			}
			// Bodies never sleep, so followers keep moving and the simulated ones keep reacting.
			b.body.setActivationState(CollisionObject.DISABLE_DEACTIVATION);
			// CG picks one group bit (CG 3 gives 8); CGM is the mask of groups it collides with.
			world.addRigidBody(b.body, (short) (1 << rb.CG), (short) rb.CGM);
			bodies.add(b);
		}
		for (Constraint c : pfi.constraints) {
			// A joint naming a body out of range is left out.
			if (c.rb1 < 0 || c.rb2 < 0 || c.rb1 >= pfi.rigidbodies.size() || c.rb2 >= pfi.rigidbodies.size()) {
				continue;
			}
			Body a = bodies.get(first + (int) c.rb1), b = bodies.get(first + (int) c.rb2);
			Transform joint = transform(new Quaternion().rotate2(c.rx, c.ry, c.rz), new Vector3f(c.x, c.y, c.z));
			// Each body gets the joint in its own space; true measures the limits in A's frame.
			Generic6DofConstraint dof = new Generic6DofConstraint(a.body, b.body, frame(a, joint), frame(b, joint), true);
			dof.setLinearLowerLimit(new javax.vecmath.Vector3f(c.lx, c.ly, c.lz));
			dof.setLinearUpperLimit(new javax.vecmath.Vector3f(c.ux, c.uy, c.uz));
			dof.setAngularLowerLimit(new javax.vecmath.Vector3f(c.rlx, c.rly, c.rlz));
			dof.setAngularUpperLimit(new javax.vecmath.Vector3f(c.rux, c.ruy, c.ruz));
			world.addConstraint(dof, true);
			joints.add(dof);
		}
	}

	public void clearWorld() {
		for (TypedConstraint c : joints) {
			// Joints go before the bodies they join.
			world.removeConstraint(c);
		}
		for (Body b : bodies) {
			world.removeRigidBody(b.body);
		}
		joints.clear();
		bodies.clear();
	}

	/**
	 * Moves the following bodies to their bones, steps the world by the time since the last step,
	 * and hands the simulated bodies' places back to their bones and bodies.
	 */
	public void stepWorld() {
		for (Body b : bodies) {
			if (b.rb.type == 0) {
				// Followers move first, so the step sees the bones' current pose.
				b.body.getMotionState().setWorldTransform(place(b));
			}
		}
		long now = System.nanoTime();
		// The first step takes 1/30 s; later gaps are capped at 0.1 s, run in up to ten substeps
		// of 1/120 s.
		float dt = lastStep == 0 ? 1 / 30f : Math.min((now - lastStep) / 1e9f, 0.1f);
		lastStep = now;
		world.stepSimulation(dt, 10, 1 / 120f);

		Transform t = new Transform();
		for (Body b : bodies) {
			b.body.getMotionState().getWorldTransform(t);
			javax.vecmath.Quat4f q = t.getRotation(new javax.vecmath.Quat4f());
			Quaternion rot = new Quaternion(q.x, q.y, q.z, q.w);
			// Back into model space by taking off loc times ten.
			Vector3f pos = new Vector3f(t.origin.x, t.origin.y, t.origin.z).subtract(b.loc.mult(10));
			if (b.rb.type != 0 && b.bone != null) {
				// The body's own turn and offset are undone to give its bone's.
				Quaternion boneRot = rot.mult(b.offsetRot.inverse());
				Vector3f bonePos = pos.subtract(boneRot.mult(b.offsetPos));
				if (b.rb.type == 2) {
					// the body turns, but stays where its bone is
					bonePos = posed(b) ? new Vector3f(b.bone.worldPos) : bonePos;
					pos = bonePos.add(boneRot.mult(b.offsetPos));
					t.origin.set(pos.x + b.loc.x * 10, pos.y + b.loc.y * 10, pos.z + b.loc.z * 10);
					// Both the body and its motion state are set, so the next step starts from
					// there.
					b.body.setWorldTransform(t);
					b.body.getMotionState().setWorldTransform(t);
				}
				// Followers never write physRot or physPos.
				b.bone.physRot = boneRot;
				b.bone.physPos = bonePos;
			}
			b.rb.worldPos = pos;
			b.rb.worldRot = rot;
		}
	}

	/** A bone's place in the model when no bone is turned. */
	private static Vector3f bindPosition(PmdFileInfo pfi, Bone bone) {
		Vector3f pos = new Vector3f();
		// Sums initialPos up to the root, so finish() must have run: (0,8,0) then (0,2,0) gives
		// (0,10,0).
		for (Bone b = bone; b != null; b = b.getParent(pfi.Bones)) {
			pos.addLocal(b.initialPos);
		}
		return pos;
	}

	/** Whether the body's bone has been posed yet. */
	private static boolean posed(Body b) {
		// worldBindInversePos is set only once the bone has been posed.
		return b.bone != null && b.bone.worldBindInversePos != null;
	}

	/** Where the body is in the world: its bone's pose, then its offset, then the model's place. */
	private static Transform place(Body b) {
		Quaternion boneRot = posed(b) ? b.bone.worldRot : new Quaternion();
		Vector3f bonePos = posed(b) ? b.bone.worldPos : b.bindPos;
		Vector3f pos = bonePos.add(boneRot.mult(b.offsetPos)).add(b.loc.mult(10));
		return transform(boneRot.mult(b.offsetRot), pos);
	}

	/** The joint as seen from the body, both placed as in the model file. */
	private static Transform frame(Body b, Transform joint) {
		// The body's place as in the file; inverted and then multiplied, it gives the joint in the
		// body's space.
		Transform body = transform(b.offsetRot, b.offsetPos.add(b.bindPos));
		body.inverse();
		Transform f = new Transform();
		f.mul(body, joint);
		return f;
	}

	private static Transform transform(Quaternion rot, Vector3f pos) {
		Transform t = new Transform();
		t.setIdentity();
		t.setRotation(new javax.vecmath.Quat4f(rot.getX(), rot.getY(), rot.getZ(), rot.getW()));
		t.origin.set(pos.x, pos.y, pos.z);
		return t;
	}
}
