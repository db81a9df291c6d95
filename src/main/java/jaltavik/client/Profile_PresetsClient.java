/*
 * Client-only Fabric entry point whose initializer performs no client setup.
 */
package jaltavik.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class Profile_PresetsClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
	}
}
