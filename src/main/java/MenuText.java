public final class MenuText {

    public static final String[] primary;

    public static final String[] secondary;

    static {
        // menu and gameMenu are local and are dropped once the static initializer ends.
        String menu[] = {"JOHN", "BEN", "JEM", "YOU"};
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

        String[] gameMenu = {"NEW GAME", "CONTINUE"};
    }
}
