/*
 * Keeps game data as numbered records in MIDP record stores, opening and closing the store inside
 * each call. saveRecord pads a store with empty records until the requested index exists and then
 * overwrites it, loadRecord reads that index back, and deleteRecord empties one fixed record.
 */
package com.solnebex.bubblebeat;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Record {

   /**
    * Reassigned by each call's open, so no call depends on what another call left here.
    */
   private RecordStore store;

   /**
    * Creates store dparty2 if needed and writes zero bytes into record 6; id is not read. If
    * record 6 doesn't exist, setRecord throws and the catch closes the store.
    */
   public final void deleteRecord(int id) {
        try {

            store = RecordStore.openRecordStore("dparty2",true);
            store.setRecord(6, null, 0,0); // empties record 6
            if(store!=null) {
                store.closeRecordStore();
            } 	
        }
        catch (RecordStoreException ex) {
        	ex.printStackTrace();
        	try { store.closeRecordStore(); } catch (Exception e) { }
        }
    }
   
    public final byte[] loadRecord(String recordStoreName, int id) {
        boolean found = false;
        byte[] data = null;
        try {
            store = RecordStore.openRecordStore(recordStoreName, false);
        }
        catch (RecordStoreException ignored) {
            store = null;
        }
        if(store != null) {

            try {
                // Record ids start at 1 and only index id is read, so an id below 1 or above the
                // count leaves found false and returns null.
                for(int i = 1; i <= store.getNumRecords(); i++) {
                    if(i == id) {
                        data = store.getRecord(i);
                        found = true;
                    } 
                }
            }
            catch (RecordStoreException ignored) {
            }
            try {
                if(store != null) {
                    store.closeRecordStore();
                }
            }
            catch (RecordStoreException e) {
            	e.printStackTrace();
            }            
            // found is set only when the loop reached id.
            if(!found) {
                data = null;
            }
        } 
        return data;
    }

    public final boolean saveRecord(String recordStoreName, int id, byte[] data) {
        try {
            store = RecordStore.openRecordStore(recordStoreName, true);
        }
        catch (RecordStoreException ignored) {
            store = null;
        }
        if(store == null) {
            return false;
        } 
        try {
            int numRecords = store.getNumRecords();
            // Example: a store with 2 records and id 5 gets three empty records, reaching 5, so
            // setRecord(5, ...) below has a target.
            if(id > numRecords) {
                byte[] nullData = new byte[0];
                while(numRecords < id) {
                    store.addRecord(nullData, 0, 0);
                    numRecords++;
                }
            }
        }
        catch (RecordStoreException ignored) {
        }
        try {
            for(int i = 1; i <= store.getNumRecords(); i++) {
                if(i == id) {
                    // data must not be null; its whole length replaces the record.
                    store.setRecord(i, data, 0, data.length);
                }
            }
        }
        catch (RecordStoreException ignored) {
        }
        try {
            if(store != null) {
                store.closeRecordStore();    
            }
        }
        catch (RecordStoreException e) {
        	e.printStackTrace();
        }
        // True once the store opened, even if a write above failed silently.
        return true;

    }
}
