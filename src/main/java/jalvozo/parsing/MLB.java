/*
 * Builds the lists of MLB feed URLs to fetch for each scheduled feed name, and gives the Sport
 * base class the refresh interval of each feed. Game and team documents are read from the game and
 * team collections and wrapped in the inner MLBGame and MLBTeam classes. Per-game and per-team
 * feeds then expand into one URL for each game or team. getFeeds chooses its branch by the
 * scheduled feed's name. getHistoricalFeeds fetches games from a past window and runs the box
 * score, summary and play-by-play branches over them, and the summary branch calls getFeeds again
 * to add a schedule feed.
 */
package jalvozo.parsing;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import jalvozo.Parser;
import jalvozo.error.DDError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Each URL is the versioned base URL, a path, and apiKey() as the query string. The static
 * collections below are filled when the class loads, so they are complete before the constructor
 * passes FEEDS up.
 */
public class MLB extends Sport {
	public static final String GAME_COLLECTION = "game";
	public static final String TEAM_COLLECTION = "team";
	
	public static final String SCHEDULE_PRE = "schedule_pre";
	public static final String SCHEDULE_REG = "schedule_reg";
	public static final String SCHEDULE_PST = "schedule_pst";
	/**
	 * These are the values a game document's parent_api__id must have for getGames to select it;
	 * the list goes straight into a $in query.
	 */
	public static final ArrayList<String> SCHEDULES_PARENT_API_IDS = new ArrayList<String>();
	static { SCHEDULES_PARENT_API_IDS.add(SCHEDULE_PRE); 
	         SCHEDULES_PARENT_API_IDS.add(SCHEDULE_REG); 
	         SCHEDULES_PARENT_API_IDS.add(SCHEDULE_PST); }
	
	public static final String DAILY_CHANGE_LOG = "daily_change_log";
	public static final String VENUES = "venues";
	
	public static final String EVENTS = "events";
	public static final String DAILY_EVENTS = "dailyevents";
	
	public static final String STANDINGS_PRE = "standings_pre";
	public static final String STANDINGS_REG = "standings_reg";
	public static final String STANDINGS_PST = "standings_pst";
	
	public static final String RANKINGS_PRE = "rankings_pre";
	public static final String RANKINGS_REG = "rankings_reg";
	public static final String RANKINGS_PST = "rankings_pst";
	
	public static final String SPLITS_PRE = "splits_pre";
	public static final String SPLITS_REG = "splits_reg";
	public static final String SPLITS_PST = "splits_pst";
	
	public static final String SEASONSTATS_PRE = "seasonstats_pre";
	public static final String SEASONSTATS_REG = "seasonstats_reg";
	public static final String SEASONSTATS_PST = "seasonstats_pst";
	
	public static final String PBP = "pbp"; // GAME feed
	public static final String BOXSCORES = "boxscores"; // GAME feed
	public static final String SUMMARY = "summary";     // GAME feed
	public static final String DAILY_SUMMARY = "daily_summary";
	
	public static final String TEAM_PROFILE = "team_profile"; // TEAM feed
	public static final String ROSTERS_ACTIVE = "rostersactive"; // TEAM feed
	public static final String ROSTERS_FULL = "rostersfull";     // TEAM feed
	
	public static final String HIERARCHY = "hierarchy";
	public static final String DEPTHCHARTS = "depthcharts";
	
	public static final String GLOSSARY = "glossary";
	public static final String IMAGES = "images";
	
	/**
	 * getSeasonYear subtracts this many months from today, so a January date still maps to the
	 * previous calendar year's season.
	 */
	public static final int SEASON_OFFSET_IN_MONTHS = -1;
	
	/**
	 * getHistoricalFeeds replays these feeds in this insertion order: box scores, then summary,
	 * then play-by-play.
	 */
	public static ArrayList<String> HISTORY_FEEDS = new ArrayList<String>();
	static {
		HISTORY_FEEDS.add(BOXSCORES);
		HISTORY_FEEDS.add(SUMMARY);
		HISTORY_FEEDS.add(PBP);
	}
	
	public static ArrayList<String> SEASON_TYPES = new ArrayList<String>();
	static { SEASON_TYPES.add("PRE"); 
	         SEASON_TYPES.add("REG"); 
	         SEASON_TYPES.add("PST"); }
	
