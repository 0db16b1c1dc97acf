/*
 * Builds the URLs of the remote college football feeds to fetch, and reads game and team documents
 * back from MongoDB to drive them. Static tables fix the season types, poll types, weeks and
 * divisions, plus an integer per feed name that the constructor hands to Sport. getFeeds picks a
 * branch by the scheduled feed's name. Calendar feeds are built from the season year, per-game
 * feeds from links stored in recent game documents, and per-team feeds from team documents. The
 * historical methods reuse the same builders over a chosen span of past days, wrapping each feed
 * in a ScheduledFeedCustom.
 */
package jalvozo.parsing;

import com.mongodb.BasicDBList;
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

public class NCAAFB extends Sport {
	public static final String GAME_COLLECTION = "game";
	public static final String TEAM_COLLECTION = "team";
	/**
	 * getSeasonYear adds this to the current month, so January through August count toward the
	 * previous year's season. A day in March of year Y moves back to July of Y-1 and gives Y-1,
	 * while September of Y moves to January of Y and keeps Y.
	 */
	private static final int SEASON_OFFSET_IN_MONTHS = -8;
	public static final String SCHEDULE = "schedule";
	public static final String STATISTICS = "statistics";
	public static final String SUMMARY = "summary";
	public static final String PBP = "pbp";
	public static final String BOXSCORE = "boxscore";
	public static final String RANKINGS = "rankings";
	public static final String GAME_ROSTER = "game_roster";
	public static final String HIERARCHY = "hierarchy";
	public static final String TEAM_ROSTER = "team_roster";
	public static final String STANDINGS = "standings";
	public static final String SEASONAL_STATISTICS = "seasonal_statistics";
	public static final String IMAGES = "images";
	public static final String CONTENT_NEWS = "news";
	public static final String CONTENT_NEWS_INJURY = "news_injury";
	public static final String CONTENT_TRANSACTIONS = "transactions";
	public static final String CONTENT_RUMORS = "rumors";
	public static ArrayList<String> POLL_TYPES = new ArrayList<String>();
	/**
	 * Filled with 1 through 20; the rankings branch pairs every week with every poll type, giving
	 * 3 × 20 = 60 URLs per call.
	 */
	public static ArrayList<Integer> WEEKS;
	public static ArrayList<String> SEASON_TYPES;
	public static ArrayList<String> DIVISION_TYPES;
	public static ArrayList<String> HISTORY_FEEDS;
	public static ArrayList<String> CONTENT_FEEDS;
	/**
	 * Keyed by feed name; the transactions and rumors names have no entry here even though
	 * getFeeds recognises them.
	 */
	public static HashMap<String, Integer> FEEDS;

	static {
		POLL_TYPES.add("AP25");
		POLL_TYPES.add("EU25");
		POLL_TYPES.add("BCS25");

		WEEKS = new ArrayList<Integer>();
		for (int i = 1; i <= 20; i++) {
			WEEKS.add(i);
		}

		SEASON_TYPES = new ArrayList<String>();
		SEASON_TYPES.add("PRE");
		SEASON_TYPES.add("REG");
		SEASON_TYPES.add("PST");

		DIVISION_TYPES = new ArrayList<String>();
		DIVISION_TYPES.add("FBS");

		HISTORY_FEEDS = new ArrayList<String>();
		HISTORY_FEEDS.add(STATISTICS);
		HISTORY_FEEDS.add(SUMMARY);
		HISTORY_FEEDS.add(PBP);
		HISTORY_FEEDS.add(BOXSCORE);
		HISTORY_FEEDS.add(GAME_ROSTER);

		CONTENT_FEEDS = new ArrayList<String>();
		CONTENT_FEEDS.add(CONTENT_NEWS);
		CONTENT_FEEDS.add(CONTENT_NEWS_INJURY);

		FEEDS = new HashMap<String, Integer>();
		FEEDS.put(SCHEDULE, 28800);
		FEEDS.put(STATISTICS, 60);
		FEEDS.put(SUMMARY, 1200);
		FEEDS.put(PBP, 300);
		FEEDS.put(BOXSCORE, 300);
		FEEDS.put(RANKINGS, 28800);
		FEEDS.put(GAME_ROSTER, 1800);
		FEEDS.put(HIERARCHY, 28800);
		FEEDS.put(TEAM_ROSTER, 28800);
		FEEDS.put(STANDINGS, 28800);
		FEEDS.put(SEASONAL_STATISTICS, 28800);
		FEEDS.put(IMAGES, 604800);
		FEEDS.put(CONTENT_NEWS, 86400);
		FEEDS.put(CONTENT_NEWS_INJURY, 86400);
	}

