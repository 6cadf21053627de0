public final class MenuStrings {

    public static final String[] mainMenuItems;

    public static final String[] pauseMenuItems;

    static {
        // menu and gameMenu are local and are dropped once the static initializer ends.
        String menu[] = {"JOHN", "BEN", "JEM", "YOU"};
        mainMenuItems = new String[]{"START GAME",
            "INSTRUCTIONS",
            "SOUND ON",
            "ABOUT",
            "EXIT"};

        pauseMenuItems = new String[]{"RESUME",
            "INSTRUCTIONS",
            "SOUND OFF",
            "MAIN MENU",
            "EXIT"};

        String[] gameMenu = {"NEW GAME", "CONTINUE"};
    }
}
