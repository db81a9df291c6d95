/*
 * Shows the saved profiles from ProfileStorage as a scrollable, searchable list and turns clicks
 * on a row into load, rename or delete flows. method_25426 rebuilds allProfiles from storage and
 * lays out the list box, search field and done button. applyFilter keeps filteredProfiles and both
 * scroll offsets consistent with the search text, and drawing and click hit-testing derive row
 * positions from the same floored scroll offset, so they must stay in step. Loading passes through
 * selection, confirmation and an optional resource-pack import, then ProfileStorage.loadProfile,
 * then an in-place apply of options and packs. Config reload methods of installed mods are then
 * invoked reflectively, found through hard-coded class names, mod name keywords and a scan of
 * every mod's class files that runs once and is kept in a static cache.
 */
package jaltavik.client.screen;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3283;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5244;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import jaltavik.client.profile.ProfileStorage;
import jaltavik.client.profile.ProfileStorage.LoadSelection;
import jaltavik.client.profile.ProfileStorage.ProfileDetails;

@Environment(EnvType.CLIENT)
public class ProfileListScreen extends class_437 {
    private static final Logger LOGGER = LoggerFactory.getLogger("profile_presets");
    /**
     * Layout values are pixels. Each row takes ROW_HEIGHT vertically but draws only its top
     * ROW_HEIGHT - 4. The 4-pixel gap below it is left unpainted by drawListBox and reported as no
     * row by getHoveredProfileIndex.
     */
    private static final int LIST_WIDTH = 260;
    private static final int LIST_TOP = 58;
    private static final int LIST_PADDING = 6;
    private static final int ROW_HEIGHT = 32;
    private static final int DONE_BUTTON_WIDTH = 120;
    private static final int ACTION_ROW_BOTTOM_INSET = 34;
    private static final int SCROLLBAR_WIDTH = 4;
    private static final int SCROLLBAR_GAP = 4;
    private static final int SCROLLBAR_FRAME_PADDING = 1;
    /**
     * One wheel step (verticalAmount 1.0) moves the scroll target by 22 pixels. animate closes the
     * gap between shown and target offset at an exponential rate of 28 per second and snaps once
     * the gap is 0.01 or less; the same threshold decides whether a wheel event counts as handled.
     */
    private static final double LIST_SCROLL_PIXELS_PER_WHEEL = 22.0D;
    private static final double LIST_SCROLL_SMOOTHING_HZ = 28.0D;
    private static final double SCROLL_SETTLE_THRESHOLD = 0.01D;
    private static final int SEARCH_SIDE_INSET = 18;
    private static final int LIST_TO_SEARCH_GAP = 22;
    private static final int SCREEN_FRAME_INSET = 10;
    private static final int BUTTON_FRAME_PADDING = 2;
    private static final int WINDOW_FILL_COLOR = 0x00000000;
    private static final int WINDOW_BORDER_COLOR = 0x8AFFFFFF;
    private static final int SECTION_FILL_COLOR = 0x76000000;
    private static final int SECTION_BORDER_COLOR = 0xAEFFFFFF;
    private static final int ROW_FILL_COLOR = 0x87101010;
    private static final int ROW_HOVER_FILL_COLOR = 0xA2121212;
    private static final int ROW_BORDER_COLOR = 0x96DDDDDD;
    private static final int ROW_HOVER_BORDER_COLOR = 0xD6FFFFFF;
    private static final int CONTROL_FILL_COLOR = 0x7A000000;
    private static final int CONTROL_BORDER_COLOR = 0xCCFFFFFF;
    private static final int BUTTON_FILL_COLOR = 0x7E000000;
    private static final int BUTTON_HOVER_FILL_COLOR = 0x94000000;
    private static final int SCROLLBAR_TRACK_FILL_COLOR = 0x00000000;
    private static final int SCROLLBAR_TRACK_IDLE_BORDER_COLOR = 0xFFFFFFFF;
    private static final int SCROLLBAR_TRACK_ACTIVE_BORDER_COLOR = 0xFFFFFFFF;
    private static final int SCROLLBAR_THUMB_COLOR = 0xFFFFFFFF;
    private static final int SCROLLBAR_THUMB_IDLE_COLOR = 0xFFFFFFFF;

    /**
     * Method names tried, in this order, by every no-argument reflective reload path here. Every
     * name is tried, not just the first that exists, so a class with both reload() and load() has
     * reload() run first and then load(). Only methods that pass isReloadLikeMethod qualify.
     */
    private static final List<String> GENERIC_RELOAD_METHOD_ORDER = List.of(
        "reload",
        "load",
        "reloadConfig",
        "loadConfig",
        "loadFromDisk",
        "readConfig",
        "read",
        "loadHook",
        "refresh",
        "apply"
    );

    /**
     * Looked up with Class.forName in reloadJaltaVikConfigs; a name that does not resolve adds 0
     * and is skipped without logging, so several candidate locations can be listed and only the
     * ones that load take part.
     */
    private static final List<String> KNOWN_AMBIENCE_CONFIG_CLASSES = List.of(
        "jaltavik.client.config.AmbienceConfigManager",
        "jaltavik.client.ambience.config.AmbienceConfigManager",
        "jaltavik.client.config.ambience.AmbienceConfigManager"
    );

    /**
     * Tried before the ambience list in reloadJaltaVikConfigs, each with the full
     * GENERIC_RELOAD_METHOD_ORDER.
     */
    private static final List<String> KNOWN_JALTAVIK_CUSTOMIZATION_CLASSES = List.of(
        "jaltavik.ConfigManager",
        "jaltavik.client.config.ConfigManager",
        "jaltavik.client.customization.ConfigManager",
        "tostraights.ConfigManager",
        "tostraights.client.config.ConfigManager",
        "tostraights.client.customization.ConfigManager"
    );

    /**
     * Static, so it is shared by every instance of this screen and built at most once by
     * discoverGenericReloadHooks. Null means the scan has not run yet. Being volatile lets the
     * unlocked fast-path read there see a list fully built by whichever thread published it. It
     * holds only class names, so classes are resolved again on each use.
     */
    private static volatile List<ReflectiveReloadHook> genericReloadHooks;

    /**
     * Handed back to field_22787.method_1507 by method_25419, and passed on to the fresh list
     * created after a delete and to the rename screen.
     */
    private final class_437 parent;
    /**
     * Every profile read in method_25426, in the order ProfileStorage.listProfiles returned.
     * filteredProfiles is the ordered subset matching the search text; the row indexes used for
     * drawing, clicking and scroll limits all refer to filteredProfiles, not to this list.
     */
    private final List<ProfileDetails> allProfiles = new ArrayList<>();
    private final List<ProfileDetails> filteredProfiles = new ArrayList<>();

    private class_342 searchField;
    private class_4185 doneButton;
    /**
     * Empty unless listing the profiles failed; getEmptyListMessage then shows it, and that only
     * happens while filteredProfiles is empty.
     */
    private class_2561 statusText = class_2561.method_43473();

    /**
     * Geometry computed in method_25426 and read by drawing, scroll limits and hit-testing.
     * LIST_TOP and listBottom bound the list box, and LIST_PADDING inside them forms the row
     * viewport.
     */
    private int listLeft;
    private int listRight;
    private int listBottom;
    private int visibleRows;
    /**
     * scrollOffset is the shown pixel offset and eases toward targetScrollOffset once per
     * method_25394 call; wheel input changes only the target. Both are kept within 0 to
     * maxScrollOffset(), and applyFilter re-enforces that range when the list shrinks.
     */
    private double scrollOffset;
    private double targetScrollOffset;
    /**
     * Timestamp of the last animate step. method_25426 sets it to the current time so the first
     * frame measures a real interval instead of taking the zero-timestamp snap.
     */
    private long lastRenderTimeNanos;
    /**
     * Bounds of the 20-pixel search frame; the text field itself sits inside it, vertically
     * centred.
     */
    private int searchFrameTop;
    private int searchFrameBottom;

