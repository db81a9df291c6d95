// Stand-in for the game's TextFieldWidget (class_342). As in the game, the max length is 32 until
// set, setText and setMaxLength cut longer text to the max length, typing goes to the end and
// calls the changed listener, and Backspace (259) deletes the last character.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
	private String text = "";
	private int maxLength = 32;
	private Consumer<String> changedListener;
	private boolean drawsBackground = true;
	private boolean displayFlag;
	private int editableColor = 0xFFE0E0E0;
	private int uneditableColor = 0xFF707070;

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
		super(x, y, width, height, message);
	}

	public void method_1852(String text) {
		this.text = text.length() > this.maxLength ? text.substring(0, this.maxLength) : text;
		this.onChanged();
	}

	public String method_1882() {
		return this.text;
	}

	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
		if (this.text.length() > maxLength) {
			this.text = this.text.substring(0, maxLength);
			this.onChanged();
		}
	}

	public void method_1863(Consumer<String> changedListener) {
		this.changedListener = changedListener;
	}

	public void method_1858(boolean drawsBackground) {
		this.drawsBackground = drawsBackground;
	}

	public void method_71502(boolean displayFlag) {
		this.displayFlag = displayFlag;
	}

	public void method_1868(int color) {
		this.editableColor = color;
	}

	public void method_1860(int color) {
		this.uneditableColor = color;
	}

	@Override
	boolean keyPressed(class_11908 input) {
		// Only Backspace is handled here; the game's text field also handles Delete, the arrow
		// keys, Home, End and the selection and clipboard shortcuts.
		if (input.key() != 259 || this.text.isEmpty()) {
			return false;
		}
		this.text = this.text.substring(0, this.text.length() - 1);
		this.onChanged();
		return true;
	}

	@Override
	boolean charTyped(class_11905 input) {
		// Any codepoint is added here, and true is returned; the game's field returns false for
		// characters not allowed in chat, such as control characters.
		String typed = Character.toString(input.codepoint());
		int room = this.maxLength - this.text.length();
		if (room <= 0) {
			return true;
		}
		this.text = this.text + (typed.length() > room ? typed.substring(0, room) : typed);
		this.onChanged();
		return true;
	}

	@Override
	void render(class_332 context) {
		context.method_27535(new class_327(), class_2561.method_43470(this.text), this.method_46426(), this.method_46427(), this.editableColor);
	}

	private void onChanged() {
		if (this.changedListener != null) {
			this.changedListener.accept(this.text);
		}
	}
}
