/*
 * Opens the mod's screens from its Mod Menu factory over a parent screen, drives them with click
 * and key events and typed characters, and checks titles, drawn text and files. Buttons are found
 * by their label and list rows by the start of their drawn text. Each lookup renders the current
 * screen into a new drawing context. Every test begins from the same prepared game folder: an
 * options.txt with option, key, mouse and pack lines, two config files and one pack.
 */
package jaltavik.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import jaltavik.client.ProfilePresetsModMenuIntegration;
import jaltavik.client.profile.ProfileStorage;
import jaltavik.client.profile.ProfileStorage.SaveSelection;
import smallmod.SmallModConfig;

/**
 * Drives the mod's screens through the stand-in client, from the Mod Menu factory as the host
 * does, on a game folder of the test's own.
 */
class ProfileScreensTest {
	private static final SaveSelection ALL_PARTS = new SaveSelection(true, true, true, true);
	/**
	 * Labels drawn under the main screen's four save checkboxes, in the order toggle clicks them.
	 */
	private static final List<String> SAVE_PARTS = List.of("Configs", "Options", "Keys+Mouse", "Packs");
	/**
	 * Mouse button codes as the host reads them. In these tests, left opens a profile's load
	 * options, middle opens rename and right opens delete.
	 */
	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private static final int MIDDLE = 2;

	@TempDir
	Path gameDir;

	/**
	 * The same instance is current before the mod's screen and is passed to the factory as parent,
	 * so assertSame can check that Escape returns to exactly it.
	 */
	private final class_437 parent = new class_437(class_2561.method_43470("Mods")) {
	};
	private class_310 client;

	@BeforeEach
	void startGame() throws IOException {
		FabricLoader.getInstance().setGameDir(this.gameDir);
		// Saving splits these lines three ways: version and fov stay options, while key_key.jump
		// and mouseSensitivity (its key contains "mouse") become keybinds. The two pack lines go
		// into neither file.
		Files.write(this.gameDir.resolve("options.txt"), List.of(
				"version:4440",
				"fov:0.5",
				"key_key.jump:key.keyboard.space",
				"mouseSensitivity:0.5",
				"resourcePacks:[\"vanilla\",\"file/Cool.zip\"]",
				"incompatibleResourcePacks:[]"));
		Files.createDirectories(this.gameDir.resolve("config"));
		// smallmod.json matches the installed smallmod mod; sodium-options.json matches no
		// installed mod and is the one reported after a load.
		Files.writeString(this.gameDir.resolve("config/smallmod.json"), "saved");
		Files.writeString(this.gameDir.resolve("config/sodium-options.json"), "{}");
		Files.createDirectories(this.gameDir.resolve("resourcepacks"));
		Files.writeString(this.gameDir.resolve("resourcepacks/Cool.zip"), "pack");
		this.client = new class_310(427, 240);
		this.client.method_1507(this.parent);
		this.openFromModMenu();
	}

	@Test
	void modMenuFactoryOpensPresetsAndEscapeReturnsToParent() {
		assertEquals("Profile Presets", this.title());
		String longName = "L".repeat(40);
		this.typeIntoField(longName);

		// Escape.
		this.key(256);
		assertSame(this.parent, this.screen());

		// Opened again from Mod Menu, the typed name comes back whole, past the field's default 32.
		this.openFromModMenu();
		assertEquals(longName, this.field().method_1882());
	}

	@Test
	void saveWritesSelectedPartsAndRejectsEmptySelectionOrBadName() throws IOException {
		this.typeIntoField("My Profile");
		// The second press is made on whatever screen the first one opens.
		this.press("Save Profile");
		this.press("Save As Profile");
		assertEquals("Profile Saved", this.title());
		Path profile = this.gameDir.resolve("profile_presets/My Profile");
		// Only the non-key, non-pack lines, in file order.
		assertEquals(List.of("version:4440", "fov:0.5"), Files.readAllLines(profile.resolve("options.txt")));
		assertEquals(List.of("key_key.jump:key.keyboard.space", "mouseSensitivity:0.5"), Files.readAllLines(profile.resolve("keybinds.txt")));
		assertEquals(List.of("vanilla", "file/Cool.zip"), Files.readAllLines(profile.resolve("resourcepacks.txt")));
		assertEquals("pack", Files.readString(profile.resolve("resourcepacks/Cool.zip")));
		assertEquals("saved", Files.readString(profile.resolve("config/smallmod.json")));

		this.press("Done");
		// The title is captured before the boxes are ticked again and asserted only afterwards, so
		// a failing assert cannot leave them cleared.
		SAVE_PARTS.forEach(this::toggle);
		this.press("Save Profile");
		String emptySelectionTitle = this.title();
		this.press("Done");
		// The toggles are kept for the session, so they are ticked again for the other tests.
		SAVE_PARTS.forEach(this::toggle);
		assertEquals("Nothing Selected", emptySelectionTitle);

		this.typeIntoField("a/b");
		this.press("Save Profile");
		assertEquals("Invalid Profile Name", this.title());
	}

