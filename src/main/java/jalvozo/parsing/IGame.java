package jalvozo.parsing;

import java.util.Date;

/*
 * These are the minimal set of game related methods in order for the scheduler to work properly.
 */
public interface IGame {

	/*
	 * I use a generic enum across all sports for a high level status:
	 */
	public static enum Status {
		  /**
		   * Each sport maps its own status strings onto these three phases.
		   */
		  PREGAME, INGAME, POSTGAME
	}
	/*
	 * This should tell us the high level status of the match, I.E. pregame inprogressgame, or postgame...
	 */
	public abstract Status status();
	
	/*
	 * The start time of the game
	 */
	public abstract Date start();
	
	/*
	 * A flag that can be used to skip individual games and NOT parse them
	 */
	public abstract boolean shouldParse();
	
	/*
	 * This is the feed that contains the updated information on each game
	 */
	public abstract Feed feed();
}
