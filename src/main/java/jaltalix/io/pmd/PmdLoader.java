package jaltalix.io.pmd;

import java.io.File;
import java.io.IOException;

public class PmdLoader {
	public static PmdFileInfo load(File file) throws IOException {
		throw new UnsupportedOperationException("not written yet");
	}
}
