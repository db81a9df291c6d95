// Stand-in for Fabric Loader's FabricLoader. As in a development run of the real loader, the mods
// are those whose fabric.mod.json is on the class path. The game folder is one setting, set by
// whoever starts the game (the example host or a test); the stand-in game reads the same one.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private Path gameDir = Path.of("run");

	private FabricLoader() {
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getGameDir() {
		return this.gameDir;
	}

	public void setGameDir(Path gameDir) {
		this.gameDir = gameDir.toAbsolutePath();
	}

	/**
	 * Lists only mods whose fabric.mod.json is on the class path; the real loader also lists
	 * built-in mods such as minecraft and java.
	 */
	public Collection<ModContainer> getAllMods() {
		List<ModContainer> mods = new ArrayList<>();
		try {
			for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json"))) {
				JsonObject modJson;
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					modJson = JsonParser.parseReader(reader).getAsJsonObject();
				}
				Path root = "jar".equals(url.getProtocol())
						? Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI())
						: Path.of(url.toURI()).getParent();
				mods.add(new ModContainer(modJson, root));
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		} catch (URISyntaxException exception) {
			throw new IllegalStateException(exception);
		}
		return mods;
	}

	/** Creates the classes listed under one entrypoint key of every mod, as the loader does. */
	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> entrypoints = new ArrayList<>();
		for (ModContainer mod : this.getAllMods()) {
			for (String className : mod.entrypointClassNames(key)) {
				try {
					Class<?> entrypointClass = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
					entrypoints.add(type.cast(entrypointClass.getDeclaredConstructor().newInstance()));
				} catch (ReflectiveOperationException exception) {
					throw new IllegalStateException("Could not create entrypoint " + className, exception);
				}
			}
		}
		return entrypoints;
	}
}
