// Stand-in for Fabric Loader's ModOrigin: where a mod was loaded from.
package net.fabricmc.loader.api.metadata;

import java.nio.file.Path;
import java.util.List;

public final class ModOrigin {
	private final List<Path> paths;

	public ModOrigin(List<Path> paths) {
		this.paths = paths;
	}

	public List<Path> getPaths() {
		return this.paths;
	}
}
