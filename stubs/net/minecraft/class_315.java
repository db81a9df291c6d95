// Stand-in for the game's GameOptions (class_315): the key:value lines of options.txt in the game
// folder, with the resource pack lists held as JSON string arrays.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;

public class class_315 {
	private static final Gson GSON = new Gson();

	public List<String> field_1887 = new ArrayList<>();
	public List<String> field_1846 = new ArrayList<>();
	private final Map<String, String> values = new LinkedHashMap<>();

	public void method_1636() {
		this.values.clear();
		Path file = optionsFile();
		try {
			if (Files.isRegularFile(file)) {
				for (String line : Files.readAllLines(file)) {
					int colon = line.indexOf(':');
					if (colon > 0) {
						this.values.put(line.substring(0, colon), line.substring(colon + 1));
					}
				}
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		this.field_1887 = parseList(this.values.get("resourcePacks"));
		this.field_1846 = parseList(this.values.get("incompatibleResourcePacks"));
	}

	/**
	 * Writes back only the lines read plus the two pack lists; the game writes every option it
	 * has.
	 */
	public void method_1640() {
		this.values.put("resourcePacks", GSON.toJson(this.field_1887));
		this.values.put("incompatibleResourcePacks", GSON.toJson(this.field_1846));
		List<String> lines = new ArrayList<>();
		this.values.forEach((key, value) -> lines.add(key + ":" + value));
		try {
			Files.createDirectories(optionsFile().getParent());
			Files.write(optionsFile(), lines);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}

	/** There is no server here, so there is nothing to send. */
	public void method_1643() {
	}

	public void method_49598(class_3283 manager) {
		this.field_1887 = new ArrayList<>(manager.method_29210());
		this.method_1640();
	}

	private static Path optionsFile() {
		return FabricLoader.getInstance().getGameDir().resolve("options.txt");
	}

	/** A missing or unreadable list is taken as empty, as the game falls back to its default. */
	private static List<String> parseList(String json) {
		List<String> ids = new ArrayList<>();
		try {
			if (json != null) {
				JsonParser.parseString(json).getAsJsonArray().forEach(element -> ids.add(element.getAsString()));
			}
		} catch (JsonParseException | IllegalStateException exception) {
			ids.clear();
		}
		return ids;
	}
}