    public ProfileListScreen(class_437 parent) {
        super(class_2561.method_43470("Load Profile"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Lists and scroll state are reset before storage is read, so running this method again on
        // the same instance rebuilds the list instead of appending duplicates or keeping an offset
        // from the old contents.
        this.allProfiles.clear();
        this.filteredProfiles.clear();
        this.statusText = class_2561.method_43473();
        this.scrollOffset = 0.0D;
        this.targetScrollOffset = 0.0D;
        this.lastRenderTimeNanos = System.nanoTime();

        List<String> profileNames;
        // A failed listing is not fatal: the list stays empty and statusText carries the error,
        // which drawListBox shows through getEmptyListMessage.
        try {
            profileNames = ProfileStorage.listProfiles();
        } catch (IOException exception) {
            profileNames = List.of();
            this.statusText = class_2561.method_43470("Could not read saved profiles.");
        }

        // readProfileDetails turns an IOException for one profile into a placeholder with every
        // flag false, so one unreadable profile still appears instead of ending the whole listing.
        for (String profileName : profileNames) {
            this.allProfiles.add(readProfileDetails(profileName));
        }

        // Worked layout with field_22789 = 400 and field_22790 = 240: listWidth = min(260, 376) =
        // 260, doneY = 206, searchY = 176, searchWidth = max(120, 224) = 224, listLeft = 70,
        // listRight = 330, listBottom = max(102, 154) = 154, row viewport height = 154 - 58 - 12 =
        // 84, visibleRows = 84 / 32 = 2.
        int listWidth = Math.min(LIST_WIDTH, this.field_22789 - 24);
        int doneY = this.field_22790 - ACTION_ROW_BOTTOM_INSET;
        int searchHeight = 20;
        int searchY = doneY - 30;
        int searchWidth = Math.max(DONE_BUTTON_WIDTH, listWidth - 36);
        int searchLeft = this.field_22789 / 2 - searchWidth / 2;

        this.listLeft = this.field_22789 / 2 - listWidth / 2;
        this.listRight = this.listLeft + listWidth;
        // The floor of LIST_TOP + 44 keeps the list box at least 44 pixels tall on short screens,
        // even when that reaches past searchY - LIST_TO_SEARCH_GAP; visibleRows is likewise
        // floored at 1.
        this.listBottom = Math.max(LIST_TOP + 44, searchY - LIST_TO_SEARCH_GAP);
        int listContentHeight = this.listBottom - LIST_TOP - (LIST_PADDING * 2);
        this.visibleRows = Math.max(1, listContentHeight / ROW_HEIGHT);

        this.searchFrameTop = searchY;
        this.searchFrameBottom = searchY + searchHeight;
        // The text field is as tall as one text line, at least 8, and centred in the 20-pixel
        // search frame; with field_2000 = 9 it starts (20 - 9) / 2 = 5 pixels below
        // searchFrameTop.
        int searchTextHeight = Math.max(8, this.field_22793.field_2000);
        int searchTextY = this.searchFrameTop + Math.max(0, (searchHeight - searchTextHeight) / 2);
        this.searchField = new class_342(this.field_22793, searchLeft, searchTextY, searchWidth, searchTextHeight, class_2561.method_43470("Search Profiles"));
        this.searchField.method_1880(64);
        // applyFilter receives the field's text through method_1863. The direct call below fills
        // filteredProfiles before the first frame, because the lists were cleared above and
        // nothing else repopulates filteredProfiles.
        this.searchField.method_1863(this::applyFilter);
        this.searchField.method_1858(false);
        this.searchField.method_71502(true);
        this.searchField.method_1868(0xFFFFFFFF);
        this.searchField.method_1860(0xFFBEBEBE);
        method_37063(this.searchField);

        applyFilter(this.searchField.method_1882());

        // The done button's action calls method_25419, which passes parent to
        // field_22787.method_1507.
        this.doneButton = method_37063(class_4185.method_46430(class_5244.field_24334, button -> method_25419())
            .method_46434(this.field_22789 / 2 - DONE_BUTTON_WIDTH / 2, doneY, DONE_BUTTON_WIDTH, 20)
            .method_46431());
    }

    /**
     * Only a press over a visible profile row with button value 0, 1 or 2 is consumed here. 0
     * loads, 2 renames and 1 deletes, the same order in which the hint line lists left, middle and
     * right click. Any other position or button value goes to super.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        int hoveredIndex = getHoveredProfileIndex(click.comp_4798(), click.comp_4799());
        if (hoveredIndex >= 0) {
            ProfileDetails details = this.filteredProfiles.get(hoveredIndex);
            if (click.method_74245() == 0) {
                promptLoad(details);
                return true;
            }
            if (click.method_74245() == 2) {
                promptRename(details.name());
                return true;
            }
            if (click.method_74245() == 1) {
                promptDelete(details.name());
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    /**
     * Inside a scrollable list the event is consumed only when the target moved by more than the
     * settle threshold, so at an end stop it returns false without reaching super. Example: target
     * 0 and verticalAmount 1.0 give 0 - 22, clamped to 0, so there is no change and the result is
     * false. A list that cannot scroll, a zero vertical amount or a pointer outside the list falls
     * through to super.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (isInsideList(mouseX, mouseY)) {
            if (this.maxScrollOffset() > 0.0D && verticalAmount != 0.0D) {
                double previous = this.targetScrollOffset;
                this.targetScrollOffset = this.clamp(this.targetScrollOffset - verticalAmount * LIST_SCROLL_PIXELS_PER_WHEEL, 0.0D, this.maxScrollOffset());
                return Math.abs(this.targetScrollOffset - previous) > SCROLL_SETTLE_THRESHOLD;
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Does nothing when field_22787 is null.
     */
    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    /**
     * The animation step comes before any drawing, so the rows, the scroll bar and a click in the
     * same frame all read one scrollOffset value. The window, list, search and done frames are
     * drawn before super.method_25394 is called, so anything that call draws lands over them.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.scrollOffset = animate(this.scrollOffset, this.targetScrollOffset);

        drawRoundedFrame(context, SCREEN_FRAME_INSET, 8, this.field_22789 - SCREEN_FRAME_INSET, this.field_22790 - 8, WINDOW_FILL_COLOR, WINDOW_BORDER_COLOR);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 14, 0xFFFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("Left click = Load, Middle click = Rename, Right click = Delete"), this.field_22789 / 2, 30, 0xFFE0E0E0);
        context.method_27535(this.field_22793, class_2561.method_43470("Saved Profiles"), this.listLeft + 2, LIST_TOP - 12, 0xFFFFFFFF);

        drawListBox(context, mouseX, mouseY);
        drawRoundedFrame(context, this.searchField.method_46426() - BUTTON_FRAME_PADDING, this.searchFrameTop - BUTTON_FRAME_PADDING, this.searchField.method_46426() + this.searchField.method_25368() + BUTTON_FRAME_PADDING, this.searchFrameBottom + BUTTON_FRAME_PADDING, CONTROL_FILL_COLOR, CONTROL_BORDER_COLOR);
        context.method_27535(this.field_22793, class_2561.method_43470("Search"), this.searchField.method_46426() + 2, this.searchFrameTop - 12, 0xFFFFFFFF);
        drawButtonChrome(context, this.doneButton, mouseX, mouseY);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    private void drawListBox(class_332 context, int mouseX, int mouseY) {
        // The frame is drawn with fill 0x00000000, and SECTION_FILL_COLOR then covers only the
        // area left of the scroll bar lane, which leaves the lane unfilled.
        int scrollbarLaneLeft = this.listRight - LIST_PADDING - SCROLLBAR_WIDTH - SCROLLBAR_GAP;
        drawRoundedFrame(context, this.listLeft, LIST_TOP, this.listRight, this.listBottom, 0x00000000, SECTION_BORDER_COLOR);
        context.method_25294(this.listLeft + 1, LIST_TOP + 1, scrollbarLaneLeft, this.listBottom - 1, SECTION_FILL_COLOR);

        // Drawn even for an empty list; with no rows maxScrollOffset() is 0, so the thumb fills
        // the whole track.
        drawScrollBar(context);

        // The empty case returns before method_44379, so the method_44379/method_44380 pair below
        // stays balanced.
        if (this.filteredProfiles.isEmpty()) {
            class_2561 message = class_2561.method_43470(getEmptyListMessage());
            context.method_27534(this.field_22793, message, this.field_22789 / 2, LIST_TOP + ((this.listBottom - LIST_TOP) / 2) - 4, 0xFFFFFFFF);
            return;
        }

        int rowLeft = this.listLeft + LIST_PADDING;
        int rowRight = this.listRight - LIST_PADDING - SCROLLBAR_WIDTH - SCROLLBAR_GAP;
        int viewportTop = LIST_TOP + LIST_PADDING;
        int viewportBottom = this.listBottom - LIST_PADDING;
        // Rows are placed from the floored offset. With offset 70 and viewportTop 64 (LIST_TOP 58
        // + 6): firstIndex = 70 / 32 = 2 and rowStartY = 64 - 70 % 32 = 58, so row 2 starts 6
        // pixels above the viewport and is cut by the method_44379 area. getHoveredProfileIndex
        // repeats this arithmetic exactly.
        int pixelScrollOffset = renderedScrollOffset();
        int firstIndex = pixelScrollOffset / ROW_HEIGHT;
        int rowStartY = viewportTop - (pixelScrollOffset % ROW_HEIGHT);
        // Limited to the row area, and undone by method_44380 after the loop.
        context.method_44379(rowLeft, viewportTop, rowRight, viewportBottom);

        // visibleRows + 2 passes are allowed because a scrolled list can show a partial row at the
        // top and another at the bottom beside the full ones. The loop stops at the end of
        // filteredProfiles and skips rows lying wholly outside the viewport.
        for (int row = 0; row <= this.visibleRows + 1; row++) {
            int index = firstIndex + row;
            if (index >= this.filteredProfiles.size()) {
                break;
            }
            ProfileDetails details = this.filteredProfiles.get(index);
            int rowTop = rowStartY + (row * ROW_HEIGHT);
            int rowBottom = rowTop + ROW_HEIGHT - 4;
            if (rowBottom <= viewportTop || rowTop >= viewportBottom) {
                continue;
            }
            // Hover uses the same bounds as the drawn row, gap excluded, so the highlight and the
            // click target agree.
            boolean hovered = mouseX >= rowLeft && mouseX < rowRight && mouseY >= rowTop && mouseY < rowBottom;
            int rowFillColor = hovered ? ROW_HOVER_FILL_COLOR : ROW_FILL_COLOR;
            int rowBorderColor = hovered ? ROW_HOVER_BORDER_COLOR : ROW_BORDER_COLOR;
            drawRoundedFrame(context, rowLeft, rowTop, rowRight, rowBottom, rowFillColor, rowBorderColor);
            // Both lines are cut to the row width minus 8, matching the 4-pixel text inset on each
            // side.
            String profileName = trimToWidth(details.name(), rowRight - rowLeft - 8);
            String summary = trimToWidth(buildSummary(details), rowRight - rowLeft - 8);
            context.method_27535(this.field_22793, class_2561.method_43470(profileName), rowLeft + 4, rowTop + 4, 0xFFFFFFFF);
            context.method_27535(this.field_22793, class_2561.method_43470(summary), rowLeft + 4, rowTop + 16, 0xFFCACACA);
        }

        context.method_44380();
    }

    private void drawScrollBar(class_332 context) {
        int trackLeft = this.listRight - LIST_PADDING - SCROLLBAR_WIDTH;
        int trackRight = trackLeft + SCROLLBAR_WIDTH;
        int trackTop = LIST_TOP + LIST_PADDING;
        int trackBottom = this.listBottom - LIST_PADDING;
        int trackHeight = Math.max(1, trackBottom - trackTop);
        double maxOffset = this.maxScrollOffset();
        boolean canScroll = maxOffset > 0.0D;
        int viewportHeight = Math.max(1, this.listBottom - LIST_TOP - (LIST_PADDING * 2));
        // contentHeight is floored at the viewport height, so the thumb-to-track ratio below is at
        // most 1.
        int contentHeight = Math.max(viewportHeight, this.filteredProfiles.size() * ROW_HEIGHT);

        int frameLeft = trackLeft - SCROLLBAR_FRAME_PADDING;
        int frameRight = trackRight + SCROLLBAR_FRAME_PADDING;
        int frameTop = trackTop - SCROLLBAR_FRAME_PADDING;
        int frameBottom = trackBottom + SCROLLBAR_FRAME_PADDING;
        int borderColor = canScroll ? SCROLLBAR_TRACK_ACTIVE_BORDER_COLOR : SCROLLBAR_TRACK_IDLE_BORDER_COLOR;

        // Four one-pixel strips drawn one pixel outside the track.
        context.method_25294(frameLeft, frameTop, frameRight, frameTop + 1, borderColor);
        context.method_25294(frameLeft, frameBottom - 1, frameRight, frameBottom, borderColor);
        context.method_25294(frameLeft, frameTop + 1, frameLeft + 1, frameBottom - 1, borderColor);
        context.method_25294(frameRight - 1, frameTop + 1, frameRight, frameBottom - 1, borderColor);

        // Worked thumb, with track 84, viewport 84 and 5 profiles: content is 160 and maxOffset is
        // 76, so thumbHeight = max(14, round(84 * 84 / 160)) = 44 and thumbTravel = 40. At
        // scrollOffset 38 the thumb starts floor(38 / 76 * 40) = 20 below trackTop. The canScroll
        // guard keeps a zero maxOffset out of the division. The unfloored scrollOffset is used, so
        // the thumb follows the animation smoothly.
        int thumbHeight = trackHeight;
        int thumbTop = trackTop;
        if (canScroll) {
            thumbHeight = Math.max(14, (int) Math.round(trackHeight * ((double) viewportHeight / contentHeight)));
            int thumbTravel = Math.max(0, trackHeight - thumbHeight);
            thumbTop = trackTop + (int) Math.floor((scrollOffset / maxOffset) * thumbTravel);
        }
        int thumbBottom = thumbTop + thumbHeight;
        context.method_25294(trackLeft, thumbTop, trackRight, thumbBottom, canScroll ? SCROLLBAR_THUMB_COLOR : SCROLLBAR_THUMB_IDLE_COLOR);
    }

    /**
     * The profile is checked first with ProfileStorage.loadAllSaved; if nothing in it can be
     * enabled, a message returns the user here instead of opening an empty selection screen.
     * Otherwise the selection screen calls back with a screen and the chosen LoadSelection, which
     * continue into promptLoadConfirmation.
     */
    private void promptLoad(ProfileDetails profileDetails) {
        if (this.field_22787 == null) {
            return;
        }

        if (!ProfileStorage.loadAllSaved(profileDetails).anyEnabled()) {
            this.field_22787.method_1507(new ProfileMessageScreen(
                this,
                class_2561.method_43470("Nothing To Load"),
                class_2561.method_43470("This profile does not contain any supported saved options.")
            ));
            return;
        }

        this.field_22787.method_1507(new ProfileLoadSelectionScreen(
            this,
            profileDetails,
            (returnScreen, selection) -> promptLoadConfirmation(returnScreen, profileDetails, selection)
        ));
    }

    /**
     * returnScreen comes from the selection callback. Cancel, errors and the final result message
     * all go back to it, so the user lands where the options were chosen. A null or all-disabled
     * selection stops here with a message.
     */
    private void promptLoadConfirmation(class_437 returnScreen, ProfileDetails profileDetails, LoadSelection selection) {
        if (this.field_22787 == null) {
            return;
        }

        if (selection == null || !selection.anyEnabled()) {
            this.field_22787.method_1507(new ProfileMessageScreen(
                returnScreen,
                class_2561.method_43470("Nothing Selected"),
                class_2561.method_43470("Enable at least one saved option before loading this profile.")
            ));
            return;
        }

        // The callback receives whether the user accepted. Declining passes returnScreen to
        // method_1507; accepting moves on to the optional pack import.
        this.field_22787.method_1507(new ProfileConfirmScreen(
            confirmed -> {
                if (!confirmed) {
                    this.field_22787.method_1507(returnScreen);
                    return;
                }
                promptResourcePackImport(returnScreen, profileDetails, selection);
            },
            class_2561.method_43470("Load Profile?"),
            class_2561.method_43470(profileDetails.name()),
            class_2561.method_43470("Load"),
            class_5244.field_24335
        ));
    }

    /**
     * Goes straight to loading when the selection excludes resource packs or field_22787 is null.
     * A failure to list missing packs is logged, and the load continues without importing.
     */
    private void promptResourcePackImport(class_437 returnScreen, ProfileDetails profileDetails, LoadSelection selection) {
        if (this.field_22787 == null || !selection.loadResourcePacks()) {
            continuePreparedLoad(returnScreen, profileDetails, selection);
            return;
        }

        final List<String> missingPackIds;
        try {
            missingPackIds = ProfileStorage.readImportableMissingResourcePackIds(profileDetails.name());
        } catch (IOException exception) {
            LOGGER.warn("Failed checking saved resource packs for {}", profileDetails.name(), exception);
            continuePreparedLoad(returnScreen, profileDetails, selection);
            return;
        }

        if (missingPackIds.isEmpty()) {
            continuePreparedLoad(returnScreen, profileDetails, selection);
            return;
        }

        // Import and Skip both continue the load, but a failed import shows Import Failed and ends
        // the flow there without loading. The count drives the plural: 1 gives "pack", 3 gives
        // "packs".
        int missingPackCount = missingPackIds.size();
        String suffix = missingPackCount == 1 ? "" : "s";
        this.field_22787.method_1507(new ProfileConfirmScreen(
            confirmed -> {
                if (confirmed) {
                    try {
                        ProfileStorage.importSavedResourcePacks(profileDetails.name(), missingPackIds);
                    } catch (IOException importException) {
                        String reason = importException.getMessage() == null ? "Unknown error." : importException.getMessage();
                        this.field_22787.method_1507(new ProfileMessageScreen(
                            returnScreen,
                            class_2561.method_43470("Import Failed"),
                            class_2561.method_43470("Could not import saved resource packs for \"" + profileDetails.name() + "\". " + reason)
                        ));
                        return;
                    }
                }
                continuePreparedLoad(returnScreen, profileDetails, selection);
            },
            class_2561.method_43470("Import Resource Packs?"),
            class_2561.method_43470("This profile is missing " + missingPackCount + " saved resource pack" + suffix + " in your Resource Packs folder. Import them before loading?"),
            class_2561.method_43470("Import"),
            class_2561.method_43470("Skip")
        ));
    }

    /**
     * Single hand-off point used by every branch of the import step.
     */
    private void continuePreparedLoad(class_437 returnScreen, ProfileDetails profileDetails, LoadSelection selection) {
        performProfileLoad(returnScreen, profileDetails, selection);
    }

    /**
     * ProfileStorage.loadProfile runs before anything is applied in memory. If it throws, nothing
     * is applied, and a Load Failed message goes back to returnScreen with the exception's text,
     * or "Unknown error." when the exception has none. Exceptions that escape
     * applyProfileWithoutRestart's own catch blocks also end here.
     */
    private void performProfileLoad(class_437 returnScreen, ProfileDetails profileDetails, LoadSelection selection) {
        if (this.field_22787 == null) {
            return;
        }

        String profileName = profileDetails.name();
        try {
            ProfileStorage.loadProfile(profileName, selection);
            applyProfileWithoutRestart(returnScreen, profileDetails, selection);
        } catch (Exception exception) {
            String reason = exception.getMessage() == null ? "Unknown error." : exception.getMessage();
            this.field_22787.method_1507(new ProfileMessageScreen(
                returnScreen,
                class_2561.method_43470("Load Failed"),
                class_2561.method_43470("Could not load profile \"" + profileName + "\". " + reason)
            ));
        }
    }

    /**
     * Applies the loaded profile to the running game in a fixed order: options and keys, then
     * resource packs, then a first config pass without generic hooks, then the field_1690 calls.
     * missingConfigTargets is read up front so every result message can list it. When the pack set
     * changed, the rest waits on the future from method_1521; otherwise completion runs right
     * away.
     */
    private void applyProfileWithoutRestart(class_437 returnScreen, ProfileDetails profileDetails, LoadSelection selection) {
        if (this.field_22787 == null) {
            return;
        }

        class_310 minecraft = this.field_22787;
        String profileName = profileDetails.name();
        boolean shouldReloadConfigs = selection.loadConfig();
        boolean hasOptions = selection.loadOptions();
        boolean hasKeybinds = selection.loadKeybinds();
        boolean hasOptionChanges = hasOptions || hasKeybinds;
        boolean hasSavedResourcePacks = selection.loadResourcePacks();
        // Read before anything is applied. It is empty when configs are not part of the selection
        // or the read fails.
        List<String> missingConfigTargets = readMissingConfigTargets(profileName, shouldReloadConfigs);
        boolean shouldReloadResources = false;

        try {
            if (hasOptionChanges) {
                minecraft.field_1690.method_1636();
                minecraft.method_15993();
            }

            // shouldReloadResources becomes true only when applySavedResourcePacks reports a
            // changed set of enabled packs; if the profile's packs are already active, no resource
            // reload happens.
            if (hasSavedResourcePacks) {
                shouldReloadResources = applySavedResourcePacks(profileName, minecraft);
                if (shouldReloadResources) {
                    minecraft.field_1690.method_49598(minecraft.method_1520());
                }
            }

            // Reload mod configs after applying game options/resource packs but before any in-game resource refresh.
            reloadKnownModConfigs(profileName, shouldReloadConfigs, false);

            // method_1640 runs for either kind of change, while method_1643 runs only for option
            // or key changes.
            if (hasOptionChanges || hasSavedResourcePacks) {
                minecraft.field_1690.method_1640();
            }

            if (hasOptionChanges) {
                minecraft.field_1690.method_1643();
            }
        } catch (Exception exception) {
            LOGGER.warn("Profile apply pre-reload step failed for {}", profileName, exception);
        }

        // Without a resource reload, the finish step runs now and refreshes resolution only for
        // option or key changes. With one, it runs after the method_1521 future completes, moved
        // back through minecraft.execute, and always refreshes.
        if (!shouldReloadResources) {
            completeProfileApply(returnScreen, profileName, minecraft, shouldReloadConfigs, hasOptionChanges, missingConfigTargets);
            return;
        }

        minecraft.method_1521().whenComplete((ignored, throwable) -> minecraft.execute(() -> {
            // When the future completes exceptionally, Reload Needed is shown and
            // completeProfileApply is skipped. The second config pass, the generic hooks and the
            // deferred reloads then do not run.
            if (throwable != null) {
                minecraft.method_1507(new ProfileMessageScreen(
                    returnScreen,
                    class_2561.method_43470("Reload Needed"),
                    class_2561.method_43470(buildLoadMessage(
                        "Loaded \"" + profileName + "\", but some resources failed to refresh. Restart Minecraft to fully apply changes.",
                        missingConfigTargets
                    ))
                ));
                return;
            }

            completeProfileApply(returnScreen, profileName, minecraft, shouldReloadConfigs, true, missingConfigTargets);
        }));
    }

    /**
     * Runs the second config pass, this time including the generic hooks from the all-mods scan,
     * then the optional method_15993 call, then the success message. Deferred passes at 1 and 3
     * seconds repeat the full reload. Any Throwable, Errors included, replaces the success message
     * with a warning message.
     */
    private void completeProfileApply(
        class_437 returnScreen,
        String profileName,
        class_310 minecraft,
        boolean shouldReloadConfigs,
        boolean refreshResolution,
        List<String> missingConfigTargets
    ) {
        try {
            reloadKnownModConfigs(profileName, shouldReloadConfigs, true);
            if (refreshResolution) {
                minecraft.method_15993();
            }
            minecraft.method_1507(new ProfileMessageScreen(
                returnScreen,
                class_2561.method_43470("Profile Loaded"),
                class_2561.method_43470(buildLoadMessage("Loaded \"" + profileName + "\" without restarting.", missingConfigTargets))
            ));

            if (shouldReloadConfigs) {
                scheduleDeferredConfigReload(profileName, minecraft, 1);
                scheduleDeferredConfigReload(profileName, minecraft, 3);
            }
        } catch (Throwable error) {
            LOGGER.error("Profile post-reload step failed for {}", profileName, error);
            minecraft.method_1507(new ProfileMessageScreen(
                returnScreen,
                class_2561.method_43470("Profile Loaded With Warnings"),
                class_2561.method_43470(buildLoadMessage("Loaded \"" + profileName + "\", but some configs may require restart.", missingConfigTargets))
            ));
        }
    }

    /**
     * delayedExecutor only waits. The reload is handed to minecraft.execute, so it runs wherever
     * that executor runs its tasks rather than on the timer thread. Failures are logged at debug
     * only.
     */
    private void scheduleDeferredConfigReload(String profileName, class_310 minecraft, int delaySeconds) {
        CompletableFuture.delayedExecutor(delaySeconds, TimeUnit.SECONDS)
            .execute(() -> minecraft.execute(() -> {
                try {
                    reloadKnownModConfigs(profileName, true, true);
                } catch (Throwable error) {
                    LOGGER.debug("Deferred config reload pass failed for {} after {}s", profileName, delaySeconds, error);
                }
            }));
    }

    /**
     * Merges the saved pack ids into the currently enabled list instead of replacing it, with
     * current ids first and new ones appended: enabled [a, b] and saved [c, a] give desired [a, b,
     * c]. field_1887 is then rewritten from what method_29210 reports, and field_1846 is cut to
     * ids in that report. The result compares sets, so a pure reordering counts as no change.
     */
    private boolean applySavedResourcePacks(String profileName, class_310 minecraft) {
        List<String> savedPackIds;
        try {
            savedPackIds = ProfileStorage.readSavedActiveResourcePackIds(profileName);
        } catch (IOException exception) {
            LOGGER.warn("Failed reading saved resource packs for {}", profileName, exception);
            return false;
        }

        if (savedPackIds.isEmpty()) {
            return false;
        }

        LinkedHashSet<String> requested = new LinkedHashSet<>(savedPackIds);
        // Null lists are treated as empty.
        LinkedHashSet<String> beforeEnabled = minecraft.field_1690.field_1887 == null
            ? new LinkedHashSet<>()
            : new LinkedHashSet<>(minecraft.field_1690.field_1887);
        LinkedHashSet<String> beforeIncompatible = minecraft.field_1690.field_1846 == null
            ? new LinkedHashSet<>()
            : new LinkedHashSet<>(minecraft.field_1690.field_1846);
        LinkedHashSet<String> desiredEnabled = new LinkedHashSet<>(beforeEnabled);
        desiredEnabled.addAll(requested);

        class_3283 packManager = minecraft.method_1520();
        packManager.method_14445();
        packManager.method_14447(desiredEnabled);

        LinkedHashSet<String> enabledIds = new LinkedHashSet<>(packManager.method_29210());
        minecraft.field_1690.field_1887 = new ArrayList<>(enabledIds);

        beforeIncompatible.retainAll(enabledIds);
        minecraft.field_1690.field_1846 = new ArrayList<>(beforeIncompatible);

        return !beforeEnabled.equals(enabledIds);
    }

    /**
     * Runs every reload route and sums the hooks they report; the total is used only for logging.
     * A class reached by several routes (hard-coded name, keyword match, generic scan) is reloaded
     * once per route. includeGenericHooks is false on the first pass in applyProfileWithoutRestart
     * and true on the later ones.
     */
    private void reloadKnownModConfigs(String profileName, boolean shouldReloadConfigs, boolean includeGenericHooks) {
        if (!shouldReloadConfigs) {
            return;
        }

        int reloadCount = 0;
        reloadCount += reloadAutoConfigHolders();
        if (reloadForgeConfigTracker()) {
            reloadCount++;
        }
        if (reloadMidnightConfigInstances()) {
            reloadCount++;
        }
        if (reloadSodiumConfig()) {
            reloadCount++;
        }
        if (reloadSodiumExtraConfig()) {
            reloadCount++;
        }
        if (reloadInventoryHudConfig()) {
            reloadCount++;
        }
        reloadCount += reloadCookeyModConfig();
        reloadCount += reloadWalksyCrosshairConfig();
        reloadCount += reloadWalksyCustomHitboxesConfig();
        reloadCount += reloadWalksyShieldStatusConfig();
        reloadCount += reloadCustomCrosshairConfig();
        reloadCount += reloadJaltaVikConfigs();

        // Each keyword list triggers a fresh broad scan of the matching mods' files on every call;
        // unlike the generic hooks, these scans are not cached.
        reloadCount += reloadModsMatchingKeywords(List.of("inventoryhud"));
        reloadCount += reloadModsMatchingKeywords(List.of("cookey", "creamy"));
        reloadCount += reloadModsMatchingKeywords(List.of("jaltavik", "customization"));

        if (includeGenericHooks) {
            reloadCount += reloadGenericConfigHooks();
        }

        if (reloadCount > 0) {
            LOGGER.info("Reloaded {} runtime config hook(s) for profile {}", reloadCount, profileName);
        }
    }

    /**
     * Invokes every cached hook; the first call anywhere performs the full scan.
     */
    private int reloadGenericConfigHooks() {
        List<ReflectiveReloadHook> hooks = discoverGenericReloadHooks();
        if (hooks.isEmpty()) {
            return 0;
        }

        int invoked = 0;
        for (ReflectiveReloadHook hook : hooks) {
            invoked += invokeReflectiveHook(hook);
        }
        return invoked;
    }

    /**
     * Reads the static configInstances map and calls a public no-argument loadValuesFromJson on
     * each non-null value. A missing library class returns false without logging. A failing
     * instance is logged at debug and the rest still run. The result is true when at least one
     * reload succeeded.
     */
    private boolean reloadMidnightConfigInstances() {
        try {
            Class<?> midnightConfigClass = Class.forName("eu.midnightdust.lib.config.MidnightConfig");
            Field instancesField = midnightConfigClass.getDeclaredField("configInstances");
            instancesField.setAccessible(true);
            Object instancesValue = instancesField.get(null);
            if (!(instancesValue instanceof Map<?, ?> instances) || instances.isEmpty()) {
                return false;
            }

            int reloaded = 0;
            for (Object instance : instances.values()) {
                if (instance == null) {
                    continue;
                }
                try {
                    Method loadValuesFromJson = instance.getClass().getMethod("loadValuesFromJson");
                    loadValuesFromJson.invoke(instance);
                    reloaded++;
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    LOGGER.debug("Failed to reload MidnightConfig instance {}", instance.getClass().getName(), exception);
                }
            }
            return reloaded > 0;
        } catch (ClassNotFoundException exception) {
            return false;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload MidnightConfig instances", exception);
            return false;
        }
    }

    /**
     * For each of CLIENT, COMMON and STARTUP, the tracker's configs of that type are unloaded and
     * then loaded again from the game directory's config folder. A name the enum lacks makes
     * valueOf fail and that type is skipped, so an enum without STARTUP still gets the other two
     * reloaded. The result is true when at least one type reloaded.
     */
    private boolean reloadForgeConfigTracker() {
        try {
            Class<?> trackerClass = Class.forName("net.neoforged.fml.config.ConfigTracker");
            Class<?> modConfigTypeClass = Class.forName("net.neoforged.fml.config.ModConfig$Type");

            Field instanceField = trackerClass.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            Object tracker = instanceField.get(null);
            if (tracker == null) {
                return false;
            }

            Method unloadConfigs = trackerClass.getMethod("unloadConfigs", modConfigTypeClass);
            Method loadConfigs = trackerClass.getMethod("loadConfigs", modConfigTypeClass, Path.class);
            Method enumValueOf = modConfigTypeClass.getMethod("valueOf", String.class);
            Path configDir = FabricLoader.getInstance().getGameDir().resolve("config");

            int reloaded = 0;
            for (String typeName : List.of("CLIENT", "COMMON", "STARTUP")) {
                Object type;
                try {
                    type = enumValueOf.invoke(null, typeName);
                } catch (ReflectiveOperationException exception) {
                    continue;
                }

                try {
                    unloadConfigs.invoke(tracker, type);
                    loadConfigs.invoke(tracker, type, configDir);
                    reloaded++;
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    LOGGER.debug("Failed to reload ForgeConfig tracker type {}", typeName, exception);
                }
            }

            return reloaded > 0;
        } catch (ClassNotFoundException exception) {
            return false;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload ForgeConfig tracker", exception);
            return false;
        }
    }

    /**
     * Double-checked lazy initialization: after the first call, the unlocked read serves every
     * call. Inside the lock the field is checked again, so two threads racing on the first call
     * scan only once. Hooks are keyed by class name, so a class found in more than one mod is kept
     * once, and List.copyOf publishes an unmodifiable list.
     */
    private List<ReflectiveReloadHook> discoverGenericReloadHooks() {
        List<ReflectiveReloadHook> cached = genericReloadHooks;
        if (cached != null) {
            return cached;
        }

        synchronized (ProfileListScreen.class) {
            if (genericReloadHooks != null) {
                return genericReloadHooks;
            }

            Map<String, ReflectiveReloadHook> hooksByKey = new LinkedHashMap<>();
            for (ModContainer modContainer : FabricLoader.getInstance().getAllMods()) {
                discoverHooksForMod(modContainer, hooksByKey);
            }

            genericReloadHooks = List.copyOf(hooksByKey.values());
            LOGGER.info("Discovered {} generic config reload hook(s)", genericReloadHooks.size());
            return genericReloadHooks;
        }
    }

    /**
     * Scans both the mod's root paths and its origin paths; the LinkedHashSet drops names found in
     * both.
     */
    private void discoverHooksForMod(ModContainer modContainer, Map<String, ReflectiveReloadHook> hooksByKey) {
        LinkedHashSet<String> classNames = new LinkedHashSet<>();

        for (Path rootPath : modContainer.getRootPaths()) {
            discoverClassNamesFromPath(rootPath, classNames);
        }
        for (Path originPath : modContainer.getOrigin().getPaths()) {
            discoverClassNamesFromPath(originPath, classNames);
        }

        for (String className : classNames) {
            hooksByKey.putIfAbsent(className, new ReflectiveReloadHook(className));
        }
    }

    /**
     * Directories are walked and .jar files opened; any other path is ignored. A directory walk is
     * collected with toList() before anything is added, so an exception mid-walk adds no names
     * from that directory. In a jar, names are added as the stream proceeds, so those read before
     * a failure are kept. Failures are logged at debug.
     */
    private void discoverClassNamesFromPath(Path sourcePath, Set<String> classNames) {
        if (sourcePath == null) {
            return;
        }

        if (Files.isDirectory(sourcePath)) {
            try (Stream<Path> walk = Files.walk(sourcePath)) {
                for (Path classFile : walk
                    .filter(Files::isRegularFile)
                    .filter(path -> isCandidateConfigClassPath(path.toString().replace('\\', '/')))
                    .toList()) {
                    String className = toClassName(sourcePath, classFile);
                    if (className != null && !className.isEmpty()) {
                        classNames.add(className);
                    }
                }
            } catch (IOException | RuntimeException exception) {
                LOGGER.debug("Skipping class discovery for {}", sourcePath, exception);
            }
            return;
        }

        if (!Files.isRegularFile(sourcePath)) {
            return;
        }

        String lowerName = sourcePath.getFileName().toString().toLowerCase(Locale.ROOT);
        if (!lowerName.endsWith(".jar")) {
            return;
        }

        try (JarFile jarFile = new JarFile(sourcePath.toFile())) {
            jarFile.stream()
                .map(JarEntry::getName)
                .filter(this::isCandidateConfigClassPath)
                .map(this::toClassName)
                .filter(name -> name != null && !name.isEmpty())
                .forEach(classNames::add);
        } catch (IOException | RuntimeException exception) {
            LOGGER.debug("Skipping jar class discovery for {}", sourcePath, exception);
        }
    }

    /**
     * Matching is a lower-case substring test against both mod id and mod name, so "inventoryhud"
     * also matches an id like "my_inventoryhud_addon". Null or blank keywords are dropped, and a
     * list left empty reloads nothing. Returns the total number of reload methods invoked across
     * the matching mods.
     */
    private int reloadModsMatchingKeywords(List<String> keywords) {
        if (keywords == null || keywords.isEmpty()) {
            return 0;
        }

        List<String> normalizedKeywords = keywords.stream()
            .filter(keyword -> keyword != null && !keyword.isBlank())
            .map(keyword -> keyword.toLowerCase(Locale.ROOT))
            .toList();
        if (normalizedKeywords.isEmpty()) {
            return 0;
        }

        int reloaded = 0;
        for (ModContainer modContainer : FabricLoader.getInstance().getAllMods()) {
            String modId = modContainer.getMetadata().getId().toLowerCase(Locale.ROOT);
            String modName = modContainer.getMetadata().getName().toLowerCase(Locale.ROOT);
            boolean matches = normalizedKeywords.stream().anyMatch(keyword -> modId.contains(keyword) || modName.contains(keyword));
            if (!matches) {
                continue;
            }

            reloaded += reloadModContainerReflectively(modContainer);
        }

        return reloaded;
    }

    /**
     * Every class passing the broad filter in either path set is treated as a hook. The count is
     * the number of methods actually invoked, not the number of classes.
     */
    private int reloadModContainerReflectively(ModContainer modContainer) {
        LinkedHashSet<String> classNames = new LinkedHashSet<>();
        for (Path rootPath : modContainer.getRootPaths()) {
            discoverBroadReloadClassNamesFromPath(rootPath, classNames);
        }
        for (Path originPath : modContainer.getOrigin().getPaths()) {
            discoverBroadReloadClassNamesFromPath(originPath, classNames);
        }

        int reloaded = 0;
        for (String className : classNames) {
            reloaded += invokeReflectiveHook(new ReflectiveReloadHook(className));
        }
        return reloaded;
    }

    /**
     * Same traversal and failure handling as discoverClassNamesFromPath, but with the wider
     * isBroadReloadClassPath filter.
     */
    private void discoverBroadReloadClassNamesFromPath(Path sourcePath, Set<String> classNames) {
        if (sourcePath == null) {
            return;
        }

        if (Files.isDirectory(sourcePath)) {
            try (Stream<Path> walk = Files.walk(sourcePath)) {
                for (Path classFile : walk
                    .filter(Files::isRegularFile)
                    .filter(path -> isBroadReloadClassPath(path.toString().replace('\\', '/')))
                    .toList()) {
                    String className = toClassName(sourcePath, classFile);
                    if (className != null && !className.isEmpty()) {
                        classNames.add(className);
                    }
                }
            } catch (IOException | RuntimeException exception) {
                LOGGER.debug("Skipping broad class discovery for {}", sourcePath, exception);
            }
            return;
        }

        if (!Files.isRegularFile(sourcePath)) {
            return;
        }

        String lowerName = sourcePath.getFileName().toString().toLowerCase(Locale.ROOT);
        if (!lowerName.endsWith(".jar")) {
            return;
        }

        try (JarFile jarFile = new JarFile(sourcePath.toFile())) {
            jarFile.stream()
                .map(JarEntry::getName)
                .filter(this::isBroadReloadClassPath)
                .map(this::toClassName)
                .filter(name -> name != null && !name.isEmpty())
                .forEach(classNames::add);
        } catch (IOException | RuntimeException exception) {
            LOGGER.debug("Skipping broad jar class discovery for {}", sourcePath, exception);
        }
    }

    /**
     * Accepts top-level classes (no $) whose simple name contains any listed word, or that sit
     * under a config or settings directory. The test is a substring match, so "ClientSetup"
     * matches on client and "ModelCache" on mod. module-info and package-info are rejected.
     */
    private boolean isBroadReloadClassPath(String classPath) {
        if (!classPath.endsWith(".class") || classPath.contains("$")) {
            return false;
        }

        String normalized = classPath.replace('\\', '/');
        if (normalized.endsWith("module-info.class") || normalized.endsWith("package-info.class")) {
            return false;
        }

        String fileName = normalized.substring(normalized.lastIndexOf('/') + 1, normalized.length() - ".class".length());
        String baseName = fileName.toLowerCase(Locale.ROOT);
        String lowerPath = normalized.toLowerCase(Locale.ROOT);

        return baseName.contains("config")
            || baseName.contains("setting")
            || baseName.contains("option")
            || baseName.contains("manager")
            || baseName.contains("client")
            || baseName.contains("hud")
            || baseName.contains("mod")
            || lowerPath.contains("/config/")
            || lowerPath.contains("/settings/");
    }

    /**
     * Narrower than the broad filter. The simple name must end with one of the first suffixes, or
     * the class must sit under a config or settings directory and end with manager, loader,
     * holder, config, options or settings. "a/b/ModConfig.class" passes on its name,
     * "a/config/DataLoader.class" passes on its folder, and "a/b/DataLoader.class" fails.
     */
    private boolean isCandidateConfigClassPath(String classPath) {
        if (!classPath.endsWith(".class") || classPath.contains("$")) {
            return false;
        }

        String normalized = classPath.replace('\\', '/');
        if (normalized.endsWith("module-info.class") || normalized.endsWith("package-info.class")) {
            return false;
        }

        String fileName = normalized.substring(normalized.lastIndexOf('/') + 1, normalized.length() - ".class".length());
        String baseName = fileName.toLowerCase(Locale.ROOT);
        if (baseName.equals("config")
            || baseName.endsWith("config")
            || baseName.endsWith("configmanager")
            || baseName.endsWith("configurationmanager")
            || baseName.endsWith("options")
            || baseName.endsWith("settings")
            || baseName.endsWith("optionstorage")) {
            return true;
        }

        String lowerPath = normalized.toLowerCase(Locale.ROOT);
        return (lowerPath.contains("/config/") || lowerPath.contains("/settings/"))
            && (baseName.endsWith("manager")
            || baseName.endsWith("loader")
            || baseName.endsWith("holder")
            || baseName.endsWith("config")
            || baseName.endsWith("options")
            || baseName.endsWith("settings"));
    }

    /**
     * Drops any text up to "!/", then up to and including "/classes/", then a leading slash, and
     * turns slashes into dots: "app.jar!/com/x/FooConfig.class" becomes "com.x.FooConfig". Inner
     * classes, non-class files, module-info and package-info give null, which every caller skips.
     */
    private String toClassName(String classPath) {
        String normalized = classPath.replace('\\', '/');
        int jarSeparatorIndex = normalized.indexOf("!/");
        if (jarSeparatorIndex >= 0) {
            normalized = normalized.substring(jarSeparatorIndex + 2);
        }

        int classesIndex = normalized.indexOf("/classes/");
        if (classesIndex >= 0) {
            normalized = normalized.substring(classesIndex + "/classes/".length());
        }

        if (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }

        if (!normalized.endsWith(".class") || normalized.contains("$")) {
            return null;
        }

        if (normalized.equals("module-info.class") || normalized.equals("package-info.class")) {
            return null;
        }

        return normalized.substring(0, normalized.length() - ".class".length()).replace('/', '.');
    }

    /**
     * relativize throws IllegalArgumentException when the two paths cannot be related, for example
     * paths with different roots; that case yields null.
     */
    private String toClassName(Path rootPath, Path classFile) {
        String relative;
        try {
            relative = rootPath.relativize(classFile).toString().replace('\\', '/');
        } catch (IllegalArgumentException exception) {
            return null;
        }

        return toClassName(relative);
    }

    private int invokeReflectiveHook(ReflectiveReloadHook hook) {
        Class<?> clazz;
        try {
            // Passing false for initialize means the lookup runs no static initializer.
            // Initialization happens, if at all, when the reload calls below first touch the
            // class. The context class loader decides which classes resolve.
            clazz = Class.forName(hook.className(), false, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException | Error exception) {
            return 0;
        }

        // A mixin class, or a class that names an absent optional dependency, fails to load, link
        // or initialize with an Error that the callers' catches would not stop, so it is skipped.
        int invoked = 0;
        try {
            // Static reload methods run before the static-field walk, so a static load() whose
            // returned config was stored by storePossibleConfigResult is already in its field when
            // the fields are read.
            invoked += invokeStaticReloadMethods(clazz);
            invoked += invokeReloadLikeMethodsFromStaticFields(clazz);
        } catch (Error error) {
            LOGGER.debug("Skipping reload hook {}", hook.className(), error);
        }
        return invoked;
    }

    /**
     * For each name in GENERIC_RELOAD_METHOD_ORDER, qualifying static methods are invoked.
     * findNoArgMethods can return the same public method twice, and the toGenericString set
     * prevents a second call. Each return value is offered to storePossibleConfigResult. Failures
     * are logged at debug and do not stop the remaining names.
     */
    private int invokeStaticReloadMethods(Class<?> clazz) {
        int invoked = 0;
        Set<String> invokedSignatures = new HashSet<>();
        for (String methodName : GENERIC_RELOAD_METHOD_ORDER) {
            for (Method method : findNoArgMethods(clazz, methodName)) {
                if (!Modifier.isStatic(method.getModifiers()) || !isReloadLikeMethod(method)) {
                    continue;
                }

                String signature = method.toGenericString();
                if (!invokedSignatures.add(signature)) {
                    continue;
                }

                try {
                    method.setAccessible(true);
                    Object result = method.invoke(null);
                    storePossibleConfigResult(clazz, result);
                    invoked++;
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    LOGGER.debug("Failed invoking reload-like method {}#{}", clazz.getName(), method.getName(), exception);
                }
            }
        }
        return invoked;
    }

    /**
     * Only fields declared by this class itself are inspected, and only static, non-primitive ones
     * with a config-like name. One identity set is shared across all these fields, so an object
     * reachable from two fields is reloaded once.
     */
    private int invokeReloadLikeMethodsFromStaticFields(Class<?> clazz) {
        int invoked = 0;
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                continue;
            }

            if (!isLikelyConfigFieldName(field.getName())) {
                continue;
            }

            try {
                field.setAccessible(true);
                Object value = field.get(null);
                invoked += invokeReloadLikeMethodsFromObjectGraph(value, clazz.getName() + "#" + field.getName(), seen);
            } catch (ReflectiveOperationException | RuntimeException exception) {
                LOGGER.debug("Failed to inspect static field {}#{}", clazz.getName(), field.getName(), exception);
            }
        }
        return invoked;
    }

    /**
     * Depth-first walk: the object itself gets reload calls, then its map values, iterable
     * elements or Object[] elements are visited. The identity set stops cycles and repeats; map
     * keys and primitive arrays are not visited. The label grows along the path, as in
     * "Owner#CACHE(mapValue)", for debug logs only.
     */
    private int invokeReloadLikeMethodsFromObjectGraph(Object value, String label, Set<Object> seen) {
        if (value == null || !seen.add(value)) {
            return 0;
        }

        int invoked = invokeReloadMethodsOnObject(value, label);
        if (value instanceof Map<?, ?> map) {
            for (Object nestedValue : map.values()) {
                invoked += invokeReloadLikeMethodsFromObjectGraph(nestedValue, label + "(mapValue)", seen);
            }
        } else if (value instanceof Iterable<?> iterable) {
            for (Object nestedValue : iterable) {
                invoked += invokeReloadLikeMethodsFromObjectGraph(nestedValue, label + "(iterableValue)", seen);
            }
        } else if (value instanceof Object[] array) {
            for (Object nestedValue : array) {
                invoked += invokeReloadLikeMethodsFromObjectGraph(nestedValue, label + "(arrayValue)", seen);
            }
        }

        return invoked;
    }

    /**
     * Instance methods only, looked up on the object's runtime class, with the same order and
     * signature dedup as invokeStaticReloadMethods; return values are discarded. A null target
     * gives 0, so callers can pass a possibly null config directly.
     */
    private int invokeReloadMethodsOnObject(Object target, String label) {
        if (target == null) {
            return 0;
        }

        int invoked = 0;
        Set<String> invokedSignatures = new HashSet<>();
        for (String methodName : GENERIC_RELOAD_METHOD_ORDER) {
            for (Method method : findNoArgMethods(target.getClass(), methodName)) {
                if (Modifier.isStatic(method.getModifiers()) || !isReloadLikeMethod(method)) {
                    continue;
                }

                String signature = method.toGenericString();
                if (!invokedSignatures.add(signature)) {
                    continue;
                }

                try {
                    method.setAccessible(true);
                    method.invoke(target);
                    invoked++;
                } catch (ReflectiveOperationException | RuntimeException exception) {
                    LOGGER.debug("Failed invoking reload-like method {}#{}", label, method.getName(), exception);
                }
            }
        }

        return invoked;
    }

    /**
     * Case-insensitive substring test: "INSTANCE" and "configHolder" match, while "LOGGER" does
     * not.
     */
    private boolean isLikelyConfigFieldName(String fieldName) {
        String normalized = fieldName.toLowerCase(Locale.ROOT);
        return normalized.contains("config")
            || normalized.contains("option")
            || normalized.contains("setting")
            || normalized.contains("manager")
            || normalized.contains("instance")
            || normalized.contains("cache")
            || normalized.contains("holder")
            || normalized.contains("profile");
    }

    /**
     * getDeclaredMethod finds a method of any visibility declared on the class itself, and
     * getMethod finds a public one, inherited or not. A public method declared on the class is
     * found by both, so the list can hold it twice; callers remove the repeat with a signature
     * set. A name with no match yields an empty list.
     */
    private List<Method> findNoArgMethods(Class<?> clazz, String methodName) {
        List<Method> methods = new ArrayList<>();

        try {
            Method declared = clazz.getDeclaredMethod(methodName);
            if (declared.getParameterCount() == 0) {
                methods.add(declared);
            }
        } catch (NoSuchMethodException ignored) {
        }

        try {
            Method inherited = clazz.getMethod(methodName);
            if (inherited.getParameterCount() == 0) {
                methods.add(inherited);
            }
        } catch (NoSuchMethodException ignored) {
        }

        return methods;
    }

    /**
     * Accepts void, boolean, Boolean and any reference return type. Other primitive returns such
     * as int or long are rejected, so an int read(), for example, is skipped.
     */
    private boolean isReloadLikeMethod(Method method) {
        if (method.getParameterCount() != 0) {
            return false;
        }

        Class<?> returnType = method.getReturnType();
        if (returnType == void.class || returnType == boolean.class || returnType == Boolean.class) {
            return true;
        }

        return !returnType.isPrimitive();
    }

    /**
     * Writes a static method's return value into every static field of the same class whose type
     * can hold it and whose name contains config, option, instance or manager. A static final
     * field rejects the write with IllegalAccessException, which is logged at debug and skipped. A
     * null result changes nothing.
     */
    private void storePossibleConfigResult(Class<?> ownerClass, Object result) {
        if (result == null) {
            return;
        }

        Class<?> resultType = result.getClass();
        for (Field field : ownerClass.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }

            if (!field.getType().isAssignableFrom(resultType)) {
                continue;
            }

            String lowerFieldName = field.getName().toLowerCase(Locale.ROOT);
            if (!(lowerFieldName.contains("config")
                || lowerFieldName.contains("option")
                || lowerFieldName.contains("instance")
                || lowerFieldName.contains("manager"))) {
                continue;
            }

            try {
                field.setAccessible(true);
                field.set(null, result);
            } catch (ReflectiveOperationException | RuntimeException exception) {
                LOGGER.debug("Failed storing reload result into {}#{}", ownerClass.getName(), field.getName(), exception);
            }
        }
    }

