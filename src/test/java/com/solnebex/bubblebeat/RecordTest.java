package com.solnebex.bubblebeat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evradex.MidpTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidpTestRunner.class)
public class RecordTest {

    @Before
    public void startApp() {
        newActivity();
    }

    /** What NeoMADMIDletActivity does for the record stores when it builds the MIDlet. */
    private static void newActivity() {
        MIDlet.DEFAULT_ACTIVITY = Robolectric.buildActivity(Activity.class).create().get();
        RecordStore.setApplicationName("com.solnebex.bubblebeat.BubbleBeatMIDlet");
    }

    @Test
    public void savedRecordsAreReadBackByANewActivity() {
        Record record = new Record();
        assertTrue(record.saveRecord("dparty2", 3, new byte[] {1, 2, 3}));
        assertTrue(record.saveRecord("dparty2", 6, new byte[] {6}));
        record.deleteRecord(6);

        newActivity();
        record = new Record();
        assertArrayEquals(new byte[] {1, 2, 3}, record.loadRecord("dparty2", 3));
        // Records 1 and 2 were added empty to reach id 3; deleteRecord empties record 6.
        assertNull(record.loadRecord("dparty2", 1));
        assertNull(record.loadRecord("dparty2", 6));
    }

    @Test
    public void absentStoreOrIdLoadsNull() {
        Record record = new Record();
        assertNull(record.loadRecord("dparty2", 1));
        record.saveRecord("dparty2", 2, new byte[] {2});
        assertNull(record.loadRecord("dparty2", 3));
    }

    @Test
    public void gameDataLoadsOnceDpHoldsARecord() throws Exception {
        assertFalse(GameData.load());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeBoolean(true);
        RecordStore dp = RecordStore.openRecordStore("dp", true);
        dp.addRecord(bytes.toByteArray(), 0, bytes.size());
        dp.closeRecordStore();
        assertTrue(GameData.load());
        // A GameData without a player plays nothing.
        new GameData().soundPlay(-1);
    }
}
