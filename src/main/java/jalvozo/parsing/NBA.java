/*
 * Builds the NBA request URLs that the scheduler fetches. These cover league-wide feeds, schedules
 * and standings per season type, rosters and season statistics per team, and box scores, summaries
 * and play-by-play per game. Games are read from the "game" collection by scheduled time and teams
 * from the "team" collection, each limited to documents stored from a given feed.
 * getFeeds(ScheduledFeed) passes the non-closed games near now into the two-argument getFeeds.
 * getHistoricalFeeds passes a wider window with closed games kept and runs only the per-game
 * history feeds. A protected constructor lets NHL reuse the same feed map and URL building.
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

public class NBA extends Sport {

	/** MongoDB game collection name */
	public static final String GAME_COLLECTION = "game";
	public static final String TEAM_COLLECTION = "team";

	/** Lifecycle feeds */
	public static final String SCHEDULE = "schedule", BOXSCORES = "boxscores", STANDINGS = "standings", HIERARCHY = "hierarchy",
			ROSTERS = "rosters", INJURIES = "injuries", STATS = "stats", SEASON_STATS = "season_stats", PBP = "pbp", CHANGES = "changes",
			TRANSFERS = "transfers", PROFILES = "profiles", IMAGES = "images";

	/**
	 * Static list of historical feeds
	 */
	public static ArrayList<String> HISTORY_FEEDS = new ArrayList<String>();
	static {
		// All three are per-game feeds, so each game found adds three URLs.
		HISTORY_FEEDS.add(BOXSCORES);
		HISTORY_FEEDS.add(STATS);
		HISTORY_FEEDS.add(PBP);
	}

	/**
	 * NBA season abbreviations PRE=Preseason, REG=Regular season, PST=Playoffs
	 */
	public static ArrayList<String> SEASON_TYPES;
	static {
		// Used for the schedule and standings URLs and, crossed with the teams, for season
		// statistics.
		SEASON_TYPES = new ArrayList<String>();
		SEASON_TYPES.add("PRE");
		SEASON_TYPES.add("REG");
		SEASON_TYPES.add("PST");
	}

	/**
	 * For sport feeds (NBA specific), season is determined based on current
	 * month
	 */
	private static final int SEASON_OFFSET_IN_MONTHS = -7;

	/**
	 * The Sport feeds, mapped to the frequency (window, in seconds) in which
	 * each scheduled feed is executed
	 */
	public static HashMap<String, Integer> FEEDS;
	static {
		FEEDS = new HashMap<String, Integer>();

		// Windows are in seconds, e.g. 14400 is four hours, 3600 one hour and 43200 twelve hours.
		// Box scores, stats and play-by-play use the real-time parameter plus 5, minus 5 and plus
		// 10 seconds respectively.
		FEEDS.put(SCHEDULE, 28800);
		FEEDS.put(BOXSCORES, Config.realTimeScalingParameter() + 5);
		FEEDS.put(STANDINGS, 28800);
		FEEDS.put(HIERARCHY, 28800);
		FEEDS.put(ROSTERS, 14400);
		FEEDS.put(INJURIES, 3600);
		FEEDS.put(STATS, Config.realTimeScalingParameter() - 5);
		FEEDS.put(SEASON_STATS, 43200);
		FEEDS.put(PBP, Config.realTimeScalingParameter() + 10);
		FEEDS.put(CHANGES, 86400);
		FEEDS.put(TRANSFERS, 86400);
		FEEDS.put(IMAGES, 604800);
	}

	public NBA() {
		super(Config.Sport.NBA, FEEDS);
	}

	/** Lets NHL reuse the NBA feeds */
	protected NBA(boolean isNhl) {
		// The flag's value is not consulted; the NHL sport key is always paired with this class's
		// FEEDS map.
		super(Config.Sport.NHL, FEEDS);
	}

	public class NBATeam extends Team {
		public NBATeam(DBObject dbo) {
			super(dbo);
		}
	}

	public ArrayList<NBATeam> getTeams() {
		ArrayList<NBATeam> teams = new ArrayList<NBATeam>();
		DBCollection coll = this.getCollection( TEAM_COLLECTION );
		// Only teams stored from the hierarchy feed are read, so ROSTERS and SEASON_STATS yield no
		// URLs when no such documents exist.
		BasicDBObject target = new BasicDBObject("parent_api__id", HIERARCHY);
		DBCursor cursor = coll.find(target);

		// Build all teams
		DBObject o = null;
		NBATeam t = null;
		try {
			while (cursor.hasNext()) {
				o = cursor.next();
				t = new NBATeam(o);
				teams.add(t);
			}
		} finally {
			// Closes the cursor even if building a team throws.
			cursor.close();
		}
		return teams;
	}

	public ArrayList<Game> getGames( Integer lastXHours, boolean ignoreClosedGames ) {
		ArrayList<Game> games = new ArrayList<Game>();
		DBCollection coll = this.getCollection( GAME_COLLECTION );

		Date now = new Date();
		long rangeStartMilliseconds = now.getTime() - (lastXHours * 60 * 60 * 1000L);
		// Unlike the start, the end reaches GAMES_PARSE_MIN_EARLY minutes past now, so games
		// starting soon are included before they begin.
		long rangeEndMilliseconds = now.getTime() + (GAMES_PARSE_MIN_EARLY * 60 * 1000L);
		Date start = new Date(rangeStartMilliseconds);
		Date end = new Date(rangeEndMilliseconds);

		// Query games by scheduled date within the range
		BasicDBObject range = new BasicDBObject().append("$gte", Scheduler.isoDate(start)).append("$lt", Scheduler.isoDate(end));
		// Matches only game documents from the schedule feed whose scheduled value lies in [start,
		// end).
		BasicDBObject scheduled = new BasicDBObject().append("parent_api__id", SCHEDULE).append("scheduled", range);
		DBCursor cursor = coll.find(scheduled);

		if (Parser.GLOBAL_DEBUG)
			DDError.out(String.format("%s ... %s games in last [%s] hours ... range %s --> %s", this.name(), cursor.count(),
					lastXHours, Scheduler.isoDate(start), Scheduler.isoDate(end)));

		// Build all relevant games
		DBObject o = null;
		Game g = null;
		try {
			while (cursor.hasNext()) {
				o = cursor.next();
				g = new Game(o);
				// ignoreClosedGames true drops closed games; false keeps all of them.
				if (!g.isClosed() || !ignoreClosedGames) {
					games.add(g);
				}
			}
		} finally {
			// Runs on success or failure, so the cursor is always closed.
			int pregame = 0, active = 0, closed = 0, unknown = 0;
			String unknownStatuses = "";
			for (Game gm : games) {
				if (gm.isPregame()) {
					pregame++;
				} else if (gm.isActive()) {
					active++;
				} else if (gm.isClosed()) {
					closed++;
				} else {
					unknown++;
					unknownStatuses += gm.status() + ", ";
				}
			}
			cursor.close();
		}
		return games;
	}

	/**
	 * @return List of games in the last GAMES_LAST_X_HOURS hours that are not closed
	 */
	public ArrayList<Game> getActiveGames() {
		// Closed games are dropped here, unlike getHistoricalFeeds, which keeps them.
		return getGames(GAMES_LAST_X_HOURS, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed) {
		return this.getFeeds(scheduledFeed, this.getActiveGames());
	}

	/**
	 * Builds the feeds for the scheduled feed, using the given games for per-game feeds
	 */
	protected ArrayList<Feed> getFeeds( ScheduledFeed scheduledFeed, ArrayList<Game> games ) {
		String scheduledFeedName = scheduledFeed.name();
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		// Requires an exact, case-sensitive name match, and only one branch runs.
		if (scheduledFeedName.compareTo(SCHEDULE) == 0) {
			for (String seasonType : SEASON_TYPES) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/games/%s/%s/schedule.xml?%s", this.baseUrlAccessAndVersion(),
						this.getSeasonYear(), seasonType, this.apiKey())));
			}
		} else if (scheduledFeedName.compareTo(BOXSCORES) == 0) {
			// One URL per game, e.g. two games give two box-score URLs; an empty game list gives
			// none.
			for (Game game : games) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/games/%s/boxscore.xml?%s", this.baseUrlAccessAndVersion(),
						game.id(), this.apiKey())));
			}
		} else if (scheduledFeedName.compareTo(STANDINGS) == 0) {
			for (String seasonType : SEASON_TYPES) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/%s/standings.xml?%s",
						this.baseUrlAccessAndVersion(), this.getSeasonYear(), seasonType, this.apiKey())));
			}
		} else if (scheduledFeedName.compareTo(HIERARCHY) == 0) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/league/hierarchy.xml?%s", this.baseUrlAccessAndVersion(),
					this.apiKey())));
		} else if (scheduledFeedName.compareTo(ROSTERS) == 0) {
			// Each call to getTeams runs a fresh query against the team collection.
			for (NBATeam team : this.getTeams()) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/teams/%s/profile.xml?%s", this.baseUrlAccessAndVersion(),
						team.id(), this.apiKey())));
			}
		} else if (scheduledFeedName.compareTo(INJURIES) == 0) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/league/injuries.xml?%s", this.baseUrlAccessAndVersion(),
					this.apiKey())));
		} else if (scheduledFeedName.compareTo(STATS) == 0) {
			for (Game game : games) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/games/%s/summary.xml?%s", this.baseUrlAccessAndVersion(),
						game.id(), this.apiKey())));
			}
		} else if (scheduledFeedName.compareTo(SEASON_STATS) == 0) {
			// Teams times three season types, e.g. 30 teams give 90 URLs.
			for (NBATeam team : this.getTeams()) {
				for (String seasonType : SEASON_TYPES) {
					feeds.add(new Feed(scheduledFeed, String.format("%s/seasontd/%s/%s/teams/%s/statistics.xml?%s",
							this.baseUrlAccessAndVersion(), this.getSeasonYear(), seasonType, team.id(), this.apiKey())));
				}
			}

		} else if (scheduledFeedName.compareTo(PBP) == 0) {
			for (Game game : games) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/games/%s/pbp.xml?%s", this.baseUrlAccessAndVersion(), game.id(),
						this.apiKey())));
			}
		} else if (scheduledFeedName.compareTo(CHANGES) == 0) {
			// Changes and transfers both take their date segment from todayForFeed.
			feeds.add(new Feed(scheduledFeed, String.format("%s/league/%s/changes.xml?%s", this.baseUrlAccessAndVersion(),
					this.todayForFeed(), this.apiKey())));
		} else if (scheduledFeedName.compareTo(TRANSFERS) == 0) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/league/%s/transfers.xml?%s", this.baseUrlAccessAndVersion(),
					this.todayForFeed(), this.apiKey())));
		} else if (scheduledFeedName.compareTo(IMAGES) == 0) {
			feeds.add(new Feed(scheduledFeed, String.format("%s/%s/players/headshots/manifests/all_assets.xml?%s",
					this.baseUrlImagesAndVersion(), IMAGE_PROVIDER, this.apiKeyImages())));
		} else {
			// An unknown name yields an empty list and is reported only when debug output is on.
			if (Parser.GLOBAL_DEBUG)
				DDError.out(String.format("%s ... %-15s --> unimplemented scheduled feed!", this.name(), scheduledFeedName));
		}
		return feeds;
	}
	
	
	@Override
	public ArrayList<Feed> getHistoricalFeeds( int numDaysOfHistory ) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		
		// Hours of history - the default, unless a number of days is passed in
		ArrayList<Game> games = null;
		// Zero days means the Sport default HOURS_OF_HISTORY; otherwise days become hours, e.g. 2
		// days gives 48.
		if (numDaysOfHistory == 0) {
			games = this.getGames(HOURS_OF_HISTORY, false);
		} else {
			games = this.getGames((numDaysOfHistory * 24), false);
		}
		// Build historical data feeds
		for (String feed : HISTORY_FEEDS) {
			ScheduledFeed scheduledFeed = null;
			ScheduledFeedCustom sfc = null;
			try {
				// The 'name' of the scheduledfeed must match exactly!!! (general or historical)
				scheduledFeed = Scheduler.getScheduledFeed(this.name(), feed);
				sfc = new ScheduledFeedCustom( scheduledFeed, feed );
			} catch (Exception e) {
				DDError.out( String.format("Error - Could not parse historical feeds!") );
				DDError.out( String.format("Is this sport (%s) enabled via your JalvoZo settings ???", this.name()) );
				return feeds;
			}
			// The wrapper's name decides which branch of getFeeds runs, so it must match
			// BOXSCORES, STATS or PBP exactly.
			feeds.addAll( this.getFeeds(sfc, games) );
		}
		System.err.println(String.format("%s feeds in parseScheduledFeed()", feeds.size()));
		return feeds;
	}
	
	

	@Override
	protected String getSeasonYear() {
		Calendar c = Calendar.getInstance();
		// E.g. in March, minus seven months lands on the previous August, so last year is
		// returned.
		c.add(Calendar.MONTH, SEASON_OFFSET_IN_MONTHS);
		return Integer.toString(c.get(Calendar.YEAR));
	}

	public static void main(String[] args) {

		NBA nba = new NBA();
		// Prints to stderr the games from the last 48 hours, closed ones included, plus games
		// starting within the early-parse margin.
		ArrayList<Game> games = nba.getGames(48, false);
		for (Game game : games) {
			System.err.println( game );
		}
	}
}
