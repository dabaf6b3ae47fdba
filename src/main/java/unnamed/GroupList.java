package unnamed;

/**
 * Marker type of the list of a group (AbstractGroupList); it declares nothing.
 */
public interface GroupList {
}
