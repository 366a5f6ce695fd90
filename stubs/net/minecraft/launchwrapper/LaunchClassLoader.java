// Stand-in for launchwrapper's LaunchClassLoader: loads the game and the mods itself, passing each
// class's bytes through the registered transformers. Libraries and the launcher's own packages
// come from the parent loader.
package net.minecraft.launchwrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.List;

public class LaunchClassLoader extends URLClassLoader {
	/**
	 * This list is fixed, whereas launchwrapper lets callers add exclusions and keeps a second
	 * list that skips only transformation.
	 */
	private static final String[] EXCLUDED = { "java.", "javax.", "sun.", "jdk.", "org.lwjgl.", "io.netty.", "com.google.",
			"org.objectweb.", "com.bulletphysics.", "org.junit.", "junit.", "org.hamcrest.", "net.minecraft.launchwrapper.",
			"cpw.mods.fml.relauncher." };
	private final ClassLoader parent;
	private final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();

	public LaunchClassLoader(URL[] sources) {
		super(sources, null);
		parent = LaunchClassLoader.class.getClassLoader();
	}

	public void registerTransformer(String transformerClassName) throws Exception {
		transformers.add((IClassTransformer) loadClass(transformerClassName).newInstance());
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		for (String prefix : EXCLUDED) {
			if (name.startsWith(prefix)) {
				return parent.loadClass(name);
			}
		}
		synchronized (getClassLoadingLock(name)) {
			Class<?> c = findLoadedClass(name);
			if (c == null) {
				String path = name.replace('.', '/') + ".class";
				URL url = findResource(path);
				if (url == null) {
					return parent.loadClass(name);
				}
				byte[] bytes = classBytes(name, url);
				for (IClassTransformer t : transformers) {
					// Both names are the same here; launchwrapper passes a remapped name as
					// transformedName when a rename transformer is registered.
					bytes = t.transform(name, name, bytes);
				}
				c = defineClass(name, bytes, 0, bytes.length, new CodeSource(source(url, path), (CodeSigner[]) null));
			}
			if (resolve) {
				resolveClass(c);
			}
			return c;
		}
	}

	/** The folder or jar that the class at url was found in. */
	private static URL source(URL url, String path) throws ClassNotFoundException {
		String s = url.toString();
		s = s.substring(0, s.length() - path.length());
		if (s.startsWith("jar:")) {
			s = s.substring(4, s.length() - 2);
		}
		try {
			return new URL(s);
		} catch (java.net.MalformedURLException e) {
			throw new ClassNotFoundException(path, e);
		}
	}

	private byte[] classBytes(String name, URL url) throws ClassNotFoundException {
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new ClassNotFoundException(name, e);
		}
	}
}