	@Test
	void loadProfileListsProfilesAndSearchNarrowsThem() throws IOException {
		this.press("Load Profile");
		assertTrue(this.shown().contains("No saved profiles found."));
		this.press("Done");

		ProfileStorage.saveProfile("beta", new SaveSelection(false, false, true, true));
		ProfileStorage.saveProfile("Alpha", new SaveSelection(true, true, false, false));
		ProfileStorage.saveProfile("Alphabet", new SaveSelection(false, true, false, false));
		this.press("Load Profile");
		// Rows come sorted without regard to case, so beta follows Alphabet. Each name is followed
		// by a line naming the parts its profile holds.
		assertTrue(this.shown().contains(String.join("\n",
				"Alpha", "Changes: Mod Configs, MC Options",
				"Alphabet", "Changes: MC Options",
				"beta", "Changes: Keys + Mouse, Active Packs")), this.shown());

		this.typeIntoField("alpha");
		assertTrue(this.shown().contains("Alphabet"));
		assertFalse(this.shown().contains("beta"));

		this.typeIntoField("gamma");
		assertTrue(this.shown().contains("No profiles match your search."));
	}

	@Test
	void loadBringsBackSavedPartsAndReloadsModConfigs() throws IOException {
		ProfileStorage.saveProfile("Main", ALL_PARTS);
		Files.write(this.gameDir.resolve("options.txt"), List.of(
				"version:4440",
				"fov:0.9",
				"key_key.jump:key.keyboard.j",
				"newOption:1",
				"resourcePacks:[\"vanilla\"]"));
		Files.writeString(this.gameDir.resolve("config/smallmod.json"), "changed");
		// With its copy saved but missing from the game folder, Cool.zip is what makes the import
		// question appear during the load.
		Files.delete(this.gameDir.resolve("resourcepacks/Cool.zip"));
		SmallModConfig.value = "changed";

		this.press("Load Profile");
		this.clickText("Main", LEFT);
		assertEquals("Load Options", this.title());
		this.press("Load");
		assertEquals("Load Profile?", this.title());
		this.press("Load");
		assertEquals("Import Resource Packs?", this.title());
		this.press("Import");

		// The reload passes skip SmallModCompatConfig, which cannot be initialized, and go on.
		assertEquals("Profile Loaded", this.title());
		assertTrue(this.shown().contains("Saved configs with no matching installed mod:\n- sodium-options.json"), this.shown());
		assertFalse(this.shown().contains("smallmod.json"));
		List<String> options = Files.readAllLines(this.gameDir.resolve("options.txt"));
		// fov and the jump key come back from the profile, mouseSensitivity is appended, and
		// newOption, which no saved line names, is kept.
		assertTrue(options.containsAll(List.of("fov:0.5", "key_key.jump:key.keyboard.space", "mouseSensitivity:0.5", "newOption:1")), options.toString());
		assertTrue(options.contains("resourcePacks:[\"vanilla\",\"file/Cool.zip\"]"), options.toString());
		// The ids read back through method_1520().method_29210() match the saved list in its
		// order.
		assertEquals(List.of("vanilla", "file/Cool.zip"), List.copyOf(this.client.method_1520().method_29210()));
		assertEquals("pack", Files.readString(this.gameDir.resolve("resourcepacks/Cool.zip")));
		assertEquals("saved", Files.readString(this.gameDir.resolve("config/smallmod.json")));
		// The saved value is back both in the file and in the loaded SmallModConfig field.
		assertEquals("saved", SmallModConfig.value);

		// A profile folder with no parts gives details that are all false, so there is nothing to
		// select.
		Files.createDirectories(this.gameDir.resolve("profile_presets/Empty"));
		// The screen is reopened because the current one is still the load result.
		this.openFromModMenu();
		this.press("Load Profile");
		this.clickText("Empty", LEFT);
		assertEquals("Nothing To Load", this.title());
	}

