/*
 * Reads a PMX model in file order: header and global sizes, vertices with their skinning,
 * triangles, texture names, materials, bones with their IK, morphs, display frames, rigid bodies
 * and joints. It then hands the parts to PmdLoader.finish. The global bytes set the text charset
 * and the byte width of each kind of index. These are kept in fields that text() and the index
 * reads use, so read must set them before anything else. Sections the model doesn't keep are still
 * read, so that the reader stays at the right position. The parts that PMD shares go through
 * PmdLoader's static helpers.
 */
package jaltalix.io.pmd;

import jaltalix.math.Quaternion;
import jaltalix.math.Vector3f;
import jaltalix.math.Vector4f;
import jaltalix.model.Bone;
import jaltalix.model.BoneWeight;
import jaltalix.model.Constraint;
import jaltalix.model.IK;
import jaltalix.model.Material;
import jaltalix.model.RigidBody;
import jaltalix.model.TriangleFace;
import jaltalix.model.Vertex;
import jaltalix.model.pmx.BDEF;
import jaltalix.model.pmx.BDEF2;
import jaltalix.model.pmx.BDEF4;
import jaltalix.model.pmx.SDEF;
import jaltalix.model.pmx.pmxMorph;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads a PMX 2.0 model into a PmdFileInfo.
 */
public class PmxLoader {
	private BinaryReader in;
	private Charset charset;
	/**
	 * Index widths of 1, 2 or 4 bytes, fixed once per file from the global bytes.
	 */
	private int vertexSize, textureSize, materialSize, boneSize, morphSize, rigidSize;

	public static PmdFileInfo load(File file) throws IOException {
		// A new loader for each file, because its fields hold that file's charset and widths.
		return new PmxLoader().read(new BinaryReader(file));
	}

	/**
	 * A 4-byte byte count, then that many bytes decoded in the file's charset; a negative count
	 * fails in BinaryReader.need.
	 */
	private String text() throws IOException {
		return new String(in.bytes(in.i()), charset);
	}

	@SuppressWarnings("unchecked")
	private PmdFileInfo read(BinaryReader reader) throws IOException {
		in = reader;
		if (!new String(in.bytes(4), StandardCharsets.US_ASCII).equals("PMX ")) {
			throw new IOException("Not a PMX file");
		}
		in.f();
		// A length-prefixed block; the lines below read its first eight bytes, so a shorter block
		// throws.
		byte[] globals = in.bytes(in.ub());
		// 0 selects UTF-16LE; any other value selects UTF-8.
		charset = globals[0] == 0 ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8;
		// The number of extra four-float UV sets on each vertex; they are read and dropped.
		int additionalUV = globals[1];
		vertexSize = globals[2];
		textureSize = globals[3];
		materialSize = globals[4];
		boneSize = globals[5];
		morphSize = globals[6];
		rigidSize = globals[7];

		PmdFileInfo pfi = new PmdFileInfo();
		pfi.name = text();
		text();
		pfi.comment = text();
		text();

		Vertex[] vertices = new Vertex[in.i()];
		for (int i = 0; i < vertices.length; i++) {
			float[] p = in.floats(8);
			in.floats(4 * additionalUV);
			// 0 is BDEF, 1 is BDEF2, 3 is SDEF; any other value is read as BDEF4.
			int type = in.ub();
			BoneWeight w;
			switch (type) {
			case 0:
				w = new BDEF(in.index(boneSize));
				break;
			case 1:
				w = new BDEF2(in.index(boneSize), in.index(boneSize), in.f());
				break;
			case 3:
				int b0 = in.index(boneSize), b1 = in.index(boneSize);
				float w0 = in.f();
				Vector3f c = in.v3(), r0 = in.v3(), r1 = in.v3();
				SDEF sdef = new SDEF(b0, b1, w0, c, r0, r1);
				// The offsets of R0 and R1 from their weighted mean, as VmdHelper and the
				// renderers read them.
				Vector3f rw = r0.mult(w0).add(r1.mult(1 - w0));
				// Example: w0 0.25, R0 (4,0,0), R1 (0,0,0) give a mean of (1,0,0), so RW0 is
				// (3,0,0) and RW1 is (-1,0,0).
				sdef.setRW0(r0.subtract(rw));
				sdef.setRW1(r1.subtract(rw));
				w = sdef;
				break;
			default:
				// BDEF4, and QDEF of PMX 2.1 read as BDEF4
				w = new BDEF4(in.index(boneSize), in.index(boneSize), in.index(boneSize), in.index(boneSize), in.f(), in.f(), in.f(), in.f());
				// Vertex is given type 2 for every weight read here as BDEF4.
				type = 2;
			}
			float edge = in.f();
			// A positive edge scale marks the vertex as edged.
			vertices[i] = new Vertex(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], type, w, edge > 0);
		}

