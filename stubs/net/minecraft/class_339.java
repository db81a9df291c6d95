// Stand-in for the game's ClickableWidget (class_339): the box and message that buttons and text
// fields share, and the focus flag.
package net.minecraft;

public abstract class class_339 {
	private final int x;
	private final int y;
	private final int width;
	private final int height;
	private final class_2561 message;
	private boolean focused;

	protected class_339(int x, int y, int width, int height, class_2561 message) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.message = message;
	}

	public int method_46426() {
		return this.x;
	}

	public int method_46427() {
		return this.y;
	}

	public int method_25368() {
		return this.width;
	}

	public int method_25364() {
		return this.height;
	}

	public class_2561 getMessage() {
		return this.message;
	}

	public void method_25365(boolean focused) {
		this.focused = focused;
	}

	public boolean method_25370() {
		return this.focused;
	}

	/**
	 * The game's widget also needs to be active and visible to count as under the mouse; this stub
	 * checks only the box.
	 */
	boolean isMouseOver(double mouseX, double mouseY) {
		return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + this.height;
	}

	void onClick() {
	}

	boolean keyPressed(class_11908 input) {
		return false;
	}

	boolean charTyped(class_11905 input) {
		return false;
	}

	abstract void render(class_332 context);
}
