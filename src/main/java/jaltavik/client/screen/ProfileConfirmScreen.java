/*
 * A two-button confirmation dialog that reports the user's choice through the callback given at
 * construction. method_25426 places the confirm and cancel buttons side by side below the middle
 * of the screen. method_25394 draws an outer frame, then a centred panel holding the title and the
 * wrapped message, then button backgrounds, and only then lets the superclass draw the widgets on
 * top. Confirm reports true, while cancel and method_25419 report false, and the resolved flag
 * lets only the first of these reach the callback.
 */
package jaltavik.client.screen;

import java.util.List;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public class ProfileConfirmScreen extends class_437 {
	private static final int SCREEN_FRAME_INSET = 10;
	private static final int BUTTON_FRAME_PADDING = 2;
	private static final int BUTTON_GAP = 10;
	private static final int WINDOW_FILL_COLOR = 0x00000000;
	private static final int WINDOW_BORDER_COLOR = 0x8AFFFFFF;
	private static final int SECTION_FILL_COLOR = 0x76000000;
	private static final int SECTION_BORDER_COLOR = 0xAEFFFFFF;
	private static final int CONTROL_BORDER_COLOR = 0xCCFFFFFF;
	private static final int BUTTON_FILL_COLOR = 0x7E000000;
	private static final int BUTTON_HOVER_FILL_COLOR = 0x94000000;

	private final Consumer<Boolean> callback;
	private final class_2561 message;
	private final class_2561 confirmText;
	private final class_2561 cancelText;

	private class_4185 confirmButton;
	private class_4185 cancelButton;
	/**
	 * Set by the first resolve call so that later confirm, cancel or close events are ignored and
	 * the callback runs at most once.
	 */
	private boolean resolved;

	public ProfileConfirmScreen(Consumer<Boolean> callback, class_2561 title, class_2561 message, class_2561 confirmText, class_2561 cancelText) {
		super(title);
		this.callback = callback;
		this.message = message;
		this.confirmText = confirmText;
		this.cancelText = cancelText;
	}

	@Override
	protected void method_25426() {
		// Each button gets half of field_22789 minus 74, clamped to 110..170; for example,
		// field_22789 = 320 gives (320 - 74) / 2 = 123, totalWidth 256 and left = 160 - 128 = 32,
		// which centres the pair.
		int buttonWidth = Math.max(110, Math.min(170, (this.field_22789 - 64 - BUTTON_GAP) / 2));
		int totalWidth = (buttonWidth * 2) + BUTTON_GAP;
		int left = this.field_22789 / 2 - totalWidth / 2;
		int buttonY = this.field_22790 / 2 + 34;

		this.confirmButton = this.method_37063(
			class_4185.method_46430(this.confirmText, button -> this.resolve(true))
				.method_46434(left, buttonY, buttonWidth, 20)
				.method_46431()
		);
		this.cancelButton = this.method_37063(
			class_4185.method_46430(this.cancelText, button -> this.resolve(false))
				.method_46434(left + buttonWidth + BUTTON_GAP, buttonY, buttonWidth, 20)
				.method_46431()
		);
	}

	@Override
	public void method_25419() {
		// Closing counts as cancelling; no superclass call is made here, so any screen change is
		// left to the callback.
		this.resolve(false);
	}

	@Override
	public boolean method_25422() {
		return true;
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		this.drawRoundedFrame(
			context,
			SCREEN_FRAME_INSET,
			8,
			this.field_22789 - SCREEN_FRAME_INSET,
			this.field_22790 - 8,
			WINDOW_FILL_COLOR,
			WINDOW_BORDER_COLOR
		);

		int panelWidth = Math.min(420, this.field_22789 - 40);
		int panelLeft = this.field_22789 / 2 - panelWidth / 2;
		int panelRight = panelLeft + panelWidth;
		// The panel is about 118 tall and placed 92 above the midpoint but never above 26 or
		// within 24 of the bottom; field_22790 = 240 gives top max(26, 28) = 28 and bottom
		// min(216, 146) = 146.
		int panelTop = Math.max(26, this.field_22790 / 2 - 92);
		int panelBottom = Math.min(this.field_22790 - 24, panelTop + 118);

		this.drawRoundedFrame(context, panelLeft, panelTop, panelRight, panelBottom, SECTION_FILL_COLOR, SECTION_BORDER_COLOR);

		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelTop + 12, 0xFFFFFFFF);
		// The message wraps to the panel width minus 26, and its lines are drawn centred, 12
		// apart, starting 36 below the panel top.
		List<class_5481> lines = this.field_22793.method_1728(this.message, panelWidth - 26);
		int textY = panelTop + 36;
		for (class_5481 line : lines) {
			context.method_35719(this.field_22793, line, this.field_22789 / 2, textY, 0xFFE0E0E0);
			textY += 12;
		}

		// Button backgrounds are drawn before super.method_25394 so that the button widgets render
		// over them.
		this.drawButtonChrome(context, this.confirmButton, mouseX, mouseY);
		this.drawButtonChrome(context, this.cancelButton, mouseX, mouseY);

		super.method_25394(context, mouseX, mouseY, delta);
	}

	private void resolve(boolean confirmed) {
		if (this.resolved) {
			return;
		}

		this.resolved = true;
		this.callback.accept(confirmed);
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

	/**
	 * Fills the interior inset by one pixel, then draws one-pixel edges that stop two pixels short
	 * of each corner, plus a single diagonal pixel at each corner, giving a bevelled outline. For
	 * example, with left = 0 and right = 10, the top edge covers x 2..7 and the corner pixel sits
	 * at (1, 1). Frames 3 or less wide or tall are drawn as a plain fill because the corner
	 * geometry would not fit.
	 */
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
}
