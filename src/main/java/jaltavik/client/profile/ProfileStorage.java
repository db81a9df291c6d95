package jaltavik.client.profile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

/**
 * Saved profiles live in {@code <game folder>/profile_presets/<profile name>/}. A profile holds
 * only the parts that were saved: {@code config/}, {@code options.txt}, {@code keybinds.txt}, and
 * {@code resourcepacks.txt} with copies of its packs under {@code resourcepacks/}.
 */
@Environment(EnvType.CLIENT)
public final class ProfileStorage {
	private static final String PROFILES_FOLDER = "profile_presets";
	private static final String CONFIG_FOLDER = "config";
	private static final String OPTIONS_FILE = "options.txt";
	private static final String KEYBINDS_FILE = "keybinds.txt";
	private static final String RESOURCE_PACKS_FILE = "resourcepacks.txt";
	private static final String RESOURCE_PACKS_FOLDER = "resourcepacks";
	private static final String FILE_PACK_PREFIX = "file/";
	private static final String INVALID_NAME_MESSAGE = "Profile name must use only letters, numbers, and spaces, and cannot be empty.";

	private ProfileStorage() {
	}

	public record SaveSelection(boolean saveModConfigs, boolean saveMinecraftOptions, boolean saveKeybinds, boolean saveActiveResourcePacks) {
		public boolean anyEnabled() {
			return this.saveModConfigs || this.saveMinecraftOptions || this.saveKeybinds || this.saveActiveResourcePacks;
		}
	}

	public record LoadSelection(boolean loadConfig, boolean loadOptions, boolean loadKeybinds, boolean loadResourcePacks) {
		public boolean anyEnabled() {
			return this.loadConfig || this.loadOptions || this.loadKeybinds || this.loadResourcePacks;
		}
	}

	public record ProfileDetails(String name, boolean hasConfig, boolean hasOptions, boolean hasKeybinds, boolean hasResourcePacks, long lastModified) {
	}

	/**
	 * Trims the name and folds each run of white space into one space. Nothing else is removed, so
	 * the validation that follows judges what the user typed.
	 */
	public static String sanitizeProfileName(String name) {
		return name == null ? "" : name.trim().replaceAll("\\s+", " ");
	}

	public static boolean isValidProfileName(String name) {
		// chars() tests UTF-16 units, so a letter outside the Basic Multilingual Plane fails as
		// two lone surrogates. A valid name never holds '/', '\' or '.', so it names one folder
		// directly under profile_presets.
		return name != null && !name.isEmpty() && name.chars().allMatch(c -> Character.isLetterOrDigit(c) || c == ' ');
	}

	/**
	 * Replaces any profile of the same name. Each selected part is written only when the game
	 * folder has something for it.
	 */
	public static void saveProfile(String profileName, SaveSelection selection) throws IOException {
		// The name is checked before anything is deleted, so a bad name never removes a profile.
		requireValidName(profileName);
		Path gameDir = gameDir();
		Path profileDir = profileDir(profileName);
		// The old folder goes first, so parts left unselected this time do not survive from an
		// earlier save.
		if (Files.exists(profileDir)) {
			deleteTree(profileDir);
		}
		Files.createDirectories(profileDir);

		// An empty config folder is not copied, so readProfileDetails reports no configs.
		if (selection.saveModConfigs() && isNonEmptyDirectory(gameDir.resolve(CONFIG_FOLDER))) {
			copyTree(gameDir.resolve(CONFIG_FOLDER), profileDir.resolve(CONFIG_FOLDER));
		}
		// options.txt is read once and split. Option lines exclude key and pack lines, so
		// options.txt and keybinds.txt never share a line. For example, "fov:0.5" goes to options
		// and "mouseSensitivity:0.5" goes to keybinds.
		List<String> optionLines = readLines(gameDir.resolve(OPTIONS_FILE));
		if (selection.saveMinecraftOptions()) {
			writeLinesIfAny(profileDir.resolve(OPTIONS_FILE), filterLines(optionLines, line -> !isKeybindLine(line) && !isResourcePackLine(line)));
		}
		if (selection.saveKeybinds()) {
			writeLinesIfAny(profileDir.resolve(KEYBINDS_FILE), filterLines(optionLines, ProfileStorage::isKeybindLine));
		}
		if (selection.saveActiveResourcePacks()) {
			// A resourcePacks line that is not a JSON array fails the save here, after the files
			// above are written.
			List<String> packIds = readActivePackIds(optionLines);
			writeLinesIfAny(profileDir.resolve(RESOURCE_PACKS_FILE), packIds);
			for (String packId : packIds) {
				// Only file/ ids have a copy to take. Ids such as "vanilla" are listed but not
				// copied, and a file/ pack absent from the game folder is skipped.
				Path pack = packPath(gameDir, packId);
				if (pack != null && Files.exists(pack)) {
					copyTree(pack, packPath(profileDir, packId));
				}
			}
		}
	}

