// Stand-in for the game's PositionedSoundInstance (class_1109): a sound to play at a pitch.
package net.minecraft;

public final class class_1109 {
	private class_1109() {
	}

	public static class_1109 method_47978(class_3417 sound, float pitch) {
		return new class_1109();
	}
}
