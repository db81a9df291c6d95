// Example host: does the part of the game, Fabric Loader and Mod Menu in a run of the mod here. It
// starts the stand-in game in a game folder (the first argument, default "run"), calls the mod's
// entrypoints as Fabric does, and shows a "Mods" screen whose one button opens the mod's config
// screen, as Mod Menu's config button does. Then it reads commands from standard input, one a line,
// and prints the current screen after each:
//   click X Y [BUTTON]   (0 left, the default; 1 right; 2 middle)
//   scroll X Y AMOUNT
//   type TEXT
//   key CODE             (GLFW key codes: 256 Escape, 259 Backspace)
//   quit
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class ProfilePresetsHost {
	private ProfilePresetsHost() {
	}

	public static void main(String[] args) throws IOException {
		Path gameDir = Path.of(args.length > 0 ? args[0] : "run");
		// The game folder must exist before the loader points at it, because every storage path is
		// resolved under it.
		Files.createDirectories(gameDir);
		FabricLoader loader = FabricLoader.getInstance();
		loader.setGameDir(gameDir);
		// The game's default window at GUI scale 2.
		class_310 client = new class_310(427, 240);
		// Every "main" initializer runs before any "client" one, and both run before the config
		// screen is built, as Fabric orders them.
		loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
		loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
		// Only the first "modmenu" entrypoint is used. With none, get(0) throws and the host stops
		// before it reads any input.
		ConfigScreenFactory<?> factory = loader.getEntrypoints("modmenu", ModMenuApi.class).get(0).getModConfigScreenFactory();
		client.method_1507(new ModsScreen(factory));
		print(client);

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
		// The loop ends at the end of input or as soon as no screen is current.
		for (String line = input.readLine(); line != null && client.currentScreen() != null; line = input.readLine()) {
			// An empty line splits into one empty word, which falls through to "unknown command".
			String[] words = line.trim().split("\\s+");
			try {
				switch (words[0]) {
					case "click" -> {
						class_11909 click = new class_11909(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
								words.length > 3 ? Integer.parseInt(words[3]) : 0);
						// A click is a press and then a release at the same point. The press can
						// replace or close the screen, so the release goes to whatever screen is
						// current afterwards, if there is one.
						client.currentScreen().method_25402(click, false);
						if (client.currentScreen() != null) {
							client.currentScreen().method_25406(click);
						}
					}
					case "scroll" -> client.currentScreen().method_25401(Double.parseDouble(words[1]), Double.parseDouble(words[2]), 0.0D,
							Double.parseDouble(words[3]));
					// Types everything after "type" and the spaces that follow it, keeping inner
					// spaces: "type  My Profile" types "My Profile". Each code point is sent as
					// its own character event.
					case "type" -> line.trim().substring(4).stripLeading().codePoints()
							.forEach(codepoint -> client.currentScreen().method_25400(new class_11905(codepoint)));
					case "key" -> client.currentScreen().method_25404(new class_11908(Integer.parseInt(words[1])));
					case "quit" -> {
						return;
					}
					default -> System.out.println("unknown command: " + line);
				}
			} catch (RuntimeException exception) {
				System.out.println("could not run \"" + line + "\": " + exception);
			}
			// Pending client tasks run before printing, so the printout shows their effect.
			client.runTasks();
			print(client);
		}
	}

	private static void print(class_310 client) {
		class_437 screen = client.currentScreen();
		if (screen == null) {
			System.out.println("== no screen");
			return;
		}
		class_332 context = new class_332();
		// Drawn with the mouse at -1,-1, outside the screen, and a delta of 0.
		screen.method_25394(context, -1, -1, 0.0F);
		System.out.println("== " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
		for (class_332.DrawnText text : context.texts()) {
			System.out.println("  text " + text.x() + "," + text.y() + " \"" + text.text() + "\"");
		}
		// Fields print their contents and other widgets print their label.
		for (class_339 widget : screen.children()) {
			String kind = widget instanceof class_342 ? "field" : "button";
			String label = widget instanceof class_342 field ? field.method_1882() : widget.getMessage().getString();
			System.out.println("  " + kind + " " + widget.method_46426() + "," + widget.method_46427() + " "
					+ widget.method_25368() + "x" + widget.method_25364() + " \"" + label + "\"");
		}
	}

	/** Mod Menu's list, cut down to this mod's config button. */
	private static final class ModsScreen extends class_437 {
		private final ConfigScreenFactory<?> factory;

		private ModsScreen(ConfigScreenFactory<?> factory) {
			super(class_2561.method_43470("Mods"));
			this.factory = factory;
		}

		@Override
		protected void method_25426() {
			// The factory gets this screen as its parent, so leaving the config screen comes back
			// here.
			this.method_37063(class_4185.method_46430(class_2561.method_43470("Profile Presets"),
					button -> this.field_22787.method_1507(this.factory.create(this)))
					.method_46434(this.field_22789 / 2 - 75, this.field_22790 / 2 - 10, 150, 20)
					.method_46431());
		}

		@Override
		public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
			// The title is drawn centered at y 16 in opaque white, before the widgets.
			context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 16, 0xFFFFFFFF);
			super.method_25394(context, mouseX, mouseY, delta);
		}
	}
}
