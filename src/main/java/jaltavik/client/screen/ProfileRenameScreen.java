/*
 * Lets the user enter a new name for an existing profile and renames it through ProfileStorage,
 * then moves to a message screen that reports the outcome. Setup (method_25426) builds the name
 * field and two buttons and stores the input frame's top and bottom, which the render method reads
 * back to draw the frame around the field. Panel width and top are computed by the same formulas
 * in both methods, so the two must change together. A rename runs in three steps: sanitize,
 * validate, rename. Failures hand this screen to the message screen, while success hands it a
 * fresh profile list. Cancel and Escape both open a new ProfileListScreen built on the stored
 * parent.
 */
package jaltavik.client.screen;

import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

import jaltavik.client.profile.ProfileStorage;

@Environment(EnvType.CLIENT)
public class ProfileRenameScreen extends class_437 {
    private static final int SCREEN_FRAME_INSET = 10;
    /**
     * Pixels added on every side of a widget's bounds when its frame is drawn, for the buttons and
     * the text field alike.
     */
    private static final int BUTTON_FRAME_PADDING = 2;
    private static final int BUTTON_GAP = 10;

    /**
     * Colours are ARGB with alpha in the high byte, so a fill of 0 is fully transparent and the
     * outer window shows only its border.
     */
    private static final int WINDOW_FILL_COLOR = 0;
    private static final int WINDOW_BORDER_COLOR = 0x8AFFFFFF;
    private static final int SECTION_FILL_COLOR = 0x76000000;
    private static final int SECTION_BORDER_COLOR = 0xAEFFFFFF;
    private static final int CONTROL_FILL_COLOR = 0x7A000000;
    private static final int CONTROL_BORDER_COLOR = 0xCCFFFFFF;
    private static final int BUTTON_FILL_COLOR = 0x7E000000;
    private static final int BUTTON_HOVER_FILL_COLOR = 0x94000000;

    /**
     * Used only to build each new ProfileListScreen when this screen is left.
     */
    private final class_437 listParent;
    private final String currentProfileName;

    private class_342 profileNameField;
    private class_4185 renameButton;
    private class_4185 cancelButton;

    /**
     * Set during setup and read by render, so render depends on setup having run first.
     */
    private int inputFrameTop;
    private int inputFrameBottom;

    public ProfileRenameScreen(class_437 listParent, String currentProfileName) {
        super(class_2561.method_43470("Rename Profile"));
        this.listParent = listParent;
        this.currentProfileName = currentProfileName;
    }

    @Override
    protected void method_25426() {
        // The panel is at most 420 wide and leaves 20 px on each side; a 300-wide screen gives a
        // 260 panel and a 224 field.
        int panelWidth = Math.min(420, this.field_22789 - 40);
        int fieldWidth = panelWidth - 36;
        // The panel top sits 92 above the vertical centre but never above 26; a height of 240
        // gives 28.
        int panelTop = Math.max(26, this.field_22790 / 2 - 92);
        int inputFrameHeight = 24;

        this.inputFrameTop = panelTop + 54;
        this.inputFrameBottom = this.inputFrameTop + inputFrameHeight;
        // The field is only as tall as the text, at least 8, and is offset to sit centred in the
        // 24-px frame; a font height of 9 gives an offset of (24-9)/2 = 7.
        int inputTextHeight = Math.max(8, this.field_22793.field_2000);
        int inputTextY = this.inputFrameTop + Math.max(0, (inputFrameHeight - inputTextHeight) / 2);

        this.profileNameField = new class_342(
            this.field_22793,
            this.field_22789 / 2 - fieldWidth / 2,
            inputTextY,
            fieldWidth,
            inputTextHeight,
            class_2561.method_43470("New Profile Name")
        );
        // Prefilled with the current name. The length limit is set first, so a current name longer
        // than the field's default limit is not cut off.
        this.profileNameField.method_1880(48);
        this.profileNameField.method_1852(this.currentProfileName);
        // The field's own background is turned off so that only the frame drawn in render shows
        // behind it.
        this.profileNameField.method_1858(false);
        this.profileNameField.method_1868(0xFFFFFFFF);
        this.profileNameField.method_1860(0xFFBEBEBE);
        // The field is focused so the user can type at once without clicking.
        this.profileNameField.method_25365(true);
        this.method_37063(this.profileNameField);
        this.method_25395(this.profileNameField);

        // Each button takes half of the width left after margins and the gap, clamped to 110..170;
        // a 320-wide screen gives (320-64-10)/2 = 123.
        int buttonWidth = Math.max(110, Math.min(170, (this.field_22789 - 64 - BUTTON_GAP) / 2));
        int totalWidth = buttonWidth * 2 + BUTTON_GAP;
        int buttonLeft = this.field_22789 / 2 - totalWidth / 2;
        int buttonY = this.inputFrameBottom + 14;

        this.renameButton = this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Rename"), button -> attemptRename())
                .method_46434(buttonLeft, buttonY, buttonWidth, 20)
                .method_46431()
        );

