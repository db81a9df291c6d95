/*
 * Shows a titled, read-only message in a centered panel with one button that returns to the parent
 * screen. The message is split into paragraphs on line breaks and wrapped to the panel width once
 * during setup. The result is kept in wrappedLines. The wheel handler only moves
 * targetScrollOffset, and each draw eases scrollOffset toward it before drawing the visible lines
 * inside a clipped text area. The drawing, hit-test and scroll-limit code each recompute the panel
 * bounds from the same constants and the button's y position, so these must change together.
 */
package jaltavik.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;
import net.minecraft.class_5481;

@Environment(EnvType.CLIENT)
public class ProfileMessageScreen extends class_437 {
	private static final int SCREEN_FRAME_INSET = 10;
	private static final int BUTTON_FRAME_PADDING = 2;
	private static final int LINE_HEIGHT = 12;
	/**
	 * One wheel step moves the target by 24 px, which is two 12 px lines.
	 */
	private static final double SCROLL_PIXELS_PER_WHEEL = 24.0;
	/**
	 * Rate of the exponential easing in animate: at about 60 draws per second (0.0167 s) each draw
	 * covers 1 - e^(-0.47), roughly 37% of the remaining gap.
	 */
	private static final double SCROLL_SMOOTHING_HZ = 28.0;
	/**
	 * Once the eased offset is within 0.01 px of the target, it snaps to the target so the easing
	 * ends instead of creeping forever.
	 */
	private static final double SCROLL_SETTLE_THRESHOLD = 0.01;
	private static final int WINDOW_FILL_COLOR = 0x00000000;
	private static final int WINDOW_BORDER_COLOR = 0x8AFFFFFF;
	private static final int SECTION_FILL_COLOR = 0x76000000;
	private static final int SECTION_BORDER_COLOR = 0xAEFFFFFF;
	private static final int CONTROL_BORDER_COLOR = 0xCCFFFFFF;
	private static final int BUTTON_FILL_COLOR = 0x7E000000;
	private static final int BUTTON_HOVER_FILL_COLOR = 0x94000000;

	private final class_437 parent;
	private final class_2561 message;
	private class_4185 doneButton;
	private List<class_5481> wrappedLines = List.of();
	/**
	 * Eased value actually drawn; it trails targetScrollOffset, which the wheel handler keeps
	 * clamped to [0, maxScrollOffset()].
	 */
	private double scrollOffset;
	private double targetScrollOffset;
	/**
	 * Zero means there is no previous frame; animate then jumps straight to the target.
	 */
	private long lastRenderTimeNanos;

	public ProfileMessageScreen(class_437 parent, class_2561 title, class_2561 message) {
		super(title);
		this.parent = parent;
		this.message = message;
	}

	@Override
	protected void method_25426() {
		// The button sits 36 px above the bottom, and its y minus 16 is the panel bottom used by
		// the draw, hit-test and scroll-limit code.
		this.doneButton = this.method_37063(class_4185.method_46430(class_5244.field_24334, button -> this.method_25419())
				.method_46434(this.field_22789 / 2 - 60, this.field_22790 - 36, 120, 20)
				.method_46431());
		// Wrapping uses the current width. Scroll is reset along with it so an offset from an
		// earlier layout is not kept past the new limit.
		this.rebuildWrappedLines();
		this.scrollOffset = 0.0;
		this.targetScrollOffset = 0.0;
		// Seeds the timestamp so the first animate call measures from now rather than snapping.
		this.lastRenderTimeNanos = System.nanoTime();
	}

	@Override
	public void method_25419() {
		if (this.field_22787 != null) {
			this.field_22787.method_1507(this.parent);
		}
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		// The wheel is consumed only over the panel and only when the text overflows; otherwise it
		// is passed on to super.
		if (this.isInsideMessagePanel(mouseX, mouseY) && this.maxScrollOffset() > 0.0 && verticalAmount != 0.0) {
			// Positive verticalAmount lowers the offset toward the top. For example, target 30
			// with amount 1 gives 6; target 30 with amount -1 and a limit of 40 gives 54, clamped
			// to 40.
			this.targetScrollOffset = this.clamp(this.targetScrollOffset - verticalAmount * SCROLL_PIXELS_PER_WHEEL, 0.0, this.maxScrollOffset());
			return true;
		}
		return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
	}

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		// Easing is driven by elapsed time, not by frame count, so scroll speed does not depend on
		// the frame rate.
		this.scrollOffset = this.animate(this.scrollOffset, this.targetScrollOffset);

		this.drawRoundedFrame(context, SCREEN_FRAME_INSET, SCREEN_FRAME_INSET - 2, this.field_22789 - SCREEN_FRAME_INSET, this.field_22790 - 8,
				WINDOW_FILL_COLOR, WINDOW_BORDER_COLOR);

		int panelWidth = Math.min(440, this.field_22789 - 40);
		int panelLeft = this.field_22789 / 2 - panelWidth / 2;
		int panelRight = panelLeft + panelWidth;
		int panelTop = 32;
		int panelBottom = this.doneButton.method_46427() - 16;
		this.drawRoundedFrame(context, panelLeft, panelTop, panelRight, panelBottom, SECTION_FILL_COLOR, SECTION_BORDER_COLOR);

