package biz.evtaro.control.storage.impl;

import biz.evtaro.control.handler.TransactionListener;
import biz.evtaro.control.handler.TransactionListenerException;
import biz.evtaro.control.storage.ScheduledTransaction;
import biz.evtaro.control.storage.Storage;
import biz.evtaro.control.storage.StorageEvent;
import biz.evtaro.control.storage.StorageListener;

import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Thread for sending transactions by schedule.
 *
 */
public class ScheduleExecutorImpl implements Runnable {
	Logger log = Logger.getLogger(ScheduleExecutorImpl.class);
	Date currentDate;
	Storage storage;
	TransactionListener transactionListener;

	public ScheduleExecutorImpl(TransactionListener transactionListener,
			Storage storage) {
		this.storage = storage;
		this.transactionListener = transactionListener;
		currentDate = new Date();
		for (Iterator<ScheduledTransaction> i = storage
				.getEntities(ScheduledTransaction.class); i.hasNext();)
			schedules.add(i.next());
		// created (1), modified (2) and deleted (4) events
		storage.addListener(ScheduledTransaction.class,
				StorageEvent.ALL_ACTIONS, storageListener);
	}

	public void run() {
		log.info("Sheduler started");
		try {
			// runs until interrupted
			while (true) {
				if (schedules.isEmpty()) {
					Thread.sleep(5000);
					continue;
				}
				long next;
				// The storage listener adds and deletes schedules on the event thread meanwhile.
				synchronized (schedules) {
					if (schedules.isEmpty())
						continue;
					next = schedules.first().getNextExecutionDate(currentDate)
						.getTime();
				}
				long current = System.currentTimeMillis();
				if (next - current > 0) {
					// Sleep at most 5 s so a newly added, earlier schedule is noticed within that
					// time.
					Thread.sleep(Math.min(next - current, 5000));
					continue;
				}
				synchronized (schedules) {
					Vector<ScheduledTransaction> executed = new Vector<ScheduledTransaction>();
					/*
					 * two transaction can have same scheduling
					 */
					while (schedules.size() > 0
							&& schedules.first()
							.getNextExecutionDate(currentDate).getTime() == next) {

						ScheduledTransaction t = schedules.first();
						executed.add(t);
						// Entries leave the set before currentDate changes and go back in
						// afterwards, because the comparator's order depends on currentDate.
						schedules.remove(t);
						try {
							log.info("Sending transaction (" + new Date() + ")");
							transactionListener.onTransaction(t.transaction);

						}catch (TransactionListenerException e) {
							log.error("",e);
						}
					}
					// Move currentDate one second past the executed time so getNextExecutionDate
					// yields each schedule's following occurrence. For example, next =
					// 10:00:00.000 gives currentDate = 10:00:01.000.
					currentDate = new Date(next+1000);
					for (ScheduledTransaction s : executed)
						schedules.add(s);
				}
			}

		} catch (InterruptedException ex) {
			// On interrupt, stop receiving storage events and end the thread.
			storage.removeListener(ScheduledTransaction.class, storageListener);
			return;
		}

	}

	final TreeSet<ScheduledTransaction> schedules = new TreeSet<ScheduledTransaction>(
			new ScheduledTransactionComparator());

	/**
	 * Orders schedules by their next execution date, relative to currentDate.
	 */
	class ScheduledTransactionComparator implements Comparator<ScheduledTransaction> {

		public int compare(ScheduledTransaction o1, ScheduledTransaction o2) {
			long diff=
					o1.getNextExecutionDate(currentDate).getTime()
					- o2.getNextExecutionDate(currentDate).getTime() ;
			// A TreeSet treats compare()==0 as a duplicate. Tie-breaking equal times by hashCode
			// lets two schedules share the same moment.
			if (diff==0) diff=o1.hashCode()-o2.hashCode();
			if (diff>0) return 1;
			else if (diff<0) return -1;
			else return 0;

		}
	}

	/**
	 * This StorageListener listens storage and updates schedule for scheduled transaction
	 *
	 */
	ScheduleStorageListener storageListener = new ScheduleStorageListener();

	private class ScheduleStorageListener implements StorageListener {
		public void storageChanged(StorageEvent e) {
			if (e.getObject() instanceof ScheduledTransaction) {
				ScheduledTransaction s = (ScheduledTransaction) e.getObject();
				synchronized (schedules) {
					switch (e.getEventType()) {
					case StorageEvent.CHANGED: // modified
						// Its timing may have changed, so its place in the set may no longer be
						// found by comparison: it leaves by identity and goes back in at its next
						// run from now.
						for (Iterator<ScheduledTransaction> i = schedules.iterator(); i.hasNext();) {
							if (i.next() == s) {
								i.remove();
								Date time = new Date();
								s.getNextExecutionDate(time.after(currentDate) ? time : currentDate);
								schedules.add(s);
								break;
							}
						}
						break;
					case StorageEvent.ADDED: // created
						// Its first run is reckoned from now, not from the last run, which may lie
						// long past.
						Date now = new Date();
						s.getNextExecutionDate(now.after(currentDate) ? now : currentDate);
						schedules.add(s);
						break;
					case StorageEvent.DELETED: { // deleted
						schedules.remove(s);
						break;
					}
					}
				}

			}
		}

	}
}
