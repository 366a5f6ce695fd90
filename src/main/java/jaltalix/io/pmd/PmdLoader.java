package jaltalix.io.pmd;

import jaltalix.math.Vector3f;
import jaltalix.model.Bone;
import jaltalix.model.Constraint;
import jaltalix.model.Face;
import jaltalix.model.Geometry;
import jaltalix.model.IK;
import jaltalix.model.Material;
import jaltalix.model.RigidBody;
import jaltalix.model.TriangleFace;
import jaltalix.model.Vertex;
import jaltalix.model.pmx.BDEF2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads a PMD model into a PmdFileInfo; load also takes a PMX file, handing it to PmxLoader.
 */
public class PmdLoader {

	public static PmdFileInfo load(File file) throws IOException {
		byte[] magic = new byte[4];
		InputStream in = Files.newInputStream(file.toPath());
		try {
			// A file shorter than four bytes leaves zeros in magic and goes to the PMD path, which
			// rejects it.
			in.read(magic);
		} finally {
			in.close();
		}
		if (new String(magic, "US-ASCII").equals("PMX ")) {
			return PmxLoader.load(file);
		}
		return read(new BinaryReader(file));
	}

	private static PmdFileInfo read(BinaryReader in) throws IOException {
		if (!new String(in.bytes(3), "US-ASCII").equals("Pmd")) {
			throw new IOException("Not a PMD or PMX file");
		}
		// The format version is read past.
		in.f();
		PmdFileInfo pfi = new PmdFileInfo();
		pfi.name = in.fixed(20);
		pfi.comment = in.fixed(256);

		Vertex[] vertices = new Vertex[in.i()];
		for (int i = 0; i < vertices.length; i++) {
			// Position, normal and UV, then two bone indexes, a weight of 0 to 100 (75 gives 0.75)
			// and an edge byte where 0 turns the edge on.
			float[] p = in.floats(8);
			int b0 = in.us(), b1 = in.us();
			float w = in.ub() / 100f;
			vertices[i] = new Vertex(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], 1, new BDEF2(b0, b1, w), in.ub() == 0);
		}

		ArrayList<TriangleFace> faces = new ArrayList<TriangleFace>();
		int indexCount = in.i();
		// Three indices a triangle; face IDs count triangles.
		for (int i = 0; i < indexCount / 3; i++) {
			faces.add(face(i, in.us(), in.us(), in.us()));
		}

		ArrayList<Material> materials = new ArrayList<Material>();
		int materialCount = in.i();
		int[] toonIndex = new int[materialCount];
		for (int i = 0; i < materialCount; i++) {
			// Diffuse RGBA 0-3, shininess 4, specular 5-7, ambient 8-10; the toon index and edge
			// byte follow.
			float[] f = in.floats(11);
			Material m = material(Arrays.copyOfRange(f, 0, 4), Arrays.copyOfRange(f, 5, 8), f[4], Arrays.copyOfRange(f, 8, 11));
			toonIndex[i] = in.ub();
			in.ub();
			// The count is unsigned 32-bit, kept in a long.
			m.indices = in.i() & 0xFFFFFFFFL;
			// "texture*sphere", either part may be left out
			for (String part : in.fixed(20).replace('\\', '/').split("\\*")) {
				String lower = part.toLowerCase();
				if (lower.endsWith(".sph") || lower.endsWith(".spa")) {
					m.spaFile = part;
					// .sph gives 1, .spa gives 2.
					m.spaType = lower.endsWith(".sph") ? 1 : 2;
				} else if (!part.isEmpty()) {
					m.Dt = part;
				}
			}
			materials.add(m);
		}

		int boneCount = in.us();
		for (int i = 0; i < boneCount; i++) {
			String name = in.fixed(20);
			int parent = in.us();
			int tail = in.us();
			int type = in.ub();
			int ikParent = in.us();
			Vector3f pos = in.v3();
			// a bone of type 5 turns with the bone in its IK field
			boolean inherits = type == 5 && ikParent != 0xFFFF;
			// 0xFFFF means no parent or no tail.
			Bone b = new Bone(name, parent == 0xFFFF ? -1 : parent, tail == 0xFFFF ? -1 : tail, type,
					inherits ? ikParent : -1, pos.x, pos.y, pos.z, inherits ? 1 : -1);
			nameBone(pfi, b, null);
			pfi.Bones.add(b);
		}