		context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelTop + 14, 0xFFFFFFFF);

		int textLeft = panelLeft + 10;
		int textRight = panelRight - 10;
		int textTop = panelTop + 36;
		int textBottom = panelBottom - 10;
		// Clips drawing to the text area until the matching call after the loop, so lines that are
		// partly scrolled out are cut at the edges.
		context.method_44379(textLeft, textTop, textRight, textBottom);

		int y = textTop - this.renderedScrollOffset();
		for (class_5481 line : this.wrappedLines) {
			// Skips lines that lie wholly outside the area; a line starting up to 12 px above
			// textTop is still drawn and clipped.
			if (y + LINE_HEIGHT >= textTop && y < textBottom) {
				context.method_35719(this.field_22793, line, this.field_22789 / 2, y, 0xFFD0D0D0);
			}
			y += LINE_HEIGHT;
		}
		context.method_44380();

		// The hint shows whenever the content overflows, even when already scrolled to the bottom.
		if (this.maxScrollOffset() > 0.0) {
			context.method_27534(this.field_22793, class_2561.method_43470("Scroll for more"), this.field_22789 / 2, panelBottom - 8, 0xFFBEBEBE);
		}

		this.drawButtonChrome(context, this.doneButton, mouseX, mouseY);
		super.method_25394(context, mouseX, mouseY, delta);
	}

	/**
	 * Wraps to the panel width minus 30 (at least 1). The split limit -1 keeps trailing empty
	 * paragraphs. Each empty paragraph becomes a blank line, and a blank line also goes between
	 * paragraphs, so "a\n\nb" gives a, blank, blank, blank, b.
	 */
	private void rebuildWrappedLines() {
		int panelWidth = Math.min(440, this.field_22789 - 40);
		int wrapWidth = Math.max(1, panelWidth - 30);
		List<class_5481> rebuiltLines = new ArrayList<>();
		String[] paragraphs = this.message.getString().split("\\R", -1);
		for (int index = 0; index < paragraphs.length; index++) {
			String paragraph = paragraphs[index];
			if (paragraph.isEmpty()) {
				rebuiltLines.add(class_2561.method_43473().method_30937());
			} else {
				rebuiltLines.addAll(this.field_22793.method_1728(class_2561.method_43470(paragraph), wrapWidth));
			}
			if (index < paragraphs.length - 1) {
				rebuiltLines.add(class_2561.method_43473().method_30937());
			}
		}
		this.wrappedLines = List.copyOf(rebuiltLines);
	}

	private boolean isInsideMessagePanel(double mouseX, double mouseY) {
		int panelWidth = Math.min(440, this.field_22789 - 40);
		int panelLeft = this.field_22789 / 2 - panelWidth / 2;
		int panelRight = panelLeft + panelWidth;
		int panelTop = 32;
		// Before the button exists this falls back to height - 52, which equals the button's y
		// (height - 36) minus 16, so both branches agree.
		int panelBottom = this.doneButton == null ? this.field_22790 - 52 : this.doneButton.method_46427() - 16;
		return mouseX >= panelLeft && mouseX < panelRight && mouseY >= panelTop && mouseY < panelBottom;
	}

	private double maxScrollOffset() {
		int panelTop = 32;
		int panelBottom = this.doneButton == null ? this.field_22790 - 52 : this.doneButton.method_46427() - 16;
		// Same text area as the draw code: from panelTop + 36 to panelBottom - 10. For example, at
		// height 240 the panel bottom is 188 and 110 px are available; 20 lines (240 px) give a
		// limit of 130.
		int availableHeight = Math.max(1, panelBottom - 10 - (panelTop + 36));
		int contentHeight = this.wrappedLines.size() * LINE_HEIGHT;
		return Math.max(0.0, contentHeight - availableHeight);
	}

	private int renderedScrollOffset() {
		// Floors to whole pixels and never returns a negative offset.
		return Math.max(0, (int) Math.floor(this.scrollOffset));
	}

	private double animate(double current, double target) {
		long now = System.nanoTime();
		if (this.lastRenderTimeNanos == 0L) {
			this.lastRenderTimeNanos = now;
			return target;
		}
		// Elapsed time is clamped to 0–0.05 s, so after a long pause one draw covers at most about
		// 75% of the gap (1 - e^(-1.4)).
		double elapsedSeconds = Math.min(0.05, Math.max(0.0, (now - this.lastRenderTimeNanos) / 1_000_000_000.0));
		this.lastRenderTimeNanos = now;

		double delta = target - current;
		if (Math.abs(delta) <= SCROLL_SETTLE_THRESHOLD) {
			return target;
		}
		double smoothing = 1.0 - Math.exp(-SCROLL_SMOOTHING_HZ * elapsedSeconds);
		return current + delta * smoothing;
	}

	private double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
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
	 * Fills one pixel inside the edges, then draws border edges that stop 2 px short of each
	 * corner, plus one diagonal pixel per corner, giving cut corners. Boxes 3 px or smaller in
	 * either dimension get only a plain fill.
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
