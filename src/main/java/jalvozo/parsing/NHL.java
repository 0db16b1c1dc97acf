package jalvozo.parsing;

import java.util.ArrayList;

public class NHL extends NBA {
    // I think it's okay for this to be a few days off
    private static final int SEASON_OFFSET_IN_MONTHS = - 9;
    
    public NHL() {
        super(true);
    }
    
    /**
     * Overrides getActiveGames, so every inherited feed branch that calls it sees this list
     * instead.
     */
    @Override
    public ArrayList<Game> getActiveGames() {
        return getGames(GAMES_LAST_X_HOURS, true);
    }
    
    public static void main(String[] args) {
        new NHL();
    }
    
}
