/*
 * Lets the user choose which saved parts of a profile to load before the choice goes to a
 * caller-supplied handler. The constructor sets each flag from ProfileDetails and lists a checkbox
 * only for the parts the profile has, in the order configs, options, keybinds, packs. method_25426
 * computes the layout once and adds the Load and Cancel buttons. method_25402 toggles checkboxes,
 * and method_25394 draws from the same layout fields, so drawing and hit-testing agree. Load
 * builds a LoadSelection from the four flags and passes it with this screen to loadHandler, or
 * opens a message screen if nothing is enabled; Cancel and method_25419 return to parent.
 */
package jaltavik.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

import jaltavik.client.profile.ProfileStorage;

@Environment(EnvType.CLIENT)
public class ProfileLoadSelectionScreen extends class_437 {
	private static final int PANEL_WIDTH = 300;
	private static final int TOGGLE_SIZE = 16;
	private static final int BUTTON_WIDTH = 120;
	private static final int BUTTON_HEIGHT = 20;
	private static final int BUTTON_GAP = 10;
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

	private final class_437 parent;
	private final ProfileStorage.ProfileDetails profileDetails;
	private final BiConsumer<class_437, ProfileStorage.LoadSelection> loadHandler;
	/**
	 * The list index fixes each checkbox's slot through checkboxX, for both drawing and clicking.
	 */
	private final List<LoadOption> visibleOptions = new ArrayList<>();

	private class_4185 loadButton;
	private class_4185 cancelButton;

	/**
	 * These flags start equal to the matching has* values, so parts the profile lacks start false
	 * and, having no checkbox, can never be turned on.
	 */
	private boolean loadConfig;
	private boolean loadOptions;
	private boolean loadKeybinds;
	private boolean loadResourcePacks;

	/**
	 * Filled by computeLayout from method_25426; until then they are zero, and both method_25394
	 * and method_25402 read them.
	 */
	private int panelLeft;
	private int panelRight;
	private int panelTop;
	private int panelBottom;
	private int toggleRowY;
	private int checkboxStartX;
	private int checkboxSpacing;
	private int buttonY;

	public ProfileLoadSelectionScreen(class_437 parent, ProfileStorage.ProfileDetails profileDetails, BiConsumer<class_437, ProfileStorage.LoadSelection> loadHandler) {
		super(class_2561.method_43470("Load Options"));
		this.parent = parent;
		this.profileDetails = profileDetails;
		this.loadHandler = loadHandler;
		this.loadConfig = profileDetails.hasConfig();
		this.loadOptions = profileDetails.hasOptions();
		this.loadKeybinds = profileDetails.hasKeybinds();
		this.loadResourcePacks = profileDetails.hasResourcePacks();

		if (profileDetails.hasConfig()) {
			this.visibleOptions.add(LoadOption.CONFIGS);
		}
		if (profileDetails.hasOptions()) {
			this.visibleOptions.add(LoadOption.OPTIONS);
		}
		if (profileDetails.hasKeybinds()) {
			this.visibleOptions.add(LoadOption.KEYBINDS);
		}
		if (profileDetails.hasResourcePacks()) {
			this.visibleOptions.add(LoadOption.PACKS);
		}
	}

	@Override
	protected void method_25426() {
		this.computeLayout();
		// The pair spans 120 + 10 + 120 = 250, so starting 125 left of centre centres both
		// buttons.
		int buttonLeft = this.field_22789 / 2 - (BUTTON_WIDTH + BUTTON_GAP / 2);
		this.loadButton = this.method_37063(
			class_4185.method_46430(class_2561.method_43470("Load"), button -> this.onLoadPressed())
				.method_46434(buttonLeft, this.buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
				.method_46431()
		);
		this.cancelButton = this.method_37063(
			class_4185.method_46430(class_5244.field_24335, button -> this.method_25419())
				.method_46434(buttonLeft + BUTTON_WIDTH + BUTTON_GAP, this.buttonY, BUTTON_WIDTH, BUTTON_HEIGHT)
				.method_46431()
		);
	}

	@Override
	public boolean method_25402(class_11909 click, boolean doubledClick) {
		// Checkboxes are tested only when method_74245 returns 0; the first hit consumes the
		// click, and any other click falls through to the superclass so the buttons still work.
		if (click.method_74245() == 0) {
			for (int index = 0; index < this.visibleOptions.size(); index++) {
				int checkboxX = this.checkboxX(index);
				if (this.toggleCheckbox(click.comp_4798(), click.comp_4799(), checkboxX, this.toggleRowY, this.visibleOptions.get(index))) {
					return true;
				}
			}
		}

		return super.method_25402(click, doubledClick);
	}

	@Override
	public void method_25419() {
		// Returns to parent without calling loadHandler, so nothing is loaded; flags changed here
		// are discarded with this screen.
		if (this.field_22787 != null) {
			this.field_22787.method_1507(this.parent);
		}
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		this.drawRoundedFrame(context, SCREEN_FRAME_INSET, 8, this.field_22789 - SCREEN_FRAME_INSET, this.field_22790 - 8, WINDOW_FILL_COLOR, WINDOW_BORDER_COLOR);
		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 16, 0xFFFFFFFF);
		context.method_27534(this.field_22793, class_2561.method_43470(this.profileDetails.name()), this.field_22789 / 2, 30, 0xFFE0E0E0);

		this.drawRoundedFrame(context, this.panelLeft, this.panelTop, this.panelRight, this.panelBottom, SECTION_FILL_COLOR, SECTION_BORDER_COLOR);
		context.method_27534(this.field_22793, class_2561.method_43470("Only saved options are shown"), this.field_22789 / 2, this.panelTop + 14, 0xFFE0E0E0);
		context.method_27534(this.field_22793, class_2561.method_43470("Load Includes"), this.field_22789 / 2, this.toggleRowY - 11, 0xFFFFFFFF);

		for (int index = 0; index < this.visibleOptions.size(); index++) {
			LoadOption option = this.visibleOptions.get(index);
			this.drawCheckbox(context, this.checkboxX(index), this.toggleRowY, this.isSelected(option), option.label);
		}

		this.drawButtonChrome(context, this.loadButton, mouseX, mouseY);
		this.drawButtonChrome(context, this.cancelButton, mouseX, mouseY);

		super.method_25394(context, mouseX, mouseY, delta);
	}

