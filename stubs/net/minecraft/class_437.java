// Stand-in for the game's Screen (class_437): holds its widgets, hands input to them, and draws
// them. It renders nothing itself; what is drawn is kept by the stand-in DrawContext.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class class_437 {
	protected final class_2561 field_22785;
	protected class_310 field_22787;
	public int field_22789;
	public int field_22790;
	protected class_327 field_22793;
	private final List<class_339> children = new ArrayList<>();
	private class_339 focused;
	private boolean initialized;

	protected class_437(class_2561 title) {
		this.field_22785 = title;
	}

	public class_2561 getTitle() {
		return this.field_22785;
	}

	public List<class_339> children() {
		return Collections.unmodifiableList(this.children);
	}

	/** As the game has done since 1.20, init() runs only the first time an instance is shown. */
	public final void method_25423(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22789 = width;
		this.field_22790 = height;
		this.field_22793 = new class_327();
		if (!this.initialized) {
			this.initialized = true;
			this.method_25426();
		}
	}

	protected void method_25426() {
	}

	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
		for (class_339 child : this.children) {
			child.render(context);
		}
	}

	public void method_25419() {
		this.field_22787.method_1507(null);
	}

	public boolean method_25422() {
		return true;
	}

	public void method_25393() {
	}

	protected <T extends class_339> T method_37063(T child) {
		this.children.add(child);
		return child;
	}

	public void method_25395(class_339 element) {
		if (this.focused != null) {
			this.focused.method_25365(false);
		}
		this.focused = element;
		if (element != null) {
			element.method_25365(true);
		}
	}

	public boolean method_25402(class_11909 click, boolean doubled) {
		if (click.method_74245() != 0) {
			return false;
		}
		for (class_339 child : List.copyOf(this.children)) {
			if (child.isMouseOver(click.comp_4798(), click.comp_4799())) {
				this.method_25395(child);
				child.onClick();
				return true;
			}
		}
		return false;
	}

	/**
	 * Releases, drags and scrolls are dropped here, while the game's screen passes them on to its
	 * focused or hovered widget.
	 */
	public boolean method_25406(class_11909 click) {
		return false;
	}

	public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
		return false;
	}

	public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
		return false;
	}

	/**
	 * Only Escape and the focused widget's keys are handled here; the game's screen also moves
	 * focus with Tab and the arrow keys.
	 */
	public boolean method_25404(class_11908 input) {
		if (input.key() == 256 && this.method_25422()) {
			this.method_25419();
			return true;
		}
		return this.focused != null && this.focused.keyPressed(input);
	}

	public boolean method_16803(class_11908 input) {
		return false;
	}

	public boolean method_25400(class_11905 input) {
		return this.focused != null && this.focused.charTyped(input);
	}
}
