// Stand-in for the game's OrderedText (class_5481): one line of text ready to draw.
package net.minecraft;

public final class class_5481 {
	final String string;

	class_5481(String string) {
		this.string = string;
	}
}