    /**
     * Reads the static holders map and calls load() on every non-null holder, counting each
     * success. A missing class or an empty map gives 0, and a holder that fails is logged without
     * stopping the others.
     */
    private int reloadAutoConfigHolders() {
        try {
            Class<?> autoConfigClass = Class.forName("me.shedaniel.autoconfig.AutoConfig");
            Field holdersField = autoConfigClass.getDeclaredField("holders");
            holdersField.setAccessible(true);
            Object value = holdersField.get(null);
            if (!(value instanceof Map<?, ?> holders) || holders.isEmpty()) {
                return 0;
            }

            Class<?> configHolderType = Class.forName("me.shedaniel.autoconfig.ConfigHolder");
            Method loadMethod = configHolderType.getMethod("load");
            int reloaded = 0;
            for (Object holder : holders.values()) {
                if (holder == null) {
                    continue;
                }

                try {
                    loadMethod.invoke(holder);
                    reloaded++;
                } catch (ReflectiveOperationException exception) {
                    LOGGER.warn("Failed to reload an AutoConfig holder", exception);
                }
            }
            return reloaded;
        } catch (ClassNotFoundException exception) {
            return 0;
        } catch (ReflectiveOperationException exception) {
            LOGGER.warn("Failed to reload AutoConfig configs", exception);
            return 0;
        }
    }

