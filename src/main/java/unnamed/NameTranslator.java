package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the group's configuration stores (server, client, skin colours, languages). The files
 * use full element and attribute names; clients get them shortened to codes through the two name
 * tables that each subclass fills in initialize(). Reading and writing the files goes through the
 * owner, the group's GroupStoreRouter.
 */
public class NameTranslator {

	private final PermissionChecker owner;

	/** Element name to code. */
	private final HashMap primaryNames = new HashMap();

	/** Attribute name to code. */
	private final HashMap secondaryNames = new HashMap();

	/** Elements whose content the admin keeps as a whole: a present one is not filled in. */
	private final HashSet ignoredNames = new HashSet();

	/** Elements that repeat in a list; they are never matched one to one by name. */
	private final HashSet singleValueKeys = new HashSet();

	private final HashSet booleanKeys = new HashSet();

	private final HashMap reversePrimaryNames = new HashMap();

	private final HashMap reverseSecondaryNames = new HashMap();

	private final LanguageGroup languageGroups = new LanguageGroup();

	public NameTranslator(PermissionChecker owner) {
		this.owner = owner;
		// initialize runs before the subclass's own field initializers, so it must only fill the
		// inherited tables; the reverse tables are built from them afterwards.
		initialize();
		invert(this.primaryNames, this.reversePrimaryNames);
		invert(this.secondaryNames, this.reverseSecondaryNames);
	}

	/**
	 * Fills the name tables; a store whose configuration never goes to clients has none.
	 */
	protected void initialize() {
	}

	/**
	 * When two names share one code, the reverse table keeps whichever the iteration visits last.
	 */
	private static void invert(HashMap names, HashMap reverse) {
		for (Iterator it = names.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			reverse.put(entry.getValue(), entry.getKey());
		}
	}

	public final PermissionChecker getCache() {
		return this.owner;
	}

	public final HashMap getPrimaryNames() {
		return this.primaryNames;
	}

	/** getPrimaryNames, as LanguageManager names it. */
	public final HashMap getValues() {
		return this.primaryNames;
	}

	public final HashMap getSecondaryNames() {
		return this.secondaryNames;
	}

	public final HashSet getIgnoredNames() {
		return this.ignoredNames;
	}

	public final HashSet getSingleValueKeys() {
		return this.singleValueKeys;
	}

	public final HashSet getBooleanKeys() {
		return this.booleanKeys;
	}

	public final LanguageGroup getLanguageGroups() {
		return this.languageGroups;
	}

	/**
	 * The code of an element name; a name without one is returned as it is.
	 */
	public final String mapPrimaryName(String name) {
		String code = (String) this.primaryNames.get(name);
		// For example, a name "foo" with no code gives "foo".
		return code == null ? name : code;
	}

	/** mapPrimaryName, as LanguageManager names it. */
	public final String mapKey(String name) {
		return mapPrimaryName(name);
	}

	/**
	 * A copy of the element with element and attribute names shortened to their codes.
	 */
	public final Message encodeNames(Message config) {
		return translate(config, this.primaryNames, this.secondaryNames);
	}

	/** encodeNames, as LanguageManager names it. */
	public final Message applyOverrides(Message config) {
		return encodeNames(config);
	}

	/**
	 * A copy of the element with the codes turned back into full names.
	 */
	public final Message toLocal(Message config) {
		return translate(config, this.reversePrimaryNames, this.reverseSecondaryNames);
	}

	private static Message translate(Message config, HashMap elements, HashMap attributes) {
		String name = (String) elements.get(config.getMessageName());
		// Content and sequence id are copied as they are; only names are translated, and children
		// are translated recursively.
		Message copy = new Message(name == null ? config.getMessageName() : name);
		copy.setContent(config.getContent());
		copy.setSequenceId(config.getSequenceId());
		for (Iterator it = config.getParamValues().iterator(); it.hasNext();) {
			XmlAttribute param = (XmlAttribute) it.next();
			String code = (String) attributes.get(param.getName());
			copy.putParam(code == null ? param.getName() : code, param.getValue());
		}
		for (Iterator it = config.getChildren().iterator(); it.hasNext();) {
			copy.addChild(translate((Message) it.next(), elements, attributes));
		}
		return copy;
	}

