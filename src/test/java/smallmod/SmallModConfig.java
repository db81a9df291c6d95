package smallmod;

import java.io.IOException;
import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;

/**
 * A small mod's config class for the tests: it keeps what config/smallmod.json held when load() was
 * last called, as a mod's config manager does.
 */
public final class SmallModConfig {
	public static String value;

	private SmallModConfig() {
	}

	public static void load() throws IOException {
		// Resolved against the game folder on each call; a missing file throws
		// NoSuchFileException.
		value = Files.readString(FabricLoader.getInstance().getGameDir().resolve("config/smallmod.json"));
	}
}
