package jaltalix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Writes tiny model and motion files for the tests.
 *
 * The model: bones 0 センター (0,0,0), 1 上半身 (0,10,0), 2 頭 (0,15,0), 3 左足 (2,10,0),
 * 4 左ひざ (2,5,0), 5 左足首 (2,0,0), 6 左足ＩＫ (2,0,0) with the IK 5 over links 4 and 3.
 * Vertices: 0 (0,12,0) BDEF on 1; 1 (-2,14,0) BDEF2 on 1 and 0, half each; 2 (2,8,0) BDEF4 on
 * 1, 2, 0 with 0.25, 0.25, 0.5; 3 (0,14,0) SDEF on 1 and 2; 4 (2,5,0) BDEF on 4. Triangles (0,1,2)
 * and (2,3,4), one per material; the first material has the texture tex.png. The vertex morph あ
 * moves vertex 0 by (0,1,0); in the PMX the group morph grp holds あ at 0.5. One body of type 0 on
 * bone 1, one of type 1 on bone 2, and a joint between them
 * at the top of the second, (0,17,0).
 */
public class ModelFiles {
	/**
	 * PMD and VMD keep names in fixed-length Shift_JIS fields.
	 */
	static final Charset SJIS = Charset.forName("Shift_JIS");

	/**
	 * Builds a file in memory, little-endian; each method returns this so calls chain.
	 */
	public static class Out {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		/**
		 * Eight-byte scratch buffer. It is cleared before each put so the value always starts at
		 * offset 0.
		 */
		private final ByteBuffer b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
		Charset text = StandardCharsets.UTF_16LE;
		int indexSize = 1;

		/** PMX indices, of indexSize bytes */
		public Out x(int... v) {
			for (int x : v) {
				// ByteArrayOutputStream.write(int) keeps the low eight bits, so -1 goes out as
				// 0xFF, the one-byte "none" index.
				if (indexSize == 1) {
					b(x);
				} else if (indexSize == 2) {
					s(x);
				} else {
					i(x);
				}
			}
			return this;
		}

		public Out i(int... v) {
			for (int x : v) {
				b.clear();
				bytes.write(b.putInt(x).array(), 0, 4);
			}
			return this;
		}

		public Out s(int... v) {
			for (int x : v) {
				b.clear();
				// The cast keeps the low 16 bits: 0xFFFF and -1 both become FF FF.
				bytes.write(b.putShort((short) x).array(), 0, 2);
			}
			return this;
		}

		public Out b(int... v) {
			for (int x : v) {
				bytes.write(x);
			}
			return this;
		}

		public Out f(float... v) {
			for (float x : v) {
				b.clear();
				bytes.write(b.putFloat(x).array(), 0, 4);
			}
			return this;
		}

		/** text with its length, as PMX stores it */
		public Out t(String s) {
			// The length is counted in bytes, not characters: "test" is 8 in UTF-16LE and 4 in
			// UTF-8.
			byte[] x = s.getBytes(text);
			i(x.length);
			bytes.write(x, 0, x.length);
			return this;
		}

		/** Shift_JIS text in a zero-filled field of n bytes */
		public Out fixed(String s, int n) {
			byte[] x = s.getBytes(SJIS);
			byte[] field = new byte[n];
			// Longer text is cut at n bytes, even inside a character; shorter text is zero-padded.
			System.arraycopy(x, 0, field, 0, Math.min(n, x.length));
			bytes.write(field, 0, n);
			return this;
		}

