package unnamed;

import java.util.List;

import com.alsara.jchat.metadata.ResourceLoader;

import org.apache.log4j.Logger;

/**
 * The skin colours of a group, the twin of LanguageManager: one colour configuration per skin
 * (skin/<skin>/color.xml), completed from the bundled color.xml, and the element of one client
 * module picked out of it for the clients.
 */
public class ThemeColors extends NameTranslator {

	private static final Logger logger = Logger.getLogger(ThemeColors.class);

	public ThemeColors(PermissionChecker owner) {
		super(owner);
	}

	/**
	 * The colour configuration of the skin. A skin without one gets a copy of the bundled
	 * configuration; a stored one gets the defaults it lacks. It is stored again only when it was
	 * created or changed.
	 */
	public final Message getEntry(final String skin) {
		boolean changed = false;
		Message config = getCache().getColorConfiguration(skin);
		if (config == null) {
			// Cloned, so later edits to the skin's copy leave the bundled configuration untouched.
			config = ResourceLoader.loadColorConfig().clone();
			changed = true;
		} else {
			// The bundled defaults are merged into config in place; mergeConfig's result marks
			// whether it changed.
			changed |= mergeConfig(ResourceLoader.loadColorConfig(), config, false);
		}
		if (changed) {
			updateEntry(skin, config);
		}
		return config;
	}

	/**
	 * Stores a copy of the configuration, updating the skin's file or, when that fails, adding
	 * it.
	 */
	public final boolean updateEntry(final String skin, final Message config) {
		final Message copy = config.clone();
		// Both calls get the same copy; add is tried only when update returns false.
		return getCache().updateColorConfiguration(skin, copy) || getCache().addColorConfiguration(skin, copy);
	}

	/**
	 * The element of module name in the colours of skin, named "COLOR", or null when it cannot
	 * be built. With staticGroup, an element built before is returned.
	 */
	public final Message lookup(final String name, final String skin, final boolean staticGroup) {
		Message colors = null;
		// Without staticGroup the kept element is skipped, but the rebuilt one is still stored by
		// putLocalized.
		final LanguageGroup group = staticGroup ? getLanguageGroups().getGroup(name) : null;
		if (group != null) {
			colors = group.getByLocale(skin);
		}
		try {
			if (colors == null) {
				// Any exception while building leaves colors null; it is logged on a delayed task
				// and not thrown.
				colors = encodeNames(getEntry(skin)).findChild(mapPrimaryName(name)).clone();
				// Renamed, so every module's element reaches the client under the same name.
				colors.setMessageName(mapPrimaryName("COLOR"));
				getLanguageGroups().putLocalized(name, skin, colors);
			}
		} catch (final Exception e) {
			colors = null;
			LoggerExecutor.getInstance().execute(new DelayLoggerTask(new LogWrapper(logger),
					"load color_" + skin + " configuration error: " + e, 2));
		}
		return colors;
	}

	/**
	 * The bundled element of module name, in codes like the client's edits.
	 */
	public final Message buildEntry(final String name) {
		return encodeNames(ResourceLoader.loadColorConfig().findChild(name));
	}

	/**
	 * The module element of an edit from a client: the element buildEntry added as the edit's
	 * last child, with the edit's own values (its attributes and other children) put in, in the
	 * names of the file.
	 */
	public final Message prepareEntry(final Message edit) {
		final List children = edit.getChildren();
		// The last child is the element buildEntry supplied; an edit with no children throws
		// IndexOutOfBoundsException.
		final Message entry = copyOf((Message) children.get(children.size() - 1));
		final Message values = edit.clone();
		// values keeps the edit's attributes and all children but the last.
		values.drainChildren();
		values.addChildren(children.subList(0, children.size() - 1));
		mergeConfig(values, entry, true);
		return toLocal(entry);
	}

	/**
	 * Drops the element lookup keeps for module name and skin; with allSkins, for every skin.
	 */
	public final void forgetLoaded(final String name, final String skin, final boolean allSkins) {
		getLanguageGroups().removeLocalized(name, skin, allSkins);
	}
}
