/*
 * Registers with the Mod Menu API so that Mod Menu's configuration entry for this mod opens the
 * screen built by ProfilePresetsConfigScreen.create, which receives the parent screen from the
 * factory.
 */
package jaltavik.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import jaltavik.client.screen.ProfilePresetsConfigScreen;

@Environment(EnvType.CLIENT)
public class ProfilePresetsModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return ProfilePresetsConfigScreen::create;
	}
}
