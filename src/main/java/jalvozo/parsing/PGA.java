/*
 * Turns the golf schedule into concrete feed requests. getFeeds picks a URL pattern by the
 * scheduled feed's name and, for tournament feeds, repeats it over tournaments read from the
 * tournament collection. Those tournaments come from date-range queries in getActiveTournaments.
 * Each Tournament loads its rounds from the round collection and, for round four, a playoff-hole
 * count from leaderboard player documents. Leaderboard, teetime and scorecard requests depend on
 * round state, so the URLs produced change as rounds open and close. getHistoricalFeeds reuses the
 * same builders over a longer date window for each name in HISTORY_FEEDS.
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
import java.util.HashMap;

public class PGA extends Sport {
	public static final String FOR_API_PGA_IS_GOLF = "golf";
	public static final int HISTORICAL_DAYS = 365;
	
	public static final String PLAYER_COLLECTION = "player";
	public static final String GAME_COLLECTION = "tournament";
	public static final String ROUND_COLLECTION = "round";
	public static final String LEADERBOARD_COLLECTION = "leaderboard";
	
	// the season year is taken 2 months back from now
	private static final int SEASON_OFFSET_IN_MONTHS = -2;

	public static final String SCHEDULE    	= "schedule";
	public static final String PROFILES    	= "profiles";
	public static final String SUMMARY     	= "summary";
	public static final String LEADERBOARD 	= "leaderboard";
	public static final String HOLE_STATS  	= "hole_stats";
	public static final String TEETIMES    	= "teetimes";
	public static final String SCORECARDS	= "scorecards";
	public static final String STATISTICS	= "statistics";
	public static final String CHANGELOG	= "changelog";
	public static final String IMAGES		= "IMAGES";
	
	/**
	 * Feed names replayed by getHistoricalFeeds, in this order; schedule, profiles, changelog and
	 * images are left out.
	 */
	public static ArrayList<String> HISTORY_FEEDS = new ArrayList<String>();
	static {
		HISTORY_FEEDS.add(SUMMARY);
		HISTORY_FEEDS.add(LEADERBOARD);
		HISTORY_FEEDS.add(HOLE_STATS);
		HISTORY_FEEDS.add(TEETIMES);
		HISTORY_FEEDS.add(SCORECARDS);
		HISTORY_FEEDS.add(STATISTICS);
	}
	
	// parse interval in seconds per feed
	public static HashMap<String,Integer> FEEDS = new HashMap<String, Integer>();
	static {
		FEEDS.put( SCHEDULE,    60*60*8 );  // every 8 hours
		FEEDS.put( PROFILES,    60*60*8 );
		FEEDS.put( SUMMARY,     60*60*8 );
		// The leaderboard interval is Config.realTimeScalingParameter() plus 3 seconds rather than
		// a fixed value, so it can be tuned from config.
		FEEDS.put( LEADERBOARD, Config.realTimeScalingParameter()+3);
		FEEDS.put( HOLE_STATS,  60*60*8 );
		FEEDS.put( TEETIMES,    60*60*12 );
		// 2*60*60*24 is 172800 seconds, two days; the images entry below is 604800 seconds, one
		// week.
		FEEDS.put( SCORECARDS,  2*60*60*24 );
		FEEDS.put( STATISTICS,  2*60*60*24 );
		FEEDS.put( CHANGELOG,   60*60*12 );
		FEEDS.put( IMAGES,      7*60*60*24 );
	}
	
	/**
	 * The static FEEDS map is handed to Sport here, so every PGA instance shares the same interval
	 * table.
	 */
	public PGA() {
		super(Config.Sport.PGA, FEEDS);
	}
	
	@Override
	public String baseUrlAccessAndVersion() {
		// Builds API_BASE_URL/golf-<access level and version>, with the last part read from
		// settings; every non-image URL in getFeeds starts with this.
		return String.format("%s/%s-%s", SportsData.API_BASE_URL, FOR_API_PGA_IS_GOLF, settings.get(SportsData.ACCESS_LEVEL_AND_API_VERSION));
	}

	@Override
	public String baseUrlImagesAndVersion() {
		return String.format("%s/%s-images-%s", SportsData.API_BASE_URL, FOR_API_PGA_IS_GOLF, settings.get(SportsData.IMAGES_LEVEL_AND_API_VERSION));
	}

	@Override
	public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed) {
		// Uses tournaments active today, or within the look-ahead date when none are, via
		// getActiveTournaments().
		ArrayList<Tournament> tournaments = getActiveTournaments();
		return getFeeds(scheduledFeed, tournaments);
	}

	// tournament-specific feeds are built from the given tournaments
	public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed,ArrayList<Tournament> tournaments) {
		// Names are matched exactly through compareTo == 0, and a name with no branch is logged
		// and yields an empty list. Schedule, profiles, statistics, changelog and images give one
		// URL each; summary and hole_stats give one per tournament.
		String scheduledFeedName = scheduledFeed.name();
		String url = null;
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		if( 0 == scheduledFeedName.compareTo(SCHEDULE)) {
			url = String.format("%s/schedule/%s/%s/tournaments/schedule.xml?%s", baseUrlAccessAndVersion(), name(), getSeasonYear(),apiKey());
			Feed f = new Feed(scheduledFeed,url);
			feeds.add(f);
		} else  if( 0 == scheduledFeedName.compareTo(PROFILES)) {
			url = String.format("%s/profiles/%s/%s/players/profiles.xml?%s", baseUrlAccessAndVersion(), name(), getSeasonYear(),apiKey());
			Feed f = new Feed(scheduledFeed,url);
			feeds.add(f);
		} else  if( SUMMARY.compareTo(scheduledFeedName) == 0) {
			for(Tournament t : tournaments) {
				url = String.format("%s/summary/%s/%s/tournaments/%s/summary.xml?%s", baseUrlAccessAndVersion(), name(), getSeasonYear(), t.id(), apiKey());
				Feed f = new Feed(scheduledFeed,url);
				feeds.add(f);
			}
		} else  if( 0 == scheduledFeedName.compareTo(LEADERBOARD)) {
			for(Tournament t : tournaments) {
				// Skips a tournament that has no round in progress while some round is still open,
				// as before play or between rounds. An empty round list counts as all closed, so
				// such a tournament is still fetched.
				if( false==t.aRoundIsInProgress() && false == t.allRoundsClosed()) {
					continue;
				}
				url = String.format("%s/leaderboard/%s/%s/tournaments/%s/leaderboard.xml?%s", baseUrlAccessAndVersion(), name(), getSeasonYear(), t.id(), apiKey());
				Feed f = new Feed(scheduledFeed,url);
				feeds.add(f);
			}
		} else  if( HOLE_STATS.compareTo(scheduledFeedName) == 0) {
			for(Tournament t : tournaments) {
				// The path segment is hole_stats but the file is hole-statistics.xml.
				String fileName = "hole-statistics";
				url = String.format("%s/hole_stats/%s/%s/tournaments/%s/%s.xml?%s", baseUrlAccessAndVersion(), name(), getSeasonYear(), t.id(), fileName, apiKey());
				Feed f = new Feed(scheduledFeed,url);
				feeds.add(f);
			}
		} else  if( TEETIMES.compareTo(scheduledFeedName) == 0) {
			// Teetimes and scorecards return straight away because they branch out per round and
			// per playoff hole.
			return buildRoundBasedFeeds(scheduledFeed, TEETIMES,"teetimes",tournaments);
		} else  if( SCORECARDS.compareTo(scheduledFeedName) == 0) {
			return buildRoundBasedFeeds(scheduledFeed, SCORECARDS,"scores",tournaments);
		} else  if( STATISTICS.compareTo(scheduledFeedName) == 0) {
			url = String.format("%s/seasontd/%s/%s/players/statistics.xml?%s", baseUrlAccessAndVersion(), name(), getSeasonYear(),apiKey());
			Feed f = new Feed(scheduledFeed,url);
			feeds.add(f);
		} else if( 0 == scheduledFeedName.compareTo(CHANGELOG)) {
			// The changelog URL is keyed by todayForFeed() instead of the season year.
			url = String.format("%s/changelog/%s/%s/changes.xml?%s", baseUrlAccessAndVersion(),name(), todayForFeed(),apiKey());
			Feed f = new Feed(scheduledFeed,url);
			feeds.add(f);
		} else if( 0 == scheduledFeedName.compareTo(IMAGES)) {
			// Image manifests use the images base URL and apiKeyImages(), with IMAGE_PROVIDER as a
			// path segment.
			url = String.format("%s/%s/players/headshots/manifests/all_assets.xml?%s", baseUrlImagesAndVersion(),IMAGE_PROVIDER, apiKeyImages());
			Feed f = new Feed(scheduledFeed,url);
			feeds.add(f);
		} else {
			DDError.out(String.format("%-15s --> unimplemented scheduled feed!", scheduledFeedName));
		}
		return feeds;
	}


	// covers teetimes and scorecards
	private ArrayList<Feed> buildRoundBasedFeeds(ScheduledFeed scheduledFeed, String apiName, String fileName, ArrayList<Tournament> tournaments) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		// apiName is the URL segment and fileName the file stem, as in scorecards with scores.xml.
		// Example: with four rounds, round 1 closed and round 2 in progress, only rounds 2, 3 and
		// 4 are requested; once all four close, all four are requested.
		for(Tournament t : tournaments) {
			for( Round r : t.getRounds()) {
				// closed rounds are only fetched once all rounds of the tournament are closed
				if ( r.isClosed()
					&& false == t.allRoundsClosed() 
					) {
					continue;
				}
				String url = String.format("%s/%s/%s/%s/tournaments/%s/%s/%s/%s.xml?%s", baseUrlAccessAndVersion(), apiName, name(), getSeasonYear(), t.id(), Round.ROUND_TYPE_REG, r.getNumber(),fileName,apiKey());
				Feed f = new Feed(scheduledFeed,url);
				feeds.add(f);
				// Adds one URL per playoff hole, numbered from 1 under the playoff segment instead
				// of rounds. A round with playoffHoles 2 adds playoff/1 and playoff/2. Only
				// buildRounds sets a nonzero count, and only for round four.
				for( int i=0; i < r.getNumberPlayoffHoles(); i++) {
					url = String.format("%s/%s/%s/%s/tournaments/%s/%s/%s/%s.xml?%s", baseUrlAccessAndVersion(), apiName, name(), getSeasonYear(), t.id(), Tournament.NODE_LIST_PLAYOFF, Integer.toString(i+1),fileName,apiKey());
					f = new Feed(scheduledFeed,url);
					feeds.add(f);
				}
			}
		}
		return feeds;
	}
	
	// returns relative year
	@Override
	protected String getSeasonYear() {
		// Shifting back two months keeps January and February in the previous year's season: in
		// February this returns last year, and from March on the current year.
		Calendar c = Calendar.getInstance(); 
		c.add(Calendar.MONTH, SEASON_OFFSET_IN_MONTHS);
		return Integer.toString( c.get(Calendar.YEAR));
	}

	public ArrayList<Tournament> getActiveTournaments() {
		return getActiveTournaments(0);
	}

	// when past dates are given (low side), only include tournaments starting between that date and now
	public ArrayList<Tournament> getActiveTournaments(int daysOld) {
		String today;
		String future;
		// today is shifted back by daysOld and future forward by 3 through todayForFeed. These
		// strings are the bounds compared against the stored start_date and end_date.
		today  = super.todayForFeed("-", true, -daysOld);
		future = super.todayForFeed("-", true, 3);
		ArrayList<Tournament> list = new ArrayList<Tournament>();
		DBCollection coll = super.getCollection(GAME_COLLECTION);
		
		BasicDBObject query = null;
		
		BasicDBObject lte = null;
		BasicDBObject gte = null;
		BasicDBObject and = null;
		// With a history window, this matches tournaments whose start_date lies from the shifted
		// date up to, but not including, the current date, so tournaments starting today are left
		// out.
		if( daysOld > 0) {
			String now =  super.todayForFeed("-", true, 0);
			BasicDBObject range = new BasicDBObject().append("$lt", now).append("$gte", today);
			and = new BasicDBObject().append("parent_api__id",SCHEDULE).append("start_date",range);
		} else {
			// With no window, today is the unshifted date, and the query matches tournaments whose
			// start and end dates span it.
			lte = new BasicDBObject().append("$lte", today);
			gte = new BasicDBObject().append("$gte", today);
			and = new BasicDBObject().append("parent_api__id",SCHEDULE).append("start_date",lte).append("end_date", gte);
		}
		
		query = and;
		DBCursor cursor = coll.find(query);

		String rangeStr = today;
		
		// nothing active today: look a few days ahead
		if( 0 == cursor.size() && daysOld == 0) {
			lte = new BasicDBObject().append("$lte", future);
			gte = new BasicDBObject().append("$gte", future);
			and = new BasicDBObject().append("parent_api__id",SCHEDULE).append("start_date",lte).append("end_date", gte);
			query = and;
			cursor = coll.find(query);
			rangeStr += " thru " + future;
		} 
		if( Parser.GLOBAL_DEBUG) {
			DDError.out(String.format("%s tournaments found for date %s", Integer.toString(cursor.size()), rangeStr));
		}
		DBObject o = null;
		Tournament t = null;
		// Each Tournament runs its own round query on construction. The finally block closes the
		// cursor even if building one throws.
		try {
			while(cursor.hasNext()) {
				o = cursor.next();
				t = new Tournament(o,super.getCollection(ROUND_COLLECTION));
				list.add(t);
			}
		} finally {
			cursor.close();
		}
		
		return list;
	}
	
	/**
	 * Returns the first schedule-feed tournament with this id, with its rounds loaded, or null
	 * when none match.
	 */
	public Tournament getTournamentById(String id) {
		DBCollection coll = super.getCollection(GAME_COLLECTION);
		BasicDBObject query = new BasicDBObject().append("parent_api__id",SCHEDULE).append("id", id);
		DBCursor cursor = coll.find(query);
		DBObject o = null;
		Tournament t = null;
		try {
			if( cursor.hasNext()) {
				o = cursor.next();
				t = new Tournament(o, super.getCollection(ROUND_COLLECTION));
			} else {
				return null;
			}
			
		} finally {
			cursor.close();
		}
		return t;
	}
	
	
	/**
	 * Wraps a tournament document from the schedule feed and holds its rounds. When it is built
	 * without a round collection, rounds stays null.
	 */
	public class Tournament extends Game {
		public static final String TOURNAMENT__ID = "tournament__id";
		public static final String NODE_LIST_PLAYOFF = "playoff";
		public static final String START_DATE = "start_date";
		public static final String END_DATE = "end_date";
		
		protected ArrayList<Round> rounds = null;
		
		public Tournament(DBObject dbo, DBCollection roundColl) {
			super(dbo);
			if(roundColl!= null) {
				buildRounds(roundColl);
			}
		}

		@Override
		public String toString() {
			String s = "";
			s += dbo.toString() + "\n";
			for( Round r : getRounds()) {
				s += "    " + r.toString() + "\n";
			}
			return s;
		}


		 
		/**
		 * Returns the held list itself, so a caller that changes it changes the tournament.
		 */
		public ArrayList<Round> getRounds() {
			return rounds;
		}
		
		public boolean aRoundIsInProgress() {
			boolean inProgress = false;
			for( Round r : getRounds()) {
				if ( r.inProgress()) {
					return true;
				}
			}
			return inProgress;
		}
		
		/**
		 * True for an empty round list, so the leaderboard and round-based feeds treat a
		 * tournament with no rounds as finished.
		 */
		public boolean allRoundsClosed() {
			for( Round r : getRounds()) {
				if ( false == r.isClosed()) {
					return false;
				}
			}
			return true;
		}
		
		private void buildRounds(DBCollection coll) {
			rounds = new ArrayList<Round>();
			// Rounds come from summary-feed documents tagged with this tournament's id and are
			// kept in cursor order.
			BasicDBObject query = new BasicDBObject().append(TOURNAMENT__ID, id()).append("parent_api__id", SUMMARY);
			DBCursor cursor = coll.find(query);
			DBObject o = null;
			Round r = null;
			try {
				while(cursor.hasNext()) {
					o = cursor.next();
					r = new Round(o);
					// Only round four triggers the playoff lookup. It finds the leaderboard's
					// position-1 players in the playoff list and stores the size of their
					// rounds__list as the playoff-hole count. With several matches, the last one
					// read sets the value.
					if( r.getNumber() == 4) {
						// we may have playoff rounds
						DBCollection playersColl = MongoData.dataDB("pga").getCollection(PLAYER_COLLECTION);
						// Players under the leaderboard's <playoff> group carry parent_list__id
						// "playoff__list".
						BasicDBObject playoffLeader = new BasicDBObject().append("parent_api__id", LEADERBOARD).append("position", 1).append(TOURNAMENT__ID, this.id()).append(DDParser.PARENT_LIST__ID, NODE_LIST_PLAYOFF + "__list");
						DBCursor c = playersColl.find(playoffLeader);
						if( Parser.GLOBAL_DEBUG) {
							DDError.out(String.format("%s playoffLeaders found", Integer.toString(c.size())));
						}
						DBObject playerDbo = null;
						try {
							while(c.hasNext()) {
								playerDbo = c.next();
								try {
									BasicDBList roundList = (BasicDBList) playerDbo.get("rounds__list");
									r.setNumberPlayoffHoles(roundList.toArray(new DBObject[0]).length); 
								} catch( ClassCastException e) {
									r.setNumberPlayoffHoles(1); // it found one anyway
								}
							}
						} finally {
							c.close();
						}
					}
					rounds.add(r);
				}
			} finally {
				cursor.close();
			}
		}
		
	}
	
	/**
	 * Wraps one round document from the summary feed together with a playoff-hole count. The count
	 * starts at 0 and only buildRounds sets it.
	 */
	public class Round extends Game {
		public static final String SPORT = "pga";
		public static final String PARENT_API__ID = "summary";
		public static final String NUMBER = "number";
		public static final String STATUS = "status";
		public static final String STATUS_INPROGRESS = "inprogress";
		public static final String ROUND_TYPE_REG = "rounds";
		public static final String ROUND_TYPE_PLAYOFF = "playoff";
		
		private int playoffHoles = 0;
		
		public Round(DBObject dbo) {
			super(dbo);
		}
		
		public void setNumberPlayoffHoles(int holes) {
			playoffHoles = holes;
		}
		
		public int getNumberPlayoffHoles() {
			return playoffHoles;
		}
		
		public int getNumber() {
			// The number is read as a Double and truncated, so a stored 4.0 gives 4.
			return ((Double)dbo.get(Round.NUMBER)).intValue();
		}
		
		public boolean inProgress() {
			//status: "inprogress"
			String status = (String)dbo.get(STATUS);
			// Status is trimmed and then matched exactly and case-sensitively, so " inprogress "
			// counts but "InProgress" does not.
			return status.trim().equals(STATUS_INPROGRESS);
		}
		
		@Override
		public String toString() {
			String s = "";
			s += dbo.toString() + "\n";
			s += (String.format("        number:%s playoffHoles:%s \n",getNumber(), this.getNumberPlayoffHoles()));
			return s;
		}
		
	}
	
	
	@Override
	public ArrayList<Feed> getHistoricalFeeds(int numDaysOfHistory) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		
		ArrayList<Tournament> tournaments = null;
		// Zero means the default window of HISTORICAL_DAYS, 365 days of past tournament starts.
		// One tournament list is then used for every history feed.
		if( 0 == numDaysOfHistory) {
			tournaments = getActiveTournaments(PGA.HISTORICAL_DAYS);
		} else {
			tournaments = getActiveTournaments(numDaysOfHistory);
		}
		for(String feedName : HISTORY_FEEDS) {
			ScheduledFeed scheduledFeed = null;
			ScheduledFeedCustom sfc = null;
			try {
				// Each name must exist as a schedule entry for this sport. A missing one makes
				// getScheduledFeed return null, the wrapper constructor then throws, and the
				// method returns only the feeds built so far.
				scheduledFeed = Scheduler.getScheduledFeed(this.name(), feedName);
				// The wrapper swaps in feedName so getFeeds takes that branch, while the stored
				// entry supplies everything else.
				sfc = new ScheduledFeedCustom(scheduledFeed,feedName);
			} catch (Exception e) {
				DDError.out(String.format("Error - Could not parse historical feeds!"));
				DDError.out(String.format("Is this sport (%s) enabled via your JalvoZo settings ???", this.name()));
				return feeds;
			}
			feeds.addAll(getFeeds(sfc,tournaments));
		}
		System.err.println(String.format("%s feeds in parseScheduledFeed()",feeds.size() ));
		return feeds;
	 }
	
	public static void main(String[] args) {

 	}
	
}
