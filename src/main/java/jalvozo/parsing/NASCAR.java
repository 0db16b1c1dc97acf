/*
 * Builds the NASCAR request URLs that the scheduler fetches. Some feeds cover a whole series
 * (schedule, standings, drivers) and others are built per race (leaderboards, entry lists,
 * starting grids). Races are read from the "race" MongoDB collection by scheduled time, and each
 * race looks up its series document so the series alias can be turned into the short series code
 * used in URLs. getFeeds(ScheduledFeed) passes the races from the last eight hours into the
 * two-argument getFeeds. getHistoricalFeeds widens that window and runs only the per-race history
 * feeds. The static lists and the FEEDS map are filled once at class load and shared by all
 * instances.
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

public class NASCAR extends Sport {
	/** MongoDB collections */
	public static final String RACE_COLLECTION = "race";
	public static final String SERIES_COLLECTION = "series";

	/** For the sport feeds, season is determined based on current month */
	public static final int SEASON_OFFSET_IN_MONTHS = 0;

	/** Races are considered 'active' if they were scheduled within the last X hours */
	public static final Integer RACES_LAST_X_HOURS = 8;

	/** Lifecycle feeds */
	public static final String SCHEDULE = "schedule", LIVE_LEADERBOARD = "live_leaderboard", QUALIFYING_LEADERBOARD = "qualifying_leaderboard",
			STANDINGS = "standings", DRIVERS = "drivers", ENTRY_LIST = "entry_list", STARTING_GRID = "starting_grid",
			TRACKS = "tracks", CHANGES = "changes", IMAGES = "images";

	/**
	 * Static list of historical feeds
	 */
	public static ArrayList<String> HISTORY_FEEDS = new ArrayList<String>();
	static {
		// Every feed listed here is built per race in getFeeds, so each race found adds one URL
		// per entry.
		HISTORY_FEEDS.add(LIVE_LEADERBOARD);
		HISTORY_FEEDS.add(QUALIFYING_LEADERBOARD);
		HISTORY_FEEDS.add(ENTRY_LIST);
		HISTORY_FEEDS.add(STARTING_GRID);
	}

	/** NASCAR series abbreviations */
	public static final String SERIES_TYPE_SC = "sc", SERIES_TYPE_NW = "nw", SERIES_TYPE_CW = "cw", 
			SERIES_TYPE_ALIAS_SC = "CUP", SERIES_TYPE_ALIAS_NW = "NATIONWIDE", SERIES_TYPE_ALIAS_CW = "TRUCK";
	public static ArrayList<String> SERIES_TYPES;
	static {
		SERIES_TYPES = new ArrayList<String>();
		SERIES_TYPES.add(SERIES_TYPE_SC);
		SERIES_TYPES.add(SERIES_TYPE_NW);
		SERIES_TYPES.add(SERIES_TYPE_CW);
	}
	/**
	 * Maps an upper-case alias to its two-letter URL code, e.g. "CUP" becomes "sc". The match is
	 * case-sensitive, so any other alias, including "cup", gets the string from the last branch. A
	 * null alias throws NullPointerException from equals.
	 */
	public static String abbrev(String seriesTypeAlias) {
		if ( seriesTypeAlias.equals(SERIES_TYPE_ALIAS_SC) ) { return SERIES_TYPE_SC; }
		else if ( seriesTypeAlias.equals(SERIES_TYPE_ALIAS_NW) ) { return SERIES_TYPE_NW; }
		else if ( seriesTypeAlias.equals(SERIES_TYPE_ALIAS_CW) ) { return SERIES_TYPE_CW; }
		else { return "SERIES_TYPE_ALIAS_UNKONWN"; }
		
	}
	/** NASCAR standings types */
	public static ArrayList<String> STANDING_TYPES;
	static {
		STANDING_TYPES = new ArrayList<String>();
		STANDING_TYPES.add(DRIVERS);
		STANDING_TYPES.add("rookies");
		STANDING_TYPES.add("owners");
		STANDING_TYPES.add("manufacturers");
	}

	/**
	 * The Sport feeds, mapped to the frequency (window, in seconds) in which
	 * each scheduled feed is executed
	 */
	public static HashMap<String, Integer> FEEDS;
	static {
		// Windows are in seconds: 28800 is eight hours, 86400 one day and 604800 one week. The
		// live leaderboard window comes from the configured real-time parameter.
		FEEDS = new HashMap<String, Integer>();
		FEEDS.put(SCHEDULE, 28800);
		FEEDS.put(LIVE_LEADERBOARD, Config.realTimeScalingParameter());
		FEEDS.put(QUALIFYING_LEADERBOARD, 28800);
		FEEDS.put(STANDINGS, 28800);
		FEEDS.put(DRIVERS, 86400);
		FEEDS.put(ENTRY_LIST, 86400);
		FEEDS.put(STARTING_GRID, 86400);
		FEEDS.put(TRACKS, 86400);
		FEEDS.put(CHANGES, 86400);
		FEEDS.put(IMAGES, 604800);
	}

	public NASCAR() {
		// Hands the shared FEEDS map to Sport together with the NASCAR sport key.
		super(Config.Sport.NASCAR, FEEDS);
	}

	@Override
	public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed) {
		// Uses races scheduled in the last eight hours, closed ones included, for the per-race
		// feeds.
		return getFeeds(scheduledFeed, this.getActiveGames());
	}

	public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed, ArrayList<Race> races) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		// compareTo returning zero means exact, case-sensitive name equality, and only one branch
		// runs. The per-race branches yield nothing when the race list is empty.
		if (scheduledFeed.name().compareTo(SCHEDULE) == 0) {
			// Builds one schedule URL per series code, three in all, each for the current season
			// year.
			for (String seriesType : SERIES_TYPES) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/%s/%s/races/schedule.xml?%s",
						baseUrlAccessAndVersion(), seriesType, this.getSeasonYear(), apiKey())));
			}
		} else if (scheduledFeed.name().compareTo(LIVE_LEADERBOARD) == 0) {
			// Race URLs put the series code before the race id, e.g. a Cup race gives
			// .../sc/races/<id>/results.xml.
			for (Race r : races) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/%s/races/%s/results.xml?%s", baseUrlAccessAndVersion(),
						r.seriesType(), r.id(), apiKey())));
			}
		} else if (scheduledFeed.name().compareTo(QUALIFYING_LEADERBOARD) == 0) {
			for (Race r : races) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/%s/races/%s/qualifying.xml?%s", baseUrlAccessAndVersion(),
						r.seriesType(), r.id(), apiKey())));
			}			
		} else if (scheduledFeed.name().compareTo(STANDINGS) == 0) {
			// Three series times four standing types give twelve URLs on each run.
			for (String seriesType : SERIES_TYPES) {
				for (String standingsType : STANDING_TYPES) {
					feeds.add(new Feed(scheduledFeed, String.format("%s/%s/%s/standings/%s.xml?%s",
							baseUrlAccessAndVersion(), seriesType, this.getSeasonYear(), standingsType,
							apiKey())));
				}
			}
		} else if (scheduledFeed.name().compareTo(DRIVERS) == 0) {
			for (String seriesType : SERIES_TYPES) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/%s/%s/drivers/list.xml?%s",
						baseUrlAccessAndVersion(), seriesType, this.getSeasonYear(), apiKey())));
			}			
		} else if (scheduledFeed.name().compareTo(ENTRY_LIST) == 0) {
			for (Race r : races) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/%s/races/%s/entry_list.xml?%s", baseUrlAccessAndVersion(),
						r.seriesType(), r.id(), apiKey())));
			}			
		} else if (scheduledFeed.name().compareTo(STARTING_GRID) == 0) {
			for (Race r : races) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/%s/races/%s/starting_grid.xml?%s", baseUrlAccessAndVersion(),
						r.seriesType(), r.id(), apiKey())));
			}			
		} else if (scheduledFeed.name().compareTo(TRACKS) == 0) {
			// Builds a single URL with no series or season segment.
			feeds.add(new Feed(scheduledFeed, String.format("%s/tracks/list.xml?%s", baseUrlAccessAndVersion(), apiKey())));
		} else if (scheduledFeed.name().compareTo(CHANGES) == 0) {
			// Builds one URL whose date segment is whatever todayForFeed returns.
			feeds.add(new Feed(scheduledFeed, String.format("%s/%s/changes.xml?%s", baseUrlAccessAndVersion(),
					this.todayForFeed(), apiKey())));
		} else if (scheduledFeed.name().compareTo(IMAGES) == 0) {
			// Uses the separate image base URL, image provider and image key rather than the data
			// API ones.
			feeds.add(new Feed(scheduledFeed, String.format("%s/%s/players/headshots/manifests/all_assets.xml?%s",
					baseUrlImagesAndVersion(), IMAGE_PROVIDER, apiKeyImages())));
		} else {
			// An unknown name is always reported here, and an empty list is returned.
			DDError.out(String.format("%-15s --> unimplemented scheduled feed!", scheduledFeed.name()));
		}
		return feeds;
	}

	/**
	 * Inner rather than static, so each Race belongs to a NASCAR instance and its constructor can
	 * query the series collection through getSeriesById.
	 */
	public class Race extends Game {
		/** MongoDB tag for scheduled date */
		public static final String SCHEDULED = "scheduled";
		private Series series = null;

		public Race(DBObject dbo) {
			super(dbo);
			// Runs one database query per race built. series stays null when no series document
			// has this id, and seriesType would then throw NullPointerException.
			this.series = getSeriesById((String) dbo.get("series__id"));
		}

		public String seriesType() {
			// E.g. a series whose alias is "TRUCK" yields "cw".
			return NASCAR.abbrev( series.alias() );
		}
	}

	/**
	 * @return List of races scheduled in the last RACES_LAST_X_HOURS hours
	 */
	public ArrayList<Race> getActiveGames() {
		// Closed races are kept, so recently finished races still get their feeds fetched until
		// they fall out of the eight-hour window.
		return getGames(RACES_LAST_X_HOURS, false);
	}

	/**
	 * @param lastXHours Number of hours back from now to look for scheduled races
	 * @param ignoreClosedGames Whether closed races are left out
	 * @return List of races scheduled between lastXHours ago and now
	 */
	public ArrayList<Race> getGames(Integer lastXHours, boolean ignoreClosedGames) {
		ArrayList<Race> games = new ArrayList<Race>();
		DBCollection coll = this.getCollection( RACE_COLLECTION );

		Date now = new Date();
		// Converts hours to milliseconds: 8 hours is 8*60*60*1000 = 28,800,000 ms before now, and
		// the 1000L makes the product a long. A null lastXHours throws when it is unboxed.
		long rangeStartMilliseconds = now.getTime() - (lastXHours * 60 * 60 * 1000L);
		// The window ends at now, so races scheduled later than now are not returned.
		long rangeEndMilliseconds = now.getTime();
		Date start = new Date(rangeStartMilliseconds);
		Date end = new Date(rangeEndMilliseconds);

		// Query races by scheduled date within the range
		BasicDBObject range = new BasicDBObject().append("$gte", Scheduler.isoDate(start)).append("$lt", Scheduler.isoDate(end));
		// Matches only race documents stored from the schedule feed whose scheduled value lies in
		// [start, end).
		BasicDBObject scheduled = new BasicDBObject().append("parent_api__id", SCHEDULE).append("scheduled", range);
		DBCursor cursor = coll.find(scheduled);

		if (Parser.GLOBAL_DEBUG)
			DDError.out(String.format("%s ... %s games in last [%s] hours ... range %s --> %s", this.name(), cursor.count(),
					lastXHours, Scheduler.isoDate(start), Scheduler.isoDate(end)));

		// Build all relevant games
		DBObject o = null;
		Race r = null;
		try {
			while (cursor.hasNext()) {
				o = cursor.next();
				r = new Race(o);
				// Skip closed races only when asked to
				if (!r.isClosed() || !ignoreClosedGames) {
					games.add(r);
				}
			}
		} finally {
			// Runs even when reading the cursor throws, so the cursor is always closed; the races
			// gathered so far are tallied by status.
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

	public class Series extends Game {
		/** MongoDB tag for the series alias */
		public static final String ALIAS = "alias";

		public Series(DBObject dbo) { 
			super(dbo);
		}

		public String alias() {
			return (String) dbo.get(ALIAS);
		}
	}

	/**
	 * Returns the first series document from the schedule feed with this id, or null if there is
	 * none. The finally closes the cursor on both returns.
	 */
	public Series getSeriesById(String id) {
		DBCollection coll = this.getCollection( SERIES_COLLECTION );
		BasicDBObject target = new BasicDBObject().append("parent_api__id", SCHEDULE).append("id", id);
		DBCursor cursor = coll.find(target);
		try {
			if ( cursor.hasNext() ) {
				return new Series(cursor.next());
			} else {
				return null;
			}
		} finally {
			cursor.close();
		}
	}

	@Override
	protected String getSeasonYear() {
		Calendar c = Calendar.getInstance();
		// Adding zero months leaves the date unchanged, so the year returned is today's.
		c.add(Calendar.MONTH, SEASON_OFFSET_IN_MONTHS);
		return Integer.toString(c.get(Calendar.YEAR));
	}
	
	@Override
        public ArrayList<Feed> getHistoricalFeeds( int numDaysOfHistory ) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		
		// Hours of history - the default, unless a number of days is passed in
		ArrayList<Race> games = null;
		// Zero days means the Sport default HOURS_OF_HISTORY; otherwise days become hours, e.g. 3
		// days gives 72. Closed races are included.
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
			// getFeeds picks its branch from the wrapper's name, so that name must equal one of
			// the feed constants for any URLs to be built.
			feeds.addAll( this.getFeeds(sfc, games) );
		}
		System.err.println(String.format("%s feeds in parseScheduledFeed()", feeds.size()));
		return feeds;
	}
	
	
	public static void main(String[] args) {
	}
}
