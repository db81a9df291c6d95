// Stand-in for Fabric Loader's ModMetadata: a mod's id and name from its fabric.mod.json.
package net.fabricmc.loader.api.metadata;

public final class ModMetadata {
	private final String id;
	private final String name;

	public ModMetadata(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}
}