        // Cancel goes through the same close path as Escape.
        this.cancelButton = this.method_37063(
            class_4185.method_46430(class_5244.field_24335, button -> method_25419())
                .method_46434(buttonLeft + buttonWidth + BUTTON_GAP, buttonY, buttonWidth, 20)
                .method_46431()
        );
    }

    /**
     * Returning true lets Escape reach method_25419.
     */
    @Override
    public boolean method_25422() {
        return true;
    }

    @Override
    public void method_25419() {
        // With no client, closing does nothing.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(new ProfileListScreen(this.listParent));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        // The outer frame is inset 10 px from the sides and 8 px from the top and bottom.
        drawRoundedFrame(context, SCREEN_FRAME_INSET, 8, this.field_22789 - SCREEN_FRAME_INSET, this.field_22790 - 8, WINDOW_FILL_COLOR, WINDOW_BORDER_COLOR);

        int panelWidth = Math.min(420, this.field_22789 - 40);
        int panelLeft = this.field_22789 / 2 - panelWidth / 2;
        int panelRight = panelLeft + panelWidth;
        int panelTop = Math.max(26, this.field_22790 / 2 - 92);
        // The panel is 130 tall but is cut short so that it ends at least 24 px above the bottom
        // of the screen.
        int panelBottom = Math.min(this.field_22790 - 24, panelTop + 130);
        drawRoundedFrame(context, panelLeft, panelTop, panelRight, panelBottom, SECTION_FILL_COLOR, SECTION_BORDER_COLOR);

        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, panelTop + 12, 0xFFFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("Current: " + currentProfileName), this.field_22789 / 2, panelTop + 30, 0xFFE0E0E0);

        // The frame uses the field's x and width but the stored frame top and bottom, because the
        // field itself is only as tall as the text.
        drawRoundedFrame(
            context,
            this.profileNameField.method_46426() - BUTTON_FRAME_PADDING,
            this.inputFrameTop - BUTTON_FRAME_PADDING,
            this.profileNameField.method_46426() + this.profileNameField.method_25368() + BUTTON_FRAME_PADDING,
            this.inputFrameBottom + BUTTON_FRAME_PADDING,
            CONTROL_FILL_COLOR,
            CONTROL_BORDER_COLOR
        );
        // Placeholder while the field is empty and unfocused.
        if (this.profileNameField.method_1882().isEmpty() && !this.profileNameField.method_25370()) {
            context.method_27534(this.field_22793, class_2561.method_43470("New Profile Name"), this.field_22789 / 2, this.profileNameField.method_46427(), 0xFFE0E0E0);
        }

        // The chrome is drawn before the super call, so the widgets themselves render on top of
        // it.
        drawButtonChrome(context, this.renameButton, mouseX, mouseY);
        drawButtonChrome(context, this.cancelButton, mouseX, mouseY);

        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    private void attemptRename() {
        if (this.field_22787 == null) {
            return;
        }

        // The field is overwritten with the sanitized text before validation, so the field holds
        // the cleaned text whether or not the name passes.
        String requestedName = ProfileStorage.sanitizeProfileName(this.profileNameField.method_1882());
        this.profileNameField.method_1852(requestedName);
        if (!ProfileStorage.isValidProfileName(requestedName)) {
            this.field_22787.method_1507(new ProfileMessageScreen(
                this,
                class_2561.method_43470("Invalid Profile Name"),
                class_2561.method_43470("Profile name must use only letters, numbers, and spaces, and cannot be empty.")
            ));
            return;
        }

        try {
            // On success the next screen is a fresh ProfileListScreen rather than this screen, so
            // the list is rebuilt under the new name.
            ProfileStorage.renameProfile(this.currentProfileName, requestedName);
            this.field_22787.method_1507(new ProfileMessageScreen(
                new ProfileListScreen(this.listParent),
                class_2561.method_43470("Profile Renamed"),
                class_2561.method_43470("Renamed \"" + this.currentProfileName + "\" to \"" + requestedName + "\".")
            ));
        } catch (IOException | IllegalArgumentException exception) {
            // A message-less exception is reported as "Unknown error.".
            String reason = exception.getMessage() == null ? "Unknown error." : exception.getMessage();
            this.field_22787.method_1507(new ProfileMessageScreen(
                this,
                class_2561.method_43470("Rename Failed"),
                class_2561.method_43470("Could not rename profile \"" + this.currentProfileName + "\". " + reason)
            ));
        }
    }

    private void drawButtonChrome(class_332 context, class_4185 button, int mouseX, int mouseY) {
        if (button == null) {
            return;
        }

        int left = button.method_46426() - BUTTON_FRAME_PADDING;
        int top = button.method_46427() - BUTTON_FRAME_PADDING;
        int right = button.method_46426() + button.method_25368() + BUTTON_FRAME_PADDING;
        int bottom = button.method_46427() + button.method_25364() + BUTTON_FRAME_PADDING;
        // The hover test uses the padded rectangle, with the right and bottom edges excluded.
        boolean hovered = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        int fillColor = hovered ? BUTTON_HOVER_FILL_COLOR : BUTTON_FILL_COLOR;
        drawRoundedFrame(context, left, top, right, bottom, fillColor, CONTROL_BORDER_COLOR);
    }

    /**
     * Draws a filled box whose one-pixel border skips two pixels at each corner and adds a single
     * diagonal pixel there, which clips the corners. If either side is 3 px or less, it draws only
     * a plain fill. For a 10×10 box, each edge line is 6 px long and the corner pixels sit at
     * (1,1), (8,1), (1,8) and (8,8).
     */
    private void drawRoundedFrame(class_332 context, int left, int top, int right, int bottom, int fillColor, int borderColor) {
        int width = right - left;
        int height = bottom - top;
        if (width <= 3 || height <= 3) {
            context.method_25294(left, top, right, bottom, fillColor);
            return;
        }

        context.method_25294(left + 1, top + 1, right - 1, bottom - 1, fillColor);
        context.method_25294(left + 2, top, right - 2, top + 1, borderColor);
        context.method_25294(left + 2, bottom - 1, right - 2, bottom, borderColor);
        context.method_25294(left, top + 2, left + 1, bottom - 2, borderColor);
        context.method_25294(right - 1, top + 2, right, bottom - 2, borderColor);
        context.method_25294(left + 1, top + 1, left + 2, top + 2, borderColor);
        context.method_25294(right - 2, top + 1, right - 1, top + 2, borderColor);
        context.method_25294(left + 1, bottom - 2, left + 2, bottom - 1, borderColor);
        context.method_25294(right - 2, bottom - 2, right - 1, bottom - 1, borderColor);
    }
}
