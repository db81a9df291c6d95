// Stand-in for the game's SoundEvents (class_3417): the button click sound.
package net.minecraft;

public final class class_3417 {
	public static final class_3417 field_15015 = new class_3417();

	private class_3417() {
	}
}
