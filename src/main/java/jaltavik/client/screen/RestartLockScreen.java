/*
 * Shows a full-screen countdown after a profile is loaded, then ends the game process. The
 * deadline is fixed at construction, five seconds ahead on the measuring clock. Each tick compares
 * the clock with the deadline, and render derives the seconds it shows from the same deadline.
 * Escape, close, and every key, character and mouse handler are overridden to do nothing and
 * report the event as handled, so the screen cannot be left before the halt.
 */
package jaltavik.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class RestartLockScreen extends class_437 {
    private static final int COUNTDOWN_SECONDS = 5;

    private final long deadlineMs;
    private boolean shutdownTriggered;

    public RestartLockScreen() {
        super(class_2561.method_43470("Profile Loaded"));
        // The deadline uses the same clock that tick and remainingSeconds read.
        this.deadlineMs = class_156.method_658() + (COUNTDOWN_SECONDS * 1000L);
    }

    @Override
    public void method_25393() {
        // Once the flag is set, later ticks return early.
        if (shutdownTriggered || class_156.method_658() < deadlineMs) {
            return;
        }

        // With no client, the halt is put off and retried on each following tick.
        if (this.field_22787 != null) {
            shutdownTriggered = true;
            // Terminates the process immediately, without running shutdown hooks.
            Runtime.getRuntime().halt(0);
        }
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25419() {
        // Keep the lock screen until the countdown hits zero.
    }

    /**
     * Returning true marks the input as consumed, so nothing reacts to it.
     */
    @Override
    public boolean method_25404(class_11908 input) {
        return true;
    }

    @Override
    public boolean method_16803(class_11908 input) {
        return true;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        return true;
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float ticks) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0101010);

        int secondsLeft = remainingSeconds();
        context.method_27534(
            this.field_22793,
            class_2561.method_43470("Auto Closing Game in " + secondsLeft + "s to Apply Changes"),
            this.field_22789 / 2,
            this.field_22790 / 2 - 20,
            0xFFFFFFFF
        );
        context.method_27534(
            this.field_22793,
            class_2561.method_43470("Please wait..."),
            this.field_22789 / 2,
            this.field_22790 / 2 - 4,
            0xFFFFFFFF
        );
        context.method_27534(
            this.field_22793,
            class_2561.method_43470("Restart Minecraft after close to use the loaded profile."),
            this.field_22789 / 2,
            this.field_22790 / 2 + 16,
            0xFFE0E0E0
        );
    }

    /**
     * The result is rounded up, so 4001 ms left shows 5 and 1 ms shows 1, and 0 appears only once
     * the deadline has passed.
     */
    private int remainingSeconds() {
        long remainingMs = Math.max(0L, deadlineMs - class_156.method_658());
        return (int) Math.ceil(remainingMs / 1000.0D);
    }
}