		int ikCount = in.us();
		for (int i = 0; i < ikCount; i++) {
			IK ik = new IK();
			// The target and every link must be a bone already read; PMD lists IKs after all
			// bones.
			ik.target = pfi.Bones.get(in.us());
			int end = in.us();
			int chain = in.ub();
			ik.iterations = in.us();
			// PMD's limit is multiplied by 4; PMX's is taken as it stands.
			ik.limitAngle = in.f() * 4;
			ArrayList<Integer> links = new ArrayList<Integer>();
			for (int k = 0; k < chain; k++) {
				links.add(in.us());
			}
			// PMD has no link limits, so only the name marks a knee.
			linkIK(pfi, ik, end, links, new boolean[chain]);
			pfi.IKs.add(ik);
		}

		int skinCount = in.us();
		// Every skin but the base one needs the base skin read before it.
		int[] base = new int[0];
		for (int i = 0; i < skinCount; i++) {
			String name = in.fixed(20);
			int count = in.i();
			int type = in.ub();
			ArrayList<Integer> indexes = new ArrayList<Integer>();
			ArrayList<Vector3f> offsets = new ArrayList<Vector3f>();
			for (int k = 0; k < count; k++) {
				indexes.add(in.i());
				offsets.add(in.v3());
			}
			if (type == 0) {
				// the base skin lists the morphed vertices; the other skins index into it
				base = new int[count];
				for (int k = 0; k < count; k++) {
					base[k] = indexes.get(k);
				}
				continue;
			}
			for (int k = 0; k < count; k++) {
				// With base [120, 121, 300], an entry of 2 becomes vertex 300.
				indexes.set(k, base[indexes.get(k)]);
			}
			addFace(pfi, vertices, name, type, indexes, offsets);
		}

		// Display lists read past: counts, then entries of 2, 50 and 3 bytes.
		in.bytes(2 * in.ub());
		int boneGroups = in.ub();
		in.bytes(50 * boneGroups);
		in.bytes(3 * in.i());
		String[] toons = new String[10];
		// The English block: names of the model, comment, bones, skins but the base, and bone
		// groups. With 50 bones, 10 skins and 3 groups that is 20+256+1000+180+150 = 1606 bytes.
		if (in.remaining() > 0 && in.ub() == 1) {
			in.bytes(20 + 256 + 20 * boneCount + 20 * Math.max(skinCount - 1, 0) + 50 * boneGroups);
		}
		for (int i = 0; i < 10; i++) {
			// Ten toon names of 100 bytes; a file that ends before one gets toon01.bmp to
			// toon10.bmp in its place.
			toons[i] = in.remaining() >= 100 ? in.fixed(100) : String.format("toon%02d.bmp", i + 1);
		}
		for (int i = 0; i < materialCount; i++) {
			// An index of 10 or more, such as 255, leaves the material without a shared toon.
			if (toonIndex[i] < 10) {
				materials.get(i).toon = toonIndex[i] + 1;
				materials.get(i).toonFile = toons[toonIndex[i]];
			}
		}

		pfi.rigidbodies = new ArrayList<RigidBody>();
		pfi.constraints = new ArrayList<Constraint>();
		// The physics section is optional; without it both lists stay empty.
		if (in.remaining() >= 4) {
			int rigidCount = in.i();
			for (int i = 0; i < rigidCount; i++) {
				RigidBody rb = new RigidBody(in.fixed(20));
				rb.id = i;
				int bone = in.us();
				rb.btrb = bone == 0xFFFF ? -1 : bone;
				rb.CG = in.b();
				rb.CGM = in.us();
				rb.shape = in.ub();
				setBody(rb, in.floats(14));
				// PMD places a body relative to its bone
				Bone b = pfi.Bones.get(Math.max(rb.btrb, 0));
				rb.x += b.x;
				rb.y += b.y;
				rb.z += b.z;
				rb.type = in.ub();
				pfi.rigidbodies.add(rb);
			}
			int jointCount = in.i();
			for (int i = 0; i < jointCount; i++) {
				Constraint c = new Constraint(in.fixed(20));
				c.rb1 = in.i();
				c.rb2 = in.i();
				setJoint(c, in.floats(24));
				pfi.constraints.add(c);
			}
		}