	// FEED -> TICK in seconds
	// ---------------------------------------------------------------------------------------
	public static HashMap<String, Integer> FEEDS = new HashMap<String, Integer>();
	static {
		// GAME FEEDS
		FEEDS.put(DAILY_CHANGE_LOG, 86400);

		// Ticks are in seconds: 86400 is one day, 28800 is eight hours, 604800 is one week.
		FEEDS.put(SCHEDULE_PRE,      86400);
		FEEDS.put(SCHEDULE_REG, 28800);
		FEEDS.put(SCHEDULE_PST, 28800);
		
		// The live game feeds add small, distinct offsets to one shared scaling value from Config.
		// With a value of 10, box score, summary and play-by-play tick at 17, 13 and 23 seconds.
		FEEDS.put(BOXSCORES,   Config.realTimeScalingParameter() + 7); // GAME feed
		FEEDS.put(SUMMARY,     Config.realTimeScalingParameter() + 3); // GAME feed
		FEEDS.put(DAILY_SUMMARY, 7200);
		FEEDS.put(STANDINGS_PRE, 43200);
		FEEDS.put(STANDINGS_REG, 43200);
		FEEDS.put(STANDINGS_PST, 43200);
		FEEDS.put(RANKINGS_PRE,  302400);
		FEEDS.put(RANKINGS_REG,  43200);
		FEEDS.put(RANKINGS_PST,  43200);
	
		// OTHER FEEDS
		FEEDS.put(VENUES, 604800);
		FEEDS.put(PBP, Config.realTimeScalingParameter() + 13); // GAME feed
		FEEDS.put(ROSTERS_FULL, 21600);
		FEEDS.put(HIERARCHY,    604800);
		FEEDS.put(DEPTHCHARTS,  28800);
		FEEDS.put(TEAM_PROFILE, 86400);

		FEEDS.put(SPLITS_PRE,       604800);
		FEEDS.put(SPLITS_REG,       86400);
		FEEDS.put(SPLITS_PST,       172800);

		FEEDS.put(SEASONSTATS_PRE,  604800);
		FEEDS.put(SEASONSTATS_REG,  86400);
		FEEDS.put(SEASONSTATS_PST,  172800);

		FEEDS.put(GLOSSARY, 604800);
		FEEDS.put(IMAGES,   604800);
	}
	// ---------------------------------------------------------------------------------------
	
	public MLB() {
		// The static initialisers have fully populated FEEDS before any instance exists, so the
		// base class receives the whole feed-to-tick map.
		super(Config.Sport.MLB, FEEDS);
	}
	
	// Implementation of Game ---------------------------------------------------------------
	// Implementation of Game ---------------------------------------------------------------
	// Implementation of Game ---------------------------------------------------------------
	// Implementation of Game ---------------------------------------------------------------
	// Implementation of Game ---------------------------------------------------------------
	public class MLBGame extends Game {
		public static final String SCHEDULED_START = "scheduled";
		public MLBGame(DBObject dbo) { super(dbo); }
		
		/**
		 * Returns null when the document has no parent_api__id, and the isSeason checks below then
		 * throw NullPointerException. Games from getGames always carry one of the three schedule
		 * ids because of its $in filter.
		 */
		public String getParentApiId() { return (String) dbo.get("parent_api__id"); }
		public boolean isSeasonPre() { return getParentApiId().equals(SCHEDULE_PRE); }
		public boolean isSeasonReg() { return getParentApiId().equals(SCHEDULE_REG); }
		public boolean isSeasonPst() { return getParentApiId().equals(SCHEDULE_PST); }
	}
	
	//  - - - - - - - - - - - - - - - - - - - - - - - - - -- - - - - - - ------------------------
	public ArrayList<MLBGame> getGames(Integer lastXHours, boolean activeOnly) {
		// A future offset of 0 selects the past-window mode of the three-argument overload.
		return getGames(lastXHours, activeOnly, 0);
	}