	public static List<String> listProfiles() throws IOException {
		Path profilesDir = gameDir().resolve(PROFILES_FOLDER);
		if (!Files.isDirectory(profilesDir)) {
			return List.of();
		}
		try (Stream<Path> entries = Files.list(profilesDir)) {
			// Only folders count as profiles. Sorted ignoring case, the order is "Alpha",
			// "Alphabet", "beta".
			return entries.filter(Files::isDirectory)
					.map(entry -> entry.getFileName().toString())
					.sorted(String.CASE_INSENSITIVE_ORDER)
					.toList();
		}
	}

	public static ProfileDetails readProfileDetails(String profileName) throws IOException {
		Path profileDir = requireProfile(profileName);
		Path packsFile = profileDir.resolve(RESOURCE_PACKS_FILE);
		return new ProfileDetails(
				profileName,
				isNonEmptyDirectory(profileDir.resolve(CONFIG_FOLDER)),
				Files.isRegularFile(profileDir.resolve(OPTIONS_FILE)),
				Files.isRegularFile(profileDir.resolve(KEYBINDS_FILE)),
				Files.isRegularFile(packsFile) && Files.size(packsFile) > 0,
				Files.getLastModifiedTime(profileDir).toMillis());
	}

	public static LoadSelection loadAllSaved(ProfileDetails details) {
		return new LoadSelection(details.hasConfig(), details.hasOptions(), details.hasKeybinds(), details.hasResourcePacks());
	}

	/**
	 * Copies the saved configs over the game's (other config files are kept) and merges the saved
	 * option and key lines into the game's options.txt. Packs are applied by the caller through the
	 * game's pack manager.
	 */
	public static void loadProfile(String profileName, LoadSelection selection) throws IOException {
		Path profileDir = requireProfile(profileName);
		Path gameDir = gameDir();
		// Same-named configs are overwritten and other configs are kept, so configs of mods absent
		// from the profile stay.
		if (selection.loadConfig() && Files.isDirectory(profileDir.resolve(CONFIG_FOLDER))) {
			copyTree(profileDir.resolve(CONFIG_FOLDER), gameDir.resolve(CONFIG_FOLDER));
		}

		// Options lines come before key lines, so if both hold one key, the key line wins in the
		// merge.
		List<String> savedLines = new ArrayList<>();
		if (selection.loadOptions()) {
			savedLines.addAll(readLines(profileDir.resolve(OPTIONS_FILE)));
		}
		if (selection.loadKeybinds()) {
			savedLines.addAll(readLines(profileDir.resolve(KEYBINDS_FILE)));
		}
		// With nothing to merge, options.txt is not rewritten, and a missing file is not created.
		if (!savedLines.isEmpty()) {
			Path optionsFile = gameDir.resolve(OPTIONS_FILE);
			Files.write(optionsFile, mergeOptionLines(readLines(optionsFile), savedLines));
		}
	}

	public static List<String> readSavedActiveResourcePackIds(String profileName) throws IOException {
		return readLines(requireProfile(profileName).resolve(RESOURCE_PACKS_FILE)).stream()
				.map(String::trim)
				.filter(line -> !line.isEmpty())
				.toList();
	}

