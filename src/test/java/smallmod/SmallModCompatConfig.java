package smallmod;

/**
 * The small mod's config for its integration with another mod, for the tests. The other mod is not
 * installed, so, as with a class that names an absent optional dependency, this class cannot be
 * initialized.
 */
public final class SmallModCompatConfig {
	/**
	 * Initializing the class runs this and always throws, so the first load() call throws
	 * NoClassDefFoundError.
	 */
	private static final Object OTHER_MOD_CONFIG = readOtherModConfig();

	private SmallModCompatConfig() {
	}

	public static void load() {
	}

	private static Object readOtherModConfig() {
		throw new NoClassDefFoundError("othermod/OtherModConfig");
	}
}
