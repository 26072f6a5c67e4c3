/*
 * A mutable combo box model that keeps distinct elements in an order sorted by toString, with null
 * first. Setting size to -1 marks the sorted cache as stale. getSize rebuilds the cache, and every
 * index lookup calls it first.
 */
package biz.evtaro.swing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.AbstractListModel;
import javax.swing.MutableComboBoxModel;

class MyComboBoxModel extends AbstractListModel implements MutableComboBoxModel
{
	protected ArrayList data = new ArrayList();
	protected Object[] cache;
	protected int size = -1;
	protected Object selected;
	
	public final void addElement(Object obj)
	{
		// Duplicates, judged by equals, are ignored and fire no event.
		if(data.contains(obj))
			return;
		size = -1;
		data.add(obj);
		// Listeners get the element's index in the sorted order.
		getSize();
		int index = Arrays.asList(cache).indexOf(obj);
		fireIntervalAdded(this, index, index);
		// Only the first element added to an empty model becomes the selection automatically.
		if(selected == null && data.size() == 1 && obj != null)
			setSelectedItem(obj); // select the first option.
	}

	public final void insertElementAt(Object obj, int index)
	{
		// The position comes from the sort, so index has no effect.
		addElement(obj);
	}

	public final void removeElement(Object obj)
	{
		size = -1;
		data.remove(obj);
		// The list is told, and a removed selection gives way to the first element left.
		fireContentsChanged(this, 0, data.size());
		if(selected != null && selected.equals(obj))
			setSelectedItem(getSize() > 0 ? getElementAt(0) : null);
	}

	public final void removeElementAt(int index)
	{
		removeElement(getElementAt(index));
	}

	public Object getSelectedItem()
	{
		return selected;
	}

	public final void setSelectedItem(Object anObject)
	{
		// Fires only when the selection really changes; the -1,-1 range tells listeners the
		// selected item changed.
		if(selected != null && !selected.equals(anObject)
				|| selected == null && anObject != null)
		{
			selected = anObject;
			fireContentsChanged(this, -1, -1);
		}
	}

	public final Object getElementAt(int index)
	{
		getSize();
		 // An index outside 0..size-1 throws ArrayIndexOutOfBoundsException.
		 return cache[index];
	}

	public final int getSize()
	{
		if(size < 0)
		{
			cache = data.toArray();
			// Order example: null, then "10", then "9", then "a", because strings compare by
			// character and not by number.
			Arrays.sort(cache, new Comparator()
			{
				public int compare(Object o1, Object o2)
				{
					if(null == o1)
					{
						if(null == o2)
							return 0;
						else
							return -1;
					}
					if(null == o2)
						return 1;
					return o1.toString().compareTo(o2.toString());
				}
			} );
			size = cache.length;
		}
		
		return size;
	}
}