	/**
	 * The saved {@code file/} packs that this profile holds a copy of and that the game's
	 * resourcepacks folder lacks.
	 */
	public static List<String> readImportableMissingResourcePackIds(String profileName) throws IOException {
		Path profileDir = requireProfile(profileName);
		Path gameDir = gameDir();
		List<String> importable = new ArrayList<>();
		for (String packId : readSavedActiveResourcePackIds(profileName)) {
			Path savedCopy = packPath(profileDir, packId);
			// A non-null savedCopy means a file/ id, so the game-side path is non-null too.
			if (savedCopy != null && Files.exists(savedCopy) && !Files.exists(packPath(gameDir, packId))) {
				importable.add(packId);
			}
		}
		return importable;
	}

	public static void importSavedResourcePacks(String profileName, List<String> packIds) throws IOException {
		Path profileDir = requireProfile(profileName);
		Path gameDir = gameDir();
		for (String packId : packIds) {
			Path savedCopy = packPath(profileDir, packId);
			// Ids without file/ are skipped, and files already in the game's copy are replaced.
			if (savedCopy != null) {
				copyTree(savedCopy, packPath(gameDir, packId));
			}
		}
	}

	/**
	 * Each top-level entry of the saved config folder that no installed mod matches. An entry
	 * matches a mod when its normalized name starts with the mod's normalized id, so
	 * "sodium-options.json" matches the mod "sodium".
	 */
	public static List<String> readMissingConfigTargets(String profileName) throws IOException {
		Path configDir = requireProfile(profileName).resolve(CONFIG_FOLDER);
		if (!Files.isDirectory(configDir)) {
			return List.of();
		}
		// Mod ids are normalized like entry names, so "Small_Mod Settings.txt" becomes
		// "smallmodsettings" and matches the id "smallmod".
		List<String> modIds = FabricLoader.getInstance().getAllMods().stream()
				.map(ModContainer::getMetadata)
				.map(metadata -> normalizeConfigName(metadata.getId()))
				.toList();
		try (Stream<Path> entries = Files.list(configDir)) {
			return entries.map(entry -> entry.getFileName().toString())
					.filter(entryName -> modIds.stream().noneMatch(normalizeConfigName(entryName)::startsWith))
					.sorted(String.CASE_INSENSITIVE_ORDER)
					.toList();
		}
	}

	public static void renameProfile(String fromName, String toName) throws IOException {
		requireValidName(toName);
		Path source = requireProfile(fromName);
		Path target = profileDir(toName);
		if (Files.exists(target)) {
			throw new IllegalArgumentException("A profile named \"" + toName + "\" already exists.");
		}
		// Without REPLACE_EXISTING, the move throws if the target exists by then.
		Files.move(source, target);
	}

	public static void deleteProfile(String profileName) throws IOException {
		deleteTree(requireProfile(profileName));
	}

	private static Path gameDir() {
		return FabricLoader.getInstance().getGameDir();
	}

	private static Path profileDir(String profileName) {
		return gameDir().resolve(PROFILES_FOLDER).resolve(profileName);
	}

	private static Path requireProfile(String profileName) throws IOException {
		Path profileDir = profileDir(profileName);
		if (!Files.isDirectory(profileDir)) {
			throw new IOException("The profile does not exist.");
		}
		return profileDir;
	}

	private static void requireValidName(String profileName) {
		if (!isValidProfileName(profileName)) {
			throw new IllegalArgumentException(INVALID_NAME_MESSAGE);
		}
	}

	/** The text before the first colon of an options.txt line. */
	private static String optionKey(String line) {
		// "fov:0.5" gives "fov". A line without a colon is its own key, so "# kept" merges only
		// with another "# kept".
		int colon = line.indexOf(':');
		return colon < 0 ? line : line.substring(0, colon);
	}

	private static boolean isKeybindLine(String line) {
		String key = optionKey(line);
		// Any key holding "mouse" in any case counts as a key line, so "mouseSensitivity" is saved
		// with the keybinds, not the options.
		return key.startsWith("key_") || key.toLowerCase(Locale.ROOT).contains("mouse");
	}

	private static boolean isResourcePackLine(String line) {
		String key = optionKey(line);
		return key.equals("resourcePacks") || key.equals("incompatibleResourcePacks");
	}