    /**
     * Invokes the class's static loadConfig and stores the result in the static OPTIONS field. A
     * null result leaves OPTIONS unchanged and returns false. A missing class returns false
     * without logging.
     */
    private boolean reloadSodiumConfig() {
        try {
            Class<?> sodiumClientMod = Class.forName("net.caffeinemc.mods.sodium.client.SodiumClientMod");
            Method loadConfig = sodiumClientMod.getDeclaredMethod("loadConfig");
            loadConfig.setAccessible(true);
            Object loadedOptions = loadConfig.invoke(null);
            if (loadedOptions == null) {
                return false;
            }

            Field optionsField = sodiumClientMod.getDeclaredField("OPTIONS");
            optionsField.setAccessible(true);
            optionsField.set(null, loadedOptions);
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        } catch (ReflectiveOperationException exception) {
            LOGGER.warn("Failed to reload Sodium config", exception);
            return false;
        }
    }

    /**
     * Same pattern as reloadSodiumConfig, storing into the static CONFIG field.
     */
    private boolean reloadSodiumExtraConfig() {
        try {
            Class<?> sodiumExtraClientMod = Class.forName("me.flashyreese.mods.sodiumextra.client.SodiumExtraClientMod");
            Method loadConfig = sodiumExtraClientMod.getDeclaredMethod("loadConfig");
            loadConfig.setAccessible(true);
            Object loadedConfig = loadConfig.invoke(null);
            if (loadedConfig == null) {
                return false;
            }

            Field configField = sodiumExtraClientMod.getDeclaredField("CONFIG");
            configField.setAccessible(true);
            configField.set(null, loadedConfig);
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        } catch (ReflectiveOperationException exception) {
            LOGGER.warn("Failed to reload Sodium Extra config", exception);
            return false;
        }
    }