	public NCAAFB() {
		super(Config.Sport.NCAAFB, FEEDS);
	}

	public class NCAAFBGame extends Game {
		/**
		 * Field of a game document holding the list of link subdocuments that the href getters
		 * search.
		 */
		public static final String LINKS = "links__list";
		public static final String LINK_STATISTICS = "statistics";
		public static final String LINK_SUMMARY = "summary";
		public static final String LINK_PBP = "pbp";
		public static final String LINK_BOXSCORE = "boxscore";
		public static final String LINK_ROSTER = "roster";

		public NCAAFBGame(DBObject dbo) {
			super(dbo);
		}

		public String hrefStatistics() {
			return getHref(LINK_STATISTICS);
		}

		public String hrefSummary() {
			return getHref(LINK_SUMMARY);
		}

		public String hrefPBP() {
			return getHref(LINK_PBP);
		}

		public String hrefBoxscore() {
			return getHref(LINK_BOXSCORE);
		}

		public String hrefRoster() {
			return getHref(LINK_ROSTER);
		}

		/**
		 * Scans links in stored order and returns the href of the first whose rel equals relType
		 * exactly. When none matches, it returns the marker string rather than null, so the URL
		 * builders in getFeeds still get a string to format.
		 */
		private String getHref(String relType) {
			String defaultHref = "getHref() ERR";
			for (Link l : this.links()) {
				if (l.rel().compareTo(relType) == 0) {
					return l.href();
				}
			}
			return defaultHref;
		}

		/**
		 * Rebuilds the wrapper list from the document on every call, so each href getter re-wraps
		 * all links. It expects the links field to be present and to be a BasicDBList.
		 */
		public ArrayList<Link> links() {
			ArrayList<Link> list = new ArrayList<Link>();
			BasicDBList links = (BasicDBList) dbo.get(LINKS);
			for (DBObject linkDbo : links.toArray(new DBObject[0])) {
				list.add(new Link(linkDbo));
			}
			return list;
		}

		/**
		 * Wraps one element of the links list; rel and href are read from its nested "link"
		 * subdocument each time they are asked for.
		 */
		public class Link {
			private static final String LINK = "link";
			private static final String REL = "rel";
			private static final String HREF = "href";
			private DBObject dbo = null;

			public Link(DBObject dbo) {
				this.dbo = dbo;
			}

			private DBObject link() {
				return (DBObject) dbo.get(LINK);
			}

			public String rel() {
				return (String) link().get(REL);
			}

			public String href() {
				return (String) link().get(HREF);
			}

			@Override
			public String toString() {
				return String.format("AssetLink: %s", href());
			}
		}
	}

	/**
	 * Passes activeOnly as false, so it returns every game scheduled in the window whatever its
	 * status.
	 */
	public ArrayList<NCAAFBGame> getActiveGames() {
		return getGames(GAMES_LAST_X_HOURS, false);
	}

	public ArrayList<NCAAFBGame> getGames(Integer lastXHours, boolean activeOnly) {
		ArrayList<NCAAFBGame> games = new ArrayList<NCAAFBGame>();
		DBCollection coll = getCollection(GAME_COLLECTION);
		Date now = new Date();
		// The L suffix makes the product long, so large hour counts do not overflow int; 24 hours
		// gives 86,400,000 ms.
		Date start = new Date(now.getTime() - (lastXHours * 60 * 60 * 1000L));
		// The offset is zero, so the window is [now - lastXHours, now) and games scheduled later
		// than now are left out.
		Date end = new Date(now.getTime() + (0 * 60 * 60 * 1000));
		BasicDBObject range = new BasicDBObject().append("$gte", Scheduler.isoDate(start)).append("$lt", Scheduler.isoDate(end));
		// Matches only game documents written from the schedule feed, whose scheduled value falls
		// within the window.
		BasicDBObject scheduled = new BasicDBObject().append("parent_api__id", SCHEDULE).append("scheduled", range);
		DBCursor cursor = coll.find(scheduled);
		if (Parser.GLOBAL_DEBUG) {
			// count() runs its own query on the server, apart from the iteration below.
			DDError.out(String.format("%s games in last [%s] hours ... range %s --> %s", cursor.count(), lastXHours, Scheduler.isoDate(start), Scheduler.isoDate(end)));
		}

		DBObject o = null;
		NCAAFBGame g = null;
		try {
			while (cursor.hasNext()) {
				o = cursor.next();
				g = new NCAAFBGame(o);

				if (activeOnly) {
					if (g.isActive()) {
						games.add(g);
					}
				} else {
					games.add(g);
				}
			}
		} finally {
			// Tallies the statuses of the games collected, only for the debug line. Checks run
			// pregame, then active, then closed, so a game matching more than one lands in the
			// first bucket.
			int pregame = 0;
			int active = 0;
			int closed = 0;
			int unknown = 0;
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
					unknownStatuses = unknownStatuses + gm.status() + ", ";
				}
			}
			if (Parser.GLOBAL_DEBUG) {
				DDError.out(String.format("   %s scheduled, %s active, %s closed, %s unknown    %s", pregame, active, closed, unknown, unknownStatuses));
			}

