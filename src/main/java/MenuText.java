/**
 * Holds two five-entry arrays of uppercase menu labels, filled once in the static block when the
 * class loads.
 */
public final class MenuText {

    public static final String[] primary;

    public static final String[] secondary;

    static {
        primary = new String[]{"START GAME",
            "INSTRUCTIONS",
            "SOUND ON",
            "ABOUT",
            "EXIT"};

        secondary = new String[]{"RESUME",
            "INSTRUCTIONS",
            "SOUND OFF",
            "MAIN MENU",
            "EXIT"};
    }
}