	//  - - - - - - - - - - - - - - - - - - - - - - - - - -- - - - - - - ------------------------
	public ArrayList<MLBGame> getGames(Integer lastXHours, boolean activeOnly, Integer hoursInFuture) {
		ArrayList<MLBGame> games = new ArrayList<MLBGame>();
		DBCollection coll = getCollection(GAME_COLLECTION);
		
		Date now = new Date();
		// Both Integer arguments are unboxed, so null throws NullPointerException. The trailing
		// 1000L widens the product to long, so 48 hours becomes 172,800,000 ms.
		Date start = new Date(now.getTime() - (lastXHours * 60 * 60 * 1000L));
		Date end   = new Date(now.getTime() + (GAMES_PARSE_MIN_EARLY * 60 * 1000L));
		
		// With hoursInFuture 0 the window is [now minus lastXHours hours, now plus
		// GAMES_PARSE_MIN_EARLY minutes), which also takes in games due to start shortly.
		// Otherwise lastXHours is ignored and the window is [now, now plus hoursInFuture hours),
		// so 6 spans the next 21,600,000 ms.
		if(hoursInFuture == 0) {
			start = new Date(now.getTime() - (lastXHours * 60 * 60 * 1000L));
			end   = new Date(now.getTime() + (GAMES_PARSE_MIN_EARLY * 60 * 1000L));
		}
		else {
			start = new Date(now.getTime());
			end   = new Date(now.getTime() + (hoursInFuture * 60 * 60 * 1000L));
		}
						
		// The lower bound is inclusive ($gte) and the upper exclusive ($lt), so windows that meet
		// end to end never select the same game twice.
		BasicDBObject range = new BasicDBObject().append("$gte", Scheduler.isoDate(start))
				                                 .append("$lt",  Scheduler.isoDate(end));
		// Both conditions must hold: the game belongs to one of the three season schedules and is
		// scheduled inside the window.
		BasicDBObject scheduled = new BasicDBObject()
				        .append("parent_api__id", new BasicDBObject("$in", SCHEDULES_PARENT_API_IDS))
				        .append("scheduled", range);
		
		DBCursor cursor = coll.find(scheduled);
		
		// cursor.count() runs a separate count on the server and does not advance the cursor, so
		// the loop below still sees every match.
		if(Parser.GLOBAL_DEBUG) {
			DDError.out(String.format("%s ... %s games in last [%s] hours ... range %s --> %s",
					name(), cursor.count(), lastXHours, Scheduler.isoDate(start), Scheduler.isoDate(end)));
		}
		
	    DBObject o = null;
		MLBGame g = null;
		try {
			while(cursor.hasNext()) {
				o = cursor.next();
				g = new MLBGame(o);
								
				boolean closed = g.isClosed();
				// With activeOnly true, every game not yet closed is kept (pregame, in progress or
				// unrecognised status); with false, every game is kept whatever its status.
				if(!closed && activeOnly) {
					games.add(g);
				}
				else if(!activeOnly) {
					games.add(g);
				}
			}
		}
		finally {
			int pregame = 0;
			int active = 0;
			int closed = 0;
			int unknown = 0;
			String unknownStatuses = "";
			for(Game gm : games) {
				if(gm.isPregame()) { pregame++; }
				else if(gm.isActive()) { active++; }
				else if(gm.isClosed()) { closed++; }
				else { unknown++; unknownStatuses += gm.status() + ", "; }
			}
			// Closing in finally releases the server cursor even when building an MLBGame throws.
			cursor.close();
		}

		return games;
	}
	
	public ArrayList<MLBGame> getActiveGames() {
		// Returns games not yet closed among those scheduled in the last GAMES_LAST_X_HOURS hours
		// or starting within GAMES_PARSE_MIN_EARLY minutes.
		return getGames(GAMES_LAST_X_HOURS, true);
	}
	
