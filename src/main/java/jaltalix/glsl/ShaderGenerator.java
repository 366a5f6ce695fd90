package jaltalix.glsl;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Puts a shader's source together: the version line, then the var, func and main pieces read from
 * their files. With the geometry stage on, ENABLE_GEOM is defined, so the pieces can name what
 * passes between the stages.
 */
public class ShaderGenerator {
	public enum ShaderVersion {
		/**
		 * Each holds the line that starts the source.
		 */
		GLSL110("#version 110"), GLSL150("#version 150 compatibility");

		private final String line;

		ShaderVersion(String line) {
			this.line = line;
		}
	}

	private final ShaderVersion version;
	private boolean enableGeomShader = false;
	private final StringBuilder var = new StringBuilder();
	private final StringBuilder func = new StringBuilder();
	private final StringBuilder main = new StringBuilder();

	public ShaderGenerator(ShaderVersion version) {
		this.version = version;
	}

	public void setEnableGeomShader(boolean enable) {
		enableGeomShader = enable;
	}

	public void addVar(File file) {
		append(var, file);
	}

	public void addFunc(File file) {
		append(func, file);
	}

	public void addMain(File file) {
		append(main, file);
	}

	private static void append(StringBuilder piece, File file) {
		try {
			// Read as UTF-8. Each piece ends in a newline, so the next piece starts on a line of
			// its own.
			piece.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).append('\n');
		} catch (IOException e) {
			// A missing or unreadable file fails here, before any compile.
			throw new IllegalStateException("Missing shader file " + file, e);
		}
	}

	public String getSource() {
		// The version line comes first, then the define, then every var, func and main piece in
		// the order they were added.
		return version.line + "\n" + (enableGeomShader ? "#define ENABLE_GEOM\n" : "") + var + func + main;
	}
}