		finish(pfi, vertices, faces, materials);
		return pfi;
	}

	static TriangleFace face(int id, int a, int b, int c) {
		TriangleFace f = new TriangleFace();
		f.ID = id;
		// A list that can grow, unlike Arrays.asList alone.
		f.indexes = new ArrayList<Integer>(Arrays.asList(a, b, c));
		return f;
	}

	/**
	 * d is the diffuse RGBA, s the specular and a the ambient RGB.
	 */
	static Material material(float[] d, float[] s, float shininess, float[] a) {
		Material m = new Material();
		m.dR = d[0];
		m.dG = d[1];
		m.dB = d[2];
		m.A = d[3];
		m.sR = s[0];
		m.sG = s[1];
		m.sB = s[2];
		m.S = shininess;
		m.aR = a[0];
		m.aG = a[1];
		m.aB = a[2];
		// The mean of diffuse and ambient: 0.8 and 0.4 give 0.6.
		m.avgR = (d[0] + a[0]) / 2;
		m.avgG = (d[1] + a[1]) / 2;
		m.avgB = (d[2] + a[2]) / 2;
		return m;
	}

	/**
	 * Keeps the bones that the mod looks up by name: the standard names of the head, upper and
	 * lower body and arms, the right hand's dummy for items, and Camera, Item, Back and Handle.
	 */
	static void nameBone(PmdFileInfo pfi, Bone b, String nameE) {
		String n = b.name;
		if (n.equals("頭")) {
			pfi.Head = b;
		} else if (n.equals("上半身")) {
			pfi.ub = b;
		} else if (n.equals("上半身2")) {
			pfi.ub1 = b;
		} else if (n.equals("下半身")) {
			pfi.lb = b;
		} else if (n.equals("左腕")) {
			pfi.armL = b;
		} else if (n.equals("右腕")) {
			pfi.armR = b;
		} else if (n.equals("右ダミー") && pfi.Item == null) {
			pfi.Item = b;
		}
		// PMD passes a null nameE, which matches none of these.
		for (String s : new String[] { n, nameE }) {
			if ("Camera".equals(s)) {
				pfi.Camera = b;
			} else if ("Item".equals(s)) {
				pfi.Item = b;
			} else if ("Back".equals(s)) {
				pfi.Back = b;
			} else if ("Handle".equals(s)) {
				pfi.Handle = b;
			}
		}
	}

	/**
	 * end is the bone that the chain brings to ik.target; the links are listed from end's parent
	 * up. A link named as a knee, or limited to turn about x, bends one way only.
	 */
	static void linkIK(PmdFileInfo pfi, IK ik, int end, ArrayList<Integer> links, boolean[] knee) {
		ik.end = pfi.Bones.get(end);
		for (int k = 0; k < links.size(); k++) {
			Bone b = pfi.Bones.get(links.get(k));
			// knee is indexed like links and must be at least as long.
			b.isKnee = knee[k] || b.name.contains("ひざ");
			// Every link becomes type 4, whatever type the file gave it.
			b.type = 4;
			ik.childs.add(b);
		}
	}

	/**
	 * Adds a vertex morph as a Face, linking each of its vertices to it.
	 */
	static void addFace(PmdFileInfo pfi, Vertex[] vertices, String name, int type, ArrayList<Integer> indexes, ArrayList<Vector3f> offsets) {
		// The index this Face will have in pfi.Faces.
		int faceIndex = pfi.Faces.size();
		ArrayList<Vertex> vs = new ArrayList<Vertex>();
		for (int k = 0; k < indexes.size(); k++) {
			Vertex v = vertices[indexes.get(k)];
			// Faces and Maxs are made together and stay parallel.
			if (v.Faces == null) {
				v.Faces = new ArrayList<Integer>();
				v.Maxs = new ArrayList<Vector3f>();
			}
			v.isFaceV = true;
			v.Faces.add(faceIndex);
			v.Maxs.add(offsets.get(k));
			vs.add(v);
		}
		pfi.Faces.add(new Face(name, type, vs, offsets));
	}

	/**
	 * f: size, position, rotation (three each), mass, linear and angular damping, restitution,
	 * friction.
	 */
	static void setBody(RigidBody rb, float[] f) {
		rb.width = f[0];
		rb.height = f[1];
		rb.depth = f[2];
		rb.x = f[3];
		rb.y = f[4];
		rb.z = f[5];
		rb.rx = f[6];
		rb.ry = f[7];
		rb.rz = f[8];
		rb.mass = f[9];
		rb.LDC = f[10];
		rb.ADC = f[11];
		rb.RC = f[12];
		rb.FC = f[13];
	}

	/**
	 * f: position, rotation, position limits low and high, rotation limits low and high,
	 * position and rotation springs, three values each.
	 */
	static void setJoint(Constraint c, float[] f) {
		c.x = f[0];
		c.y = f[1];
		c.z = f[2];
		c.rx = f[3];
		c.ry = f[4];
		c.rz = f[5];
		c.lx = f[6];
		c.ly = f[7];
		c.lz = f[8];
		c.ux = f[9];
		c.uy = f[10];
		c.uz = f[11];
		c.rlx = f[12];
		c.rly = f[13];
		c.rlz = f[14];
		c.rux = f[15];
		c.ruy = f[16];
		c.ruz = f[17];
		c.sx = f[18];
		c.sy = f[19];
		c.sz = f[20];
		c.rsx = f[21];
		c.rsy = f[22];
		c.rsz = f[23];
	}

	/**
	 * Builds the geometry once the morph links are on the vertices, gives each bone its offset from
	 * its parent, places each body where the file puts it until physics moves it, and marks the
	 * bones that
	 * simulated bodies move: a body of type 1 moves its bone wholly (isPhys 2), one of type 2
	 * turns it (isPhys 1).
	 */
	static void finish(PmdFileInfo pfi, Vertex[] vertices, ArrayList<TriangleFace> faces, ArrayList<Material> materials) {
		pfi.Geometrys.add(new Geometry(pfi.name, null, vertices, faces, materials));
		// The files give each bone's place in the model; a Bone takes its offset from its parent.
		Vector3f[] places = new Vector3f[pfi.Bones.size()];
		for (int i = 0; i < places.length; i++) {
			places[i] = new Vector3f(pfi.Bones.get(i).x, pfi.Bones.get(i).y, pfi.Bones.get(i).z);
		}
		for (int i = 0; i < places.length; i++) {
			Bone b = pfi.Bones.get(i);
			// A root, or a bone with its parent out of range, keeps its model place as is.
			if (b.parent >= 0 && b.parent < places.length) {
				// A bone at (0,10,0) under a parent at (0,8,0) gets (0,2,0).
				Vector3f offset = places[i].subtract(places[b.parent]);
				b.x = offset.x;
				b.y = offset.y;
				b.z = offset.z;
				b.initialPos = offset;
				b.localPos = new Vector3f(offset);
				b.transformPos = new Vector3f(offset);
			}
		}
		for (RigidBody rb : pfi.rigidbodies) {
			rb.worldPos = new Vector3f(rb.x, rb.y, rb.z);
			if (rb.btrb >= 0 && rb.btrb < pfi.Bones.size() && rb.type != 0) {
				// Type 0 leaves isPhys as it was.
				pfi.Bones.get(rb.btrb).isPhys = rb.type == 1 ? 2 : 1;
			}
		}
	}
}
