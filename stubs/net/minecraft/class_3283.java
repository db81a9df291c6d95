// Stand-in for the game's ResourcePackManager (class_3283): finds "vanilla" and one "file/NAME"
// pack for each entry of the game folder's resourcepacks/, and keeps which of them are enabled.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public class class_3283 {
	private final List<String> found = new ArrayList<>();
	private List<String> enabled = new ArrayList<>();

	public void method_14445() {
		this.found.clear();
		this.found.add("vanilla");
		Path folder = FabricLoader.getInstance().getGameDir().resolve("resourcepacks");
		if (Files.isDirectory(folder)) {
			try (Stream<Path> entries = Files.list(folder)) {
				entries.map(entry -> "file/" + entry.getFileName()).sorted().forEach(this.found::add);
			} catch (IOException exception) {
				throw new UncheckedIOException(exception);
			}
		}
		this.enabled.retainAll(this.found);
	}

	public void method_14447(Collection<String> ids) {
		this.enabled = new ArrayList<>(ids.stream().filter(this.found::contains).distinct().toList());
	}

	public Collection<String> method_29210() {
		return List.copyOf(this.enabled);
	}
}