    /**
     * The manager class is resolved first, so a missing class ends in the quiet
     * ClassNotFoundException branch. Once load or initializeConfig has run, the three getter
     * values are copied into the static InvHUD, PotHUD and ArmHUD fields, and save is then invoked
     * if present. Boolean.TRUE.equals treats null or any non-Boolean value as false.
     */
    private boolean reloadInventoryHudConfig() {
        try {
            Class<?> managerClass = Class.forName("dlovin.inventoryhud.config.InvConfigManager");
            boolean loaded = invokeStaticNoArgsAny("dlovin.inventoryhud.config.InvConfigManager", List.of("load", "initializeConfig"), "InventoryHUD config manager") > 0;
            if (!loaded) {
                return false;
            }

            Method getConfig = managerClass.getMethod("getConfig");
            Object config = getConfig.invoke(null);
            if (config == null) {
                return false;
            }

            Method getInv = config.getClass().getMethod("getInv");
            Method getPot = config.getClass().getMethod("getPot");
            Method getArm = config.getClass().getMethod("getArm");

            boolean invEnabled = Boolean.TRUE.equals(getInv.invoke(config));
            boolean potEnabled = Boolean.TRUE.equals(getPot.invoke(config));
            boolean armEnabled = Boolean.TRUE.equals(getArm.invoke(config));

            Class<?> inventoryHudClass = Class.forName("dlovin.inventoryhud.InventoryHUD");
            setStaticBooleanField(inventoryHudClass, "InvHUD", invEnabled);
            setStaticBooleanField(inventoryHudClass, "PotHUD", potEnabled);
            setStaticBooleanField(inventoryHudClass, "ArmHUD", armEnabled);
            invokeStaticNoArgsAny("dlovin.inventoryhud.InventoryHUD", List.of("save"), "InventoryHUD");
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload InventoryHUD+ config", exception);
            return false;
        }
    }

