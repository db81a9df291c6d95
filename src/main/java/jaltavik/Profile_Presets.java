/*
 * Common-side Fabric entry point; its initializer performs no setup.
 */
package jaltavik;

import net.fabricmc.api.ModInitializer;

public class Profile_Presets implements ModInitializer {
	@Override
	public void onInitialize() {
	}
}
