// Stand-in for the game's DrawContext (class_332). It renders nothing: it keeps each text drawn,
// with the position of its left edge, so that the example host (and a test) can read the screen.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
	public record DrawnText(String text, int x, int y) {
	}

	private final List<DrawnText> texts = new ArrayList<>();

	public List<DrawnText> texts() {
		return this.texts;
	}

	public void method_25294(int x1, int y1, int x2, int y2, int color) {
	}

	public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
		this.keep(text.getString(), centerX - textRenderer.method_1727(text.getString()) / 2, y);
	}

	public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
		this.keep(text.getString(), x, y);
		return x + textRenderer.method_1727(text.getString());
	}

	public void method_35719(class_327 textRenderer, class_5481 text, int centerX, int y, int color) {
		this.keep(text.string, centerX - textRenderer.method_1727(text.string) / 2, y);
	}

	public void method_44379(int x1, int y1, int x2, int y2) {
	}

	public void method_44380() {
	}

	private void keep(String text, int x, int y) {
		if (!text.isEmpty()) {
			this.texts.add(new DrawnText(text, x, y));
		}
	}
}