	/**
	 * Fills into config whatever the defaults have and config lacks: attributes, and children
	 * matched by name, recursively. With overwrite, the values of defaults also replace those of
	 * config, and an element config keeps as a whole is replaced by the one of defaults. Returns
	 * whether config changed.
	 */
	public final boolean mergeConfig(Message defaults, Message config, boolean overwrite) {
		boolean changed = false;
		for (Iterator it = defaults.getParamValues().iterator(); it.hasNext();) {
			XmlAttribute param = (XmlAttribute) it.next();
			XmlAttribute current = config.getParam(param.getName());
			// Without overwrite, config a="1" against defaults a="2" stays "1", while a missing b
			// is taken; with overwrite a becomes "2".
			if (current == null || (overwrite && !current.getValue().equals(param.getValue()))) {
				config.putParam(param.getName(), param.getValue());
				changed = true;
			}
		}
		// Content is replaced only with overwrite and only for a default with no children.
		if (overwrite && defaults.getChildren().isEmpty() && !config.getContent().equals(defaults.getContent())) {
			config.setContent(defaults.getContent());
			changed = true;
		}
		HashMap lists = new HashMap();
		for (Iterator it = defaults.getChildren().iterator(); it.hasNext();) {
			Message child = (Message) it.next();
			String name = child.getMessageName();
			if (this.singleValueKeys.contains(name)) {
				// A list is taken as a whole: config keeps its own entries unless it has none
				// (or overwrite is set).
				if (!lists.containsKey(name)) {
					boolean take = overwrite || config.findChild(name) == null;
					if (overwrite) {
						// Removes every entry of that name before the defaults' entries are added.
						while (config.removeChildByName(name) != null) {
						}
					}
					lists.put(name, Boolean.valueOf(take));
				}
				if (((Boolean) lists.get(name)).booleanValue()) {
					config.addChild(copyOf(child));
					changed = true;
				}
				continue;
			}
			Message current = config.findChild(name);
			if (current == null) {
				config.addChild(copyOf(child));
				changed = true;
			} else if (this.ignoredNames.contains(name)) {
				if (overwrite) {
					replaceChild(config, current, copyOf(child));
					changed = true;
				}
			} else if (mergeConfig(child, current, overwrite)) {
				changed = true;
			}
		}
		return changed;
	}

	/** mergeConfig, as LanguageManager names it. */
	public final boolean applyDefaults(Message defaults, Message config, boolean overwrite) {
		return mergeConfig(defaults, config, overwrite);
	}

	public final boolean mergeMissing(Message defaults, Message config, boolean overwrite) {
		return mergeConfig(defaults, config, overwrite);
	}

	/**
	 * A copy of the stored configuration old with the values of the edited configuration
	 * updated put in.
	 */
	public final Message applyValues(Message updated, Message old) {
		// Working on a copy leaves old unchanged; the result carries the edited values because
		// overwrite is set.
		Message result = copyOf(old);
		mergeConfig(updated, result, true);
		return result;
	}

	private static void replaceChild(Message parent, Message current, Message replacement) {
		// Rebuilding the list keeps the replacement at the position of the old child, matched by
		// identity.
		List children = parent.drainChildren();
		for (Iterator it = children.iterator(); it.hasNext();) {
			Message child = (Message) it.next();
			parent.addChild(child == current ? replacement : child);
		}
	}

	/**
	 * A copy of the whole tree (Message.clone shares the children).
	 */
	public static Message copyOf(Message config) {
		// The children are added back as copies made one by one down the tree.
		Message copy = config.clone();
		copy.drainChildren();
		for (Iterator it = config.getChildren().iterator(); it.hasNext();) {
			copy.addChild(copyOf((Message) it.next()));
		}
		return copy;
	}
}
