/*
 * Builds request URLs for a basketball data service and reads back stored games, teams and
 * tournaments from MongoDB to supply the ids those URLs need. getFeeds maps a scheduled feed's
 * name to zero or more Feed objects, using season years, poll weeks, team ids, tournament ids or
 * game ids as each feed requires. Team, game and tournament lists come from collections queried by
 * the parent_api__id value that tags each stored document. The historical methods reuse getFeeds
 * with a wider game window, or step back day by day for content feeds. The static lists and
 * interval maps are filled once in the static initializer and shared by every instance, including
 * the women's variant built through the protected constructor.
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

public class NCAAMB extends Sport {
    // NCAA mongoDb datastore collection names
    public static final String GAME_COLLECTION = "game";
    public static final String TEAM_COLLECTION = "team";
    public static final String TOURNAMENT_COLLECTION = "tournament";
    
    // I think it's okay for this to be a few days off
    private static final int SEASON_OFFSET_IN_MONTHS = - 7;

    /**
     * Each feed-name constant is both a key in the FEEDS maps and the string getFeeds compares
     * against scheduledFeed.name(); SCHEDULE, TOURNAMENT_LIST and TEAMS_MAINTAINED are also used
     * as parent_api__id values in queries. Renaming one changes which branch a feed reaches and
     * which documents the queries find.
     */
    public static final String SCHEDULE = "schedule";
    public static final String TOURNAMENT_LIST = "tournament_list";
    public static final String TOURNAMENT_SCHEDULE = "tournament_schedule";
    public static final String TOURNAMENT_SUMMARY = "tournament_summary";
    public static final String BOXSCORES = "boxscores";
    public static final String RANKINGS = "rankings";
    public static final String STANDINGS = "standings";
    public static final String HIERARCHY = "hierarchy";
    public static final String TEAM_PROFILE = "team_profile";
    public static final String PLAYER_PROFILE = "player_profile";
    public static final String SUMMARY = "summary";
    public static final String PBP = "pbp";
    public static final String SEASON_STATS = "season_stats";
    public static final String TEAMS_MAINTAINED = "teams_maintained";
    public static final String CHANGELOG = "changelog";
    public static final String CONTENT_NEWS = "news";
    public static final String CONTENT_NEWS_INJURY = "news_injury";
    public static final String CONTENT_TRANSACTIONS = "transactions";
    public static final String CONTENT_RUMORS = "rumors";
    public static final String IMAGES = "images";
    
    /**
     * Season type codes: SCHEDULE, TOURNAMENT_LIST and STANDINGS emit one URL per entry, and
     * SEASON_STATS emits one per entry per team, so adding a code adds URLs to all four feeds.
     */
    public static ArrayList<String> SEASON_TYPES = new ArrayList<String>();
    /**
     * Poll codes are crossed with the week codes below: 2 polls times 22 week codes (W1 to W20,
     * PST, PSTF) gives the RANKINGS branch 44 URLs per call.
     */
    public static ArrayList<String> POLL_TYPES;
    public static ArrayList<String> POLL_WEEK_TYPES;
    
    /**
     * Feeds replayed by getHistoricalFeeds. Both are per-game feeds, so each yields one URL per
     * game in the historical window.
     */
    public static ArrayList<String> HISTORY_FEEDS;
    /**
     * Feeds replayed day by day in getHistoricalContentFeeds. Each entry has to be a name
     * getContentUrl handles, or the Feed gets its fallback text instead of a URL.
     */
    public static ArrayList<String> CONTENT_FEEDS;
    /**
     * Refresh interval in seconds per feed name. The public constructor passes this map to the
     * superclass.
     */
    public static HashMap<String,Integer> FEEDS;
    /**
     * Interval map for the women's variant. It has no entries for player profile, summary,
     * play-by-play, season stats, content or images, so only the listed feeds appear in the map
     * given to the superclass.
     */
    public static HashMap<String,Integer> FEEDS_NCAAWB;
    
    static {
        // Insertion order sets the order of the per-season-type URLs in the returned lists.
        SEASON_TYPES.add("REG");
        SEASON_TYPES.add("CT");
        SEASON_TYPES.add("PST");        // Postseason Tournament
        
        POLL_TYPES = new ArrayList<String>();
        POLL_TYPES.add("AP");
        POLL_TYPES.add("US");
        
        POLL_WEEK_TYPES = new ArrayList<String>();
        POLL_WEEK_TYPES.add("W1");
        POLL_WEEK_TYPES.add("W2");
        POLL_WEEK_TYPES.add("W3");
        POLL_WEEK_TYPES.add("W4");
        POLL_WEEK_TYPES.add("W5");
        POLL_WEEK_TYPES.add("W6");
        POLL_WEEK_TYPES.add("W7");
        POLL_WEEK_TYPES.add("W8");
        POLL_WEEK_TYPES.add("W9");
        POLL_WEEK_TYPES.add("W10");
        POLL_WEEK_TYPES.add("W11");
        POLL_WEEK_TYPES.add("W12");
        POLL_WEEK_TYPES.add("W13");
        POLL_WEEK_TYPES.add("W14");
        POLL_WEEK_TYPES.add("W15");
        POLL_WEEK_TYPES.add("W16");
        POLL_WEEK_TYPES.add("W17");
        POLL_WEEK_TYPES.add("W18");
        POLL_WEEK_TYPES.add("W19");
        POLL_WEEK_TYPES.add("W20");
        POLL_WEEK_TYPES.add("PST");
        POLL_WEEK_TYPES.add("PSTF");
             
        // availability of history metadata varies by sports feed
        HISTORY_FEEDS = new ArrayList<String>();
        HISTORY_FEEDS.add(BOXSCORES);
        HISTORY_FEEDS.add(PBP);
        
        CONTENT_FEEDS = new ArrayList<String>();
        CONTENT_FEEDS.add(CONTENT_NEWS);
        CONTENT_FEEDS.add(CONTENT_NEWS_INJURY);
        
        FEEDS = new HashMap<String,Integer>();
        FEEDS.put(SCHEDULE, 28800);         //  8 hrs
        FEEDS.put(TOURNAMENT_LIST, 28800);  //  8 hrs
        FEEDS.put(TOURNAMENT_SCHEDULE, 28800);  //  8 hrs
        FEEDS.put(TOURNAMENT_SUMMARY, 28800);  //  8 hrs
        FEEDS.put(BOXSCORES, 60);           //  1   min.
        FEEDS.put(RANKINGS, 86400);         // 24   hrs
        FEEDS.put(STANDINGS, 86400);        // 24   hrs
        FEEDS.put(HIERARCHY, 86400);        // 24   hrs
        FEEDS.put(TEAM_PROFILE, 604800);    //  7   days
        FEEDS.put(PLAYER_PROFILE, 604800);  //  7   days
        FEEDS.put(SUMMARY, 86400);          // 24   hrs
        FEEDS.put(PBP, 300);                //  5   mins
        FEEDS.put(SEASON_STATS, 86400);     // 24   hrs
        FEEDS.put(TEAMS_MAINTAINED, 86400); // 24   hrs
        FEEDS.put(CHANGELOG, 86400);        // 24   hrs
        
        FEEDS.put(CONTENT_NEWS, 86400);
        FEEDS.put(CONTENT_NEWS_INJURY, 86400);
        FEEDS.put(CONTENT_TRANSACTIONS, 86400);
        FEEDS.put(CONTENT_RUMORS, 86400);
        FEEDS.put(IMAGES, 604800);
        
        FEEDS_NCAAWB = new HashMap<String,Integer>();
        FEEDS_NCAAWB.put(SCHEDULE, 28800);         //  8 hrs
        FEEDS_NCAAWB.put(TOURNAMENT_LIST, 28800);  //  8 hrs
        FEEDS_NCAAWB.put(TOURNAMENT_SCHEDULE, 28800);  //  8 hrs
        FEEDS_NCAAWB.put(TOURNAMENT_SUMMARY, 28800);  //  8 hrs
        FEEDS_NCAAWB.put(BOXSCORES, 60);           //  1   min.
        FEEDS_NCAAWB.put(RANKINGS, 86400);         // 24   hrs
        FEEDS_NCAAWB.put(STANDINGS, 86400);        // 24   hrs
        FEEDS_NCAAWB.put(HIERARCHY, 86400);        // 24   hrs
        FEEDS_NCAAWB.put(TEAM_PROFILE, 604800);    //  7   days
        FEEDS_NCAAWB.put(TEAMS_MAINTAINED, 86400); // 24   hrs
        FEEDS_NCAAWB.put(CHANGELOG, 86400);        // 24   hrs  
        
    }
    
    /**
     * Men's configuration: the NCAAMB sport constant and FEEDS go to the superclass.
     */
    public NCAAMB() {
        super(Config.Sport.NCAAMB, FEEDS);
    }
    
    /**
     * Called by the women's subclass. The boolean only selects this overload, which passes NCAAWB
     * and FEEDS_NCAAWB instead of the men's values.
     */
    protected NCAAMB(boolean isNcaawb) {
        super(Config.Sport.NCAAWB, FEEDS_NCAAWB);
    }

    
    /**
     * Fetches the game window from getActiveGames before dispatching, so the game query runs for
     * every feed name, including those that never use games.
     */
    @Override
    public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed) {
        return getFeeds(scheduledFeed, getActiveGames());
     
    }
    
    /**
     * Dispatches on scheduledFeed.name(), where compareTo(...) == 0 is plain string equality.
     * Branches that build per-item URLs return directly, while single-URL and skipped branches
     * fall through to the final return. The result is empty for player profile, transactions,
     * rumors and unknown names. games is read only by the boxscore, summary and play-by-play
     * branches, and the caller picks its time window.
     */
    public ArrayList<Feed> getFeeds(ScheduledFeed scheduledFeed, ArrayList<NCAAMBGame> games) {
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        
        // One URL per season type, all for the same season year: three URLs with the current list.
        if (scheduledFeed.name().compareTo(SCHEDULE) == 0) {
            for (String seasonType : SEASON_TYPES) {
                feeds.add(new Feed(scheduledFeed, 
                           String.format("%s/games/%s/%s/schedule.xml?%s", baseUrlAccessAndVersion(), getSeasonYear(), seasonType, apiKey())));
            }
            
            return feeds;
        }
        else if (scheduledFeed.name().compareTo(TOURNAMENT_LIST) == 0) {
            for (String seasonType : SEASON_TYPES) {
                feeds.add(new Feed(scheduledFeed, 
                           String.format("%s/tournaments/%s/%s/schedule.xml?%s", baseUrlAccessAndVersion(), getSeasonYear(), seasonType, apiKey())));
            }
            
            return feeds;
        }
        else if (scheduledFeed.name().compareTo(TOURNAMENT_SCHEDULE) == 0) {
            // Only tournaments returned by getActiveTournaments get a URL, so when none is in
            // progress the list is empty.
            for (NCAAMBTournament t : getActiveTournaments()) {
                feeds.add(new Feed(scheduledFeed, 
                           String.format("%s/tournaments/%s/schedule.xml?%s", baseUrlAccessAndVersion(), t.id(), apiKey())));
            }
            
            return feeds;
        }
        else if (scheduledFeed.name().compareTo(TOURNAMENT_SUMMARY) == 0) {
            for (NCAAMBTournament t : getActiveTournaments()) {
                feeds.add(new Feed(scheduledFeed, 
                           String.format("%s/tournaments/%s/summary.xml?%s", baseUrlAccessAndVersion(), t.id(), apiKey())));
            }
            
            return feeds;
        }
        else if (scheduledFeed.name().compareTo(BOXSCORES) == 0) {
            // One URL per game id in games. An empty window yields no boxscore URLs, and the same
            // holds for the summary and play-by-play branches below.
            for (NCAAMBGame g : games) {
                feeds.add(new Feed(scheduledFeed, 
                           String.format("%s/games/%s/boxscore.xml?%s", baseUrlAccessAndVersion(), g.id(), apiKey())));
            }
            
            return feeds;
        }
        else if (scheduledFeed.name().compareTo(RANKINGS) == 0) {
            // The nested loop requests every poll and week code on each call, which is 44 URLs
            // with the current lists.
            for (String pollType : POLL_TYPES) {
                for (String pollWeekType : POLL_WEEK_TYPES) {
                    feeds.add(new Feed(scheduledFeed, 
                               String.format("%s/polls/%s/%s/%s/rankings.xml?%s", baseUrlAccessAndVersion(), pollType, getSeasonYear(), pollWeekType, apiKey())));
                }
            }
            
            return feeds;
        }
        else if (scheduledFeed.name().compareTo(STANDINGS) == 0) {
            for (String seasonType : SEASON_TYPES) {
                feeds.add(new Feed(scheduledFeed, 
                               String.format("%s/seasontd/%s/%s/standings.xml?%s", baseUrlAccessAndVersion(), getSeasonYear(), seasonType, apiKey())));
            }
            
            return feeds;
        }
        else if (scheduledFeed.name().compareTo(HIERARCHY) == 0) {
            // A single URL with no season or id, which falls through to the final return.
            feeds.add(new Feed(scheduledFeed, 
                           String.format("%s/league/hierarchy.xml?%s", baseUrlAccessAndVersion(), apiKey())));
        }
        else if (scheduledFeed.name().compareTo(TEAM_PROFILE) == 0) {
            // Team ids come from getTeams, so this branch returns nothing when no team documents
            // carry the teams_maintained tag.
            for (NCAAMBTeam t : getTeams()) {
                feeds.add(new Feed(scheduledFeed, 
                           String.format("%s/teams/%s/profile.xml?%s", baseUrlAccessAndVersion(), t.id(), apiKey())));
            }
            
            return feeds;
        }
        else if (scheduledFeed.name().compareTo(PLAYER_PROFILE) == 0) 
        {
            // player profiles are not fetched
        }           
        else if (scheduledFeed.name().compareTo(SUMMARY) == 0) 
        {
            for (NCAAMBGame g : games) {
                feeds.add(new Feed(scheduledFeed, 
                           String.format("%s/games/%s/summary.xml?%s", baseUrlAccessAndVersion(), g.id(), apiKey())));
            }
            
            return feeds;
        }
        else if (scheduledFeed.name().compareTo(PBP) == 0) 
        {
            for (NCAAMBGame g : games) {
                feeds.add(new Feed(scheduledFeed, 
                           String.format("%s/games/%s/pbp.xml?%s", baseUrlAccessAndVersion(), g.id(), apiKey())));
            }
            
            return feeds;
        }
        else if (scheduledFeed.name().compareTo(SEASON_STATS) == 0) {
            
            // Season types times teams: with 3 season types and 10 stored teams this emits 30
            // URLs, all for the same season year.
            for (String seasonType : SEASON_TYPES) {
                for (NCAAMBTeam t : getTeams()) {
                    feeds.add(new Feed(scheduledFeed, 
                           String.format("%s/seasontd/%s/%s/teams/%s/statistics.xml?%s", baseUrlAccessAndVersion(), getSeasonYear(), seasonType, t.id(), apiKey())));
                }
            }
            
            return feeds;
        }
        else if (scheduledFeed.name().compareTo(TEAMS_MAINTAINED) == 0) {
            // A single URL for the season year from getSeasonYear.
            feeds.add(new Feed(scheduledFeed, 
                           String.format("%s/seasontd/%s/teams/maintained.xml?%s", baseUrlAccessAndVersion(), getSeasonYear(), apiKey())));
        }
        else if (scheduledFeed.name().compareTo(CHANGELOG) == 0) {
            // Uses todayForFeed, so each call requests only the current day's change log.
            feeds.add(new Feed(scheduledFeed, 
                           String.format("%s/league/%s/changes.xml?%s", baseUrlAccessAndVersion(), todayForFeed(), apiKey())));
        }
        else if (scheduledFeed.name().compareTo(CONTENT_NEWS) == 0) {
            // Content feeds go through getContentUrl with today's date and use the content base
            // URL and key rather than the main ones.
            feeds.add(new Feed(scheduledFeed, getContentUrl(CONTENT_NEWS, todayForContent())));
        }
        else if (scheduledFeed.name().compareTo(CONTENT_NEWS_INJURY) == 0) {
            feeds.add(new Feed(scheduledFeed, getContentUrl(CONTENT_NEWS_INJURY, todayForContent())));
        }
        else if (scheduledFeed.name().compareTo(CONTENT_TRANSACTIONS) == 0) {
            // transactions are not fetched
        }
        else if (scheduledFeed.name().compareTo(CONTENT_RUMORS) == 0) {
            // rumors are not fetched
        }
        else if (scheduledFeed.name().compareTo(IMAGES) == 0) {
            // Images use their own base URL and key, with the image provider as a path segment.
            feeds.add(new Feed(scheduledFeed, String.format("%s/%s/players/headshots/manifests/all_assets.xml?%s", baseUrlImagesAndVersion(), IMAGE_PROVIDER, apiKeyImages())));
        }
        else {
            // Reached only for names that match no branch. It logs the name and returns the empty
            // list.
            DDError.out(String.format("%-15s --> unimplemented scheduled feed!", scheduledFeed.name()));
        }
        
        return feeds;
        
    }
    
    /**
     * Builds a content URL for a date string. Only the two news feed names are handled; any other
     * name returns a plain message string in place of a URL, and callers still wrap it in a Feed.
     */
    protected String getContentUrl(String feedName, String date) {
        if (feedName.equals(CONTENT_NEWS)) {
            return String.format("%s/news?date=%s&%s", baseUrlContentAccessAndVersion(), date, apiKeyContent());
        }
        else if (feedName.equals(CONTENT_NEWS_INJURY)) {
            return String.format("%s/news/injury?date=%s&%s", baseUrlContentAccessAndVersion(), date, apiKeyContent());
        }
        else {
            return "getContentUrl - unknown feedName";
        }        
    }
 
    ///////////////////////////////////////////////////////////////
    //
    //   NCAAMBTeam
    //
    ///////////////////////////////////////////////////////////////
     
    public class NCAAMBTeam extends Team {
        
        public NCAAMBTeam(DBObject dbo) {
            super(dbo);
        }
  
    }
    
    // Get all the teams
    public ArrayList<NCAAMBTeam> getTeams() {
        
        ArrayList<NCAAMBTeam> teams = new ArrayList<NCAAMBTeam>();
        
        DBCollection coll = getCollection(TEAM_COLLECTION);
        // Selects team documents tagged with the TEAMS_MAINTAINED feed name. No other filter
        // applies, so every stored document with that tag is returned.
        BasicDBObject target = new BasicDBObject("parent_api__id", TEAMS_MAINTAINED);
        DBCursor cursor = coll.find(target);
        
        DBObject o = null;
        NCAAMBTeam t = null;
        
        // The finally block closes the cursor even if building a team throws.
        try {
            while (cursor.hasNext()) {
                o = cursor.next();
                // NCAAMBTeam is a non-static inner class, so each one is constructed against this
                // enclosing instance.
                t = new NCAAMBTeam(o);
                teams.add(t);
            }
        } finally {
            cursor.close();
        }
        
        return teams;
    }
    
    ///////////////////////////////////////////////////////////////
    //
    //   NCAAMBGame
    //
    ///////////////////////////////////////////////////////////////
    
    public class NCAAMBGame extends Game {
        public static final String SCHEDULED = "start_time";
        
        
        public NCAAMBGame(DBObject dbo) {
            super(dbo);
        }
    }
    
    /**
     * Tournaments reuse Game as a wrapper for their stored document but read status straight from
     * its status field.
     */
    public class NCAAMBTournament extends Game {
        public static final String STATUS = "status";
        public static final String STATUS_INPROGRESS = "inprogress";
        public static final String STATUS_CLOSED = "closed";
        
        public NCAAMBTournament(DBObject dbo) {
            super(dbo);
        }

        /**
         * Returns null when the document has no status field, because the raw value is cast
         * without a default.
         */
        @Override
        public String status() {
            return (String) dbo.get(STATUS);   
        }
    }  
    
    public ArrayList<NCAAMBTournament> getActiveTournaments() {

        ArrayList<NCAAMBTournament> tournaments = new ArrayList<NCAAMBTournament>();
        
        DBCollection coll = getCollection(TOURNAMENT_COLLECTION);
        
        // Matches tournament-list documents whose status field equals inprogress.
        BasicDBObject scheduled = new BasicDBObject()
                .append("parent_api__id", TOURNAMENT_LIST)
                .append(NCAAMBTournament.STATUS, NCAAMBTournament.STATUS_INPROGRESS);
        
        DBCursor cursor = coll.find(scheduled);
        
        DBObject o = null;
        NCAAMBTournament t = null;
        
        try {
            while (cursor.hasNext()) {
                o = cursor.next();
                t = new NCAAMBTournament(o);
                // Drops any document whose status reads closed.
                if (!t.status().equals(NCAAMBTournament.STATUS_CLOSED)) {
                    tournaments.add(t);
                }
            }
        } finally {
            cursor.close();
        }
        
        return tournaments;
    }
    
    /**
     * Returns stored schedule games whose scheduled field lies in the window from now minus
     * lastXHours up to now. With activeOnly, games failing isActive are dropped. lastXHours is
     * unboxed here, so passing null throws.
     */
    public ArrayList<NCAAMBGame> getGames(Integer lastXHours, boolean activeOnly) {
        ArrayList<NCAAMBGame> games = new ArrayList<NCAAMBGame>();
        
        DBCollection coll = getCollection(GAME_COLLECTION);
        
        // games scheduled within the last lastXHours hours up to now
        Date now = new Date();
        // The hour count is multiplied as an int by 3600, then the 1000L factor makes it long. For
        // example, 48 hours gives 172,800,000 ms.
        Date start = new Date(now.getTime() - (lastXHours) * 60 * 60 * 1000L);
        Date end = new Date(now.getTime());
        
        // The lower bound is inclusive and the upper bound exclusive; both are formatted by
        // Scheduler.isoDate before the comparison.
        BasicDBObject range = new BasicDBObject()
                .append("$gte", Scheduler.isoDate(start))
                .append("$lt", Scheduler.isoDate(end));
        
        BasicDBObject scheduled = new BasicDBObject()
                .append("parent_api__id", SCHEDULE)
                .append("scheduled", range);
        
        DBCursor cursor = coll.find(scheduled);
        // cursor.count() issues a separate count query, which only happens when debugging is on.
        if (Parser.GLOBAL_DEBUG) {
            DDError.out(String.format("%s games in last [%s] hours ... range %s --> %s", cursor.count(), lastXHours, Scheduler.isoDate(start), Scheduler.isoDate(end)));
        }
        
        DBObject o = null;
        NCAAMBGame g = null;
        
        try {
            while (cursor.hasNext()) {
                o = cursor.next();
                g = new NCAAMBGame(o);
                
                // option to only include "active" games
                if (activeOnly) {
                    if (g.isActive()) {
                        games.add(g);
                    }
                }
                else {
                    games.add(g);
                }
            }
        } finally {
            // Tallies the games kept, testing pregame, then active, then closed, so a game
            // matching several of these counts once, in the first. Any other game adds its status
            // plus a trailing ", " to unknownStatuses. Because this runs in finally, a partial
            // list is still tallied before the cursor closes.
            int pregame = 0;
            int active = 0;
            int closed = 0;
            int unknown = 0;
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
                    unknownStatuses = unknownStatuses + gm.status() + ", ";
                }
            }
            
            if (Parser.GLOBAL_DEBUG) {
                DDError.out(String.format("   %s scheduled, %s active, %s closed, %s unknown    %s", pregame, active, closed, unknown, unknownStatuses));
            }
            
            cursor.close();
        }
        
        return games;
    }
    
    /**
     * Uses the GAMES_LAST_X_HOURS window with activeOnly false, so pregame and closed games in the
     * window are returned as well.
     */
    public ArrayList<NCAAMBGame> getActiveGames() {
        return getGames(GAMES_LAST_X_HOURS, false);
    }
    
    @Override
    public ArrayList<Feed> getHistoricalFeeds(int numDaysOfHistory) {
        ArrayList<Feed> feeds = new ArrayList<Feed>();

        // get the scheduled game data
        ArrayList<NCAAMBGame> games = null;
        // Zero days means the HOURS_OF_HISTORY default; otherwise days become hours, so 3 days
        // gives a 72-hour window.
        if (numDaysOfHistory == 0) {
            games = getGames(HOURS_OF_HISTORY, false);
        }
        else {
            games = getGames(numDaysOfHistory * 24, false);
        }
        
        // build all the historical URLs
        for (String feedName : HISTORY_FEEDS) {
            ScheduledFeed scheduledFeed = null;
            ScheduledFeedCustom sfc = null;
            
            // Looks up the configured scheduled feed for this sport and feed name, then wraps it
            // with the feed name that getFeeds matches on.
            try {
                scheduledFeed = Scheduler.getScheduledFeed(name(), feedName);   // source = NCAAMB, NBA, etc.
                sfc = new ScheduledFeedCustom(scheduledFeed, feedName);
            }
            catch (Exception e) {
                // Any lookup failure ends the whole run and returns the URLs already built for
                // earlier feed names.
                DDError.out(String.format("Error - Could not parse historical feeds!"));
                DDError.out(String.format("Is this sport (%s) enabled via your JalvoZo settings ???", name()));
                return feeds;
            }

            // Both history feeds use the same game list, so boxscore and play-by-play cover
            // identical games.
            feeds.addAll(getFeeds(sfc, games));
        }
        
        // Prints the total to standard error whether or not debugging is on.
        System.err.println(String.format("%s feeds in parseScheduledFeed()", feeds.size()));
        return feeds;       
    }
    
    @Override
    public ArrayList<Feed> getHistoricalContentFeeds(int numDaysOfHistory) {
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        
        // Produces numDaysOfHistory + 1 URLs per content feed, for days 0 back to
        // numDaysOfHistory. With 2 days that is 3 per feed and 6 in all.
        for (String feedName : CONTENT_FEEDS) {
            
            for (int daysInPast=0; daysInPast <= numDaysOfHistory; daysInPast++) {
                ScheduledFeed scheduledFeed = null;
                ScheduledFeedCustom sfc = null;
                
                try {
                    // The lookup is repeated for each day, and a failure on any day returns what
                    // has been built so far.
                    scheduledFeed = Scheduler.getScheduledFeed(name(), feedName);   // source = NCAAMB, NBA, etc.
                    sfc = new ScheduledFeedCustom(scheduledFeed, feedName);
                }
                catch (Exception e) {
                    DDError.out(String.format("Error - Could not parse historical feeds!"));
                    DDError.out(String.format("Is this sport (%s) enabled via your JalvoZo settings ???", name()));
                    return feeds;
                }                

                // todayForContent gets a non-positive offset: 0 for today, then one day earlier
                // per step.
                feeds.add(new Feed(sfc, getContentUrl(feedName, todayForContent(-1 * daysInPast))));
            }
        }
        
        System.err.println(String.format("%s feeds in parseScheduledFeed()", feeds.size()));
        return feeds;       
    }  
    
    @Override
    protected String getSeasonYear() {
        Calendar c = Calendar.getInstance();
        // Shifts the current date back seven months before reading the year. August through
        // December give the current year, while January through July give the year of the
        // preceding August.
        c.add(Calendar.MONTH, SEASON_OFFSET_IN_MONTHS);
        
        return Integer.toString(c.get(Calendar.YEAR));
    }
    
    /**
     * Empty entry point with no effect.
     */
    public static void main(String[] args) {
    }

}
