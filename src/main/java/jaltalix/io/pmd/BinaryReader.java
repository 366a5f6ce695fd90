package jaltalix.io.pmd;

import jaltalix.math.Vector3f;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Little-endian reads over a whole file, as the model and motion formats store their values.
 */
class BinaryReader {
	static final Charset SJIS = Charset.forName("Shift_JIS");
	private final ByteBuffer buf;

	BinaryReader(File file) throws IOException {
		// The whole file is in memory; each read moves the position on.
		buf = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
	}

	private void need(int n) throws IOException {
		// A negative length, as a corrupt count gives, is reported like a short file.
		if (n < 0 || buf.remaining() < n) {
			throw new EOFException("File ends before its data");
		}
	}

	int remaining() {
		return buf.remaining();
	}

	byte b() throws IOException {
		need(1);
		return buf.get();
	}

	int ub() throws IOException {
		// Gives 0 to 255.
		return b() & 0xFF;
	}

	int us() throws IOException {
		need(2);
		// Gives 0 to 65535.
		return buf.getShort() & 0xFFFF;
	}

	int i() throws IOException {
		need(4);
		return buf.getInt();
	}

	float f() throws IOException {
		need(4);
		return buf.getFloat();
	}

	Vector3f v3() throws IOException {
		return new Vector3f(f(), f(), f());
	}

	float[] floats(int n) throws IOException {
		float[] r = new float[n];
		for (int k = 0; k < n; k++) {
			r[k] = f();
		}
		return r;
	}

	byte[] bytes(int n) throws IOException {
		need(n);
		byte[] r = new byte[n];
		buf.get(r);
		return r;
	}

	/** A fixed-size field of Shift_JIS text, ended by its first zero byte. */
	String fixed(int n) throws IOException {
		byte[] r = bytes(n);
		int len = 0;
		// With no zero byte all n bytes are text.
		while (len < n && r[len] != 0) {
			len++;
		}
		return new String(r, 0, len, SJIS);
	}

	/** A signed index of 1, 2 or 4 bytes. */
	int index(int size) throws IOException {
		// One byte is already signed; the short cast signs two, so 0xFF and 0xFFFF both give -1.
		return size == 1 ? b() : size == 2 ? (short) us() : i();
	}

	/** A vertex index: unsigned when 1 or 2 bytes. */
	int vertexIndex(int size) throws IOException {
		// Here 0xFFFF gives 65535.
		return size == 1 ? ub() : size == 2 ? us() : i();
	}
}
