import java.util.TimerTask;

public final class GameTimerTask extends TimerTask {

    private final CardGame game;

    public GameTimerTask(final CardGame g) {
        game = g;
    }

    public final void run() {
        
        // Autoplay ends only when the game is fully idle: state -1, no drag, animation or card
        // return in progress.
        if (game.autoplay && game.currentState == -1 && CardGame.isIdle(game) && !game.dragging && !CardGame.isAnimating(game) && !CardGame.isReturning(game)) {
            game.autoplay = false;
        } else {
            // A running animation or return sets its state and repaints, skipping queued moves,
            // auto-move and the win check on this tick.
            if (CardGame.isAnimating(game)) {
                // continue animation if necessary
                game.currentState = 14;
                CardGame.refresh(game);
                return;
            } else if (CardGame.isReturning(game)) {
                game.currentState = 13;
                CardGame.refresh(game);
                return;
            }

            if( game.movesPending ) {
                game.requestPendingMoves();
            } else if (game.autoMoving) {
                game.requestAutoMove();
            }
            
            if( game.inGame == false ) {
                game.requestWinScreen();
            }
            
        }

    }
}