	/**
	 * An all-false selection never reaches the handler; the message screen gets this screen as its
	 * parent, so the user comes back with the current checkbox state kept.
	 */
	private void onLoadPressed() {
		ProfileStorage.LoadSelection selection = new ProfileStorage.LoadSelection(
			this.loadConfig,
			this.loadOptions,
			this.loadKeybinds,
			this.loadResourcePacks
		);
		if (!selection.anyEnabled()) {
			if (this.field_22787 != null) {
				this.field_22787.method_1507(new ProfileMessageScreen(
					this,
					class_2561.method_43470("Nothing Selected"),
					class_2561.method_43470("Enable at least one saved option before loading this profile.")
				));
			}
			return;
		}

		this.loadHandler.accept(this, selection);
	}

	/**
	 * Example with field_22789 = 320 and field_22790 = 240: panelWidth = min(300, 296) = 296,
	 * panelLeft = 12, panelRight = 308, panelTop = max(50, 48) = 50, panelBottom = 142, toggleRowY
	 * = 92 and buttonY = 160.
	 */
	private void computeLayout() {
		int panelWidth = Math.min(PANEL_WIDTH, this.field_22789 - 24);
		this.panelLeft = this.field_22789 / 2 - panelWidth / 2;
		this.panelRight = this.panelLeft + panelWidth;
		this.panelTop = Math.max(50, this.field_22790 / 2 - 72);
		this.panelBottom = this.panelTop + 92;
		this.toggleRowY = this.panelTop + 42;
		this.buttonY = this.panelBottom + 18;

		// Keeps the buttons at least 8 above the bottom edge; with field_22790 = 150, buttonY + 28
		// = 188 exceeds it by 38, so the panel, the toggle row and the buttons all move up 38
		// (panelTop becomes 12).
		if (this.buttonY + BUTTON_HEIGHT + 8 > this.field_22790) {
			int shiftUp = (this.buttonY + BUTTON_HEIGHT + 8) - this.field_22790;
			this.panelTop -= shiftUp;
			this.panelBottom -= shiftUp;
			this.toggleRowY -= shiftUp;
			this.buttonY -= shiftUp;
		}

		// With zero visible options this counts as 1, which selects the single centred-slot branch
		// below.
		int visibleCount = Math.max(1, this.visibleOptions.size());
		int maxLabelWidth = 0;
		for (LoadOption option : this.visibleOptions) {
			maxLabelWidth = Math.max(maxLabelWidth, this.field_22793.method_1727(option.label));
		}

		// Keep centered labels inside the panel's inner margins
		int maxLabelHalfWidth = (maxLabelWidth + 1) / 2;
		// maximumX is the furthest-right x for the last checkbox that still keeps its centred
		// label 12 inside panelRight; with maxLabelWidth 60 and the panel above, minimumX = 12 +
		// 12 + 30 - 8 = 46 and maximumX = 308 - 12 - 30 - 8 = 258.
		int minimumX = this.panelLeft + 12 + maxLabelHalfWidth - TOGGLE_SIZE / 2;
		int maximumX = this.panelRight - 12 - maxLabelHalfWidth - TOGGLE_SIZE / 2;
		int minimumRequiredSpan = TOGGLE_SIZE * Math.max(0, visibleCount - 1);

		if (visibleCount <= 1 || maximumX <= minimumX) {
			this.checkboxSpacing = 0;
			this.checkboxStartX = this.field_22789 / 2 - TOGGLE_SIZE / 2;
		} else {
			int availableSpan = maximumX - minimumX;
			// When there is no room for gaps the boxes touch, start centred, and are clamped so
			// the last box does not pass maximumX, with minimumX winning if both limits can't
			// hold.
			if (availableSpan <= minimumRequiredSpan) {
				this.checkboxSpacing = 0;
				int centeredStart = this.field_22789 / 2 - (TOGGLE_SIZE * visibleCount) / 2;
				int maxStart = maximumX - (TOGGLE_SIZE * (visibleCount - 1));
				this.checkboxStartX = Math.max(minimumX, Math.min(centeredStart, maxStart));
			} else {
				// Whole-pixel gaps spread the boxes across the span, and the rounding remainder is
				// split on both sides; with span 212 and four boxes the gap is (212 - 48) / 3 =
				// 54, leftover 2, so x = 47, 117, 187, 257.
				this.checkboxSpacing = (availableSpan - minimumRequiredSpan) / (visibleCount - 1);
				int usedSpan = minimumRequiredSpan + (this.checkboxSpacing * (visibleCount - 1));
				int leftoverSpan = availableSpan - usedSpan;
				this.checkboxStartX = minimumX + (leftoverSpan / 2);
			}
		}
	}

