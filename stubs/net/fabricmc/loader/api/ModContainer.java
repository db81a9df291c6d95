// Stand-in for Fabric Loader's ModContainer: one mod found on the class path. Its root and origin
// are the folder or jar that holds its fabric.mod.json, as in a development run of the loader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class ModContainer {
	private final ModMetadata metadata;
	private final JsonObject modJson;
	private final Path root;

	ModContainer(JsonObject modJson, Path root) {
		String id = modJson.get("id").getAsString();
		this.metadata = new ModMetadata(id, modJson.has("name") ? modJson.get("name").getAsString() : id);
		this.modJson = modJson;
		this.root = root;
	}

	public ModMetadata getMetadata() {
		return this.metadata;
	}

	public List<Path> getRootPaths() {
		return List.of(this.root);
	}

	public ModOrigin getOrigin() {
		return new ModOrigin(List.of(this.root));
	}

	/** The class names listed under one entrypoint key of fabric.mod.json. */
	List<String> entrypointClassNames(String key) {
		JsonObject entrypoints = this.modJson.getAsJsonObject("entrypoints");
		if (entrypoints == null || !entrypoints.has(key)) {
			return List.of();
		}
		// Only plain strings are read here; the loader also takes objects with a value field, on
		// which this throws.
		return entrypoints.getAsJsonArray(key).asList().stream().map(element -> element.getAsString()).toList();
	}
}
