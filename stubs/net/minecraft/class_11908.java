// Stand-in for the game's KeyInput (class_11908): a GLFW key code (256 Escape, 259 Backspace).
package net.minecraft;

public record class_11908(int key) {
}