    /**
     * The first block calls the static load(), stores a non-null result in the client class's
     * CONFIG field and runs reload methods on that result (0 when it is null). A missing class
     * there does not stop the loop, which tries every generic method name on each listed class;
     * classes that do not resolve add 0.
     */
    private int reloadCookeyModConfig() {
        int reloaded = 0;
        try {
            Class<?> configClass = Class.forName("me.anchorhelper.creamykeys.config.CKConfig");
            Method loadMethod = configClass.getMethod("load");
            Object config = loadMethod.invoke(null);
            if (config != null) {
                Class<?> clientClass = Class.forName("me.anchorhelper.creamykeys.client.CreamyKeysClient");
                Field configField = clientClass.getDeclaredField("CONFIG");
                configField.setAccessible(true);
                configField.set(null, config);
                reloaded++;
            }
            reloaded += invokeReloadMethodsOnObject(config, "CreamyKeys config");
        } catch (ClassNotFoundException ignored) {
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload CreamyKeys/Cookey config", exception);
        }

        for (String className : List.of(
            "cookeymod.CookeyMod",
            "cookeymod.client.CookeyModClient",
            "cookeymod.config.ConfigManager",
            "net.cookeymod.CookeyMod",
            "net.cookeymod.client.CookeyModClient",
            "net.cookeymod.config.ConfigManager",
            "me.anchorhelper.creamykeys.CreamyKeys",
            "me.anchorhelper.creamykeys.client.CreamyKeysClient"
        )) {
            reloaded += invokeStaticNoArgsAny(className, GENERIC_RELOAD_METHOD_ORDER, "Cookey/Creamy config");
        }
        return reloaded;
    }