		ArrayList<TriangleFace> faces = new ArrayList<TriangleFace>();
		int indexCount = in.i();
		for (int i = 0; i < indexCount / 3; i++) {
			faces.add(PmdLoader.face(i, in.vertexIndex(vertexSize), in.vertexIndex(vertexSize), in.vertexIndex(vertexSize)));
		}

		String[] textures = new String[in.i()];
		for (int i = 0; i < textures.length; i++) {
			// Backslashes become slashes, as PMD texture names do.
			textures[i] = text().replace('\\', '/');
		}

		ArrayList<Material> materials = new ArrayList<Material>();
		int materialCount = in.i();
		for (int i = 0; i < materialCount; i++) {
			text();
			text();
			float[] d = in.floats(4);
			float[] s = in.floats(3);
			float shininess = in.f();
			float[] a = in.floats(3);
			// The draw-flag byte and the five edge floats (colour and size) are skipped.
			in.b();
			in.floats(5);
			Material m = PmdLoader.material(d, s, shininess, a);
			// An index of -1, or one outside the texture list, leaves the name null.
			m.Dt = textureName(textures, in.index(textureSize));
			int sphere = in.index(textureSize);
			m.spaType = in.ub();
			// Sphere mode 0 means no sphere map, so the sphere index is dropped.
			m.spaFile = m.spaType == 0 ? null : textureName(textures, sphere);
			// With a shared toon, byte 3 gives toon 4 and "toon04.bmp". Otherwise the toon is a
			// texture index, and toon is 1 only when a name was found.
			if (in.ub() == 1) {
				int shared = in.ub();
				m.toon = shared + 1;
				m.toonFile = String.format("toon%02d.bmp", shared + 1);
			} else {
				m.toonFile = textureName(textures, in.index(textureSize));
				m.toon = m.toonFile == null ? 0 : 1;
			}
			text();
			m.indices = in.i();
			materials.add(m);
		}

		int boneCount = in.i();
		ArrayList<Object[]> pendingIKs = new ArrayList<Object[]>();
		for (int i = 0; i < boneCount; i++) {
			String name = text();
			String nameE = text();
			Vector3f pos = in.v3();
			int parent = in.index(boneSize);
			in.i();
			// Bit 0x0001 means the tail is a bone index; otherwise an offset follows, which is
			// skipped, and tail stays -1.
			int flags = in.us();
			int tail = -1;
			if ((flags & 0x0001) != 0) {
				tail = in.index(boneSize);
			} else {
				in.v3();
			}
			int target = -1;
			float effect = -1;
			// Bits 0x0100 and 0x0200 each bring a parent index and a rate.
			if ((flags & 0x0300) != 0) {
				target = in.index(boneSize);
				effect = in.f();
				// only an inherited rotation is applied
				if ((flags & 0x0100) == 0) {
					target = -1;
				}
			}
			// The 0x0400, 0x0800 and 0x2000 fields are read only to move past them.
			if ((flags & 0x0400) != 0) {
				in.v3();
			}
			if ((flags & 0x0800) != 0) {
				in.floats(6);
			}
			if ((flags & 0x2000) != 0) {
				in.i();
			}
			// IK wins over inheriting, so flags 0x0124 give type 2; without either, bit 0x0004
			// gives 1.
			int type = (flags & 0x0020) != 0 ? 2 : target >= 0 ? 5 : (flags & 0x0004) != 0 ? 1 : 0;
			Bone b = new Bone(name, parent, tail, type, target, pos.x, pos.y, pos.z, effect);
			PmdLoader.nameBone(pfi, b, nameE);
			pfi.Bones.add(b);
			if ((flags & 0x0020) != 0) {
				IK ik = new IK();
				ik.target = b;
				int end = in.index(boneSize);
				ik.iterations = in.i();
				ik.limitAngle = in.f();
				int links = in.i();
				ArrayList<Integer> linkIndexes = new ArrayList<Integer>();
				boolean[] kneeLimit = new boolean[links];
				for (int k = 0; k < links; k++) {
					linkIndexes.add(in.index(boneSize));
					if (in.ub() == 1) {
						// The six floats are lower x, y, z, then upper x, y, z. For example, lower
						// (-3,0,0) and upper (-0.01,0,0) mark a knee.
						float[] limit = in.floats(6);
						// a limit about x alone is a knee's
						kneeLimit[k] = limit[1] == 0 && limit[2] == 0 && limit[4] == 0 && limit[5] == 0 && limit[0] != limit[3];
					}
				}
				pfi.IKs.add(ik);
				// pfi.IKs keeps file order; only the links are set once every bone exists.
				pendingIKs.add(new Object[] { ik, end, linkIndexes, kneeLimit });
			}
		}
		// an IK may name bones that come after it
		for (Object[] p : pendingIKs) {
			PmdLoader.linkIK(pfi, (IK) p[0], (Integer) p[1], (ArrayList<Integer>) p[2], (boolean[]) p[3]);
		}