	/**
	 * A saved line replaces the line of the same key where the file has one, and is added at the
	 * end where it does not. Every other line stays as it was.
	 */
	private static List<String> mergeOptionLines(List<String> currentLines, List<String> savedLines) {
		// Insertion order keeps appended lines in saved order. Among saved lines sharing a key,
		// the last one wins.
		Map<String, String> savedByKey = new LinkedHashMap<>();
		for (String line : savedLines) {
			savedByKey.put(optionKey(line), line);
		}
		List<String> merged = new ArrayList<>();
		for (String line : currentLines) {
			// remove() uses each saved line at most once. If the game file repeats a key, only the
			// first occurrence is replaced.
			String saved = savedByKey.remove(optionKey(line));
			merged.add(saved == null ? line : saved);
		}
		merged.addAll(savedByKey.values());
		return merged;
	}

	/** The ids of the resourcePacks line, a JSON string array. */
	private static List<String> readActivePackIds(List<String> optionLines) throws IOException {
		List<String> packIds = new ArrayList<>();
		for (String line : optionLines) {
			// A bare "resourcePacks:" is skipped. Several resourcePacks lines add their ids
			// together.
			if (optionKey(line).equals("resourcePacks") && line.length() > "resourcePacks:".length()) {
				try {
					// A value that is not an array throws IllegalStateException here, which
					// becomes an IOException.
					JsonParser.parseString(line.substring("resourcePacks:".length())).getAsJsonArray()
							.forEach(element -> packIds.add(element.getAsString()));
				} catch (JsonParseException | IllegalStateException exception) {
					throw new IOException("The resourcePacks line of options.txt is not a list of pack names.");
				}
			}
		}
		return packIds;
	}

	/** Where a {@code file/NAME} pack sits under a folder's resourcepacks; null for other packs. */
	private static Path packPath(Path folder, String packId) {
		if (!packId.startsWith(FILE_PACK_PREFIX)) {
			return null;
		}
		// "file/Cool.zip" gives <folder>/resourcepacks/Cool.zip.
		return folder.resolve(RESOURCE_PACKS_FOLDER).resolve(packId.substring(FILE_PACK_PREFIX.length()));
	}

	/** Lower-cased, without its extension, and without '-', '_' and spaces. */
	private static String normalizeConfigName(String name) {
		String lower = name.toLowerCase(Locale.ROOT);
		int dot = lower.lastIndexOf('.');
		// dot > 0 keeps a leading-dot name whole. Only the last extension goes, so "a.b.json"
		// becomes "a.b".
		if (dot > 0) {
			lower = lower.substring(0, dot);
		}
		return lower.replaceAll("[-_ ]", "");
	}

	private static List<String> readLines(Path file) throws IOException {
		// A missing path or a folder reads as no lines.
		return Files.isRegularFile(file) ? Files.readAllLines(file) : List.of();
	}

	private static List<String> filterLines(List<String> lines, Predicate<String> keep) {
		return lines.stream().filter(keep).toList();
	}

	private static void writeLinesIfAny(Path file, List<String> lines) throws IOException {
		if (!lines.isEmpty()) {
			Files.write(file, lines);
		}
	}

	private static boolean isNonEmptyDirectory(Path folder) throws IOException {
		if (!Files.isDirectory(folder)) {
			return false;
		}
		try (Stream<Path> entries = Files.list(folder)) {
			return entries.findAny().isPresent();
		}
	}

	/** Copies a file or a folder tree, replacing files of the same name and keeping the others. */
	private static void copyTree(Path source, Path target) throws IOException {
		// The walk is read fully before copying and lists each folder before its contents. The
		// relative path is resolved as a string so source and target may be on different file
		// systems.
		try (Stream<Path> walk = Files.walk(source)) {
			for (Path path : walk.toList()) {
				// For a single file, the relative path is empty and the destination is the target
				// itself.
				Path destination = target.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(destination);
				} else {
					Files.createDirectories(destination.getParent());
					Files.copy(path, destination, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	private static void deleteTree(Path root) throws IOException {
		try (Stream<Path> walk = Files.walk(root)) {
			// Reverse order puts children before their parent, so each folder is empty when it is
			// deleted.
			for (Path path : walk.sorted(Comparator.reverseOrder()).toList()) {
				Files.delete(path);
			}
		}
	}
}
