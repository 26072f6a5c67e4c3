/*
 * Keeps a named most-recently-used list of strings, newest first and capped at max_size entries.
 * add moves an existing entry to the front or inserts a new one, then calls modify from Settings;
 * a null argument fails on equals.
 */
package biz.evtaro.control.settings;

import biz.evtaro.control.storage.Settings;

public class MostRecentlyUsed extends Settings {

	public String name;
	public String[] list = new String[0];
	private int max_size;
	
	public MostRecentlyUsed(String name, int max_size) {
		this.max_size = max_size;
		this.name = name;
	}
	
	public void add(String o) {
		int index = 0;
		for (index = 0;index < list.length && !o.equals(list[index]);index++)
			;
        if (0 == index && list.length > 0)				// don't need to do anything
        	return;
        // Example: with [a, b, c] and max 3, adding c shifts a and b right to give [c, a, b];
        // adding d drops the last entry to give [d, a, b].
        if (index < list.length)						// element exists in list
        	System.arraycopy(list, 0, list, 1, index);
        else												// doesn't exist
        	if (list.length >= max_size) 
            	System.arraycopy(list, 0, list, 1, list.length - 1);
            else {
            	String[] list1 = new String[list.length + 1];
                System.arraycopy(list, 0, list1, 1, list.length);
                list = list1;
            }
        list[0] = o;
        modify();
    }
}
