// Stand-in for the game's CharInput (class_11905): one typed character.
package net.minecraft;

public record class_11905(int codepoint) {
}