    /**
     * Sum of four independent routes; a class that does not resolve adds 0 and does not stop the
     * others.
     */
    private int reloadWalksyCrosshairConfig() {
        int reloaded = 0;
        reloaded += reloadWalksyLibIntegrationConfig("walksy.crosshairaddons.config.WalksyLibIntegration", "Crosshair Addons Walksy");
        reloaded += reloadWalksyLibCachedConfigs();
        reloaded += invokeStaticNoArgsAny("walksy.crosshairaddons.CrosshairAddons", List.of("setupAddons"), "Crosshair Addons");
        reloaded += invokeStaticNoArgsAny("walksy.crosshairaddons.config.Config", List.of("tick"), "Crosshair Addons config");
        return reloaded;
    }

    /**
     * A missing integration class returns 0 at once and skips the manager's loadHook. Any other
     * failure is logged, and loadHook still runs.
     */
    private int reloadWalksyCustomHitboxesConfig() {
        int reloaded = 0;
        try {
            Class<?> configIntegrationClass = Class.forName("walksy.customhitboxes.config.ConfigIntegration");
            Field configField = configIntegrationClass.getDeclaredField("CONFIG");
            configField.setAccessible(true);
            Object configHandler = configField.get(null);
            reloaded += invokeReloadMethodsOnObject(configHandler, "CustomHitboxes config handler");
        } catch (ClassNotFoundException exception) {
            return 0;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload CustomHitboxes config handler", exception);
        }
        reloaded += invokeStaticNoArgsAny("walksy.customhitboxes.manager.HitboxManager", List.of("loadHook"), "CustomHitboxes manager");
        return reloaded;
    }

    private int reloadWalksyShieldStatusConfig() {
        int reloaded = reloadWalksyLibIntegrationConfig("walksy.shieldstatus.config.WalksyLibIntegration", "Shield Status Walksy");
        reloaded += invokeStaticNoArgsAny("walksy.shieldstatus.config.Config", List.of("tick"), "Shield Status config");
        return reloaded;
    }

    /**
     * Builds a new integration instance with its no-argument constructor and reloads the config
     * that instance returns. The result is 1 when any reload method ran on it and 0 otherwise, not
     * a method count.
     */
    private int reloadWalksyLibIntegrationConfig(String integrationClassName, String label) {
        try {
            Class<?> integrationClass = Class.forName(integrationClassName);
            Object integration = integrationClass.getDeclaredConstructor().newInstance();
            Method getConfigMethod = integrationClass.getMethod("getConfig");
            Object localConfig = getConfigMethod.invoke(integration);
            return invokeLocalConfigLoad(localConfig, label + " config") ? 1 : 0;
        } catch (ClassNotFoundException exception) {
            return 0;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to instantiate {} integration", label, exception);
            return 0;
        }
    }

