package jaltalix;

import java.io.File;

public class LoadingPlugin {
	public static File modSource;
}