	//  - - - - - - - - - - - - - - - - - - - - - - - - - -- - - - - - - ------------------------
	@Override
	public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed) {
		// The database is queried on every call, so each scheduled tick sees current game
		// statuses.
		ArrayList<MLBGame> games = getActiveGames();
		return getFeeds(scheduledFeed, games);
	}
	
	/**
	 * The name is matched exactly against the constants above. Single-URL branches fall through to
	 * the final return, and branches that loop over games or teams return early with the same
	 * list. Only the summary, play-by-play and box score branches use the games argument.
	 */
	public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed, ArrayList<MLBGame> games) {
		String scheduledFeedName = scheduledFeed.name(); // e.g. "schedule_pre"
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		
		// Schedule feeds...
		if(scheduledFeedName.equals(SCHEDULE_PRE)) {
			// getSeasonYear() is recomputed on each call, so the year in the URL follows the
			// one-month offset.
			feeds.add(new Feed(scheduledFeed, String.format("%s/games/%s/PRE/schedule.xml?%s", 
					baseUrlAccessAndVersion(),
					getSeasonYear(),
					apiKey())));
		}
		else if(scheduledFeedName.equals(SCHEDULE_REG)) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/games/%s/REG/schedule.xml?%s",
					baseUrlAccessAndVersion(),
					getSeasonYear(),
					apiKey())));
		}
		else if(scheduledFeedName.equals(SCHEDULE_PST)) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/games/%s/PST/schedule.xml?%s", 
					baseUrlAccessAndVersion(),
					getSeasonYear(),
					apiKey())));
		}
		else if(scheduledFeedName.equals(DAILY_CHANGE_LOG)) {
			// todayForFeed with offset 0 supplies today's date segment; the daily summary branch
			// below uses negative offsets for earlier days.
			feeds.add(new Feed(scheduledFeed, String.format("%s/league/%s/changes.xml?%s",
					baseUrlAccessAndVersion(),
					todayForFeed("/", true, 0),
					apiKey())));
		}
		else if(scheduledFeedName.compareTo(VENUES) == 0) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/league/venues.xml?%s", baseUrlAccessAndVersion(), apiKey())));
		}
		else if(scheduledFeedName.equals(DAILY_SUMMARY)) {
			// This branch builds six URLs, for today and the five days before it, with offsets 0
			// through -5.
			int i = 0;
			// One summary feed per day, for the current day and the days before it
			for(i = 0; i < 6; i++) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/games/%s/summary.xml?%s",
						baseUrlAccessAndVersion(),
						todayForFeed("/", true, -i),
						apiKey())));
			}
			return feeds;
		}
		else if(scheduledFeedName.equals(STANDINGS_PRE)) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/PRE/standings.xml?%s",
					baseUrlAccessAndVersion(),
					getSeasonYear(),
					apiKey())));
		}
		else if(scheduledFeedName.equals(STANDINGS_REG)) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/REG/standings.xml?%s",
					baseUrlAccessAndVersion(),
					getSeasonYear(),
					apiKey())));
		}
		else if(scheduledFeedName.equals(STANDINGS_PST)) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/PST/standings.xml?%s",
					baseUrlAccessAndVersion(),
					getSeasonYear(),
					apiKey())));
		}
		else if(scheduledFeedName.equals(RANKINGS_PRE)) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/PRE/rankings.xml?%s",
					baseUrlAccessAndVersion(),
					getSeasonYear(),
					apiKey())));
		}
		else if(scheduledFeedName.equals(RANKINGS_REG)) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/REG/rankings.xml?%s",
					baseUrlAccessAndVersion(),
					getSeasonYear(),
					apiKey())));
		}
		else if(scheduledFeedName.equals(RANKINGS_PST)) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/PST/rankings.xml?%s",
					baseUrlAccessAndVersion(),
					getSeasonYear(),
					apiKey())));
		}
		
		// SPLITS feeds...
		else if(scheduledFeedName.equals(SPLITS_PRE)) {
			// Builds one URL per team document from getTeams(); if no hierarchy teams are stored,
			// the list stays empty.
			for(MLBTeam mlbTeam : getTeams()) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/PRE/teams/%s/splits.xml?%s",
						baseUrlAccessAndVersion(),
						getSeasonYear(),
						mlbTeam.id(),
						apiKey())));
			}
			return feeds;
		}
		else if(scheduledFeedName.equals(SPLITS_REG)) {
			for(MLBTeam mlbTeam : getTeams()) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/REG/teams/%s/splits.xml?%s",
						baseUrlAccessAndVersion(),
						getSeasonYear(),
						mlbTeam.id(),
						apiKey())));
			}
			return feeds;
		}
		else if(scheduledFeedName.equals(SPLITS_PST)) {
			for(MLBTeam mlbTeam : getTeams()) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/PST/teams/%s/splits.xml?%s",
						baseUrlAccessAndVersion(),
						getSeasonYear(),
						mlbTeam.id(),
						apiKey())));
			}
			return feeds;
		}
		
		// SEASONSTATS feeds...
		else if(scheduledFeedName.equals(SEASONSTATS_PRE)) {
			for(MLBTeam mlbTeam : getTeams()) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/PRE/teams/%s/statistics.xml?%s",
						baseUrlAccessAndVersion(),
						getSeasonYear(),
						mlbTeam.id(),
						apiKey())));
			}
			return feeds;
		}
		else if(scheduledFeedName.equals(SEASONSTATS_REG)) {
			for(MLBTeam mlbTeam : getTeams()) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/REG/teams/%s/statistics.xml?%s",
						baseUrlAccessAndVersion(),
						getSeasonYear(),
						mlbTeam.id(),
						apiKey())));
			}
			return feeds;
		}
		else if(scheduledFeedName.equals(SEASONSTATS_PST)) {
			for(MLBTeam mlbTeam : getTeams()) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/PST/teams/%s/statistics.xml?%s",
						baseUrlAccessAndVersion(),
						getSeasonYear(),
						mlbTeam.id(),
						apiKey())));
			}
			return feeds;
		}
		
		// (Game Specific) feeds...
		else if(scheduledFeedName.equals(SUMMARY)) {
			// Builds one summary URL per game passed in; with the active-game list, that covers
			// games in progress or about to start.
			for(MLBGame g : games) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/games/%s/summary.xml?%s",
						baseUrlAccessAndVersion(),
						g.id(),
						apiKey())));
			}
			
			// Also add the schedule feed for the season type of the last listed game
			try {
				String scheduledFeedCustomName = null;
				// Each pass overwrites the name, so only the last game in list order decides it. A
				// game that is neither preseason nor regular season counts as postseason. With no
				// games the name stays null and no schedule feed is added.
				for(MLBGame g : games) {
					if(     g.isSeasonPre()) { scheduledFeedCustomName = SCHEDULE_PRE; }
					else if(g.isSeasonReg()) { scheduledFeedCustomName = SCHEDULE_REG; }
					else                     { scheduledFeedCustomName = SCHEDULE_PST; }
				}
				if(scheduledFeedCustomName != null) {
					ScheduledFeed schedFeed = null;
					ScheduledFeedCustom sfc = null;
					// The DAILY_SUMMARY scheduled feed serves as the base of the custom wrapper,
					// so it must be configured for this sport. The recursive call picks its branch
					// from sfc's name(), and its result is appended after the per-game URLs.
					schedFeed = Scheduler.getScheduledFeed(this.name(), DAILY_SUMMARY);
					sfc = new ScheduledFeedCustom(schedFeed, scheduledFeedCustomName);
					ArrayList<Feed> customFeeds = getFeeds(sfc, games);
					feeds.addAll(customFeeds);								
				}
			}
			catch(Exception e) {
				// Any failure here only drops the extra schedule feed; the per-game summary URLs
				// already added are still returned.
				DDError.out("Error - Could not parse custom/special schedule feed!");
			}
		}
		
		else if(scheduledFeedName.compareTo(PBP) == 0) {
			for(MLBGame g : games) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/games/%s/pbp.xml?%s", baseUrlAccessAndVersion(), g.id(), apiKey())));
			}
			return feeds;
		}
		else if(scheduledFeedName.compareTo(BOXSCORES) == 0) {
			for(MLBGame g : games) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/games/%s/boxscore.xml?%s", baseUrlAccessAndVersion(), g.id(), apiKey())));
			}
			return feeds;
		}
			
		// Other feeds that do NOT take date parameters...
		else if(scheduledFeedName.compareTo(ROSTERS_ACTIVE) == 0) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/league/active_rosters.xml?%s", baseUrlAccessAndVersion(), apiKey())));
		}
		else if(scheduledFeedName.compareTo(ROSTERS_FULL) == 0) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/league/full_rosters.xml?%s", baseUrlAccessAndVersion(), apiKey())));
		}
		
		// Team feeds
		else if(scheduledFeedName.equals(TEAM_PROFILE)) {
			for(MLBTeam mlbTeam : getTeams()) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/teams/%s/profile.xml?%s", 
						baseUrlAccessAndVersion(),
						mlbTeam.id(),
						apiKey())));
			}
			return feeds;
		}
		
		// Other feeds that do NOT take date parameters...
		else if(scheduledFeedName.compareTo(HIERARCHY) == 0) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/league/hierarchy.xml?%s", baseUrlAccessAndVersion(), apiKey())));
		}
		else if(scheduledFeedName.compareTo(DEPTHCHARTS) == 0) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/league/depth_charts.xml?%s", baseUrlAccessAndVersion(), apiKey())));
		}
		else if(scheduledFeedName.compareTo(GLOSSARY) == 0) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/league/glossary.xml?%s", baseUrlAccessAndVersion(), apiKey())));
		}
		else if(scheduledFeedName.compareTo(IMAGES) == 0) {
			// The headshot manifest uses its own base URL, provider segment and key rather than
			// those of the stats API.
			feeds.add(new Feed(scheduledFeed, String.format("%s/%s/players/headshots/manifests/all_assets.xml?%s", baseUrlImagesAndVersion(), IMAGE_PROVIDER, apiKeyImages())));
		}
		
		// Feed not implemented...
		else {
			// An unrecognised name returns an empty list; the message is printed only when
			// Parser.GLOBAL_DEBUG is on.
			if(Parser.GLOBAL_DEBUG) {
				DDError.out(String.format("%s ... %-15s --> unimplemented scheduled feed!", name(), scheduledFeedName));
			}
		}

		return feeds;
	}

	// Implementation of Team----------------------------------------------------------------
	// Implementation of Team----------------------------------------------------------------
	// Implementation of Team----------------------------------------------------------------
	// Implementation of Team----------------------------------------------------------------
	// Implementation of Team----------------------------------------------------------------
	public class MLBTeam extends Team {
		public MLBTeam(DBObject dbo) {
			super(dbo);
		}
	}
	
	/**
	 * Selects team documents whose parent_api__id equals HIERARCHY, in cursor order, and closes
	 * the cursor even if wrapping a document fails.
	 */
	public ArrayList<MLBTeam> getTeams() {
		ArrayList<MLBTeam> teams = new ArrayList<MLBTeam>();
		DBCollection coll = getCollection(TEAM_COLLECTION);
		
		BasicDBObject target = new BasicDBObject("parent_api__id", HIERARCHY);
		DBCursor cursor = coll.find(target);
		
	    DBObject o = null;
		MLBTeam t = null;
		try {
			while(cursor.hasNext()) {
				o = cursor.next();
				t = new MLBTeam(o);
				teams.add(t);
			}
		}
		finally {
			cursor.close();
		}
		
		return teams;
	}
	
	// Season year, shifted by SEASON_OFFSET_IN_MONTHS ---------------------------------------
	@Override
	protected String getSeasonYear() {
		// Calendar.getInstance uses the default time zone. Moving back one month means a January
		// date yields the previous year, and any date from February on yields the current year.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, SEASON_OFFSET_IN_MONTHS);
		return Integer.toString(c.get(Calendar.YEAR));
	}
	
	// Historical feeds...
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	// ----------------------------------------------------------------------------
	@Override
	public ArrayList<Feed> getHistoricalFeeds(int numDaysOfHistory) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		
		// 1. Get games: offset in hours
		//    (for example: 8 days == 192 hours)
		ArrayList<MLBGame> games = null;
		// 0 selects the default HOURS_OF_HISTORY; otherwise days become hours, so 2 days gives a
		// 48-hour window. activeOnly is false, so closed games are included.
		if(numDaysOfHistory == 0) {
			games = getGames(HOURS_OF_HISTORY, false);
		}
		else {
			games = getGames(numDaysOfHistory * 24, false);
		}
				
		for(String feedName : HISTORY_FEEDS) {
			ScheduledFeed scheduledFeed = null;
			ScheduledFeedCustom sfc = null;
			// Each feed must be registered with the Scheduler for this sport. If a lookup throws,
			// the method stops and returns only the feeds built for earlier names in
			// HISTORY_FEEDS.
			try {
				scheduledFeed = Scheduler.getScheduledFeed(this.name(), feedName);
				sfc = new ScheduledFeedCustom(scheduledFeed, feedName);
			}
			catch(Exception e) {
				DDError.out("Error - Could not parse historical feeds!");
				DDError.out(String.format("Is this sport (%s) enabled via your JalvoZo settings ???", name()));
				return feeds;
			}			
			// For SUMMARY this also appends the schedule feed chosen from the last game, just as
			// getFeeds does.
			feeds.addAll(getFeeds(sfc, games));
		}
		// The total goes to standard error, apart from the standard output used by main.
		System.err.println(String.format("%s feeds in parseScheduledFeed()", feeds.size()));
		return feeds;
	}
	
	// == main() ================================================================================
	public static void main(String[] args) {
		MLB mlb = new MLB();
		System.out.println(String.format("%s : getDayForfeed()", mlb.todayForFeed("/", true, 1)));
		
		ArrayList<Feed> history = mlb.getHistoricalFeeds(2);
		for(Feed f : history) {
			System.out.println(f);
		}
		System.out.println(String.format("%s : historical feeds in range", history.size()));
		
		System.out.println("getGames() active games");
		ArrayList<MLBGame> games = mlb.getGames(48, false);
		for(MLBGame g : games) {
			System.out.println(g);
		}
		System.out.println(String.format("%s : active games", games.size()));
	}
}
