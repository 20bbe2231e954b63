/*
 * Plays one looping MIDI track through MADMedia and checks for saved data in the record store
 * "dp". Every sound method tolerates a null media, which close sets so that later calls do
 * nothing. soundPlay reapplies the stored volume after playing, and soundStop rewinds so the next
 * play starts from the beginning.
 */
package com.solnebex.bubblebeat;

import com.evradex.mad.MADMedia;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameData {

    private int soundLevel;
    private MADMedia media;

    public GameData() {
    }

    /**
     * A loop count of -1 repeats the track indefinitely; any setup failure is only printed.
     */
    public GameData(int res) {
        try {
            media = MADMedia.addMedia(res, "audio/mid");
            media.setLoopCount(-1);
            media.load();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only if store "dp" already exists (false means it is not created), holds a
     * record, and that record starts with a readable boolean, whose value is discarded. With no
     * comparator the enumeration order is not defined, so any record may be the one read.
     */
    public static boolean load() {
        RecordStore recordstore = null;
        byte data[] = null ;
        try {
            recordstore = RecordStore.openRecordStore("dp", false);
            RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
            if (recordenumeration.hasNextElement())
                data = recordstore.getRecord(recordenumeration.nextRecordId());
        } catch (RecordStoreFullException recordstorefullexception) {
            return false;
        } catch (RecordStoreNotFoundException recordstorenotfoundexception) {
            recordstorenotfoundexception.printStackTrace();
            data = null ;
        } catch (RecordStoreException recordstoreexception) {
            recordstoreexception.printStackTrace();
            data = null ;
        }
        if (data != null) {
            DataInputStream datainputstream = new DataInputStream(new ByteArrayInputStream(data));
            try {
                datainputstream.readBoolean();
                recordstore.closeRecordStore();
                return true;
            } catch (Exception exception) {
                exception.printStackTrace();
                try { recordstore.closeRecordStore(); } catch (RecordStoreException e) { }
                return false;
            }

        } else {
            // recordstore stays null when opening failed, so it is closed only if it was opened.
            try { if (recordstore != null) recordstore.closeRecordStore(); } catch (RecordStoreException e) { }
            return false;
        }
    }

    public void close() {
        if (media != null) {
            try {
                media.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            media = null;
            System.gc();
        }
    }

    public void soundLevel(int i) {
        soundLevel = i;
        try {
            MADMedia.setMainVolume(100);
            if (media != null)
                media.setTrackVolume(soundLevel * 50);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void soundPause() {
        try {
            if (media != null) {
                // State 2 is the value soundPlay treats as already playing, so only that state is
                // paused.
                if (media.getPlayerState() == 2) {
                    media.pause();
                }
            }
        } catch (Exception e) {
        }
    }

    public void soundPlay(int loop) {
        if (media != null && media.getPlayerState() != 2) {
            try {
                // A loop of 0 keeps the previous loop count.
                if (loop != 0)
                    media.setLoopCount(loop);
                media.play();
                // Reapply the stored level now that the track has started.
                soundLevel(soundLevel);
            } catch (Exception e) {
            }
        }
    }

    public void soundStop() {
        try {
            if (media != null) {
                if (media.getPlayerState() == 2)
                    media.stop();
                media.setTime(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