	@Test
	void renameShowsNewNameAndKeepsLongNamesWhole() throws IOException {
		String longName = "L".repeat(40);
		ProfileStorage.saveProfile("Alpha", ALL_PARTS);
		ProfileStorage.saveProfile(longName, ALL_PARTS);
		this.press("Load Profile");

		this.clickText("Alpha", MIDDLE);
		assertEquals("Rename Profile", this.title());
		this.typeIntoField("Gamma");
		this.press("Rename");
		assertEquals("Profile Renamed", this.title());
		this.press("Done");
		assertTrue(this.shown().contains("Gamma"));
		assertFalse(this.shown().contains("Alpha"));

		// Unedited, the field holds the whole name, so Rename finds that name taken (by itself)
		// instead of renaming the profile to a cut name.
		this.clickText("LLLL", MIDDLE);
		assertEquals(longName, this.field().method_1882());
		this.press("Rename");
		assertEquals("Rename Failed", this.title());
		assertTrue(this.shown().contains("already exists"));
		// Case-insensitive order puts Gamma before the L name.
		assertEquals(List.of("Gamma", longName), ProfileStorage.listProfiles());
	}

	@Test
	void deleteRemovesProfileAndCancelKeepsIt() throws IOException {
		ProfileStorage.saveProfile("Old", ALL_PARTS);
		this.press("Load Profile");

		this.clickText("Old", RIGHT);
		assertEquals("Delete Profile", this.title());
		this.press("Cancel");
		assertTrue(this.shown().contains("Old"));
		assertTrue(Files.isDirectory(this.gameDir.resolve("profile_presets/Old")));

		this.clickText("Old", RIGHT);
		this.press("Delete");
		// After a delete the list screen is current again, and it now shows the empty message.
		assertEquals("Load Profile", this.title());
		assertTrue(this.shown().contains("No saved profiles found."));
		assertFalse(Files.exists(this.gameDir.resolve("profile_presets/Old")));
	}

	private void openFromModMenu() {
		// Each call builds a new screen from the factory, with the shared parent.
		this.client.method_1507(new ProfilePresetsModMenuIntegration().getModConfigScreenFactory().create(this.parent));
	}

	private class_437 screen() {
		return this.client.currentScreen();
	}

	private String title() {
		return this.screen().getTitle().getString();
	}

	private List<class_332.DrawnText> drawn() {
		class_332 context = new class_332();
		// The mouse position lies outside the 427 by 240 window; the texts collected by the
		// context are then returned in drawing order.
		this.screen().method_25394(context, -1, -1, 0.0F);
		return context.texts();
	}

	/** Every text on the screen, one a line, in the order drawn. */
	private String shown() {
		return this.drawn().stream().map(class_332.DrawnText::text).collect(Collectors.joining("\n"));
	}

	private void click(double x, double y, int button) {
		// Sends only the press event, unlike the host, which also sends a release.
		this.screen().method_25402(new class_11909(x, y, button), false);
	}

	private void press(String label) {
		class_339 button = this.screen().children().stream()
				.filter(child -> child instanceof class_4185 && child.getMessage().getString().equals(label))
				.findFirst()
				.orElseThrow(() -> new AssertionError("No \"" + label + "\" button on " + this.title()));
		// Clicks one pixel inside the button's top-left corner.
		this.click(button.method_46426() + 1, button.method_46427() + 1, LEFT);
	}

	private void clickText(String prefix, int button) {
		class_332.DrawnText text = this.drawn().stream()
				.filter(drawnText -> drawnText.text().startsWith(prefix))
				.findFirst()
				.orElseThrow(() -> new AssertionError("No \"" + prefix + "\" on " + this.title() + ":\n" + this.shown()));
		// The first drawn text with the prefix wins, so a prefix shared by two rows picks the one
		// drawn first.
		this.click(text.x() + 1, text.y() + 1, button);
	}

	/** Clicks the box drawn above a checkbox's label. */
	private void toggle(String label) {
		class_332.DrawnText text = this.drawn().stream().filter(drawnText -> drawnText.text().equals(label)).findFirst().orElseThrow();
		// x is the label's left edge plus half of method_1727 for the label, and y is 16 above the
		// label's top; the label must match exactly.
		this.click(text.x() + new class_327().method_1727(label) / 2, text.y() - 16, LEFT);
	}

	private class_342 field() {
		return (class_342) this.screen().children().stream().filter(child -> child instanceof class_342).findFirst().orElseThrow();
	}

	/** Clicks the screen's text field, empties it with Backspace, and types the text. */
	private void typeIntoField(String text) {
		class_342 field = this.field();
		this.click(field.method_46426() + 1, field.method_46427() + 1, LEFT);
		// The click must have focused the field, or the characters typed below would not reach it.
		assertTrue(field.method_25370());
		// Backspace (259) until empty clears whatever the field holds, including a 40-letter name.
		while (!field.method_1882().isEmpty()) {
			this.key(259);
		}
		text.codePoints().forEach(codepoint -> this.screen().method_25400(new class_11905(codepoint)));
	}

	private void key(int code) {
		// Key events go to whatever screen is current when they are sent.
		this.screen().method_25404(new class_11908(code));
	}
}
