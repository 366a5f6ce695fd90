/*
 * Takes a CSplayer from model loading through motion playback, in a game that TestGame.start sets
 * up fresh for each test. Model files come from ModelFiles and load on a thread that each test
 * joins. playAnimation reads motions from Animations and fills per-frame key tables for the bones,
 * the faces and CSmanager's camera motion. Tests that place frames by hand stop the pointer
 * thread, set lowerBodyPointer or upperBodyPointer themselves, and then use waitFor to poll until
 * the pose for that frame shows.
 */
package jaltalix.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static jaltalix.render.GLTest.waitFor;

import jaltalix.CSmanager;
import jaltalix.ModelFiles;
import jaltalix.TestGame;
import jaltalix.math.Vector3f;
import jaltalix.model.Bone;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSplayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File dir;

	@Before
	public void start() {
		// dir is the mods/JaltaLix folder, which holds models and Animations.
		dir = TestGame.start(tmp.getRoot(), "Steve");
	}

	@Test
	public void aMissingOrBrokenModelSetsAnErrorAndEndsLoading() throws Exception {
		CSplayer missing = new CSplayer("Steve", "none.pmx");
		// loading is true from construction until loadModel finishes, whether the load works or
		// not.
		assertTrue(missing.aniStatus.loading);
		missing.loadModel().join();
		assertFalse(missing.aniStatus.loading);
		assertEquals(CSplayer.ERROR_NO_MODEL, missing.errorCode);

		// The bytes begin with the PMX magic, but nothing valid follows, which gives
		// ERROR_BAD_MODEL and leaves pfi null.
		Files.write(new File(dir, "models/bad.pmx").toPath(), "PMX junk".getBytes());
		CSplayer broken = new CSplayer("Steve", "bad.pmx");
		broken.loadModel().join();
		assertFalse(broken.aniStatus.loading);
		assertEquals(CSplayer.ERROR_BAD_MODEL, broken.errorCode);
		assertNull(broken.pfi);

		ModelFiles.pmx(new File(dir, "models/sub/m.pmx"));
		CSplayer good = new CSplayer("Steve", "sub/m.pmx");
		good.loadModel().join();
		// -1 is the error code when the load works.
		assertEquals(-1, good.errorCode);
		// MD5 has 32 characters, the length of an MD5 digest written in hex.
		assertEquals(32, good.MD5.length());
		assertTrue(good.initPhys);
		// textures are looked up beside the model when textures: is blank
		assertEquals("JaltaLix/models/sub/", good.getTextureFilePath());
	}

	@Test
	public void aPlayedMotionPosesBonesAndFacesFrameByFrame() throws Exception {
		ModelFiles.pmx(new File(dir, "models/m.pmx"));
		ModelFiles.vmd(new File(dir, "Animations/a.vmd"), true);
		final CSplayer csp = new CSplayer("Steve", "m.pmx");
		csp.loadModel().join();
		// freeze the frame pointer so the test can place it
		csp.startPointerUpdateThread(csp);
		csp.StopPointerUpdateThread();
		CSmanager.instance.addPlayer(csp);
		// Added under the session's name, Steve, the player also becomes theplayer.
		assertSame(csp, CSmanager.instance.theplayer);
		assertSame(csp, CSmanager.instance.getPlayer("Steve"));

		assertTrue(csp.playAnimation("a.vmd", false, false));
		// A motion file that does not exist gives false.
		assertFalse(csp.playAnimation("missing.vmd", false, false));
		assertNotNull(CSmanager.instance.nowCamera);
		// Camera keys at frames 0 and 10 become 11 per-frame entries, frames 0 through 10.
		assertEquals(11, CSmanager.instance.nowCamera.VmdCameraKeyFrames.size());
		// The motion loads in the background, and the pointer is set only once lowerBodyVmdLoaded
		// is false.
		waitFor(() -> !csp.aniStatus.lowerBodyVmdLoaded);

		// keys move 1 + 5 blend frames later: the quarter turn runs from frame 6 to 16
		csp.aniStatus.lowerBodyPointer = 11;
		Bone ub = csp.pfi.ub;
		// At frame 11, halfway through frames 6 to 16, ub has turned an eighth about y, so its x
		// axis points to (cos 45°, 0, -sin 45°).
		waitFor(() -> Math.abs(ub.transformRot.mult(new Vector3f(1, 0, 0)).z + Math.sin(Math.PI / 4)) < 1e-2);
		Vector3f x = ub.transformRot.mult(new Vector3f(1, 0, 0));
		assertEquals(Math.cos(Math.PI / 4), x.x, 1e-2);
		assertEquals(-Math.sin(Math.PI / 4), x.z, 1e-2);
		// face keys keep their frames: at frame 5 the morph has its own 0.5 plus half of the group
		// morph's 0.5
		csp.aniStatus.lowerBodyPointer = 5;
		// The pointer thread is stopped, so nowFrame reaches 5 only because the test set the
		// pointer there.
		waitFor(() -> csp.pfi.Faces.get(0).nowFrame == 5);
		assertEquals(0.75f, csp.pfi.Faces.get(0).keyFrame.get(5), 1e-5);

		// an upper-body motion on the root bone layers over the lower-body motion
		float s = (float) Math.sqrt(0.5);
		// Root keys run from no turn to (s,0,0,s), a quarter turn about x, over frames 0 to 10;
		// the two trailing zero counts mean no face and no camera keys.
		ModelFiles.vmdBones(new String[] { "センター", "センター" }, new float[][] { { 0, 0, 0, 0, 0, 0, 0, 1 }, { 10, 0, 0, 0, s, 0, 0, s } })
				.i(0).i(0).to(new File(dir, "Animations/bow.vmd"));
		// true as the third argument plays it as the upper-body motion.
		assertTrue(csp.playAnimation("bow.vmd", false, true));
		waitFor(() -> !csp.aniStatus.upperBodyVmdLoaded);
		// At frame 16 both motions sit at their last key: the root turned a quarter about x and ub
		// a quarter about y, so ub's x axis points to about (0,0,-1) and the root's up axis to
		// (0,0,1).
		csp.aniStatus.lowerBodyPointer = 16;
		csp.aniStatus.upperBodyPointer = 16;
		// ub is posed after the root in each pass
		waitFor(() -> ub.transformRot.mult(new Vector3f(1, 0, 0)).z < -0.99f);
		Bone root = csp.pfi.Bones.get(0);
		assertTrue(root.useHPT);
		Vector3f up = root.transformRot_HP.mult(new Vector3f(0, 1, 0));
		assertEquals(1, up.z, 1e-2);
		assertTrue(!ub.useHPT);
		// the upper-body motion kept the camera motion; a lower-body one without camera keys ends it
		assertNotNull(CSmanager.instance.nowCamera);
		// Played as a lower-body motion with no camera keys, bow.vmd clears nowCamera, and playing
		// a.vmd sets it again.
		assertTrue(csp.playAnimation("bow.vmd", false, false));
		assertNull(CSmanager.instance.nowCamera);
		assertTrue(csp.playAnimation("a.vmd", false, false));
		assertNotNull(CSmanager.instance.nowCamera);

		// Stopping clears both the camera motion and the bones' lower-body key tables.
		csp.stopAnimation();
		assertNull(CSmanager.instance.nowCamera);
		assertNull(ub.lowerBodyKeyFrames);
	}

	@Test
	public void morphAndCameraTracksThatStartAfterFrameZeroHoldTheirFirstKeyBeforeIt() throws Exception {
		ModelFiles.pmx(new File(dir, "models/m.pmx"));
		ModelFiles.Out o = ModelFiles.vmdBones(new String[] { "上半身" }, new float[][] { { 0, 0, 0, 0, 0, 0, 0, 1 } });
		// あ keys 0.4 at frame 10 and 0.8 at frame 20, grp is keyed 1 at frame 20, and camera keys
		// sit at frames 10 and 20.
		o.i(3).fixed("あ", 15).i(10).f(0.4f).fixed("あ", 15).i(20).f(0.8f).fixed("grp", 15).i(20).f(1);
		o.i(2).i(10).f(-30).f(0, 10, 0).f(0, 0, 0).b(new int[24]).i(30).b(0);
		o.i(20).f(-50).f(0, 20, 0).f(0, 0, 0).b(new int[24]).i(40).b(0).to(new File(dir, "Animations/late.vmd"));
		CSplayer csp = new CSplayer("Steve", "m.pmx");
		csp.loadModel().join();
		CSmanager.instance.addPlayer(csp);

		assertTrue(csp.playAnimation("late.vmd", false, false));
		// あ's own weight plus half of grp's, which holds 1 from frame 0
		assertEquals(0.9f, csp.pfi.Faces.get(0).keyFrame.get(5), 1e-5);
		// At frame 15, あ is halfway from 0.4 to 0.8, so 0.6, and with 0.5 from grp the total is
		// 1.1.
		assertEquals(1.1f, csp.pfi.Faces.get(0).keyFrame.get(15), 1e-5);
		java.util.ArrayList<jaltalix.model.CameraKeyFrame> cam = CSmanager.instance.nowCamera.VmdCameraKeyFrames;
		// Frames 0 through 20 give 21 entries; frame 5 keeps its own number but holds the first
		// key's location y of 10 and distance of -30.
		assertEquals(21, cam.size());
		assertEquals(5, cam.get(5).number);
		assertEquals(10, cam.get(5).location.y, 1e-5);
		assertEquals(-30, cam.get(5).distance, 1e-5);
		// Between the keys at 10 and 20, location y moves between 10 and 20.
		assertTrue(cam.get(15).location.y > 10 && cam.get(15).location.y < 20);
	}
}
