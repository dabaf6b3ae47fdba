package unnamed;

/**
 * One attribute of a Message: a name and its text value.
 */
public final class XmlAttribute {

	private final String name;

	private final String value;

	public XmlAttribute(final String name, final String value) {
		this.name = name;
		this.value = value;
	}

	public final String getName() {
		return name;
	}

	public final String getValue() {
		return value;
	}

	/**
	 * Returns the same value as getValue.
	 */
	public final String getContent() {
		return value;
	}
}
