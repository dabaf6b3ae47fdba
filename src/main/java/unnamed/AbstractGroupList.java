package unnamed;

import java.util.ArrayList;

/**
 * Abstract group list 
 *
 */
public abstract class AbstractGroupList implements GroupList {
	
	/**
	 * the count of list
	 */
	protected int count;
	
	/**
	 * the list object
	 */
	protected ArrayList items;
	
	/**
	 * The list is stored by reference, and count is not checked against its size.
	 */
	public AbstractGroupList(int count, ArrayList items) {
		this.count = count;
		this.items = items;
	}
}
