/*
 * Starts the game: on the first start it builds and shows the full-screen canvas, and on pause or
 * exit it writes the game state to a record store. It also owns one looping MIDI background player
 * held in static fields, which the static music methods create and dispose of. startMusic loads
 * the resource through the static instance set in startApp and registers it as the player
 * listener, so startApp must run before music starts.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GameMIDlet extends MIDlet implements PlayerListener {
   
    private String recordStoreName = "savegame";
    public  CardGame gameState;

    private static GameMIDlet instance;
    private static Display display;
    private static CardGameCanvas canvas;
    public static Graphics graphics;
    private static Player bgPlayer; //background music

    public final void startApp() {
        try {
            instance = this;
            // Resuming after pauseApp finds display already set and keeps the existing canvas
            // instead of building a second one.
            if (display == null) {
                display = Display.getDisplay(this);
                canvas = new CardGameCanvas(this);
                canvas.setFullScreenMode(true);
                canvas.initLayout();       
                canvas.run(); 
                display.setCurrent(canvas);
            }          
        } catch (Exception ex) {
            System.out.println("start up exception."+ex);
        }
    }

    public final void pauseApp() {
       saveProgress();
    }

    public final void destroyApp(boolean unconditional) {
        saveProgress();
   }


    public final void saveProgress() {
        // Nothing is saved until gameState has been assigned.
        if (gameState == null) return;
        RecordStore rs = null;
        try {
            byte[] data = gameState.saveState();
            rs = RecordStore.openRecordStore(recordStoreName, true);
            // The store holds one record: the first save adds it, and later saves overwrite the
            // record whose ID is one below the next ID to be issued.
            if (rs.getNumRecords() < 1) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(rs.getNextRecordID() - 1, data, 0, data.length);
            }
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the store even when a write fails; all other save errors
            // are dropped.
            try { if (rs != null) rs.closeRecordStore(); } catch (Exception ignored) {}
        }
    }

    // ==================== PlayerListener ====================
   
    public final void playerUpdate(Player p, String event, Object eventData) { }

    // ==================== Music ====================
   
    public static void startMusic() {
        try {
            // Calling this while the music is playing does nothing, so at most one player runs.
            if (bgPlayer != null && bgPlayer.getState() == Player.STARTED) return;
            bgPlayer = Manager.createPlayer(instance.getClass().getResourceAsStream("/bgsound.mid"), "audio/midi");

            bgPlayer.realize();
            bgPlayer.prefetch();
           
            bgPlayer.addPlayerListener(instance);
            // A loop count of -1 repeats the tune without end, and level 100 is the top of the
            // VolumeControl range.
            bgPlayer.setLoopCount(-1);
            VolumeControl vc = (VolumeControl) bgPlayer.getControl("VolumeControl");
	    if (vc != null) vc.setLevel(100);
	    bgPlayer.start();
        } catch (Exception e) {
            try {
                bgPlayer.close();
            } catch (Exception ignored) {}
        }
    }

    public static void stopMusic() {
        if (bgPlayer != null) {
            // Each step has its own try so that a failure does not skip the later steps; clearing
            // bgPlayer lets startMusic build a fresh player.
            try { bgPlayer.stop(); } catch (Exception ignored) {}
            try { bgPlayer.deallocate(); } catch (Exception ignored) {}
            try { bgPlayer.close(); } catch (Exception ignored) {}
            bgPlayer = null;
        }
    }   
}
