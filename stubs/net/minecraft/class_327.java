// Stand-in for the game's TextRenderer (class_327): a fixed 6 px per character and 9 px lines.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
	private static final int CHARACTER_WIDTH = 6;

	public final int field_2000 = 9;

	public int method_1727(String text) {
		return text.length() * CHARACTER_WIDTH;
	}

	/** Wraps at spaces to fit the width; a word longer than a line is broken where it must be. */
	public List<class_5481> method_1728(class_2561 text, int width) {
		int perLine = Math.max(1, width / CHARACTER_WIDTH);
		List<class_5481> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.getString().split(" ")) {
			if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
				lines.add(new class_5481(line.toString()));
				line.setLength(0);
			}
			if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
			while (line.length() > perLine) {
				lines.add(new class_5481(line.substring(0, perLine)));
				line.delete(0, perLine);
			}
		}
		lines.add(new class_5481(line.toString()));
		return lines;
	}
}
