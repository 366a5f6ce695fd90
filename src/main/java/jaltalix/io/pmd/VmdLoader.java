package jaltalix.io.pmd;

import java.io.File;

public class VmdLoader {
	public static VmdFileInfo load(File file) {
		throw new UnsupportedOperationException("not written yet");
	}
}
