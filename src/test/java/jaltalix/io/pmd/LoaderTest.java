/*
 * Tests that PmdLoader reads the test model the same way whether it was written as PMX (in several
 * text encodings and index sizes) or as PMD, and that a truncated file raises IOException. It also
 * tests that VmdLoader reads bone, morph and camera keys and returns INVALID_VMD for files that
 * are not motions. assertModel holds the checks both formats must pass, and each format's test
 * adds what only that format carries.
 */
package jaltalix.io.pmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import jaltalix.ModelFiles;
import jaltalix.model.Geometry;
import jaltalix.model.Material;
import jaltalix.model.Vertex;
import jaltalix.model.pmx.BDEF2;
import jaltalix.model.pmx.BDEF4;
import jaltalix.model.pmx.SDEF;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** What the PMX and the PMD test models both hold. */
	private void assertModel(PmdFileInfo pfi) {
		// The model has one geometry of five vertices and two triangles.
		Geometry g = pfi.Geometrys.get(0);
		assertEquals(5, g.Vertices.length);
		assertEquals(2, g.Faces.size());
		assertEquals(3, (int) g.Faces.get(1).indexes.get(1));
		assertEquals(2, g.Materials.size());
		Material m = g.Materials.get(0);
		// Material 0's 3 indices cover one triangle. That makes face 1 material 1's first, which
		// is why init below starts at 1.
		assertEquals(3, m.indices);
		assertEquals("tex.png", m.Dt);
		// The second material has no texture, and its texture name reads as null.
		assertNull(g.Materials.get(1).Dt);
		assertEquals(1f, m.dR, 0);
		// each material owns the next indices / 3 faces
		g.Materials.get(1).init(1, g.Faces);
		assertSame(g.Faces.get(1), g.Materials.get(1).triangleFaces.get(0));

		assertEquals(7, pfi.Bones.size());
		assertEquals(4, pfi.Bones.get(5).parent);
		// The root bone's parent reads -1.
		assertEquals(-1, pfi.Bones.get(0).parent);
		assertSame(pfi.Bones.get(1), pfi.ub);
		assertSame(pfi.Bones.get(2), pfi.Head);
		// a bone's place is kept as its offset from its parent
		assertEquals(5f, pfi.Bones.get(2).transformPos.y, 0);

		// Vertex 1 is split evenly between bones 1 and 0.
		BDEF2 w = (BDEF2) g.Vertices[1].boneWeight;
		assertEquals(1, w.getBoneIndex0());
		assertEquals(0, w.getBoneIndex1());
		assertEquals(0.5f, w.getWeight(), 1e-6);

		// The one IK chain aims bone 5 at bone 6, and its first link, bone 4, is marked as a knee.
		assertEquals(1, pfi.IKs.size());
		assertSame(pfi.Bones.get(6), pfi.IKs.get(0).target);
		assertSame(pfi.Bones.get(5), pfi.IKs.get(0).end);
		assertSame(pfi.Bones.get(4), pfi.IKs.get(0).childs.get(0));
		assertTrue(pfi.Bones.get(4).isKnee);

		// the vertex morph, linked from its vertex and from the copy skinning reads
		assertEquals(1, pfi.Faces.size());
		assertEquals("あ", pfi.Faces.get(0).name);
		Vertex v = g.Vertices[0];
		// The morph flag is set on both the vertex and its copy in Vertices_s.
		assertTrue(v.isFaceV && g.Vertices_s[0].isFaceV);
		// Vertex 0 lists morph 0, which moves it 1 unit up.
		assertEquals(0, (int) v.Faces.get(0));
		assertEquals(1f, v.Maxs.get(0).y, 0);

		// Body 1 sits on bone 2 at y 15 with type 1. Bone 2 reads isPhys 2 and bone 1 reads 0. The
		// one joint names body 1, turns 0.5 about x and sits at y 17.
		assertEquals(2, pfi.rigidbodies.size());
		assertEquals(15f, pfi.rigidbodies.get(1).y, 0);
		assertEquals(1, pfi.rigidbodies.get(1).type);
		assertEquals(2, pfi.Bones.get(2).isPhys);
		assertEquals(0, pfi.Bones.get(1).isPhys);
		assertEquals(1, pfi.constraints.size());
		assertEquals(1, pfi.constraints.get(0).rb2);
		assertEquals(0.5f, pfi.constraints.get(0).rux, 0);
		assertEquals(17f, pfi.constraints.get(0).y, 0);
	}

	@Test
	public void readsPmxInEachEncodingAndIndexSize() throws Exception {
		// The same model is loaded in three layouts, each through assertModel. Only the last one,
		// from the one-argument call, is checked further below.
		assertModel(PmdLoader.load(ModelFiles.pmx(tmp.newFile("utf8.pmx"), true, 2)));
		assertModel(PmdLoader.load(ModelFiles.pmx(tmp.newFile("wide.pmx"), true, 4)));
		PmdFileInfo pfi = PmdLoader.load(ModelFiles.pmx(tmp.newFile("m.pmx")));
		assertModel(pfi);
		Geometry g = pfi.Geometrys.get(0);
		// Vertex 2 is a four-bone vertex whose second bone is 2, and whose third weight is 0.5.
		assertEquals(2, ((BDEF4) g.Vertices[2].boneWeight).getBoneIndex1());
		assertEquals(0.5f, ((BDEF4) g.Vertices[2].boneWeight).getWeight2(), 0);
		SDEF sdef = (SDEF) g.Vertices[3].boneWeight;
		// Vertex 3's weight type reads 3, and its weights are an SDEF.
		assertEquals(3, g.Vertices[3].boneWeightType);
		// R0 and R1 less their weighted mean (0, 12.5, 0)
		assertEquals(-2.5f, sdef.getRW0().y, 1e-5);
		assertEquals(2.5f, sdef.getRW1().y, 1e-5);
		assertSame(pfi.Bones.get(2), pfi.Camera);
		// Morph 1, of type 0, refers to morph 0 at scale 0.5.
		assertEquals(2, pfi.morph.size());
		assertEquals(0, pfi.morph.get(1).morphType);
		assertEquals(0, (int) pfi.morph.get(1).morphIndexes.get(0));
		assertEquals(0.5f, pfi.morph.get(1).morphScales.get(0), 0);
		assertEquals(2f, pfi.IKs.get(0).limitAngle, 0);
		assertEquals(2, g.Materials.get(1).toon);
	}

	@Test
	public void readsPmd() throws Exception {
		PmdFileInfo pfi = PmdLoader.load(ModelFiles.pmd(tmp.newFile("m.pmd")));
		assertModel(pfi);
		Material m = pfi.Geometrys.get(0).Materials.get(0);
		// Only PMD carries the sphere map file and type and the toon file name checked here. The
		// second material's toon reads 0 where the PMX one reads 2.
		assertEquals("env.sph", m.spaFile);
		assertEquals(1, m.spaType);
		assertEquals(1, m.toon);
		assertEquals("toon01.bmp", m.toonFile);
		assertEquals(0, pfi.Geometrys.get(0).Materials.get(1).toon);
	}

	@Test(expected = java.io.IOException.class)
	public void aTruncatedModelIsAnError() throws Exception {
		File f = ModelFiles.pmx(tmp.newFile("m.pmx"));
		byte[] b = Files.readAllBytes(f.toPath());
		// Keeps only the first half of the bytes, so reading runs out partway through.
		Files.write(f.toPath(), java.util.Arrays.copyOf(b, b.length / 2));
		PmdLoader.load(f);
	}

	@Test
	public void readsVmdSortedByFrame() throws Exception {
		VmdFileInfo vfi = VmdLoader.load(ModelFiles.vmd(tmp.newFile("a.vmd"), true));
		assertEquals("a.vmd", vfi.fileName);
		assertEquals("test", vfi.modelName);
		// maxK reads 10, and the earliest key, frame 0, comes first after sorting.
		assertEquals(10, vfi.maxK);
		assertEquals(2, vfi.KeyFrames.length);
		assertEquals(0L, (long) vfi.KeyFrames[0].frameNum);
		assertEquals("上半身", vfi.KeyFrames[1].boneName);
		// The upper body's rotation has y equal to sqrt(0.5), which is sin(π/4), so it is half of
		// a quarter turn's sine-and-cosine pair about y.
		assertEquals((float) Math.sqrt(0.5), vfi.KeyFrames[1].rot.getY(), 1e-6);
		assertEquals(4, vfi.FaceKeyFrames.length);
		assertEquals(0L, (long) vfi.FaceKeyFrames[1].frameNum);
		assertEquals(2, vfi.vmdCamera.size());
		// The second camera key holds distance -50 and a 40 view angle.
		assertEquals(-50f, vfi.vmdCamera.get(1).distance, 0);
		assertEquals(40, vfi.vmdCamera.get(1).view_angle);
		// a camera pitched and turned keeps the horizon level: its right hand stays horizontal
		jaltalix.math.Vector3f right = vfi.vmdCamera.get(1).rotation.inverse().mult(new jaltalix.math.Vector3f(1, 0, 0));
		assertEquals(0, right.y, 1e-5);
		// A turn of 1 radian about y leaves the right axis at (±cos 1, 0, ±sin 1), so its x size
		// is cos 1.
		assertEquals(Math.cos(1), Math.abs(right.x), 1e-5);
	}

	@Test
	public void aFileThatIsNoMotionIsInvalid() throws Exception {
		// A model file under a .vmd name and a file that does not exist both give the same
		// INVALID_VMD object, not an exception.
		assertSame(VmdFileInfo.INVALID_VMD, VmdLoader.load(ModelFiles.pmx(tmp.newFile("m.vmd"))));
		assertSame(VmdFileInfo.INVALID_VMD, VmdLoader.load(new File(tmp.getRoot(), "missing.vmd")));
	}
}