			// Sits in the finally block so the cursor is released even when reading or wrapping a
			// document throws.
			cursor.close();
		}

		return games;

	}

	/**
	 * Team Class
	 */
	public class NCAAFBTeam extends Team {
		public NCAAFBTeam(DBObject dbo) {
			super(dbo);
		}
	}

	/**
	 * Teams are the documents whose parent_api__id is the hierarchy feed name, so this returns
	 * nothing until hierarchy data has been stored.
	 */
	public ArrayList<NCAAFBTeam> getTeams() {
		ArrayList<NCAAFBTeam> teams = new ArrayList<NCAAFBTeam>();
		DBCollection coll = getCollection(TEAM_COLLECTION);
		BasicDBObject target = new BasicDBObject("parent_api__id", HIERARCHY);
		DBCursor cursor = coll.find(target);
		DBObject o = null;
		NCAAFBTeam t = null;
		try {
			while (cursor.hasNext()) {
				o = cursor.next();
				t = new NCAAFBTeam(o);
				teams.add(t);
			}
		} finally {
			cursor.close();
		}
		return teams;
	}
	public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed) {
		return getFeeds(scheduledFeed, getActiveGames());
	}

	/**
	 * The games list is used only by the per-game branches; the team branches query the team
	 * collection themselves on each call. An unrecognised name is logged and yields an empty list.
	 */
	public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed, ArrayList<NCAAFBGame> games) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();

		if (scheduledFeed.name().compareTo(SCHEDULE) == 0) {
			// {base_url_access}/{year}/{season_type}/schedule.xml?api_key=[YOUR_API_KEY]
			for (String seasonType : SEASON_TYPES) {
				// getSeasonYear is evaluated per season type, so the three URLs share one year
				// unless the call straddles a month boundary.
				feeds.add(new Feed(scheduledFeed, String.format("%s/%s/%s/schedule.xml?%s", baseUrlAccessAndVersion(), getSeasonYear(), seasonType, apiKey())));
			}

		} else if (scheduledFeed.name().compareTo(STATISTICS) == 0) {
			// {base_url_access}{href}?api_key=[YOUR_API_KEY]
			for (NCAAFBGame g : games) {
				// The stored href is appended straight after the base URL, so it must carry its
				// own leading slash and path.
				feeds.add(new Feed(scheduledFeed, String.format("%s%s?%s", baseUrlAccessAndVersion(), g.hrefStatistics(), apiKey())));
			}

		} else if (scheduledFeed.name().compareTo(SUMMARY) == 0) {
			// {base_url_access}{href}?api_key=[YOUR_API_KEY]
			for (NCAAFBGame g : games) {
				feeds.add(new Feed(scheduledFeed, String.format("%s%s?%s", baseUrlAccessAndVersion(), g.hrefSummary(), apiKey())));
			}

		} else if (scheduledFeed.name().compareTo(PBP) == 0) {
			// {base_url_access}{href}?api_key=[YOUR_API_KEY]
			for (NCAAFBGame g : games) {
				feeds.add(new Feed(scheduledFeed, String.format("%s%s?%s", baseUrlAccessAndVersion(), g.hrefPBP(), apiKey())));
			}

		} else if (scheduledFeed.name().compareTo(BOXSCORE) == 0) {
			// {base_url_access}{href}?api_key=[YOUR_API_KEY]
			for (NCAAFBGame g : games) {
				feeds.add(new Feed(scheduledFeed, String.format("%s%s?%s", baseUrlAccessAndVersion(), g.hrefBoxscore(), apiKey())));
			}

		} else if (scheduledFeed.name().compareTo(RANKINGS) == 0) {
			// {base_url_access}/polls/{poll}/{year}/{week}/rankings.xml?api_key=[YOUR_API_KEY]
			String seasonYear = getSeasonYear();
			for (String pollType : POLL_TYPES) {
				for (Integer week : WEEKS) {
					// Each poll type is paired with each week, in poll-major order.
					feeds.add(new Feed(scheduledFeed, String.format("%s/polls/%s/%s/%s/rankings.xml?%s", baseUrlAccessAndVersion(), pollType, seasonYear, week, apiKey())));
				}
			}

		} else if (scheduledFeed.name().compareTo(GAME_ROSTER) == 0) {
			// {base_url_access}{href}?api_key=[YOUR_API_KEY]
			for (NCAAFBGame g : games) {
				feeds.add(new Feed(scheduledFeed, String.format("%s%s?%s", baseUrlAccessAndVersion(), g.hrefRoster(), apiKey())));
			}

		} else if (scheduledFeed.name().compareTo(HIERARCHY) == 0) {
			// {base_url_access}/teams/{division}/hierarchy.xml?api_key=[YOUR_API_KEY]
			for (String division : DIVISION_TYPES) {
				feeds.add(new Feed(scheduledFeed, String.format("%s/teams/%s/hierarchy.xml?%s", baseUrlAccessAndVersion(), division, apiKey())));
			}

		} else if (scheduledFeed.name().compareTo(TEAM_ROSTER) == 0) {
			// {base_url_access}/teams/{team_id}/roster.xml?api_key=[YOUR_API_KEY]
			for (NCAAFBTeam team : getTeams()) {
				// Uses each team document's id, so one roster URL is built per stored team.
				feeds.add(new Feed(scheduledFeed, String.format("%s/teams/%s/roster.xml?%s", baseUrlAccessAndVersion(), team.id(), apiKey())));
			}

		} else if (scheduledFeed.name().compareTo(STANDINGS) == 0) {
			// {base_url_access}/teams/{division}/{year}/{season_type}/standings.xml?api_key=[YOUR_API_KEY]
			for (String division : DIVISION_TYPES) {
				for (String seasonType : SEASON_TYPES) {
					feeds.add(new Feed(scheduledFeed, String.format("%s/teams/%s/%s/%s/standings.xml?%s", baseUrlAccessAndVersion(), division, getSeasonYear(), seasonType, apiKey())));
				}
			}

		} else if (scheduledFeed.name().compareTo(SEASONAL_STATISTICS) == 0) {
			// {base_url_access_v}/teams/{team_id}/{year}/{season_type}/statistics.xml?api_key=[YOUR_API_KEY]
			String seasonYear = getSeasonYear();
			for (String seasonType : SEASON_TYPES) {
				// getTeams runs inside the season-type loop, so the team collection is queried
				// once per season type, three times per call.
				for (NCAAFBTeam team : getTeams()) {
					feeds.add(new Feed(scheduledFeed, String.format("%s/teams/%s/%s/%s/statistics.xml?%s", baseUrlAccessAndVersion(), team.id(), seasonYear, seasonType, apiKey())));
				}
			}

		} else if (scheduledFeed.name().compareTo(IMAGES) == 0) {
			// {base_url_images}/usat/players/headshots/manifests/all_assets.xml?api_key=[YOUR_API_KEY]
			feeds.add(new Feed(scheduledFeed, String.format("%s/%s/players/headshots/manifests/all_assets.xml?%s", baseUrlImagesAndVersion(), IMAGE_PROVIDER, apiKeyImages())));

		} else if (scheduledFeed.name().compareTo(CONTENT_NEWS) == 0) {
			// todayForContent() with no argument supplies the current day's date for the news
			// query.
			feeds.add(new Feed(scheduledFeed, this.getContentUrl(CONTENT_NEWS, todayForContent())));

		} else if (scheduledFeed.name().compareTo(CONTENT_NEWS_INJURY) == 0) {
			feeds.add(new Feed(scheduledFeed, this.getContentUrl(CONTENT_NEWS_INJURY, todayForContent())));

		} else if (scheduledFeed.name().compareTo(CONTENT_TRANSACTIONS) == 0) {
			// known feed, no URLs produced

		} else if (scheduledFeed.name().compareTo(CONTENT_RUMORS) == 0) {
			// known feed, no URLs produced

		} else {
			DDError.out(String.format("%-15s --> unimplemented scheduled feed!", scheduledFeed.name()));
		}

		return feeds;
	}

	/**
	 * Only the two news names produce a URL; the date goes before the content key, joined by &.
	 * Any other name gets a marker string instead of a URL.
	 */
	protected String getContentUrl(String feedName, String date) {
		if (feedName.equals(CONTENT_NEWS)) {
			return String.format("%s/news?date=%s&%s", baseUrlContentAccessAndVersion(), date, apiKeyContent());
		} else if (feedName.equals(CONTENT_NEWS_INJURY)) {
			return String.format("%s/news/injury?date=%s&%s", baseUrlContentAccessAndVersion(), date, apiKeyContent());
		} else {
			return "getContentUrl - unknown feedName";
		}
	}

	/**
	 * Zero selects the HOURS_OF_HISTORY window, and any other value is turned into hours (3 days
	 * gives 72 hours). Games are fetched once and shared by all five history feeds.
	 */
	public ArrayList<Feed> getHistoricalFeeds(int numDaysOfHistory) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		ArrayList<NCAAFBGame> games = null;
		if (numDaysOfHistory == 0) {
			games = getGames(HOURS_OF_HISTORY, false);
		} else {
			games = getGames(numDaysOfHistory * 24, false);
		}

		for (String feedName : HISTORY_FEEDS) {
			ScheduledFeed scheduledFeed = null;
			ScheduledFeedCustom sfc = null;

			try {
				// Looks up this sport's configured scheduled feed by name. A failure ends the
				// method early and returns only the feeds gathered for earlier names.
				scheduledFeed = Scheduler.getScheduledFeed(this.name(), feedName);
				sfc = new ScheduledFeedCustom(scheduledFeed, feedName);
			} catch (Exception e) {
				DDError.out(String.format("Error - Could not parse historical feeds!"));
				DDError.out(String.format("Is this sport (%s) enabled via your JalvoZo settings ???", this.name()));
				return feeds;
			}
			// The wrapper is passed as the ScheduledFeed, so getFeeds picks its branch from the
			// wrapper's name().
			feeds.addAll(getFeeds(sfc, games));
		}

		System.err.println(String.format("%s feeds in parseScheduledFeed()", feeds.size()));
		return feeds;
	}

	/**
	 * The day loop is inclusive, so each content feed gets numDaysOfHistory + 1 URLs: a value of 2
	 * gives days 0, 1 and 2, so six URLs for the two feeds.
	 */
	public ArrayList<Feed> getHistoricalContentFeeds(int numDaysOfHistory) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		for (String feedName : CONTENT_FEEDS) {
			for (int daysInPast = 0; daysInPast <= numDaysOfHistory; daysInPast++) {

				ScheduledFeed scheduledFeed = null;
				ScheduledFeedCustom sfc = null;
				try {
					// The lookup is repeated for every day; a failure returns the URLs built so
					// far.
					scheduledFeed = Scheduler.getScheduledFeed(this.name(), feedName);
					sfc = new ScheduledFeedCustom(scheduledFeed, feedName);
				} catch (Exception e) {
					DDError.out(String.format("Error - Could not parse historical feeds!"));
					DDError.out(String.format("Is this sport (%s) enabled via your JalvoZo settings ???", this.name()));
					return feeds;
				}

				// Negating daysInPast steps todayForContent back one day per pass, starting from
				// today.
				feeds.add(new Feed(sfc, getContentUrl(feedName, todayForContent(-1 * daysInPast))));

			}
		}

		System.err.println(String.format("%s feeds in parseScheduledFeed()", feeds.size()));
		return feeds;
	}

	/**
	 * Uses the default Calendar instance, so the result follows the JVM's time zone and the
	 * current time.
	 */
	protected String getSeasonYear() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, SEASON_OFFSET_IN_MONTHS);
		return Integer.toString(c.get(Calendar.YEAR));
	}
	public static void main(String[] args) {
	}

}
