/*
 * Builds the feed URLs for one soccer sport and reads its matches and teams back from MongoDB. For
 * periodic work, getFeeds(scheduledFeed) first calls getActiveGames, which queries the match
 * collection for schedule documents whose scheduled time falls in the last GAMES_LAST_X_HOURS
 * hours. The daily summary and boxscore URLs are produced only when that query returns at least
 * one match. getHistoricalFeeds skips the match query and builds one summary URL and one boxscore
 * URL for each past day. The static FEEDS map is handed to the Sport constructor as the set of
 * scheduled feed names with their repeat periods.
 */
package jalvozo.parsing;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import jalvozo.Parser;
import jalvozo.error.DDError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/*
 * Scheduled Feeds list and helper methods for all feeds parsed via the EU API
 */
public class EU extends Sport
{	
	//FIELDS//
	public static int DAYS_OF_HISTORY = 20;
	
	/**
	 * Placeholders are the base URL, a date segment and the api key query. For example, base B,
	 * date D and key K give "B/matches/D/summary.xml?K".
	 */
	public static String URLPART_SUMMARY = "%s/matches/%s/summary.xml?%s";
	public static String URLPART_BOXSCORE = "%s/matches/%s/boxscore.xml?%s";

	public final static String MATCH_COLLECTION = "match";
	public final static String TEAM_COLLECTION = "team";
	
	//scheduled feeds
	
	public final static String SCHEDULE = "schedule";
	public final static String DAILY_SCHEDULE = "daily_schedule";
	public final static String SUMMARY = "summary";
	public final static String DAILY_SUMMARY = "daily_summary";
	public final static String BOXSCORE = "boxscore";
	public final static String DAILY_BOXSCORE = "daily_boxscore";
	public final static String HIERARCHY = "hierarchy";
	public final static String TEAM_PROFILE = "team_profile";
	public final static String PLAYER_PROFILE = "player_profile";
	public final static String PLAYER_RANKINGS = "player_rankings";
	public final static String STANDINGS = "standings";


	//SCHEDULED FEEDS TO PARSE FOR HISTORICAL DATA
	
	public static ArrayList<String> HISTORY_FEEDS = new ArrayList<String>();
	
	static {
		// Only these two daily feeds are requested per day by getHistoricalFeeds, which builds
		// them directly rather than reading this list.
		HISTORY_FEEDS.add(DAILY_SUMMARY);
		HISTORY_FEEDS.add(DAILY_BOXSCORE);
	}
	
	/**
	 * DAILY_SCHEDULE, SUMMARY, BOXSCORE and PLAYER_PROFILE have no entry here, and getFeeds
	 * returns an empty list for them.
	 */
	public static HashMap<String, Integer> FEEDS = new HashMap<String, Integer> ();

	static {
		// 60*60*8 = 28800 and 60*60*24 = 86400; the two daily match feeds take their period from
		// Config.realTimeScalingParameter instead of a fixed constant.
		FEEDS.put(SCHEDULE,        60*60*8);
		FEEDS.put(DAILY_SUMMARY,   Config.realTimeScalingParameter());
		FEEDS.put(DAILY_BOXSCORE,  Config.realTimeScalingParameter());
		FEEDS.put(HIERARCHY,       60*60*24);
		FEEDS.put(TEAM_PROFILE,    60*60*24);
		FEEDS.put(PLAYER_RANKINGS, 60*60*24);
		FEEDS.put(STANDINGS,       60*60*8);
	}
	
    //CONSTRUCTOR//
			
	public EU(){ super(Config.Sport.EU,FEEDS); }
	
	/*
	 * Constructor for subclasses that register under the NA sport, or the WC sport when false
	 */
	protected EU(boolean isNA) { super(isNA ? Config.Sport.NA : Config.Sport.WC,FEEDS); }
	
	
	/**
	 * Gives "<API_BASE_URL>/soccer-<access level and version setting>/<sport name>", so base B,
	 * setting S and name N become "B/soccer-S/N".
	 */
	@Override
	public String baseUrlAccessAndVersion(){
	    return String.format("%s/%s-%s/%s", 
	    		SportsData.API_BASE_URL, 
	    		"soccer",
	    		settings.get(SportsData.ACCESS_LEVEL_AND_API_VERSION),
	    		this.name());
	}
	