		pfi.morph = new ArrayList<pmxMorph>();
		int morphCount = in.i();
		for (int i = 0; i < morphCount; i++) {
			String name = text();
			String nameE = text();
			// The panel is passed as the Face type.
			int panel = in.ub();
			int type = in.ub();
			int count = in.i();
			pmxMorph pm = new pmxMorph(name, nameE, panel, type, count);
			pfi.morph.add(pm);
			// 0 and 9 list other morphs with scales, 1 vertices, 2 bones. 8 and 10 are skipped at
			// fixed sizes. Any other type keeps UV offsets without their vertex indices.
			switch (type) {
			case 0:
			case 9:
				pm.morphIndexes = new ArrayList<Integer>();
				pm.morphScales = new ArrayList<Float>();
				for (int k = 0; k < count; k++) {
					pm.morphIndexes.add(in.index(morphSize));
					pm.morphScales.add(in.f());
				}
				break;
			case 1:
				pm.vertexIndexes = new ArrayList<Integer>();
				pm.vertexTransforms = new ArrayList<Vector3f>();
				for (int k = 0; k < count; k++) {
					pm.vertexIndexes.add(in.vertexIndex(vertexSize));
					pm.vertexTransforms.add(in.v3());
				}
				PmdLoader.addFace(pfi, vertices, name, panel, pm.vertexIndexes, pm.vertexTransforms);
				break;
			case 2:
				pm.boneIndexes = new ArrayList<Integer>();
				pm.boneTransforms = new ArrayList<Vector3f>();
				pm.boneRotations = new ArrayList<Quaternion>();
				for (int k = 0; k < count; k++) {
					pm.boneIndexes.add(in.index(boneSize));
					pm.boneTransforms.add(in.v3());
					pm.boneRotations.add(new Quaternion(in.f(), in.f(), in.f(), in.f()));
				}
				break;
			case 8:
				for (int k = 0; k < count; k++) {
					in.index(materialSize);
					// An operation byte and 28 floats.
					in.bytes(1 + 28 * 4);
				}
				break;
			case 10:
				for (int k = 0; k < count; k++) {
					in.index(rigidSize);
					// A local flag and six floats.
					in.bytes(1 + 6 * 4);
				}
				break;
			default:
				// UV and additional UV morphs
				pm.UVoffsets = new ArrayList<Vector4f>();
				for (int k = 0; k < count; k++) {
					in.vertexIndex(vertexSize);
					pm.UVoffsets.add(new Vector4f(in.f(), in.f(), in.f(), in.f()));
				}
			}
		}

		// Display frames are only read past; an element byte of 0 means a bone index, anything
		// else a morph index.
		int frames = in.i();
		for (int i = 0; i < frames; i++) {
			text();
			text();
			in.b();
			int count = in.i();
			for (int k = 0; k < count; k++) {
				in.index(in.ub() == 0 ? boneSize : morphSize);
			}
		}

		pfi.rigidbodies = new ArrayList<RigidBody>();
		int rigidCount = in.i();
		for (int i = 0; i < rigidCount; i++) {
			RigidBody rb = new RigidBody(text());
			text();
			rb.id = i;
			// The bone may be -1; finish and CS_Bullet check the range before use.
			rb.btrb = in.index(boneSize);
			rb.CG = in.b();
			rb.CGM = in.us();
			rb.shape = in.ub();
			float[] f = in.floats(14);
			PmdLoader.setBody(rb, f);
			rb.type = in.ub();
			pfi.rigidbodies.add(rb);
		}

		pfi.constraints = new ArrayList<Constraint>();
		int jointCount = in.i();
		for (int i = 0; i < jointCount; i++) {
			Constraint c = new Constraint(text());
			text();
			// The joint type byte is skipped; every joint is read as the 24 floats of a PMD joint.
			in.b();
			c.rb1 = in.index(rigidSize);
			c.rb2 = in.index(rigidSize);
			PmdLoader.setJoint(c, in.floats(24));
			pfi.constraints.add(c);
		}

		// Unlike PMD, the body positions are left as the file gives them, without adding their
		// bone's place.
		PmdLoader.finish(pfi, vertices, faces, materials);
		return pfi;
	}

	private static String textureName(String[] textures, int index) {
		return index >= 0 && index < textures.length ? textures[index] : null;
	}
}
