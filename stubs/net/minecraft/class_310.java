// Stand-in for the game's MinecraftClient (class_310): one window of a fixed scaled size, the
// options, the pack manager and the current screen. There is no world, renderer or audio here.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
	private static class_310 instance;

	public final class_315 field_1690 = new class_315();
	private final int width;
	private final int height;
	private final class_3283 resourcePackManager = new class_3283();
	private final class_1144 soundManager = new class_1144();
	private final Thread clientThread = Thread.currentThread();
	private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private class_437 currentScreen;

	/** Starts the game in FabricLoader's game folder, with a scaled window of this size. */
	public class_310(int width, int height) {
		this.width = width;
		this.height = height;
		this.field_1690.method_1636();
		instance = this;
	}

	public static class_310 method_1551() {
		return instance;
	}

	public class_437 currentScreen() {
		return this.currentScreen;
	}

	public void method_1507(class_437 screen) {
		// Null stays null here; with no world the game opens the title screen, and calls removed()
		// on the old screen.
		this.currentScreen = screen;
		if (screen != null) {
			screen.method_25423(this, this.width, this.height);
		}
	}

	/** The window never changes size here, so there is nothing to lay out again. */
	public void method_15993() {
	}

	public class_3283 method_1520() {
		return this.resourcePackManager;
	}

	/** No resources are loaded here, so the reload is done at once. */
	public CompletableFuture<Void> method_1521() {
		return CompletableFuture.completedFuture(null);
	}

	public class_1144 method_1483() {
		return this.soundManager;
	}

	/** Runs the task now on the client thread; from another thread it waits for runTasks. */
	public void execute(Runnable task) {
		if (Thread.currentThread() == this.clientThread) {
			task.run();
		} else {
			this.tasks.add(task);
		}
	}

	public void runTasks() {
		for (Runnable task = this.tasks.poll(); task != null; task = this.tasks.poll()) {
			task.run();
		}
	}
}
