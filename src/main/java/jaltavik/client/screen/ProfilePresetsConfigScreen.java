/*
 * Builds a profile-presets screen with a name field, four toggles that choose what a saved profile
 * includes, a Save button, and a Load button that opens ProfileListScreen. The typed name and the
 * toggles live in static fields, so they persist across opening and closing the screen within the
 * same process. Saving goes through promptSave. It sanitizes the name and shows a
 * ProfileMessageScreen if nothing is selected or the name is invalid. Otherwise it asks via
 * ProfileConfirmScreen and, on confirmation, calls ProfileStorage.saveProfile and reports the
 * result in another message screen. MainScreen computes all positions in computeLayout, and its
 * click and draw code read them.
 */
package jaltavik.client.screen;

import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

import jaltavik.client.profile.ProfileStorage;

@Environment(EnvType.CLIENT)
public final class ProfilePresetsConfigScreen {
	/**
	 * Upper bound only; computeLayout also caps the panel at the screen width minus 24.
	 */
	private static final int PANEL_WIDTH = 260;
	private static final int NAME_BOX_HEIGHT = 24;
	private static final int TOGGLE_SIZE = 16;
	/**
	 * Must match the length of SAVE_TOGGLE_LABELS and the four hard-coded checkbox calls in the
	 * click and draw code.
	 */
	private static final int SAVE_TOGGLE_COUNT = 4;
	private static final String[] SAVE_TOGGLE_LABELS = {
			"Configs",
			"Options",
			"Keys+Mouse",
			"Packs"
	};
	private static final int BUTTON_WIDTH = 120;
	private static final int BUTTON_HEIGHT = 20;
	private static final int SECTION_PADDING = 8;
	private static final int LOAD_SECTION_INSET = 18;
	private static final int SCREEN_FRAME_INSET = 10;
	private static final int BUTTON_FRAME_PADDING = 2;
	private static final int CHECKBOX_FILL_INSET = 3;
	private static final int WINDOW_FILL_COLOR = 0x00000000;
	private static final int WINDOW_BORDER_COLOR = 0x8AFFFFFF;
	private static final int SECTION_FILL_COLOR = 0x76000000;
	private static final int SECTION_BORDER_COLOR = 0xAEFFFFFF;
	private static final int CONTROL_FILL_COLOR = 0x7A000000;
	private static final int CONTROL_BORDER_COLOR = 0xCCFFFFFF;
	private static final int BUTTON_FILL_COLOR = 0x7E000000;
	private static final int BUTTON_HOVER_FILL_COLOR = 0x94000000;

	/**
	 * Kept in sync with the name field as the user types; promptSave replaces it with the
	 * sanitized form.
	 */
	private static String pendingProfileName = "";
	private static boolean saveModConfigs = true;
	private static boolean saveMinecraftOptions = true;
	private static boolean saveKeybinds = true;
	private static boolean saveActiveResourcePacks = true;

	private ProfilePresetsConfigScreen() {
	}

	public static class_437 create(class_437 parent) {
		return new MainScreen(parent);
	}

	private static void promptSave(class_437 parent) {
		class_310 client = class_310.method_1551();
		// The name is sanitized before it is validated and is stored back, so the field shows the
		// sanitized name the next time the screen is built.
		String profileName = ProfileStorage.sanitizeProfileName(pendingProfileName);
		pendingProfileName = profileName;
		// The toggles are captured now, and the confirm callback uses this snapshot, so toggle
		// changes made later cannot alter a pending save.
		ProfileStorage.SaveSelection selection = new ProfileStorage.SaveSelection(
				saveModConfigs,
				saveMinecraftOptions,
				saveKeybinds,
				saveActiveResourcePacks);

		// This check runs before the name check, so with no toggles on, the user sees this message
		// even if the name is also invalid.
		if (!selection.anyEnabled()) {
			client.method_1507(new ProfileMessageScreen(
					parent,
					class_2561.method_43470("Nothing Selected"),
					class_2561.method_43470("Enable at least one save option before saving a profile.")));
			return;
		}

		if (!ProfileStorage.isValidProfileName(profileName)) {
			client.method_1507(new ProfileMessageScreen(
					parent,
					class_2561.method_43470("Invalid Profile Name"),
					class_2561.method_43470("Profile name must use only letters, numbers, and spaces, and cannot be empty.")));
			return;
		}

		// If the user declines, the parent is shown again without saving. Every message screen
		// here also returns to parent, which is the MainScreen that called this.
		client.method_1507(new ProfileConfirmScreen(
				confirmed -> {
					if (!confirmed) {
						client.method_1507(parent);
						return;
					}

					try {
						ProfileStorage.saveProfile(profileName, selection);
						client.method_1507(new ProfileMessageScreen(
								parent,
								class_2561.method_43470("Profile Saved"),
								class_2561.method_43470("Saved \"" + profileName + "\".")));
					} catch (IOException | IllegalArgumentException exception) {
						// A null exception message becomes "Unknown error." so the text never ends
						// in "null".
						String reason = exception.getMessage() == null ? "Unknown error." : exception.getMessage();
						client.method_1507(new ProfileMessageScreen(
								parent,
								class_2561.method_43470("Save Failed"),
								class_2561.method_43470("Could not save profile \"" + profileName + "\". " + reason)));
					}
				},
				class_2561.method_43470("Confirm you want to save " + profileName),
				class_2561.method_43473(),
				class_2561.method_43470("Save As Profile"),
				class_5244.field_24335));
	}

