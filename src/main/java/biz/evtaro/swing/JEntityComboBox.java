/*
 * A combo box that lists the entities of one class held in a Storage, each wrapped so its text
 * comes from the given Format. The constructor registers a storage listener for every action on
 * that class, feeds existing entities to it as ADDED events, and then, if a named required event
 * was given, sends it in a transaction. Because a Wrapper equals another Wrapper of the same
 * entity, adding, removing and selecting all find items by entity. getEntity unwraps the selection
 * again.
 */
package biz.evtaro.swing;

import biz.evtaro.control.event.Event;
import biz.evtaro.control.event.Transaction;
import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.handler.TransactionListenerException;
import biz.evtaro.control.storage.Entity;
import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.storage.StorageEvent;
import biz.evtaro.control.storage.StorageListener;

import java.text.Format;
import java.util.Iterator;

import javax.swing.JComboBox;

import org.apache.log4j.Logger;

/**
 * Standard JComboBox with specified class_. Adds Entities from storage.
 * 
 */
public class JEntityComboBox extends JComboBox
{
    Class<? extends Entity> class_;

    EntityStorageListener listener = new EntityStorageListener();

    Storage storage;
    
    Format format;

    public JEntityComboBox(Storage storage, Class<? extends Entity> class_, TransactionListener transactionListener, Event requiredEvent, Format format)
    {
        super(new MyComboBoxModel());
        this.storage = storage;
        this.class_ = class_;
        this.format = format;
        // Existing entities are replayed as ADDED events, so they take the same path as entities
        // added later.
        this.storage.addListener(class_, StorageEvent.ALL_ACTIONS, listener);
        Iterator<? extends Entity> it = this.storage.getEntities(class_);
        if (it.hasNext())
        {
            while (it.hasNext())
                listener.storageChanged(new StorageEvent(class_, it.next(), StorageEvent.ADDED));
        }

        // The event is sent only when it is non-null with a non-empty name; a failed send is
        // logged and construction still completes.
        if ((null != requiredEvent) && !"".equals(requiredEvent.getName()))
        {
            Transaction transaction = new Transaction();
            transaction.addEvent(requiredEvent);
            try
            {
                transactionListener.onTransaction(transaction);
            } catch (TransactionListenerException e)
            {
                Logger.getRootLogger().error("Can't send transaction!", e);
            }
        }

    }

    public Object getEntity()
    {
        // Returns the wrapped entity; a selection that is not a Wrapper, such as null, is returned
        // unchanged.
        Object o = super.getSelectedItem();
        if (!(o instanceof Wrapper)) return o;  // Special case for null.
        return ((Wrapper) o).o;
    }

    /**
     * Every selection is wrapped so that it equals the wrapped items in the list. Null, which
     * clears the selection, is passed on as is.
     */
    public void setSelectedItem(Object anObject)
    {
        if (anObject instanceof Wrapper || null == anObject)
            super.setSelectedItem(anObject);
        else super.setSelectedItem(new Wrapper(anObject));
    }

    public class Wrapper implements Comparable
    {
        public Object o;

        public Wrapper(Object o)
        {
            this.o = o;
        }

        public String toString()
        {
            // Line breaks become spaces so that multi-line text shows on one line; "a\r\nb" is
            // shown as "a  b".
            return format.format(o).replace('\r', ' ').replace('\n', ' ');
        }

        /**
         * A Wrapper equals another Wrapper holding an equal object, and also the bare object
         * itself.
         */
        public boolean equals(Object obj)
        {
            if (obj instanceof Wrapper) {
                Wrapper w = (Wrapper) obj;
                return ((null == o) && (null == w.o)) || ((null != o) && o.equals(w.o));
            }
            return ((null == o) && (null == obj)) || ((null != o) && o.equals(obj));
        }

	    /**
	     * Items order by their displayed text, not by the entity.
	     */
	    public int compareTo(Object o) {
		    return toString().compareTo(o.toString());
	    }
    }

    private class EntityStorageListener implements StorageListener
    {
        public synchronized void storageChanged(StorageEvent e)
        {
            // ADDED and CHANGED both go through addItem. An entity whose formatted text is empty
            // is removed instead, so blank entries never show.
            if ((StorageEvent.ADDED == e.getEventType()) || (StorageEvent.CHANGED == e.getEventType()))
            {
                Object add = new Wrapper(e.getObject());
                if (add.toString().length() <= 0) removeItem(add);
                else {
                    addItem(add);
                }
            }
            else if (StorageEvent.DELETED == e.getEventType()) removeItem(new Wrapper(e.getObject()));
        }
    }
}
