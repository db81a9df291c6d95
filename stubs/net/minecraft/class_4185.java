// Stand-in for the game's ButtonWidget (class_4185): a left click inside it presses it.
package net.minecraft;

import java.util.function.Consumer;

public class class_4185 extends class_339 {
	private final Consumer<class_4185> onPress;

	private class_4185(int x, int y, int width, int height, class_2561 message, Consumer<class_4185> onPress) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static Builder method_46430(class_2561 message, Consumer<class_4185> onPress) {
		return new Builder(message, onPress);
	}

	/**
	 * Only the press action runs here; in the game a left click on a widget also plays the button
	 * click sound.
	 */
	@Override
	void onClick() {
		this.onPress.accept(this);
	}

	@Override
	void render(class_332 context) {
		context.method_27534(new class_327(), this.getMessage(), this.method_46426() + this.method_25368() / 2,
				this.method_46427() + (this.method_25364() - 8) / 2, 0xFFFFFFFF);
	}

	public static final class Builder {
		private final class_2561 message;
		private final Consumer<class_4185> onPress;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;

		private Builder(class_2561 message, Consumer<class_4185> onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		public Builder method_46434(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		public class_4185 method_46431() {
			return new class_4185(this.x, this.y, this.width, this.height, this.message, this.onPress);
		}
	}
}
