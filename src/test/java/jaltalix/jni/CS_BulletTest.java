/*
 * Tests CS_Bullet with the test model's bodies: loading them into a new world, stepping it, and
 * how simulated and following bodies move bones. It also tests AnimationPlayer's reloading of
 * physics and the byte layout PhysicsInfoExport writes. Each test gets a fresh game directory and
 * its own CS_Bullet, on which initWorld runs before any model is loaded. model loads the test PMX
 * and poses its bones so world vectors are filled before loadModel reads them. Config.phys is
 * cleared after each test because the reload test sets it.
 */
package jaltalix.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jaltalix.CSmanager;
import jaltalix.Config;
import jaltalix.ModelFiles;
import jaltalix.TestGame;
import jaltalix.animation.AnimationPlayer;
import jaltalix.entity.CSplayer;
import jaltalix.io.PhysicsInfoExport;
import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.io.pmd.PmdLoader;
import jaltalix.math.Vector3f;
import jaltalix.model.Bone;
import jaltalix.model.RigidBody;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The test model's bodies: 0 follows bone 1 (at y 10), 1 is simulated on bone 2 (at y 15) and hangs
 * from a joint at y 17 with no give in place and half a radian about x.
 */
public class CS_BulletTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;
	/**
	 * JUnit makes a new instance per test, so each test builds its world on a new CS_Bullet.
	 */
	private CS_Bullet phys = new CS_Bullet();

	@Before
	public void start() {
		dir = TestGame.start(tmp.getRoot(), "Steve");
		phys.initWorld();
	}

	@After
	public void physicsOff() {
		Config.phys = false;
	}

	private PmdFileInfo model() throws Exception {
		PmdFileInfo pfi = PmdLoader.load(ModelFiles.pmx(new File(dir, "models/m.pmx")));
		pose(pfi);
		return pfi;
	}

	private static void pose(PmdFileInfo pfi) {
		ArrayList<Integer> done = new ArrayList<Integer>();
		for (Bone b : pfi.Bones) {
			// One list is passed to every call while posing.
			b.updateWorldVectors(pfi, done);
		}
	}

	private void steps(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			phys.stepWorld();
			// Steps are spaced 20 ms apart in real time.
			Thread.sleep(20);
		}
	}

	@Test
	public void aSimulatedBodyFallsAndMovesItsBone() throws Exception {
		PmdFileInfo pfi = model();
		// With the joint gone, body 1 falls freely.
		pfi.constraints.clear();
		phys.loadModel(pfi, new Vector3f(3, 0, 0));
		assertSame(phys, pfi.phys);
		steps(15);
		Bone head = pfi.Bones.get(2);
		// The head starts at y 15, so falling below 13 in 15 steps shows that gravity moved the
		// bone.
		assertTrue("head at " + head.physPos, head.physPos.y < 13);
		// the body keeps its offset from the bone, in model units whatever the player's place
		assertEquals(head.physPos.y, pfi.rigidbodies.get(1).worldPos.y, 1e-3);
		assertEquals(0, head.physPos.x, 0.5);
	}

	@Test
	public void aFollowingBodyStaysOnItsBone() throws Exception {
		PmdFileInfo pfi = model();
		Vector3f loc = new Vector3f(0, 0, 0);
		phys.loadModel(pfi, loc);
		Bone ub = pfi.Bones.get(1);
		// Bone 1 is moved from y 10 to 13 and re-posed, and the player's place moves to x 5. Body
		// 0 ends at (0, 13), following its bone in model units.
		ub.transformPos.set(new Vector3f(0, 13, 0));
		pose(pfi);
		loc.set(new Vector3f(5, 0, 0));
		steps(2);
		RigidBody body = pfi.rigidbodies.get(0);
		assertEquals(13, body.worldPos.y, 1e-3);
		assertEquals(0, body.worldPos.x, 1e-3);
	}

	@Test
	public void aJointedBodySwingsWithinItsJointsLimits() throws Exception {
		PmdFileInfo pfi = model();
		Vector3f loc = new Vector3f();
		phys.loadModel(pfi, loc);
		RigidBody hair = pfi.rigidbodies.get(1);
		float most = 0;
		// The model moves 0.1 in z per step for the first ten steps, then stands for twenty.
		for (int i = 0; i < 30; i++) {
			// the player walks (3 blocks a second), then stops
			if (i < 10) {
				loc.set(new Vector3f(0, 0, loc.z + 0.1f));
			}
			steps(1);
			Vector3f fromJoint = hair.worldPos.subtract(new Vector3f(0, 17, 0));
			// Body 1 starts at y 15 under the joint at 17, so it should stay 2 units from the
			// joint, within 0.3.
			assertEquals(2, Math.sqrt(fromJoint.dot(fromJoint)), 0.3);
			float[] angles = hair.worldRot.toAngles(null);
			// Turning is checked against 0.6 radians, a margin over the joint's half-radian limit
			// about x.
			assertTrue("turned " + angles[0], Math.abs(angles[0]) < 0.6);
			most = Math.max(most, Math.abs(angles[0]));
		}
		// More than 0.1 radians of turning shows that the walk really set the body swinging.
		assertTrue("swung " + most, most > 0.1);
		// the bone turned with it
		assertEquals(hair.worldRot.toAngles(null)[0], pfi.Bones.get(2).physRot.toAngles(null)[0], 1e-3);
	}

	@Test
	public void aReloadRebuildsTheWorldFromEveryLoadedModel() throws Exception {
		// The model file is written because this test does not call model and the CSplayers load
		// it by name.
		ModelFiles.pmx(new File(dir, "models/m.pmx"));
		Config.phys = true;
		CSmanager.instance.phys = phys;
		AnimationPlayer ap = new AnimationPlayer(33);
		CSplayer[] players = { new CSplayer("a", "m.pmx"), new CSplayer("b", "m.pmx"), new CSplayer("c", "m.pmx") };
		for (CSplayer p : players) {
			p.loadModel().join();
			ap.addRenderObject(p);
		}
		// Player c carries an error code, and it is left out of physics on every update.
		players[2].errorCode = 1;
		ap.physicsUpdate();
		assertSame(phys, players[0].pfi.phys);
		assertNull(players[2].pfi.phys);
		// Clearing the links and updating again shows that an update alone does not reload. After
		// nextReloadPhys, the next update loads a and b again, still without c.
		players[0].pfi.phys = players[1].pfi.phys = null;
		ap.physicsUpdate();
		assertNull(players[0].pfi.phys);
		ap.nextReloadPhys();
		ap.physicsUpdate();
		assertSame(phys, players[0].pfi.phys);
		assertSame(phys, players[1].pfi.phys);
		assertNull(players[2].pfi.phys);
	}

	@Test
	public void physicsInfoExportWritesEachBodyThenEachJoint() throws Exception {
		PmdFileInfo pfi = model();
		pfi.rigidbodies.remove(1);
		File out = new File(tmp.getRoot(), "phys.bin");
		new PhysicsInfoExport(pfi).export(out);
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(out.toPath()));
		// a count, 69 bytes a body, a count, 108 bytes a joint, all big-endian
		assertEquals(4 + 69 + 4 + 108, b.capacity());
		assertEquals(1, b.getInt(0));
		// The body's first int is 0.
		assertEquals(0, b.getInt(4));
		// the body's place as the file gives it, with physics off
		assertEquals(10f, b.getFloat(4 + 4 + 12 + 4), 0);
		assertEquals(1f, b.getFloat(4 + 4 + 12 + 12 + 12), 0);
		// Offset 73 = 4 + 69, the joint count.
		assertEquals(1, b.getInt(73));
		// The joint starts at 77. Its second int is 1, the body it names, though only one body was
		// exported.
		assertEquals(1, b.getInt(77 + 4));
		// The joint's y of 17 is at offset 89.
		assertEquals(17f, b.getFloat(77 + 12), 0);
		// an unturned joint's quaternion is (0, 0, 0, 1)
		assertEquals(1f, b.getFloat(77 + 20 + 12), 1e-6);
		// rotation limits go y, z, x
		assertEquals(-0.5f, b.getFloat(77 + 60 + 8), 0);
		assertEquals(0.5f, b.getFloat(77 + 60 + 20), 0);
	}
}