	@Environment(EnvType.CLIENT)
	private static final class MainScreen extends class_437 {
		/**
		 * The int fields below are filled by computeLayout and read by the click hit tests and the
		 * draw code, so they are only meaningful after setup has run.
		 */
		private final class_437 parent;
		private class_342 profileNameField;
		private class_4185 saveButton;
		private class_4185 loadProfileButton;
		private int panelWidth;
		private int panelLeft;
		private int panelRight;
		private int headerY;
		private int createSectionTop;
		private int createSectionBottom;
		private int nameBoxY;
		private int toggleRowY;
		private int saveButtonY;
		private int loadSectionTop;
		private int loadSectionBottom;
		private int loadButtonY;
		private int checkboxStartX;
		private int checkboxSpacing;

		private MainScreen(class_437 parent) {
			super(class_2561.method_43470("Profile Presets"));
			this.parent = parent;
		}

		@Override
		protected void method_25426() {
			// Layout must run first because the field and buttons are positioned from the values
			// it fills.
			this.computeLayout();

			int fieldPadding = SECTION_PADDING - 2;
			this.profileNameField = new class_342(
					this.field_22793,
					this.panelLeft + fieldPadding,
					this.nameBoxY + 6,
					this.panelRight - this.panelLeft - (fieldPadding * 2),
					16,
					class_2561.method_43470("Profile Name"));
			this.profileNameField.method_1880(48);
			// The field starts with the stored name, and every edit writes back to it, so the
			// static name survives rebuilding the screen.
			this.profileNameField.method_1852(pendingProfileName);
			this.profileNameField.method_1863(value -> pendingProfileName = value);
			this.profileNameField.method_1858(false);
			this.profileNameField.method_71502(true);
			this.profileNameField.method_25365(false);
			this.method_37063(this.profileNameField);

			this.saveButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Save Profile"), button -> {
				// The name is read from the field again just before prompting, so promptSave sees
				// exactly what is shown.
				pendingProfileName = this.profileNameField.method_1882();
				promptSave(this);
			}).method_46434(this.field_22789 / 2 - (BUTTON_WIDTH / 2), this.saveButtonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
			this.loadProfileButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Load Profile"), button -> {
				class_310.method_1551().method_1507(new ProfileListScreen(this));
			}).method_46434(this.field_22789 / 2 - (BUTTON_WIDTH / 2), this.loadButtonY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431());
		}

		@Override
		public boolean method_25402(class_11909 click, boolean doubledClick) {
			// Only button 0 can flip a toggle. Other buttons, and clicks that miss every box, go
			// to super.
			if (click.method_74245() == 0) {
				// Hit boxes use the same checkboxX and toggleRowY as drawCheckbox, so a click
				// registers exactly on the drawn 16 px square and not on its label.
				if (this.toggleCheckbox(click.comp_4798(), click.comp_4799(), this.checkboxX(0), this.toggleRowY, () -> saveModConfigs = !saveModConfigs)) {
					return true;
				}
				if (this.toggleCheckbox(click.comp_4798(), click.comp_4799(), this.checkboxX(1), this.toggleRowY, () -> saveMinecraftOptions = !saveMinecraftOptions)) {
					return true;
				}
				if (this.toggleCheckbox(click.comp_4798(), click.comp_4799(), this.checkboxX(2), this.toggleRowY, () -> saveKeybinds = !saveKeybinds)) {
					return true;
				}
				if (this.toggleCheckbox(click.comp_4798(), click.comp_4799(), this.checkboxX(3), this.toggleRowY, () -> saveActiveResourcePacks = !saveActiveResourcePacks)) {
					return true;
				}
			}
			return super.method_25402(click, doubledClick);
		}

		@Override
		public void method_25419() {
			if (this.field_22787 != null) {
				this.field_22787.method_1507(this.parent);
			}
		}

		@Override
		public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
			this.drawRoundedFrame(context, SCREEN_FRAME_INSET, SCREEN_FRAME_INSET - 2, this.field_22789 - SCREEN_FRAME_INSET, this.field_22790 - 8,
					WINDOW_FILL_COLOR, WINDOW_BORDER_COLOR);
			context.method_27534(this.field_22793, class_2561.method_43470("Profile Presets"), this.field_22789 / 2, this.headerY, 0xFFFFFFFF);
			context.method_27534(this.field_22793, class_2561.method_43470("Choose what to save, then load anytime"),
					this.field_22789 / 2, this.headerY + 14, 0xFFE0E0E0);

			this.drawRoundedFrame(context, this.panelLeft, this.createSectionTop, this.panelRight, this.createSectionBottom,
					SECTION_FILL_COLOR, SECTION_BORDER_COLOR);
			context.method_27535(this.field_22793, class_2561.method_43470("Create Profile"), this.panelLeft + SECTION_PADDING - 4, this.createSectionTop - 11, 0xFFFFFFFF);
			this.drawRoundedFrame(context, this.panelLeft + SECTION_PADDING - 2, this.nameBoxY,
					this.panelRight - (SECTION_PADDING - 2), this.nameBoxY + NAME_BOX_HEIGHT,
					CONTROL_FILL_COLOR, CONTROL_BORDER_COLOR);
			// The placeholder shows only while the field is empty and unfocused.
			if (this.profileNameField.method_1882().isEmpty() && !this.profileNameField.method_25370()) {
				context.method_27534(this.field_22793, class_2561.method_43470("Profile Name"), this.field_22789 / 2, this.nameBoxY + 8, 0xFFE0E0E0);
			}
			context.method_27534(this.field_22793, class_2561.method_43470("Save Includes"), this.field_22789 / 2, this.toggleRowY - 11, 0xFFFFFFFF);
			this.drawCheckbox(context, this.checkboxX(0), this.toggleRowY, saveModConfigs, "Configs");
			this.drawCheckbox(context, this.checkboxX(1), this.toggleRowY, saveMinecraftOptions, "Options");
			this.drawCheckbox(context, this.checkboxX(2), this.toggleRowY, saveKeybinds, "Keys+Mouse");
			this.drawCheckbox(context, this.checkboxX(3), this.toggleRowY, saveActiveResourcePacks, "Packs");

			// The load section is 18 px narrower than the create section on each side.
			int loadLeft = this.panelLeft + LOAD_SECTION_INSET;
			int loadRight = this.panelRight - LOAD_SECTION_INSET;

			this.drawRoundedFrame(context, loadLeft, this.loadSectionTop, loadRight, this.loadSectionBottom,
					SECTION_FILL_COLOR, SECTION_BORDER_COLOR);
			context.method_27535(this.field_22793, class_2561.method_43470("Load Profile"), loadLeft + SECTION_PADDING - 4, this.loadSectionTop - 11, 0xFFFFFFFF);
			// This chrome is drawn before the inherited render call, so the buttons drawn there
			// appear on top of it.
			this.drawButtonChrome(context, this.saveButton, mouseX, mouseY);
			this.drawButtonChrome(context, this.loadProfileButton, mouseX, mouseY);

			super.method_25394(context, mouseX, mouseY, delta);
		}

		/**
		 * Stacks the header at 16, the create section at 52 (124 tall), a 16 px gap, then the load
		 * section (36 tall). If the load section ends below height - 8, both sections shift up,
		 * but the create section never rises above 44. For example, at height 220: overflow 16,
		 * shift 8, sections at 44–168 and 184–220; the load section is still too low, so it
		 * becomes 176–212.
		 */
		private void computeLayout() {
			this.panelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 24);
			this.panelLeft = this.field_22789 / 2 - (this.panelWidth / 2);
			this.panelRight = this.panelLeft + this.panelWidth;
			this.headerY = 16;

			int startTop = 52;
			int contentHeight = 124;
			int loadHeight = 36;

			this.createSectionTop = startTop;
			this.createSectionBottom = this.createSectionTop + contentHeight;
			this.loadSectionTop = this.createSectionBottom + 16;
			this.loadSectionBottom = this.loadSectionTop + loadHeight;

			int overflow = this.loadSectionBottom - (this.field_22790 - 8);
			if (overflow > 0) {
				int shiftUp = Math.min(overflow, this.createSectionTop - 44);
				this.createSectionTop -= shiftUp;
				this.createSectionBottom -= shiftUp;
				this.loadSectionTop -= shiftUp;
				this.loadSectionBottom -= shiftUp;
			}
			if (this.loadSectionBottom > this.field_22790 - 8) {
				this.loadSectionBottom = this.field_22790 - 8;
				this.loadSectionTop = Math.max(this.createSectionBottom + 8, this.loadSectionBottom - loadHeight);
			}

			// Inner rows follow from the section top. With a top of 52: name box at 68, toggles at
			// 108, Save button at 146, so the button ends at 166, inside the section's bottom of
			// 176.
			this.nameBoxY = this.createSectionTop + SECTION_PADDING * 2;
			this.toggleRowY = this.nameBoxY + NAME_BOX_HEIGHT + 16;
			this.saveButtonY = this.toggleRowY + TOGGLE_SIZE + 22;
			this.loadButtonY = this.loadSectionTop + SECTION_PADDING;

			int maxLabelWidth = 0;
			for (String label : SAVE_TOGGLE_LABELS) {
				maxLabelWidth = Math.max(maxLabelWidth, this.field_22793.method_1727(label));
			}

			// Labels are centered under their boxes, so the first and last box centers must stay
			// half the widest label away from the inner edges. minimumX and maximumX are the
			// allowed x range for the first and last box.
			int maxLabelHalfWidth = (maxLabelWidth + 1) / 2;
			int minimumX = this.panelLeft + SECTION_PADDING - 2 + maxLabelHalfWidth - (TOGGLE_SIZE / 2);
			int maximumX = this.panelRight - (SECTION_PADDING - 2) - maxLabelHalfWidth - (TOGGLE_SIZE / 2);
			int minimumRequiredSpan = TOGGLE_SIZE * Math.max(0, SAVE_TOGGLE_COUNT - 1);

			// With no room at all, spacing is 0 and the row starts half a box left of the screen
			// center.
			if (maximumX <= minimumX) {
				this.checkboxSpacing = 0;
				this.checkboxStartX = this.field_22789 / 2 - (TOGGLE_SIZE / 2);
				return;
			}

			int availableSpan = maximumX - minimumX;
			// The range fits the touching boxes but leaves no gap, so the boxes stay touching,
			// centered, and clamped so that they start no earlier than minimumX and end by
			// maximumX.
			if (availableSpan <= minimumRequiredSpan) {
				this.checkboxSpacing = 0;
				int centeredStart = this.field_22789 / 2 - ((TOGGLE_SIZE * SAVE_TOGGLE_COUNT) / 2);
				int maxStart = maximumX - (TOGGLE_SIZE * Math.max(0, SAVE_TOGGLE_COUNT - 1));
				this.checkboxStartX = Math.max(minimumX, Math.min(centeredStart, maxStart));
				return;
			}

			// The spare span is split evenly into gaps, and the rounding remainder is split on
			// both sides. For example, if the widest label measures 60 px and the panel is 260
			// wide, the range is 188, the gap is (188 - 48) / 3 = 46, and the leftover of 2 puts
			// the first box 29 px right of panelLeft.
			this.checkboxSpacing = (availableSpan - minimumRequiredSpan) / Math.max(1, SAVE_TOGGLE_COUNT - 1);
			int usedSpan = minimumRequiredSpan + ((SAVE_TOGGLE_COUNT - 1) * this.checkboxSpacing);
			int leftoverSpan = availableSpan - usedSpan;
			this.checkboxStartX = minimumX + leftoverSpan / 2;
		}

		private boolean toggleCheckbox(double mouseX, double mouseY, int x, int y, Runnable toggleAction) {
			// The hit test is half-open: the right and bottom edges belong to the next pixel, not
			// to this box.
			if (mouseX < x || mouseX >= x + TOGGLE_SIZE || mouseY < y || mouseY >= y + TOGGLE_SIZE) {
				return false;
			}
			toggleAction.run();
			this.playCheckboxClick();
			return true;
		}

		private int checkboxX(int index) {
			// Boxes are spaced one box width plus checkboxSpacing apart.
			return this.checkboxStartX + index * (TOGGLE_SIZE + this.checkboxSpacing);
		}

		private void drawCheckbox(class_332 context, int x, int y, boolean checked, String label) {
			this.drawRoundedFrame(context, x, y, x + TOGGLE_SIZE, y + TOGGLE_SIZE, CONTROL_FILL_COLOR, CONTROL_BORDER_COLOR);
			if (checked) {
				// The checked mark is a 10 px square inset 3 px from the box edges.
				this.drawInsetRoundedFill(context, x + CHECKBOX_FILL_INSET, y + CHECKBOX_FILL_INSET,
						x + TOGGLE_SIZE - CHECKBOX_FILL_INSET, y + TOGGLE_SIZE - CHECKBOX_FILL_INSET,
						0xFFFFFFFF);
			}
			context.method_27534(this.field_22793, class_2561.method_43470(label), x + (TOGGLE_SIZE / 2), y + TOGGLE_SIZE + 8, 0xFFE0E0E0);
		}

		private void playCheckboxClick() {
			// Without a client reference no sound is played, but the toggle has already flipped.
			if (this.field_22787 == null) {
				return;
			}
			this.field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
		}

		private void drawButtonChrome(class_332 context, class_4185 button, int mouseX, int mouseY) {
			if (button == null) {
				return;
			}
			int left = button.method_46426() - BUTTON_FRAME_PADDING;
			int top = button.method_46427() - BUTTON_FRAME_PADDING;
			int right = button.method_46426() + button.method_25368() + BUTTON_FRAME_PADDING;
			int bottom = button.method_46427() + button.method_25364() + BUTTON_FRAME_PADDING;
			boolean hovered = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
			int fillColor = hovered ? BUTTON_HOVER_FILL_COLOR : BUTTON_FILL_COLOR;
			this.drawRoundedFrame(context, left, top, right, bottom, fillColor, CONTROL_BORDER_COLOR);
		}

		private void drawRoundedFrame(class_332 context, int left, int top, int right, int bottom, int fillColor, int borderColor) {
			int width = right - left;
			int height = bottom - top;
			if (width <= 3 || height <= 3) {
				context.method_25294(left, top, right, bottom, fillColor);
				return;
			}

			context.method_25294(left + 1, top + 1, right - 1, bottom - 1, fillColor);
			context.method_25294(left + 2, top, right - 2, top + 1, borderColor);
			context.method_25294(left + 2, bottom - 1, right - 2, bottom, borderColor);
			context.method_25294(left, top + 2, left + 1, bottom - 2, borderColor);
			context.method_25294(right - 1, top + 2, right, bottom - 2, borderColor);
			context.method_25294(left + 1, top + 1, left + 2, top + 2, borderColor);
			context.method_25294(right - 2, top + 1, right - 1, top + 2, borderColor);
			context.method_25294(left + 1, bottom - 2, left + 2, bottom - 1, borderColor);
			context.method_25294(right - 2, bottom - 2, right - 1, bottom - 1, borderColor);
		}

		/**
		 * Two overlapping rectangles form a cross that leaves out the four corner pixels. Areas 2
		 * px or smaller in either dimension get a plain fill.
		 */
		private void drawInsetRoundedFill(class_332 context, int left, int top, int right, int bottom, int color) {
			int width = right - left;
			int height = bottom - top;
			if (width <= 2 || height <= 2) {
				context.method_25294(left, top, right, bottom, color);
				return;
			}

			context.method_25294(left + 1, top, right - 1, bottom, color);
			context.method_25294(left, top + 1, right, bottom - 1, color);
		}
	}

}
