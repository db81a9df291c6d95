/*
 * Runs ProfileStorage against a new temporary game folder for each test. Each test writes
 * game-side files, calls the storage methods in the order a user would, and then checks the files
 * or the returned lists.
 */
package jaltavik.client.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;

import jaltavik.client.profile.ProfileStorage.LoadSelection;
import jaltavik.client.profile.ProfileStorage.SaveSelection;

class ProfileStorageTest {
	/**
	 * Saving with every part selected on a folder with no config, options.txt or packs still
	 * leaves an empty profile folder, and the refusal test lists such folders.
	 */
	private static final SaveSelection ALL_PARTS = new SaveSelection(true, true, true, true);

	@TempDir
	Path gameDir;

	/**
	 * ProfileStorage asks FabricLoader for the game folder on each call, so setting it here keeps
	 * every test on its own folder.
	 */
	@BeforeEach
	void pointLoaderAtGameFolder() {
		FabricLoader.getInstance().setGameDir(this.gameDir);
	}

	@Test
	void namesAreSanitizedThenValidated() {
		assertEquals("", ProfileStorage.sanitizeProfileName(null));
		assertEquals("My Profile 2", ProfileStorage.sanitizeProfileName("  My \t  Profile\n2 "));
		// Sanitizing keeps the slash; only the validation below rejects it.
		assertEquals("a/b", ProfileStorage.sanitizeProfileName(" a/b "));

		assertTrue(ProfileStorage.isValidProfileName("My Profile 2"));
		assertFalse(ProfileStorage.isValidProfileName(""));
		assertFalse(ProfileStorage.isValidProfileName("a/b"));
		assertFalse(ProfileStorage.isValidProfileName("../up"));
		// The hyphen fails the letters, digits and spaces check, and saveProfile validates before
		// it deletes or creates any folder.
		assertThrows(IllegalArgumentException.class, () -> ProfileStorage.saveProfile("a-b", ALL_PARTS));
	}

	@Test
	void loadingOptionsMergesSavedLinesAndKeepsEveryOtherLine() throws IOException {
		Path options = this.gameDir.resolve("options.txt");
		Files.write(options, List.of("fov:0.5", "gamma:1.0", "key_key.jump:key.keyboard.space", "resourcePacks:[\"vanilla\"]"));
		ProfileStorage.saveProfile("Options Only", new SaveSelection(false, true, false, false));

		Files.write(options, List.of("# kept", "fov:0.9", "key_key.jump:key.keyboard.j", "resourcePacks:[]", "newOption:1"));
		// The saved options.txt holds only fov:0.5 and gamma:1.0, because key_ and resourcePacks
		// lines were filtered out. Loading options alone replaces fov where it stands and leaves
		// the key_ line alone. The comment line, which has no colon, is its own key and is kept.
		// gamma is appended at the end.
		ProfileStorage.loadProfile("Options Only", new LoadSelection(false, true, false, false));

		assertEquals(List.of("# kept", "fov:0.5", "key_key.jump:key.keyboard.j", "resourcePacks:[]", "newOption:1", "gamma:1.0"),
				Files.readAllLines(options));
	}

	@Test
	void savedConfigsThatNoInstalledModMatchesAreReported() throws IOException {
		Path config = this.gameDir.resolve("config");
		Files.createDirectories(config.resolve("xaero"));
		Files.writeString(config.resolve("xaero/minimap.txt"), "x");
		// Normalized, "Small_Mod Settings.txt" becomes "smallmodsettings", which starts with
		// smallmod, and "profile-presets.json" becomes "profilepresets". "sodiumoptions" and
		// "xaero" match neither, and only the top-level xaero entry is reported.
		for (String name : List.of("sodium-options.json", "Small_Mod Settings.txt", "profile-presets.json", "smallmod")) {
			Files.writeString(config.resolve(name), "x");
		}
		ProfileStorage.saveProfile("Configs", ALL_PARTS);

		// The installed mods are those on the class path: profile_presets and the tests' smallmod.
		assertEquals(List.of("sodium-options.json", "xaero"), ProfileStorage.readMissingConfigTargets("Configs"));
	}

	@Test
	void onlySavedPackCopiesThatTheGameLacksAreImportable() throws IOException {
		Path packs = this.gameDir.resolve("resourcepacks");
		Files.createDirectories(packs.resolve("Folder Pack"));
		Files.writeString(packs.resolve("Folder Pack/pack.mcmeta"), "{}");
		Files.writeString(packs.resolve("Kept.zip"), "kept");
		Files.write(this.gameDir.resolve("options.txt"),
				List.of("resourcePacks:[\"vanilla\",\"file/Folder Pack\",\"file/Kept.zip\",\"file/Never Had.zip\"]"));
		// vanilla has no file/ prefix, so nothing is copied for it, and Never Had.zip is listed
		// but not copied because the game folder lacks it.
		ProfileStorage.saveProfile("Packs", new SaveSelection(false, false, false, true));
		assertEquals(List.of("vanilla", "file/Folder Pack", "file/Kept.zip", "file/Never Had.zip"),
				ProfileStorage.readSavedActiveResourcePackIds("Packs"));

		// The file goes first because Files.delete refuses a folder that is not empty.
		Files.delete(packs.resolve("Folder Pack/pack.mcmeta"));
		Files.delete(packs.resolve("Folder Pack"));
		List<String> missing = ProfileStorage.readImportableMissingResourcePackIds("Packs");
		// Kept.zip is still in the game folder and Never Had.zip has no saved copy, so only Folder
		// Pack is importable.
		assertEquals(List.of("file/Folder Pack"), missing);

		ProfileStorage.importSavedResourcePacks("Packs", missing);
		assertEquals("{}", Files.readString(packs.resolve("Folder Pack/pack.mcmeta")));
		assertEquals(List.of(), ProfileStorage.readImportableMissingResourcePackIds("Packs"));
	}

	@Test
	void missingProfilesAndTakenNamesAreRefused() throws IOException {
		ProfileStorage.saveProfile("First", ALL_PARTS);
		ProfileStorage.saveProfile("Second", ALL_PARTS);

		assertThrows(IOException.class, () -> ProfileStorage.readProfileDetails("Ghost"));
		assertThrows(IOException.class, () -> ProfileStorage.loadProfile("Ghost", new LoadSelection(true, true, true, true)));
		// Third is a valid name, so the refusal comes from the missing source profile as an
		// IOException.
		assertThrows(IOException.class, () -> ProfileStorage.renameProfile("Ghost", "Third"));
		assertThrows(IOException.class, () -> ProfileStorage.deleteProfile("Ghost"));
		IllegalArgumentException taken = assertThrows(IllegalArgumentException.class, () -> ProfileStorage.renameProfile("First", "Second"));
		assertEquals("A profile named \"Second\" already exists.", taken.getMessage());
		assertThrows(IllegalArgumentException.class, () -> ProfileStorage.renameProfile("First", "bad/name"));
		assertEquals(List.of("First", "Second"), ProfileStorage.listProfiles());
	}
}
