/*
 * Checks the posing and skinning that follow a model load: each test sets up a game with
 * TestGame.start, writes the ModelFiles PMX and waits for CSplayer.loadModel, then works on its
 * PmdFileInfo. updateWorld has to run after every change to a bone's local transform, because
 * IKgo, the skinning in AnimationPlayer.vertexUpdate and the assertions all read world vectors.
 * Config.softCALC and Config.MultiThread are static switches that tests turn on, which is why the
 * @After method turns both off again.
 */
package jaltalix.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jaltalix.Config;
import jaltalix.ModelFiles;
import jaltalix.TestGame;
import jaltalix.entity.CSplayer;
import jaltalix.io.pmd.PmdFileInfo;
import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;
import jaltalix.model.Bone;
import jaltalix.model.IK;
import jaltalix.model.Vertex;
import jaltalix.render.GLTest;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnimationPlayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void hardCalc() {
		Config.softCALC = false;
		Config.MultiThread = false;
	}

	/**
	 * join waits for the loading thread, so pfi is filled in when this returns.
	 */
	private CSplayer loaded() throws Exception {
		File dir = TestGame.start(tmp.getRoot(), "Steve");
		ModelFiles.pmx(new File(dir, "models/m.pmx"));
		CSplayer csp = new CSplayer("Steve", "m.pmx");
		csp.loadModel().join();
		return csp;
	}

	/**
	 * Every bone in one pass shares the same done list, and each pass starts a fresh one.
	 */
	private static void updateWorld(PmdFileInfo pfi) {
		ArrayList<Integer> done = new ArrayList<Integer>();
		for (Bone b : pfi.Bones) {
			b.updateWorldVectors(pfi, done);
		}
	}

	@Test
	public void ikBringsTheAnkleToItsTargetWithTheKneeBentBack() throws Exception {
		PmdFileInfo pfi = loaded().pfi;
		// World vectors for the rest pose have to exist before the IK target is moved.
		updateWorld(pfi);
		Bone ikBone = pfi.Bones.get(6);
		// Bone 6 is the IK bone, at rest at (2,0,0) like the ankle; its transformPos becomes
		// (2,3,2).
		ikBone.transformPos.set(new Vector3f(2, 3, 2));
		updateWorld(pfi);
		IK ik = pfi.IKs.get(0);
		ik.IKgo(pfi);
		// A squared distance under 0.01 means the ankle ended within 0.1 of the target.
		Vector3f miss = ik.end.worldPos.subtract(ik.target.worldPos);
		assertTrue("ankle is " + miss + " from its target", miss.dot(miss) < 0.01f);
		// the knee came forward (-z): it bent backwards
		assertTrue(pfi.Bones.get(4).worldPos.z < 0);
		// The angles give x below 0 and y of 0, so the knee turned only about x, inside the -3.14
		// to -0.01 limit its IK link sets.
		float[] knee = pfi.Bones.get(4).transformRot.toAngles(null);
		assertTrue(knee[0] < 0);
		assertEquals(0, knee[1], 1e-4);
	}

	@Test
	public void softwareSkinningMovesEachWeightKind() throws Exception {
		CSplayer csp = loaded();
		PmdFileInfo pfi = csp.pfi;
		// The loading flag is cleared by hand here, and softCALC set, before vertexUpdate is
		// called.
		csp.aniStatus.loading = false;
		Config.softCALC = true;
		updateWorld(pfi);
		// a quarter turn of the upper body about z: its child, the head, turns with it
		float s = (float) Math.sqrt(0.5);
		pfi.Bones.get(1).transformRot = new Quaternion(0, 0, s, s);
		updateWorld(pfi);
		// Face 0, あ, gets weight 0.5 at frame 0, so vertex 0 moves by half of (0,1,0), to
		// (0,12.5,0).
		pfi.Faces.get(0).keyFrame = new ArrayList<Float>(java.util.Arrays.asList(0.5f));
		pfi.Faces.get(0).nowFrame = 0;
		// the morph moves the SDEF vertex too
		Vertex sdef = pfi.Geometrys.get(0).Vertices[3];
		// Vertex 3 is given the same morph by hand, so it rises to (0,14.5,0) before skinning.
		sdef.isFaceV = true;
		sdef.Faces = new ArrayList<Integer>(java.util.Arrays.asList(0));
		sdef.Maxs = new ArrayList<Vector3f>(java.util.Arrays.asList(new Vector3f(0, 1, 0)));

		AnimationPlayer ap = new AnimationPlayer(33);
		ap.addRenderObject(csp);
		ap.vertexUpdate();
		ap.vertexUpdate();
		Vertex[] v = pfi.Geometrys.get(0).Vertices;
		// (0,12,0), after its morph of 0.5 up, about (0,10,0): fully turned it is (-2.5,10,0)
		assertEquals(-2.5f, v[0].x, 1e-4);
		assertEquals(10, v[0].y, 1e-4);
		// BDEF2 (-2,14,0), half on the fixed centre: half of (-4,8,0) and half of itself
		assertEquals(-3, v[1].x, 1e-4);
		assertEquals(11, v[1].y, 1e-4);
		// BDEF4 (2,8,0), half on the two turned bones and half on the centre
		assertEquals(2, v[2].x, 1e-4);
		assertEquals(10, v[2].y, 1e-4);
		// SDEF (0,14,0), after its morph (0,14.5,0), on two bones turned alike
		assertEquals(-4.5f, v[3].x, 1e-3);
		assertEquals(10, v[3].y, 1e-3);
		// Vertex 4 hangs on the knee, bone 4, which is not under bone 1, so it stays at x 2.
		assertEquals(2, v[4].x, 1e-4);
		// updated is set once vertexUpdate has skinned this player.
		assertTrue(csp.updated);

		// three worker threads share the vertices out, back at rest and turned again
		Config.MultiThread = true;
		Config.MaxThread = 3;
		// Row 0 is the rest pose with only the morph in place (vertices 0 and 3 raised by 0.5);
		// row 1 repeats the turned results checked above.
		float[][][] poses = { { { 0, 12.5f }, { -2, 14 }, { 2, 8 }, { 0, 14.5f }, { 2, 5 } },
				{ { -2.5f, 10 }, { -3, 11 }, { 2, 10 }, { -4.5f, 10 }, { 2, 5 } } };
		for (int p = 0; p < 2; p++) {
			// An identity quaternion puts the upper body back at rest on the first pass.
			pfi.Bones.get(1).transformRot = p == 0 ? new Quaternion() : new Quaternion(0, 0, s, s);
			updateWorld(pfi);
			ap.vertexUpdate();
			for (int i = 0; i < 5; i++) {
				assertEquals("x of " + i, poses[p][i][0], v[i].x, 1e-3);
				assertEquals("y of " + i, poses[p][i][1], v[i].y, 1e-3);
			}
		}
		// and end with the model
		csp.StopPointerUpdateThread();
		// Waits until no thread named CSmod CT-Thread remains, so none are still running when
		// later tests start.
		GLTest.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("CSmod CT-Thread")));
	}

	@Test
	public void aBoneUpdatedBeforeItsParentTakesItsArmTurn() throws Exception {
		PmdFileInfo pfi = loaded().pfi;
		updateWorld(pfi);
		Bone head = pfi.Bones.get(2);
		float s = (float) Math.sqrt(0.5);
		// Only the head gets a quarter turn about z, in transformRot_SS, and it is updated alone
		// with a fresh list; the rotation (0,0,s,s) gives a world z part of s, about 0.7071.
		head.transformRot_SS = new Quaternion(0, 0, s, s);
		head.updateWorldVectors(pfi, new ArrayList<Integer>());
		assertEquals(s, head.worldRot.getZ(), 1e-4);
	}

	@Test
	public void playersComingAndGoingLeaveTheWorkerPosing() throws Exception {
		final CSplayer csp = loaded();
		CSplayer other = new CSplayer("Alex", "m.pmx");
		AnimationPlayer ap = new AnimationPlayer(1);
		ap.addRenderObject(csp);
		ap.Start();
		try {
			// A second player is added and removed 200000 times while the worker runs; updated is
			// then cleared, and the wait shows the worker still poses csp.
			for (int i = 0; i < 200000; i++) {
				ap.addRenderObject(other);
				ap.removeRenderObject(other);
			}
			csp.updated = false;
			GLTest.waitFor(() -> csp.updated);
		} finally {
			// The worker and both players' pointer threads are stopped even when the wait fails.
			ap.Stop();
			csp.StopPointerUpdateThread();
			other.StopPointerUpdateThread();
		}
	}
}
