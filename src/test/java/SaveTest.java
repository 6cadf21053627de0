/*
 * Reads the save back from the savegame record store and checks that two host pauses leave one
 * record, starting with pile 0's size and cards.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SaveTest extends MidletDriver {

    /** The game's record store holds one record: the saved state, pile 0 first. */
    static DataInputStream savedState() throws Exception {
        RecordStore store = RecordStore.openRecordStore("savegame", false);
        assertEquals(1, store.getNumRecords());
        // Takes the newest record's id, one below the next id to be assigned.
        byte[] data = store.getRecord(store.getNextRecordID() - 1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    @Test
    public void hostPauseSavesTheGameAsOneRecord() throws Exception {
        board();
        MIDletBridge.getMIDletAccess(canvas.midlet).pauseApp();
        // A second pause must not add a record.
        MIDletBridge.getMIDletAccess(canvas.midlet).pauseApp();
        DataInputStream in = savedState();
        assertEquals(7, in.readInt());
        for (int j = 0; j < 7; j++) assertEquals(game().piles[0].valueAt(j), in.readInt());
    }
}
