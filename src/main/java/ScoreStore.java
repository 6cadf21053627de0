/*
 * Reads saved scores from a device record store and returns them sorted by integer value, smallest
 * first. loadScores opens or creates the store, places each record's single UTF string into an
 * array sized to the record count, closes the store, then passes the array to sortScores.
 * sortScores reorders that same array in place and returns it.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ScoreStore {

    private static String recordStoreName = "savehighscore";

    public final String[] loadScores() {
        String[] scores = null;
        RecordStore rs = null;
        int index = 0;
        DataInputStream instream = null;
        try {
            // Passing true creates the store when it is absent, so a first run yields an empty
            // array.
            rs = RecordStore.openRecordStore(recordStoreName, true);
            RecordEnumeration renum = rs.enumerateRecords(null, null, false);
            index = rs.getNumRecords();
            scores = new String[index];
            while (renum.hasNextElement()) {
                byte[] scoreData = rs.getRecord(renum.nextRecordId());
                instream = new DataInputStream(new ByteArrayInputStream(scoreData));
                String str = instream.readUTF();
                // Slots fill from the end backward: with 3 records, the first string read lands at
                // index 2.
                scores[--index] = str;

            }
        } catch (Exception e) {
        } finally {
            // Closing runs even after a read error, so the store is not left open.
            try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) {}
        }

        // sort the array
        scores = sortScores(scores);
        return scores;

    }

    private static String[] sortScores(String[] scores) {
        int val1, val2;
        String temp;
        // allow to work with null array
        try {
            if (scores != null) {
                for (int i = 0; i < scores.length; i++) {
                    for (int j = i; j < scores.length; j++) {
                        // A string that does not parse aborts the sort, and the array is returned
                        // partly ordered.
                        val1 = Integer.parseInt(scores[i]);
                        val2 = Integer.parseInt(scores[j]);
                        if (val1 > val2) {
                            temp = scores[i];
                            scores[i] = scores[j];
                            scores[j] = temp;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return scores;
    }
}