	/**
	 * No URL built here contains a season year, so null is returned.
	 */
	@Override
	protected String getSeasonYear(){
		//not required for EU
		return null;
	}
	
	
	//SCHEDULED FEEDS THAT WILL NEED TO BE CALLED PERIODICALLY - GENERATE URLS
	@Override
	public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed) {
		// Because the matches come from the recent schedule window, the daily feeds drop out
		// whenever no match was scheduled in the last GAMES_LAST_X_HOURS hours.
		return getFeeds(scheduledFeed, getActiveGames());
	}
	
	/*
	 * Returns a list of _ONE_ feed for "one time" feeds and _MANY_ feeds for active games
	 * feeds can be empty lists.
	 */
	public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed, ArrayList<Match> matches) {
		// Each branch adds zero, one or two feeds, so an empty result is normal for the skipped
		// names and for daily feeds with no matches.
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		
		if (scheduledFeed.name().compareTo(SCHEDULE) == 0){
			feeds.add(new Feed(scheduledFeed, String.format("%s/matches/schedule.xml?%s", 
					baseUrlAccessAndVersion(), 
					apiKey())));
			
		} else if(scheduledFeed.name().compareTo(DAILY_SCHEDULE) == 0 || scheduledFeed.name().compareTo(SUMMARY) == 0) {
			//do nothing
			
		} else if(scheduledFeed.name().compareTo(DAILY_SUMMARY) == 0){
			// A non-empty match list yields two feeds, one dated today and one dated yesterday;
			// the matches themselves are only counted, never put in the URL.
			if (matches.size() > 0) {
				feeds.add(new Feed(scheduledFeed, String.format(URLPART_SUMMARY, 
					baseUrlAccessAndVersion(),
					todayForFeed(),
					apiKey())));
				feeds.add(new Feed(scheduledFeed, String.format(URLPART_SUMMARY, 
						baseUrlAccessAndVersion(),
						yesterdayForFeed(),
						apiKey())));
			}
			
		} else if(scheduledFeed.name().compareTo(BOXSCORE) == 0){
			//do nothing
			
		} else if(scheduledFeed.name().compareTo(DAILY_BOXSCORE) == 0){
			if (matches.size() > 0) {
				feeds.add(new Feed(scheduledFeed, String.format(URLPART_BOXSCORE, 
						baseUrlAccessAndVersion(),
						todayForFeed(),
						apiKey())));
				feeds.add(new Feed(scheduledFeed, String.format(URLPART_BOXSCORE, 
						baseUrlAccessAndVersion(),
						yesterdayForFeed(),
						apiKey())));
			}
			
		} else if(scheduledFeed.name().compareTo(HIERARCHY) == 0){
			feeds.add(new Feed(scheduledFeed, String.format("%s/teams/hierarchy.xml?%s", 
					baseUrlAccessAndVersion(), 
					apiKey())));
			
		} else if(scheduledFeed.name().compareTo(TEAM_PROFILE) == 0){
			//do nothing
		} else if(scheduledFeed.name().compareTo(PLAYER_PROFILE) == 0){
			//do nothing
			
		} else if(scheduledFeed.name().compareTo(PLAYER_RANKINGS) == 0){
			feeds.add(new Feed(scheduledFeed, String.format("%s/players/leader.xml?%s", 
					baseUrlAccessAndVersion(), 
					apiKey())));
			
		} else if(scheduledFeed.name().compareTo(STANDINGS) == 0){
			feeds.add(new Feed(scheduledFeed, String.format("%s/teams/standing.xml?%s", 
					baseUrlAccessAndVersion(), 
					apiKey())));
			
		} else {
			// Unrecognised names are logged and still return the empty list.
			DDError.out(String.format("%-15s --> unimplemented scheduled feed!", scheduledFeed.name()));
		}
		
		return feeds;
	}
	
	
	
	//TEAM HELPERS//
	
	public class EUTeam extends Team
	{
		
		public EUTeam(DBObject dbo){
			super(dbo);
		}

	}	
	
	/*
	 * Get all the teams from the hierarchy feed
	 */
	public ArrayList<EUTeam> getTeams(){
		ArrayList<EUTeam> teams = new ArrayList<EUTeam>();
		// Team documents are matched on parent_api__id = "hierarchy", the tag DDParser stores
		// under PARENT_API__ID when a feed is parsed with that table name.
		DBCollection coll = this.getCollection(TEAM_COLLECTION);
		
		BasicDBObject target = new BasicDBObject("parent_api__id", HIERARCHY);
		
		DBCursor cursor = coll.find(target);


		DBObject o = null;
		EUTeam t = null;
		try {
		   while(cursor.hasNext()) {
			      o = cursor.next();
			      t = new EUTeam(o);
			      teams.add(t);
		   }
		   return teams;			
		} finally {
		   // Runs whether the loop finishes or an EUTeam constructor throws, so the cursor is
		   // released either way.
		   cursor.close();
		}
	}
	
	
	//GAME HELPERS//
	
	//model game description with any special function you need here
	public class Match extends Game
	{
		public Match(DBObject dbo){ super(dbo); }
		
	}
	
	public ArrayList<Match> getActiveGames() {
		// activeOnly is false, so every match scheduled in the window is returned, whatever its
		// status.
		return getGames(GAMES_LAST_X_HOURS, false);
	}

	public ArrayList<Match> getGames(Integer lastXHours, boolean activeOnly){
		ArrayList<Match> games = new ArrayList<Match>();
		DBCollection coll = getCollection(MATCH_COLLECTION);
		
		Date now = new Date();
		// The 1000L makes the product long; for 24 hours the offset is 24*60*60*1000 = 86,400,000
		// ms. A null lastXHours throws when unboxed.
		Date start = new Date(now.getTime() - (lastXHours * 60 * 60 * 1000L));
		// The window ends now and excludes it ($lt), so matches scheduled later are not returned.
		Date end = new Date(now.getTime() + 0);
		
		BasicDBObject range = new BasicDBObject().append("$gte", Scheduler.isoDate(start)).append("$lt", Scheduler.isoDate(end));
		// Only documents written from the schedule feed are searched, filtered by their
		// Game.SCHEDULED field within the range.
		BasicDBObject scheduled = new BasicDBObject()
			.append("parent_api__id", SCHEDULE)
			.append(Game.SCHEDULED, range);
		
		DBCursor cursor = coll.find(scheduled);
		// cursor.count() issues a separate count query, so it is only made in debug mode.
		if (Parser.GLOBAL_DEBUG) {
			DDError.out(String.format(
					"%s ... %s games in last [%s] hours ... range %s --> %s", 
					name(), cursor.count(), lastXHours, Scheduler.isoDate(start), Scheduler.isoDate(end)));
		}

		DBObject o = null;
		Match m = null;
		try {
		   while(cursor.hasNext()) {
			      o = cursor.next();
			      m = new Match(o);
			      if (activeOnly) {
				      if (m.isActive()) { games.add(m); }
			      }
			      else {
			    	  games.add(m);
			      }
		   }
		} finally {
			// tally the retrieved games by status
			int pregame=0; int active=0; int closed=0; int unknown=0;
			String unknownStatuses = "";
			for (Game gm : games) {
				if (gm.isPregame()) {
					pregame++;
				}
				else if (gm.isActive()) {
					active++;
				}
				else if (gm.isClosed()) {
					closed++;
				}
				else {
					unknown++;
					unknownStatuses += gm.status() + ", ";
				}
			}
			
			// Closed in the finally block after the tally, so an exception during iteration still
			// releases the cursor.
			cursor.close();
		}
		
		return games;
	}

	


	
	/*************************
	 * HISTORY FEEDS
	 */
	@Override
	public ArrayList<Feed> getHistoricalFeeds(int numDaysOfHistory) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		//for each day, get the history for summary and the boxscore
		
		int daysOfHistoryToParse = 0;
		
		// Zero selects the default of DAYS_OF_HISTORY (20) days; a negative value runs no
		// iterations and returns an empty list. For example, 3 gives days 0, 1 and 2 and so six
		// feeds.
		if (numDaysOfHistory == 0){
			daysOfHistoryToParse = DAYS_OF_HISTORY;
		}else{
			daysOfHistoryToParse = numDaysOfHistory;
		}
		
		for(int day = 0; day < daysOfHistoryToParse; day++){
			
			ScheduledFeed scheduledFeed = null;
			ScheduledFeedCustom sfc = null;
	
			try {
				// The lookup repeats each day; on failure the feeds gathered for earlier days are
				// returned, not discarded.
				scheduledFeed = Scheduler.getScheduledFeed(this.name(), DAILY_SUMMARY, false);
				sfc = new ScheduledFeedCustom(scheduledFeed, DAILY_SUMMARY);
			} catch (Exception e) {
				DDError.out(String.format("Error - Could not parse historical feeds!"));
				DDError.out(String.format("Is this sport (%s) enabled via your JalvoZo settings ???", this.name()));
				return feeds;
			}	
			
			
			// Day 0 passes todayForFeed(0) and day n passes -n, one URL per day offset.
			feeds.add(new Feed(scheduledFeed, String.format(URLPART_SUMMARY, 
				baseUrlAccessAndVersion(),
				todayForFeed(-day),
				apiKey())));
			

			try {
				scheduledFeed = Scheduler.getScheduledFeed(this.name(), DAILY_BOXSCORE, false);
				sfc = new ScheduledFeedCustom(scheduledFeed, DAILY_BOXSCORE);
			} catch (Exception e) {
				DDError.out(String.format("Error - Could not parse historical feeds!"));
				DDError.out(String.format("Is this sport (%s) enabled via your JalvoZo settings ???", this.name()));
				return feeds;
			}	
			
			feeds.add(new Feed(scheduledFeed, String.format(URLPART_BOXSCORE, 
					baseUrlAccessAndVersion(),
					todayForFeed(-day),
					apiKey())));

		}
		
		// Reports the total on stderr, for example 40 for the default 20 days.
		System.err.println(String.format("%s feeds in parseScheduledFeed()", feeds.size()));
		return feeds;
	}

	
	
	
	//TESTING//
	

	public static void main(String[] args){}
}