    /**
     * Each distinct config object in the static CACHE map, compared by identity, counts once when
     * at least one reload method ran on it. A failure partway returns the count reached so far.
     */
    private int reloadWalksyLibCachedConfigs() {
        int reloaded = 0;
        try {
            Class<?> walksyLibConfigClass = Class.forName("main.walksy.lib.api.WalksyLibConfig");
            Field cacheField = walksyLibConfigClass.getDeclaredField("CACHE");
            cacheField.setAccessible(true);
            Object cacheValue = cacheField.get(null);
            if (!(cacheValue instanceof Map<?, ?> cache) || cache.isEmpty()) {
                return 0;
            }

            Set<Object> seenConfigs = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object config : cache.values()) {
                if (config == null || !seenConfigs.add(config)) {
                    continue;
                }

                if (invokeLocalConfigLoad(config, "WalksyLib cached config")) {
                    reloaded++;
                }
            }
        } catch (ClassNotFoundException exception) {
            return 0;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload WalksyLib cached configs", exception);
        }
        return reloaded;
    }

    /**
     * Reloads the static INSTANCE, then the object its configManager() returns. A failure in the
     * second step is logged at debug, and the first step's count is still returned.
     */
    private int reloadCustomCrosshairConfig() {
        try {
            Class<?> customCrosshairModClass = Class.forName("com.wjbaker.ccm.CustomCrosshairMod");
            Field instanceField = customCrosshairModClass.getDeclaredField("INSTANCE");
            instanceField.setAccessible(true);
            Object instance = instanceField.get(null);
            if (instance == null) {
                return 0;
            }

            int reloaded = invokeReloadMethodsOnObject(instance, "Custom Crosshair Mod");
            try {
                Method configManagerGetter = customCrosshairModClass.getMethod("configManager");
                Object configManager = configManagerGetter.invoke(instance);
                reloaded += invokeReloadMethodsOnObject(configManager, "Custom Crosshair config manager");
            } catch (ReflectiveOperationException | RuntimeException exception) {
                LOGGER.debug("Failed to reload Custom Crosshair config manager", exception);
            }

            return reloaded;
        } catch (ClassNotFoundException exception) {
            return 0;
        } catch (ReflectiveOperationException | RuntimeException exception) {
            LOGGER.warn("Failed to reload Custom Crosshair Mod config", exception);
            return 0;
        }
    }

    /**
     * Every listed class is tried with every generic method name, customization classes first and
     * ambience classes second; names that do not resolve add 0.
     */
    private int reloadJaltaVikConfigs() {
        int reloaded = 0;
        for (String customizationClass : KNOWN_JALTAVIK_CUSTOMIZATION_CLASSES) {
            reloaded += invokeStaticNoArgsAny(customizationClass, GENERIC_RELOAD_METHOD_ORDER, "JaltaVik customization config");
        }
        for (String ambienceClassName : KNOWN_AMBIENCE_CONFIG_CLASSES) {
            reloaded += invokeStaticNoArgsAny(ambienceClassName, GENERIC_RELOAD_METHOD_ORDER, "Ambience config");
        }
        return reloaded;
    }

    /**
     * Turns a method count into yes or no, logging at debug when no method qualified.
     */
    private boolean invokeLocalConfigLoad(Object localConfig, String label) {
        int reloaded = invokeReloadMethodsOnObject(localConfig, label);
        if (reloaded > 0) {
            return true;
        }

        LOGGER.debug("No compatible reload methods found for {}", label);
        return false;
    }

    /**
     * Failures propagate to the caller: a missing field as NoSuchFieldException, and a final or
     * non-boolean field as IllegalAccessException or IllegalArgumentException, both of which the
     * caller catches.
     */
    private void setStaticBooleanField(Class<?> targetClass, String fieldName, boolean value) throws ReflectiveOperationException {
        Field field = targetClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        field.setBoolean(null, value);
    }

    /**
     * Static counterpart of invokeStaticReloadMethods for a class given by name, with
     * caller-supplied method names and failures logged at warn; return values are not stored. A
     * class that does not resolve returns 0.
     */
    private int invokeStaticNoArgsAny(String className, List<String> methodNames, String label) {
        try {
            Class<?> targetClass = Class.forName(className);
            int invoked = 0;
            Set<String> invokedSignatures = new HashSet<>();
            for (String methodName : methodNames) {
                for (Method method : findNoArgMethods(targetClass, methodName)) {
                    if (!Modifier.isStatic(method.getModifiers()) || !isReloadLikeMethod(method)) {
                        continue;
                    }

                    String signature = method.toGenericString();
                    if (!invokedSignatures.add(signature)) {
                        continue;
                    }

                    try {
                        method.setAccessible(true);
                        method.invoke(null);
                        invoked++;
                    } catch (ReflectiveOperationException | RuntimeException exception) {
                        LOGGER.warn("Failed to invoke {} reload hook {}", label, methodName, exception);
                    }
                }
            }
            return invoked;
        } catch (ClassNotFoundException exception) {
            return 0;
        }
    }

    /**
     * Declining passes this same instance back. A successful delete builds a fresh
     * ProfileListScreen with the same parent, so the list is read from storage again. A failed
     * delete shows a message that returns here.
     */
    private void promptDelete(String profileName) {
        if (this.field_22787 == null) {
            return;
        }

        this.field_22787.method_1507(new ProfileConfirmScreen(
            confirmed -> {
                if (!confirmed) {
                    this.field_22787.method_1507(this);
                    return;
                }

                try {
                    ProfileStorage.deleteProfile(profileName);
                    this.field_22787.method_1507(new ProfileListScreen(this.parent));
                } catch (IOException exception) {
                    this.field_22787.method_1507(new ProfileMessageScreen(
                        this,
                        class_2561.method_43470("Delete Failed"),
                        class_2561.method_43470("Could not delete profile \"" + profileName + "\".")
                    ));
                }
            },
            class_2561.method_43470("Delete Profile"),
            class_2561.method_43470(profileName),
            class_2561.method_43470("Delete"),
            class_5244.field_24335
        ));
    }

    /**
     * The rename screen receives this screen's parent rather than this screen, together with the
     * current name.
     */
    private void promptRename(String profileName) {
        if (this.field_22787 == null) {
            return;
        }

        this.field_22787.method_1507(new ProfileRenameScreen(this.parent, profileName));
    }

    /**
     * The placeholder, with every flag false and 0L, keeps an unreadable profile in the list,
     * where its summary reads "Changes: None detected".
     */
    private ProfileDetails readProfileDetails(String profileName) {
        try {
            return ProfileStorage.readProfileDetails(profileName);
        } catch (IOException exception) {
            return new ProfileDetails(profileName, false, false, false, false, 0L);
        }
    }

    /**
     * Tags keep this fixed order: hasConfig and hasKeybinds give "Changes: Mod Configs, Keys +
     * Mouse".
     */
    private String buildSummary(ProfileDetails details) {
        List<String> tags = new ArrayList<>();
        if (details.hasConfig()) {
            tags.add("Mod Configs");
        }
        if (details.hasOptions()) {
            tags.add("MC Options");
        }
        if (details.hasKeybinds()) {
            tags.add("Keys + Mouse");
        }
        if (details.hasResourcePacks()) {
            tags.add("Active Packs");
        }
        if (tags.isEmpty()) {
            return "Changes: None detected";
        }
        return "Changes: " + String.join(", ", tags);
    }

    /**
     * The query is trimmed and lower-cased, then matched as a substring of the lower-cased name; a
     * null or blank value keeps every profile. Both offsets are clamped afterwards because the
     * list may have shrunk. With viewport 84, going from 10 profiles (limit 236) to 2 (content 64,
     * limit 0) pulls both offsets back to 0.
     */
    private void applyFilter(String value) {
        String query = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        this.filteredProfiles.clear();
        for (ProfileDetails details : this.allProfiles) {
            if (!query.isEmpty() && !details.name().toLowerCase(Locale.ROOT).contains(query)) {
                continue;
            }
            this.filteredProfiles.add(details);
        }
        this.targetScrollOffset = this.clamp(this.targetScrollOffset, 0.0D, this.maxScrollOffset());
        this.scrollOffset = this.clamp(this.scrollOffset, 0.0D, this.maxScrollOffset());
    }

    /**
     * Mirrors drawListBox's row arithmetic. With offset 70, rows start at y 58 with first index 2.
     * mouseY 100 gives relativeY 42, row 1, local y 10, index 3. mouseY 88 gives relativeY 30, row
     * 0, local y 30 ≥ 28, so the gap below row 2 returns -1. Points in the padding or the scroll
     * bar lane also return -1.
     */
    private int getHoveredProfileIndex(double mouseX, double mouseY) {
        if (!isInsideList(mouseX, mouseY) || this.filteredProfiles.isEmpty()) {
            return -1;
        }

        int rowLeft = this.listLeft + LIST_PADDING;
        int rowRight = this.listRight - LIST_PADDING - SCROLLBAR_WIDTH - SCROLLBAR_GAP;
        int viewportTop = LIST_TOP + LIST_PADDING;
        int viewportBottom = this.listBottom - LIST_PADDING;
        int pixelScrollOffset = renderedScrollOffset();
        int firstIndex = pixelScrollOffset / ROW_HEIGHT;
        int renderedRowStartY = viewportTop - (pixelScrollOffset % ROW_HEIGHT);
        if (mouseX < rowLeft || mouseX >= rowRight || mouseY < viewportTop || mouseY >= viewportBottom) {
            return -1;
        }

        int relativeY = (int) Math.floor(mouseY - renderedRowStartY);
        if (relativeY < 0) {
            return -1;
        }
        int row = relativeY / ROW_HEIGHT;
        int rowLocalY = relativeY - (row * ROW_HEIGHT);
        int index = firstIndex + row;
        if (index < 0 || index >= this.filteredProfiles.size() || rowLocalY >= ROW_HEIGHT - 4) {
            return -1;
        }
        return index;
    }

    /**
     * Half-open test against the whole list box, padding and scroll bar lane included; it gates
     * both wheel scrolling and row hits.
     */
    private boolean isInsideList(double mouseX, double mouseY) {
        return mouseX >= this.listLeft
            && mouseX < this.listRight
            && mouseY >= LIST_TOP
            && mouseY < this.listBottom;
    }

    /**
     * A read error outranks the other two messages. Otherwise an empty allProfiles means nothing
     * is saved, and any other empty result comes from the search.
     */
    private String getEmptyListMessage() {
        if (!this.statusText.getString().isEmpty()) {
            return this.statusText.getString();
        }
        if (this.allProfiles.isEmpty()) {
            return "No saved profiles found.";
        }
        return "No profiles match your search.";
    }

    /**
     * Content height minus viewport height, floored at 0: 5 profiles give 160 - 84 = 76, while 2
     * profiles (64) give 0, which disables scrolling.
     */
    private double maxScrollOffset() {
        int viewportHeight = Math.max(1, this.listBottom - LIST_TOP - (LIST_PADDING * 2));
        int contentHeight = this.filteredProfiles.size() * ROW_HEIGHT;
        return Math.max(0.0D, contentHeight - viewportHeight);
    }

    /**
     * Floors the animated offset to whole pixels, so drawing and hit-testing share one integer.
     */
    private int renderedScrollOffset() {
        return Math.max(0, (int) Math.floor(this.scrollOffset));
    }

    private int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Each call moves the fraction 1 - exp(-28 * elapsed) of the remaining gap. At 1/60 s that is
     * about 0.373, so a 100-pixel gap shrinks to about 62.7. Elapsed is capped at 0.05 s, so a
     * long pause between frames moves at most about 75 percent of the gap. A zero timestamp, or a
     * gap of 0.01 or less, snaps to the target.
     */
    private double animate(double current, double target) {
        long now = System.nanoTime();
        if (this.lastRenderTimeNanos == 0L) {
            this.lastRenderTimeNanos = now;
            return target;
        }

        double elapsedSeconds = Math.min(0.05D, Math.max(0.0D, (now - this.lastRenderTimeNanos) / 1_000_000_000.0D));
        this.lastRenderTimeNanos = now;
        double delta = target - current;
        if (Math.abs(delta) <= SCROLL_SETTLE_THRESHOLD) {
            return target;
        }

        double smoothing = 1.0D - Math.exp(-LIST_SCROLL_SMOOTHING_HZ * elapsedSeconds);
        return current + (delta * smoothing);
    }

    /**
     * Empty when configs are not being loaded or the read fails, so the result messages then list
     * nothing.
     */
    private List<String> readMissingConfigTargets(String profileName, boolean shouldReloadConfigs) {
        if (!shouldReloadConfigs) {
            return List.of();
        }

        try {
            return ProfileStorage.readMissingConfigTargets(profileName);
        } catch (IOException exception) {
            LOGGER.debug("Failed reading missing config targets for {}", profileName, exception);
            return List.of();
        }
    }

    /**
     * Targets ["a.json", "b.toml"] append a blank line, the heading, and one "- " line per target.
     * Null or empty targets return the base message unchanged.
     */
    private String buildLoadMessage(String baseMessage, List<String> missingConfigTargets) {
        if (missingConfigTargets == null || missingConfigTargets.isEmpty()) {
            return baseMessage;
        }

        StringBuilder message = new StringBuilder(baseMessage);
        message.append("\n\nSaved configs with no matching installed mod:");
        for (String missingConfigTarget : missingConfigTargets) {
            message.append("\n- ").append(missingConfigTarget);
        }
        return message.toString();
    }

    /**
     * The frame extends BUTTON_FRAME_PADDING beyond the button on each side, and hover is tested
     * against that larger frame rather than the button itself. A null button draws nothing.
     */
    private void drawButtonChrome(class_332 context, class_4185 button, int mouseX, int mouseY) {
        if (button == null) {
            return;
        }

        int left = button.method_46426() - BUTTON_FRAME_PADDING;
        int top = button.method_46427() - BUTTON_FRAME_PADDING;
        int right = button.method_46426() + button.method_25368() + BUTTON_FRAME_PADDING;
        int bottom = button.method_46427() + button.method_25364() + BUTTON_FRAME_PADDING;
        boolean hovered = mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
        int fillColor = hovered ? BUTTON_HOVER_FILL_COLOR : BUTTON_FILL_COLOR;
        drawRoundedFrame(context, left, top, right, bottom, fillColor, CONTROL_BORDER_COLOR);
    }

    /**
     * Coordinates are used half-open, so the right border occupies right - 1 to right. The fill is
     * inset by one pixel, the straight edges stop two pixels short of each corner, and one pixel
     * at each inner corner rounds it off. A box 3 pixels or less across in either direction gets a
     * plain fill with no border.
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

    /**
     * Binary search for the longest prefix that still fits with "..." appended, measured with
     * field_22793.method_1727. mid rounds up, so low = mid always advances and the loop ends. If
     * even "..." alone is too wide, low stays 0 and "..." is returned anyway.
     */
    private String trimToWidth(String value, int maxWidth) {
        if (this.field_22793.method_1727(value) <= maxWidth) {
            return value;
        }

        String suffix = "...";
        int low = 0;
        int high = value.length();
        while (low < high) {
            int mid = (low + high + 1) >>> 1;
            String candidate = value.substring(0, mid) + suffix;
            if (this.field_22793.method_1727(candidate) <= maxWidth) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return value.substring(0, Math.max(0, low)) + suffix;
    }

    /**
     * Holds only a class name; invokeReflectiveHook resolves the class again on every use, so the
     * static cache stores names, not loaded classes.
     */
    @Environment(EnvType.CLIENT)
    private record ReflectiveReloadHook(String className) {
    }
}