		public File to(File file) throws IOException {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), bytes.toByteArray());
			return file;
		}
	}

	static final float[][] VERTICES = { { 0, 12, 0 }, { -2, 14, 0 }, { 2, 8, 0 }, { 0, 14, 0 }, { 2, 5, 0 } };
	static final String[] BONES = { "センター", "上半身", "頭", "左足", "左ひざ", "左足首", "左足ＩＫ" };
	/**
	 * -1 marks the root, which has no parent.
	 */
	static final int[] PARENTS = { -1, 0, 1, 0, 3, 4, 0 };
	static final float[][] BONE_POS = { { 0, 0, 0 }, { 0, 10, 0 }, { 0, 15, 0 }, { 2, 10, 0 }, { 2, 5, 0 }, { 2, 0, 0 }, { 2, 0, 0 } };

	public static File pmx(File file) throws IOException {
		return pmx(file, false, 1);
	}

	/** With UTF-8 or UTF-16LE text, and indices of 1, 2 or 4 bytes. */
	public static File pmx(File file, boolean utf8, int indexSize) throws IOException {
		Out o = new Out();
		o.text = utf8 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16LE;
		o.indexSize = indexSize;
		// Magic, version 2.0 and eight header bytes: the text encoding (1 = UTF-8), no extra UVs,
		// then six index sizes, all set to indexSize.
		o.b('P', 'M', 'X', ' ').f(2.0f).b(8, utf8 ? 1 : 0, 0).b(indexSize, indexSize, indexSize, indexSize, indexSize, indexSize);
		o.t("test").t("test").t("").t("");
		// Five vertices. The loop writes the first four with their weight kinds; vertex 4 follows
		// it.
		o.i(5);
		float[][] normalUV = { { 0, 0, -1, 0, 0 } };
		for (int v = 0; v < 4; v++) {
			o.f(VERTICES[v]).f(normalUV[0]);
			switch (v) {
			case 0:
				// Weight kind byte: 0 BDEF, 1 BDEF2, 2 BDEF4, 3 SDEF.
				o.b(0).x(1);
				break;
			case 1:
				o.b(1).x(1, 0).f(0.5f);
				break;
			case 2:
				o.b(2).x(1, 2, 0, 0).f(0.25f, 0.25f, 0.5f, 0);
				break;
			default:
				// SDEF also carries C (0,12,0), R0 (0,10,0) and R1 (0,15,0).
				o.b(3).x(1, 2).f(0.5f).f(0, 12, 0, 0, 10, 0, 0, 15, 0);
			}
			o.f(1);
		}
		o.f(2, 5, 0).f(normalUV[0]).b(0).x(4).f(1);
		// Six indices, the triangles (0,1,2) and (2,3,4).
		o.i(6).x(0, 1, 2, 2, 3, 4);
		o.i(1).t("tex.png");
		o.i(2);
		for (int m = 0; m < 2; m++) {
			o.t("mat" + m).t("").f(1, 0, 0, 1).f(0, 0, 0).f(5).f(0.5f, 0.5f, 0.5f).b(0).f(0, 0, 0, 1, 1);
			// Only the first material has texture 0; -1 is none. Each material covers three
			// indices, that is, one triangle.
			o.x(m == 0 ? 0 : -1, -1).b(0).b(1).b(m).t("").i(3);
		}
		o.i(BONES.length);
		for (int i = 0; i < BONES.length; i++) {
			// The second, English name is "Camera" for bone 2 and "Item" for bone 3.
			o.t(BONES[i]).t(i == 2 ? "Camera" : i == 3 ? "Item" : "").f(BONE_POS[i]).x(PARENTS[i]).i(0);
			if (i == 6) {
				// Flags: tail by index, turnable, movable, IK. Then no tail, target bone 5, 40
				// loops, a 2-radian limit and two links.
				o.s(0x0001 | 0x0002 | 0x0004 | 0x0020).x(-1).x(5).i(40).f(2f).i(2);
				// the knee turns about x only
				o.x(4).b(1).f(-3.14f, 0, 0, -0.01f, 0, 0).x(3).b(0);
			} else {
				o.s(0x0001 | 0x0002).x(-1);
			}
		}
		o.i(2);
		// Vertex morph: one offset, (0,1,0) on vertex 0.
		o.t("あ").t("a").b(3).b(1).i(1).x(0).f(0, 1, 0);
		// Group morph holding morph 0 at 0.5.
		o.t("grp").t("").b(4).b(0).i(1).x(0).f(0.5f);
		o.i(0);
		o.i(2);
		// Body on bone 1 with physics mode 0; the hair body on bone 2 has mode 1.
		o.t("body").t("").x(1).b(0).s(0xFFFF).b(0).f(1, 1, 1, 0, 10, 0, 0, 0, 0, 1, 0.5f, 0.5f, 0, 0.5f).b(0);
		o.t("hair").t("").x(2).b(1).s(0xFFFF).b(1).f(1, 2, 1, 0, 15, 0, 0, 0, 0, 1, 0.5f, 0.5f, 0, 0.5f).b(1);
		// Joint at (0,17,0): no movement, a turn about x within -0.5..0.5, no springs.
		o.i(1).t("joint").t("").b(0).x(0, 1).f(0, 17, 0, 0, 0, 0).f(0, 0, 0, 0, 0, 0).f(-0.5f, 0, 0, 0.5f, 0, 0).f(0, 0, 0, 0, 0, 0);
		return o.to(file);
	}

	public static File pmd(File file) throws IOException {
		Out o = new Out();
		// PMD header: magic, version 1.0, a 20-byte name and a 256-byte comment.
		o.b('P', 'm', 'd').f(1).fixed("test", 20).fixed("", 256);
		o.i(5);
		for (int v = 0; v < 5; v++) {
			o.f(VERTICES[v]).f(0, 0, -1, 0, 0);
			// Two bones and the first one's weight in percent. So vertex 1 is 50/50 on bones 1 and
			// 0, vertex 4 is all on bone 4, and the rest are all on bone 1.
			o.s(v == 4 ? 4 : 1, v == 1 ? 0 : v == 4 ? 4 : 1).b(v == 1 ? 50 : 100).b(0);
		}
		o.i(6).s(0, 1, 2, 2, 3, 4);
		o.i(2);
		// The texture and sphere names share one field, split by '*'.
		o.f(1, 0, 0, 1, 5, 0, 0, 0, 0.5f, 0.5f, 0.5f).b(0).b(1).i(3).fixed("tex.png*env.sph", 20);
		// Toon index 255 on the second material, against 0 on the first.
		o.f(0, 1, 0, 1, 5, 0, 0, 0, 0.5f, 0.5f, 0.5f).b(255).b(1).i(3).fixed("", 20);
		o.s(BONES.length);
		for (int i = 0; i < BONES.length; i++) {
			// 0xFFFF means no parent and no tail; type 2 marks the IK bone.
			o.fixed(BONES[i], 20).s(PARENTS[i] < 0 ? 0xFFFF : PARENTS[i]).s(0xFFFF).b(i == 6 ? 2 : 0).s(0).f(BONE_POS[i]);
		}
		// One IK: bone 6 to target 5, two links, 40 loops, limit 0.5, links 4 then 3.
		o.s(1).s(6, 5).b(2).s(40).f(0.5f).s(4, 3);
		o.s(2);
		// PMD morphs start with "base" holding absolute positions. Later morphs index into it, so
		// "あ" index 0 is vertex 0.
		o.fixed("base", 20).i(1).b(0).i(0).f(0, 12, 0);
		o.fixed("あ", 20).i(1).b(3).i(0).f(0, 1, 0);
		// No morph, bone-group or bone display lists; the next byte turns English names off.
		o.b(0).b(0).i(0);
		o.b(0);
		// Ten 100-byte toon names, toon01.bmp to toon10.bmp.
		for (int i = 0; i < 10; i++) {
			o.fixed(String.format("toon%02d.bmp", i + 1), 100);
		}
		o.i(2);
		o.fixed("body", 20).s(1).b(0).s(0xFFFF).b(0).f(1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 0.5f, 0.5f, 0, 0.5f).b(0);
		o.fixed("hair", 20).s(2).b(1).s(0xFFFF).b(1).f(1, 2, 1, 0, 0, 0, 0, 0, 0, 1, 0.5f, 0.5f, 0, 0.5f).b(1);
		o.i(1).fixed("joint", 20).i(0, 1).f(0, 17, 0, 0, 0, 0).f(0, 0, 0, 0, 0, 0).f(-0.5f, 0, 0, 0.5f, 0, 0).f(0, 0, 0, 0, 0, 0);
		return o.to(file);
	}

	/** A key as {frame, x, y, z, qx, qy, qz, qw}, linear. */
	public static Out vmdBones(String[] names, float[][] keys) {
		Out o = new Out();
		// 30-byte magic and a 20-byte model name.
		o.fixed("Vocaloid Motion Data 0002", 30).fixed("test", 20);
		o.i(keys.length);
		for (int k = 0; k < keys.length; k++) {
			// 15-byte bone name, frame, position, rotation, then 64 zero interpolation bytes.
			o.fixed(names[k], 15).i((int) keys[k][0]).f(keys[k][1], keys[k][2], keys[k][3], keys[k][4], keys[k][5], keys[k][6], keys[k][7]);
			o.b(new int[64]);
		}
		return o;
	}

	/**
	 * 上半身 keyed from no turn at frame 0 to a quarter turn about y at frame 10; あ and grp from 0
	 * at frame 0 to 1 at frame 10; with camera, two camera keys at frames 0 and 10.
	 */
	public static File vmd(File file, boolean camera) throws IOException {
		float s = (float) Math.sqrt(0.5);
		// The keys are out of frame order, so the reader has to sort them.
		Out o = vmdBones(new String[] { "上半身", "上半身" }, new float[][] { { 10, 0, 0, 0, 0, s, 0, s }, { 0, 0, 0, 0, 0, 0, 0, 1 } });
		o.i(4);
		// Morph keys, likewise out of order for あ.
		o.fixed("あ", 15).i(10).f(1);
		o.fixed("あ", 15).i(0).f(0);
		o.fixed("grp", 15).i(0).f(0);
		o.fixed("grp", 15).i(10).f(1);
		if (camera) {
			o.i(2);
			// Camera key: frame, distance, target, rotation, 24 interpolation bytes, view angle
			// and a perspective byte.
			o.i(0).f(-30).f(0, 10, 0).f(0, 0, 0).b(new int[24]).i(30).b(0);
			o.i(10).f(-50).f(0, 20, 0).f(0.3f, 1, 0).b(new int[24]).i(40).b(0);
		} else {
			// No camera keys. Callers of vmdBones append the morph and camera counts themselves.
			o.i(0);
		}
		return o.to(file);
	}
}