	private int checkboxX(int index) {
		return this.checkboxStartX + index * (TOGGLE_SIZE + this.checkboxSpacing);
	}

	/**
	 * Only the 16x16 box counts, with inclusive left/top and exclusive right/bottom edges;
	 * clicking the label below it does nothing.
	 */
	private boolean toggleCheckbox(double mouseX, double mouseY, int x, int y, LoadOption option) {
		if (mouseX < x || mouseX >= x + TOGGLE_SIZE || mouseY < y || mouseY >= y + TOGGLE_SIZE) {
			return false;
		}
		this.setSelected(option, !this.isSelected(option));
		this.playCheckboxClick();
		return true;
	}

	private boolean isSelected(LoadOption option) {
		return switch (option) {
			case CONFIGS -> this.loadConfig;
			case OPTIONS -> this.loadOptions;
			case KEYBINDS -> this.loadKeybinds;
			case PACKS -> this.loadResourcePacks;
		};
	}

	private void setSelected(LoadOption option, boolean selected) {
		switch (option) {
			case CONFIGS -> this.loadConfig = selected;
			case OPTIONS -> this.loadOptions = selected;
			case KEYBINDS -> this.loadKeybinds = selected;
			case PACKS -> this.loadResourcePacks = selected;
		}
	}

	/**
	 * A checked box shows a white square inset 3 pixels on each side, 10x10 here, and the label is
	 * centred under the box, 8 below its bottom.
	 */
	private void drawCheckbox(class_332 context, int x, int y, boolean checked, String label) {
		this.drawRoundedFrame(context, x, y, x + TOGGLE_SIZE, y + TOGGLE_SIZE, CONTROL_FILL_COLOR, CONTROL_BORDER_COLOR);
		if (checked) {
			this.drawInsetRoundedFill(context, x + CHECKBOX_FILL_INSET, y + CHECKBOX_FILL_INSET, x + TOGGLE_SIZE - CHECKBOX_FILL_INSET, y + TOGGLE_SIZE - CHECKBOX_FILL_INSET, 0xFFFFFFFF);
		}
		context.method_27534(this.field_22793, class_2561.method_43470(label), x + (TOGGLE_SIZE / 2), y + TOGGLE_SIZE + 8, 0xFFE0E0E0);
	}

	/**
	 * Plays class_3417.field_15015 through method_1483, and is skipped when field_22787 is null.
	 */
	private void playCheckboxClick() {
		if (this.field_22787 == null) {
			return;
		}

		this.field_22787.method_1483().method_4873(class_1109.method_47978(class_3417.field_15015, 1.0F));
	}

	/**
	 * The background extends BUTTON_FRAME_PADDING beyond each button edge, and hover is tested
	 * against that padded rectangle, so the fill can darken slightly before the button itself is
	 * hovered.
	 */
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
		int frameWidth = right - left;
		int frameHeight = bottom - top;
		if (frameWidth <= 3 || frameHeight <= 3) {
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
	 * Two overlapping rectangles, one full height but one pixel narrower on each side and one full
	 * width but one pixel shorter on each end, leave the four corner pixels empty for a rounded
	 * look; fills 2 or less across are drawn plainly.
	 */
	private void drawInsetRoundedFill(class_332 context, int left, int top, int right, int bottom, int color) {
		int fillWidth = right - left;
		int fillHeight = bottom - top;
		if (fillWidth <= 2 || fillHeight <= 2) {
			context.method_25294(left, top, right, bottom, color);
			return;
		}

		context.method_25294(left + 1, top, right - 1, bottom, color);
		context.method_25294(left, top + 1, right, bottom - 1, color);
	}

	@Environment(EnvType.CLIENT)
	private enum LoadOption {
		CONFIGS("Configs"),
		OPTIONS("Options"),
		KEYBINDS("Keys+Mouse"),
		PACKS("Packs");

		private final String label;

		LoadOption(String label) {
			this.label = label;
		}
	}
}
