/*
 * Builds the request URLs for NFL data feeds and reads the matching game, team and play documents
 * back out of MongoDB collections. getFeeds dispatches on a scheduled feed's name and, for
 * per-game feeds, takes the game list from getGames, which merges schedule documents with boxscore
 * documents so that game status reflects the boxscore copy. NFLGame, NFLPlay and NFLPlaySummary
 * wrap stored documents, and NFLGame compares each play's "updated" value against its stored
 * summary to decide which play summaries to fetch again. getHistoricalFeeds repeats the per-game
 * dispatch for every name in HISTORY_FEEDS over a wider window of past games.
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

/**
 * The static maps below are filled when the class loads, so they are ready before the constructor
 * hands FEEDS to Sport.
 */
public class NFL extends Sport 
{
	/**
	 * Collection names passed to getCollection; documents inside them are told apart by their
	 * parent_api__id field.
	 */
	public static final String GAME_COLLECTION 			= "game";
	public static final String TEAM_COLLECTION 			= "team";
	public static final String PLAY_COLLECTION 			= "play";
	public static final String PLAY_SUMMARY_COLLECTION 	= "playsummary";
	
	/**
	 * Feed names: getFeeds compares scheduledFeed.name() against these, and several also serve as
	 * parent_api__id values in queries (schedule, boxscores, pbp, playsummary, hierarchy).
	 */
	public static final String SCHEDULE 				= "schedule";
	public static final String STATS 					= "stats";
	public static final String SUMMARY 					= "summary";
	public static final String	PBP 					= "pbp";
	public static final String	PLAY_SUMMARY 			= "playsummary";
	public static final String BOXSCORES 				= "boxscores";
	public static final String EXT_BOXSCORES 			= "extboxscores";
	public static final String WK_BOXSCORES 			= "wkboxscores";
	public static final String GAME_ROSTERS 			= "gameroster";
	public static final String HIERARCHY 				= "hierarchy";
	public static final String ROSTERS 					= "rosters";
	public static final String INJURIES 				= "injuries";
	public static final String GAME_DEPTHCHART 			= "gamedepthchart";
	public static final String DEPTHCHART 				= "depthchart";
	public static final String LEADERS 					= "leaders";
	public static final String STANDINGS 				= "standings";
	public static final String RANKINGS 				= "rankings";
	public static final String SEASON_STATS 			= "seasonstats";
	
	
	/**
	 * getSeasonYear subtracts this many months from the current time, so a run in February reports
	 * the previous calendar year and a run in June reports the current one.
	 */
	private static final int SEASON_OFFSET_IN_MONTHS = -5;
	/**
	 * Static and shared by every NFL instance; getHistoricalFeeds walks it in this order, so the
	 * returned feeds come grouped in this order.
	 */
	public static ArrayList<String> HISTORY_FEEDS = new ArrayList<String>();
	static
	{
		HISTORY_FEEDS.add( GAME_DEPTHCHART );
		HISTORY_FEEDS.add( GAME_ROSTERS );
		HISTORY_FEEDS.add( BOXSCORES );
		HISTORY_FEEDS.add( STATS );
		HISTORY_FEEDS.add( PBP );
		HISTORY_FEEDS.add( PLAY_SUMMARY );
		
	}
	/**
	 * Each season-dependent URL (schedule, standings, season stats) is built once per entry, so
	 * these three codes triple those feed counts.
	 */
	public static ArrayList<String> SEASON_TYPES;
	static
	{
		SEASON_TYPES = new ArrayList<String>();
		SEASON_TYPES.add("PRE");
		SEASON_TYPES.add("REG");
		SEASON_TYPES.add("PST");	
	}
	/**
	 * Per-feed values handed to Sport as its intervals; EXT_BOXSCORES and WK_BOXSCORES have
	 * entries here but no branch in getFeeds, so they reach its final else and yield no feeds.
	 */
	public static HashMap<String, Integer> FEEDS = new HashMap<String, Integer>();
	static
	{
		FEEDS.put( SCHEDULE, 28800 );
		FEEDS.put( STATS, Config.realTimeScalingParameter() );
		FEEDS.put( SUMMARY, 2 * Config.realTimeScalingParameter() );
		FEEDS.put( PBP, Config.realTimeScalingParameter() );
		FEEDS.put( PLAY_SUMMARY, Config.realTimeScalingParameter() );
		FEEDS.put( BOXSCORES, 2 * Config.realTimeScalingParameter() );	
		FEEDS.put( EXT_BOXSCORES, 360 );
		FEEDS.put( WK_BOXSCORES, 360 );	
		FEEDS.put( GAME_ROSTERS, 60 * 60 );
		FEEDS.put( HIERARCHY, 28800 );	
		FEEDS.put( STANDINGS, 28800 );	
		FEEDS.put( ROSTERS, 28800 );	
		FEEDS.put( INJURIES, 7200 );
		FEEDS.put( GAME_DEPTHCHART, 7200 );
		FEEDS.put( DEPTHCHART, 60 * 60 * 24 );	
		FEEDS.put( LEADERS, 60 * 60 * 24 );	
		FEEDS.put( RANKINGS, 60 * 60 * 24 );	
		FEEDS.put( SEASON_STATS, 60 * 60 * 24 );	
		FEEDS.put( IMAGES, 60 * 60 * 24 * 7 );
	}

	/**
	 * Registers every entry of FEEDS with the Sport base class under the NFL sport key.
	 */
	public NFL()
	{
		super( Config.Sport.NFL, FEEDS );
	}

	/**
	 * Passing false removes play summaries from this instance's intervals and from the static
	 * HISTORY_FEEDS, so every NFL instance then skips them in historical runs; true changes
	 * nothing.
	 */
	public void parsePlaySummaryFeeds( boolean flag )
	{
		if ( flag == false )
		{
			this.intervals.remove( PLAY_SUMMARY );
			this.HISTORY_FEEDS.remove( PLAY_SUMMARY );
			
		}
	}
	
	
	/**
	 * Wraps one stored game document; getGames may replace its status with the one from the
	 * boxscore copy of the same game.
	 */
	public class NFLGame extends Game
	{
		public final static String LINKS 					= "links__list";
		public final static String LINK_STATISTICS 			= "statistics";
		public final static String LINK_SUMMARY 			= "summary";
		public final static String LINK_PBP 				= "pbp";
		public final static String LINK_BOXSCORE 			= "boxscore";
		public final static String LINK_ROSTER 				= "roster";
		public final static String LINK_INJURIES 			= "injuries";
		public final static String LINK_DEPTHCHART 			= "depthchart";
		public static final String PARENT_API_ID 			= "parent_api__id";
		
		/**
		 * Null until overrideStatus is called; while null, status() falls back to the stored
		 * document's value.
		 */
		private String mOverrideStatus = null;
		/**
		 * Filled lazily on the first getPlaySummary call and then reused for the lifetime of this
		 * game object, so later summary writes are not seen.
		 */
		private HashMap<String, NFLPlaySummary> mPlaySummaryTable = null;
		
		public NFLGame( DBObject dbo ) {
			super( dbo );
		}
		
		public String parentApi() {
			return ( String )dbo.get( PARENT_API_ID );
		}
		
		public void overrideStatus( String status )	{
			mOverrideStatus = status;
		}
		
		/**
		 * Returns the override when one is set, otherwise the status from the base document.
		 */
		@Override
		public String status() {
			/* TODO: maybe override the returned status to something more modern like the one we have built on our website? */
			
			if ( mOverrideStatus == null ) 
				return super.status();
			else 
				return mOverrideStatus;
		}

		public String hrefStatistics() { return getHref( LINK_STATISTICS ); }
		public String hrefSummary() { return getHref( LINK_SUMMARY ); }
		public String hrefPBP() { return getHref( LINK_PBP ); }
		public String hrefBoxscore() { return getHref( LINK_BOXSCORE ); }
		public String hrefRoster() { return getHref( LINK_ROSTER ); }
		public String hrefInjuries() { return getHref( LINK_INJURIES ); }
		public String hrefDepthchart() { return getHref( LINK_DEPTHCHART ); }
		
		/**
		 * Linear scan for the first link whose rel equals relType; when none matches, the marker
		 * text is returned and ends up inside the URL built by getFeeds.
		 */
		private String getHref( String relType ) 
		{
			String defaultHref = "getHref() ERR";
			
			for ( Link l : links() )
			{
				if ( l.rel().compareTo( relType ) == 0 )
					return l.href();
			}
			
			return defaultHref;
		}
		
		/**
		 * Builds fresh Link wrappers on each call from the "links__list" array, so every href
		 * accessor rescans the document.
		 */
		public ArrayList<Link> links()
		{
			ArrayList<Link> list = new ArrayList<Link>();
			BasicDBList links = ( BasicDBList )dbo.get( LINKS );
			for ( DBObject linkDbo : links.toArray( new DBObject[] {} ) ) 
				list.add( new Link( linkDbo ) );
			
			return list;
		}
		
		/**
		 * Reads every play document in the play collection whose parent_api__id is "pbp" and whose
		 * game__id equals this game's id; the cursor is closed even if reading fails.
		 */
		public ArrayList<NFLPlay> getPlays()
		{
			ArrayList<NFLPlay> list = new ArrayList<NFLPlay>();
			
			DBCollection coll = getCollection( PLAY_COLLECTION );
			BasicDBObject scheduled = new BasicDBObject().append( PARENT_API_ID, PBP ).append( "game__id", id() );
			DBCursor cursor = coll.find( scheduled );
			DBObject o = null; 
			NFLPlay p = null;
			try 
			{ 
				while ( cursor.hasNext() ) 
				{ 
					o = cursor.next();
					p = new NFLPlay( o );
					list.add( p );
				}
			}
			finally 
			{
				cursor.close();
			}
			
			return list;
		}

		/**
		 * Matches summaries by the "game" field rather than "game__id" as getPlays does, and keys
		 * the resulting table by play id.
		 */
		private void buildPlaySummaryList( String nflGameId )
		{
			HashMap<String, NFLPlaySummary> table = new HashMap<String, NFLPlaySummary>();
			
			DBCollection coll = getCollection( PLAY_COLLECTION );
			BasicDBObject query = new BasicDBObject().append( PARENT_API_ID, PLAY_SUMMARY ).append( "game", this.id() );
			DBCursor cursor = coll.find( query );
			DBObject o = null; 
			NFLPlaySummary p = null;
			try 
			{ 
				while ( cursor.hasNext() ) 
				{ 
					o = cursor.next();
					p = new NFLPlaySummary( o );
					// A repeated id overwrites the earlier entry, so the last summary read for a
					// play wins.
					table.put( p.id(), p );

					if (  p.id().equals( "11122a2e-822b-4618-853e-84fe58286002" ) )
					{
						System.err.println( "put the matt ryan play in the table of playsummaries (which we might want to parse)" );
					}
				}
			}
			finally 
			{
				cursor.close();
				mPlaySummaryTable = table;
			}
		}
		
		/**
		 * Builds the summary table on first use, then looks up the summary whose id equals the
		 * play's id; returns null when no summary was stored for that play.
		 */
		public NFLPlaySummary getPlaySummary( NFLPlay play )
		{
			if ( mPlaySummaryTable == null )
				buildPlaySummaryList( this.id() );
			
			return mPlaySummaryTable.get( play.id() );
		}
		
		/**
		 * Decides which play summaries need fetching by comparing each play's "updated" string
		 * with its summary's, and returns their hrefs, which can include nulls for plays without
		 * links.
		 */
		public ArrayList<String> getPlaySummariesHrefsToParse()
		{
			int noPs = 0;
			int matched = 0;
			int dnm = 0;
			ArrayList<String> list = new ArrayList<String>();
			NFLPlaySummary ps = null;
			for ( NFLPlay p : getPlays() )
			{
				 if ( p.id().equals( "11122a2e-822b-4618-853e-84fe58286002" ) )
				 {
					 System.err.println( "GOT THE MATT RYAN PLAY" );
					 
					 ps = getPlaySummary( p );
					 if ( ps == null )
					 {
						 System.err.println( "AND THE PLAYSUMMARY DOES NOT EXIST!" );
					 }
				 }
				 
				ps = getPlaySummary( p );
				String pbpUpdated = p.getXmlValue( NFLPlay.XML_KEY_UPDATED );
				String psUpdated = null;
				// The comparison is plain string ordering: if the play reads "0905" and the
				// summary "0900", the play compares greater and falls into the else branch, so it
				// is re-fetched; equal or smaller play values count as matched.
				if ( ps != null ) 
				{
					psUpdated = ps.getXmlValue( NFLPlaySummary.XML_KEY_UPDATED );

					if ( pbpUpdated.equals( psUpdated ) )
					{
						if ( ps.id().equals( "11122a2e-822b-4618-853e-84fe58286002" ) )
						{
							System.err.println( String.format( "pbpUpdated.equals( psUpdated ) || %s equals %s", pbpUpdated, psUpdated ) );
						}
						matched++;
					}
					else if ( pbpUpdated.compareTo( psUpdated ) < 0 ) 
					{
						if ( ps.id().equals( "11122a2e-822b-4618-853e-84fe58286002" ) )
						{
							System.err.println( String.format( "pbpUpdated.compareTo(psUpdated) < 0 || %s compareTo %s < 0", pbpUpdated, psUpdated ) );
						}
						matched++;
					}
					else {
						if ( ps.id().equals( "11122a2e-822b-4618-853e-84fe58286002" ) )
						{
							System.err.println( String.format( "else || %s compareTo %s < 0", pbpUpdated, psUpdated ) );
						}
						list.add( p.summaryHref() );
						dnm++;
					}
 				}
				else {
					// No stored summary means it was never fetched, so the play's href is always
					// queued.
					noPs++;
					list.add( p.summaryHref() );
				}
			}
			
			
			// Logs the three tallies: plays with no summary, summaries up to date, and summaries
			// older than their play.
			DDError.out( String.format( "game: %s, noPs: %s, matched: %s, dnm: %s", 
					hrefSummary(),
					
					noPs,
					matched, 
					dnm ) );
			return list;
		}
		
		/**
		 * Reads rel and href from the nested "link" object of one entry in the game's links array.
		 */
		public class Link
		{
			private static final String LINK 				= "link";
			
			private DBObject dbo = null;
			
			public Link( DBObject dbo ) {
				this.dbo = dbo;
			}
			
			private DBObject link() {
				return ( DBObject )dbo.get( LINK );
			}
			
			public String rel() {
				return ( String )link().get( "rel" );
			}
			
			public String href() {
				return ( String )link().get( "href" );
			}
			
			@Override
			public String toString() {
				return String.format( "AssetLink: %s", href() );
			}
		}
	}

	/**
	 * Wraps one play-by-play document; its id comes from the document's "id" field.
	 */
	public class NFLPlay extends ObjectWithID
	{
		public final static String XML_KEY_UPDATED			= "updated";
		
		public final static String LINKS_LIST 				= "links__list";
		
		/**
		 * Unlike the game's Link, this reads its rel and href from a nested "link__list" object.
		 */
		public class Link
		{
			private static final String LINK 				= "link__list";
			private static final String REL 				= "rel";
			private static final String HREF 				= "href";
			
			private DBObject dbo = null;
			
			public Link( DBObject dbo ) {
				this.dbo = dbo;
			}
			
			private DBObject link() {
				return ( DBObject )dbo.get( LINK );
			}
			
			public String rel() {
				return ( String )link().get( REL );
			}
			
			public String href() {
				return ( String )link().get( HREF );
			}
			
			@Override
			public String toString() {
				return String.format( "AssetLink: %s", href() );
			}
		}
		
		public NFLPlay( DBObject dbo ) {
			super( dbo );
		}
		
		/**
		 * Returns null when the play has no links list, so summaryHref returns null for it.
		 */
		public Link getLink() {
			// The cast expects "links__list" to hold a single object; a stored array there would
			// not cast to BasicDBObject.
			BasicDBObject links = (BasicDBObject) dbo.get( LINKS_LIST );
			
			return links == null ? null : new Link( links );
		}
		
		public String summaryHref() {
			
			Link link = getLink();
			if ( link == null ) return null;
			
			return link.href();
		}

		@Override
		protected String id() {
			return ( String )dbo.get( "id" );
		}
	}
	
	/**
	 * Wraps one stored play summary, keyed by the same "id" field as the play it describes.
	 */
	public class NFLPlaySummary extends ObjectWithID
	{
		public final static String XML_KEY_UPDATED			= "updated";
		
		public NFLPlaySummary( DBObject dbo ) {
			super( dbo );
		}
		
		@Override
		protected String id() {
			return ( String )dbo.get( "id" );
		}
	}
		
	/**
	 * Defaults hoursInFuture to 0, which selects the window that looks back in time.
	 */
	public ArrayList<NFLGame> getGames( Integer lastXHours, boolean activeOnly )
	{
		return getGames( lastXHours, activeOnly, 0 );
	}
	
	/**
	 * Returns schedule games within a time window, with statuses taken from matching boxscore
	 * games, optionally dropping closed ones.
	 */
	public ArrayList<NFLGame> getGames( Integer lastXHours, boolean activeOnly, Integer hoursInFuture )
	{
		DBCollection coll = getCollection( GAME_COLLECTION );
		Date start = null;
		Date end = null;
		Date now = new Date();
		
		start = new Date( now.getTime() - ( lastXHours * 60 * 60 * 1000L ) );
		end = new Date( now.getTime() + ( GAMES_PARSE_MIN_EARLY * 60 * 1000L ) );
		
		// With hoursInFuture 0 the window runs from lastXHours back to GAMES_PARSE_MIN_EARLY
		// minutes ahead; otherwise it runs from now to hoursInFuture hours ahead and lastXHours is
		// ignored, so getGames(1, false, 48) covers the next 48 hours.
		if ( hoursInFuture == 0 ) {
			start = new Date( now.getTime() - ( lastXHours * 60 * 60 * 1000L ) );
			end = new Date( now.getTime() + ( GAMES_PARSE_MIN_EARLY * 60 * 1000L ) );
		}
		else {
			start = new Date( now.getTime() );
			end = new Date( now.getTime() + ( hoursInFuture * 60 * 60 * 1000L ) );
		}
		
		// Half-open range on the "scheduled" field: games exactly at start are included, games
		// exactly at end are not.
		BasicDBObject range = new BasicDBObject().append( "$gte", Scheduler.isoDate( start ) ).append( "$lt", Scheduler.isoDate(  end ) );
		BasicDBObject scheduled = new BasicDBObject().append( NFLGame.PARENT_API_ID, SCHEDULE ).append( "scheduled",  range );

		DBCursor cursor = coll.find( scheduled );
		
		// The same window is applied to boxscore-sourced game documents, whose status is used to
		// override the schedule copies.
		BasicDBObject boxscoreGamesDbo = new BasicDBObject().append( NFLGame.PARENT_API_ID, BOXSCORES ).append( "scheduled",  range );
		DBCursor boxscoresCursor = coll.find( boxscoreGamesDbo );
		
		ArrayList<NFLGame> boxscoreGames = new ArrayList<NFLGame>();
		NFLGame bg = null;
		try 
		{ 
			while ( boxscoresCursor.hasNext() ) 
			{ 
				bg = new NFLGame( boxscoresCursor.next() );
				boxscoreGames.add( bg );
			}
		}
		finally 
		{
			boxscoresCursor.close();
		}
		
		DBObject o = null; 
		NFLGame g = null;
		ArrayList<NFLGame> games = new ArrayList<NFLGame>();
		try 
		{ 
			while ( cursor.hasNext() ) 
			{ 
				o = cursor.next();
				g =  new NFLGame( o );
				games.add( g );
			}
		}
		finally 
		{
			cursor.close();
		}
		
		
		/* COMBINE TWO COLLECTIONS */
		for ( NFLGame bxGame : boxscoreGames )
		{
			for ( NFLGame schedGame : games )
			{
				// Every boxscore game is compared with every schedule game by id; when several
				// boxscore documents share an id, the last one processed sets the status.
				if ( schedGame.id().equals( bxGame.id() ) )
				{
					schedGame.overrideStatus( bxGame.status() );
				}
			}
		}
		
		ArrayList<NFLGame> filteredGames = new ArrayList<NFLGame>();
		for ( NFLGame nflgame : games )
		{
			// Only the CLOSED status is excluded, and only when activeOnly is true; statuses come
			// from the merged result above.
			if ( activeOnly && nflgame.status().equals( Game.STATUS_CLOSED ) )
				continue;
			else
				filteredGames.add( nflgame );
		}
		
		
		// Debug-only tally of games by pregame, active, closed or other status, with unknown
		// status strings joined for the log.
		if ( Parser.GLOBAL_DEBUG )
		{
			int pregame = 0;
			int active = 0;
			int closed = 0;
			int unknown = 0;
			String unknownStatuses = "";
			for ( NFLGame gm : filteredGames )
			{
				System.err.println( String.format( "%s : %s : %s", gm.parentApi(), gm.status(), gm.id() ) );
				
				if ( gm.isPregame() )
					pregame++;
				else if ( gm.isActive() )
					active++;
				else if ( gm.isClosed() )
					closed++;
				else { 
					unknown++; 
					unknownStatuses += gm.status() + ", "; 
				}
			}
			
			DDError.out( String.format( "[%s]   %s scheduled, %s active, %s closed, %s unknown    %s", 
					new Date().toString(),
					pregame, active, closed, unknown, unknownStatuses ) );
		}
		
		return filteredGames;
	}

	/**
	 * Prints the season collection's size and each document whose parent_api__id is "schedule" and
	 * whose id equals the argument.
	 */
	public void seasons( String id) {	
		String seasonColl = "season";
		DBCollection coll = getCollection( seasonColl );
		
		DDError.out( String.format( "%sColl items: %s", seasonColl, coll.count() ) );
		BasicDBObject target = new BasicDBObject().append( NFLGame.PARENT_API_ID, SCHEDULE ).append( "id",  id );
		DBCursor cursor = coll.find( target );
		
		DBObject o = null;
		try 
		{ 
			while ( cursor.hasNext() ) 
			{ 
				o = cursor.next();
				System.out.println(o);
			}
		}
		finally 
		{
			cursor.close();
		}
		
		
	}
	
	/**
	 * Active games are the non-closed ones in the default look-back window.
	 */
	public ArrayList<NFLGame> getActiveGames() 
	{
		return getGames( GAMES_LAST_X_HOURS, true );
	}
	
	public class NFLTeam extends Team
	{
		public NFLTeam( DBObject dbo ) {
			super( dbo );
		}
	}
	
	/**
	 * Loads every team document that came from the hierarchy feed; ROSTERS, DEPTHCHART and
	 * SEASON_STATS build one URL per team from this list.
	 */
	public ArrayList<NFLTeam> getTeams()
	{
		ArrayList<NFLTeam> teams = new ArrayList<NFLTeam>();
		
		DBCollection coll = getCollection( TEAM_COLLECTION );
		BasicDBObject target = new BasicDBObject( NFLGame.PARENT_API_ID, NFL.HIERARCHY );
		DBCursor cursor = coll.find( target );
		DBObject o = null;
		NFLTeam t = null;
		try 
		{ 
			while ( cursor.hasNext() ) 
			{ 
				o = cursor.next();
				t = new NFLTeam( o );
				teams.add( t );
			}
		}
		finally 
		{
			cursor.close();
		}
		
		return teams;
	}
	
	@Override
	public ArrayList<Feed> getFeeds( ScheduledFeed scheduledFeed ) 
	{
		// Regular scheduling uses only the currently active games for per-game feeds.
		return getFeeds( scheduledFeed, getActiveGames() );
	}
	
	public ArrayList<Feed> getFeeds( ScheduledFeed scheduledFeed, ArrayList<NFLGame> games )
	{
		return getFeeds( scheduledFeed, games, false );
	}
	
	/**
	 * Maps one scheduled feed name to zero or more request URLs, each ending in "?" plus the API
	 * key.
	 */
	public ArrayList<Feed> getFeeds( ScheduledFeed scheduledFeed, ArrayList<NFLGame> games, boolean historical ) 
	{
		String scheduledFeedName = scheduledFeed.name();
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		
		// Names are matched exactly; a name that matches no branch, as well as INJURIES and
		// LEADERS, returns an empty list.
		if ( scheduledFeedName.compareTo( SCHEDULE ) == 0 ) 
		{
			for ( String seasonType : SEASON_TYPES )
			{
				feeds.add( new Feed( scheduledFeed, String.format( "%s/%s/%s/schedule.xml?%s", baseUrlAccessAndVersion(), getSeasonYear(), seasonType, apiKey() ) ) );
			}
		}
		else if ( scheduledFeedName.compareTo( STATS ) == 0 ) 
		{
			for ( NFLGame g : games )
				feeds.add( new Feed( scheduledFeed, String.format( "%s%s?%s", baseUrlAccessAndVersion(), g.hrefStatistics(), apiKey() ) ) );
		}
		
		else if ( scheduledFeedName.compareTo( SUMMARY ) == 0 ) 
		{
			for ( NFLGame g : games )
				feeds.add( new Feed( scheduledFeed, String.format( "%s%s?%s", baseUrlAccessAndVersion(), g.hrefSummary(), apiKey() ) ) );
		}
		
		else if ( scheduledFeedName.compareTo( PBP ) == 0 ) 
		{
			for ( NFLGame g : games )
				feeds.add( new Feed( scheduledFeed, String.format( "%s%s?%s", baseUrlAccessAndVersion(), g.hrefPBP(), apiKey() ) ) );
		}
		
		else if ( scheduledFeedName.compareTo( PLAY_SUMMARY ) == 0 ) 
		{
			for ( NFLGame g : games )
			{
				// Only plays whose summaries are missing or outdated are queued.
				ArrayList<String> hrefs = g.getPlaySummariesHrefsToParse();
				System.err.println( String.format( "game: %s, plays: %s, playsummaries to parse: %s", g.id(), g.getPlays().size(), hrefs.size() ) );
				for ( String href : hrefs )
				{
					// a play without links has no summary to fetch
					if ( href != null )
						feeds.add( new Feed( scheduledFeed, String.format( "%s%s?%s", baseUrlAccessAndVersion(), href, apiKey() ) ) );
				}
			}
		}
		
		else if ( scheduledFeedName.compareTo( BOXSCORES ) == 0 ) 
		{
			for ( NFLGame g : games )
				feeds.add( new Feed( scheduledFeed, String.format( "%s%s?%s", baseUrlAccessAndVersion(), g.hrefBoxscore(), apiKey() ) ) );
		}
		
		else if ( scheduledFeedName.compareTo( GAME_ROSTERS ) == 0 ) 
		{
			ArrayList<NFLGame> glist = new ArrayList<NFLGame>();
			// Historical runs use the games they were given; regular runs ignore them and use
			// games starting within the next 48 hours, so rosters are fetched ahead of kickoff.
			if ( historical )
			{
				//compute the historical gameroster ids
				glist = games;
			}
			else 
			{
				//compute the future gameroster stuff
				ArrayList<NFLGame> upcomingGames = getGames( 1, false, 48 );
				glist = upcomingGames;
			}
			
			for ( NFLGame g : glist )
				feeds.add( new Feed( scheduledFeed, String.format( "%s%s?%s", baseUrlAccessAndVersion(), g.hrefRoster(), apiKey() ) ) );
		}
		
		else if ( scheduledFeedName.compareTo( HIERARCHY ) == 0 ) 
		{
			feeds.add( new Feed( scheduledFeed, String.format( "%s/teams/hierarchy.xml?%s", baseUrlAccessAndVersion(), apiKey() ) ) );
		}
		
		else if ( scheduledFeedName.compareTo( ROSTERS ) == 0 ) 
		{
			// One roster URL per team from the hierarchy documents; with no hierarchy stored yet,
			// nothing is produced.
			for ( NFLTeam t : getTeams() )
				feeds.add( new Feed( scheduledFeed, String.format( "%s/teams/%s/roster.xml?%s", baseUrlAccessAndVersion(), t.id(), apiKey() ) ) );
		}
		
		else if ( scheduledFeedName.compareTo( INJURIES ) == 0 ) 
		{
		}
		
		else if ( scheduledFeedName.compareTo( GAME_DEPTHCHART ) == 0 ) 
		{
			// Same selection as game rosters: the passed games for history, otherwise the next 48
			// hours.
			ArrayList<NFLGame> glist = new ArrayList<NFLGame>();
			if ( historical )
			{
				//compute the historical game depthchart games
				glist = games;
			}
			else 
			{
				//compute the future game depthchart games
				ArrayList<NFLGame> upcomingGames = getGames( 1, false, 48 );
				glist = upcomingGames;
			}
			
			for ( NFLGame g : glist )
				feeds.add( new Feed( scheduledFeed, String.format( "%s%s?%s", baseUrlAccessAndVersion(), g.hrefDepthchart(), apiKey() ) ) );
		}
		
		else if ( scheduledFeedName.compareTo( DEPTHCHART ) == 0 ) 
		{
			for ( NFLTeam t : getTeams() )
				feeds.add( new Feed( scheduledFeed, String.format( "%s/teams/%s/depthchart.xml?%s", baseUrlAccessAndVersion(), t.id(), apiKey() ) ) );
		}
		
		else if ( scheduledFeedName.compareTo( LEADERS ) == 0 ) 
		{
			
		}
		
		else if ( scheduledFeedName.compareTo( STANDINGS ) == 0 ) 
		{
			for ( String seasonType : SEASON_TYPES )
			{
				feeds.add( new Feed( scheduledFeed, String.format( "%s/teams/%s/%s/standings.xml?%s", baseUrlAccessAndVersion(), getSeasonYear(), seasonType, apiKey() ) ) );
			}
		}
		
		else if ( scheduledFeedName.compareTo( RANKINGS ) == 0 ) 
		{
			feeds.add( new Feed( scheduledFeed, String.format( "%s/teams/%s/rankings.xml?%s", baseUrlAccessAndVersion(), getSeasonYear(), apiKey() ) ) );
		}
		
		else if ( scheduledFeedName.compareTo( SEASON_STATS ) == 0 ) 
		{
			// Team list is read once and reused; the count is season types times teams, so 32
			// teams give 96 URLs.
			ArrayList<NFLTeam> teams = getTeams();
			for ( String seasonType : SEASON_TYPES )
			{
				for ( NFLTeam t : teams )
				{
					feeds.add( new Feed( scheduledFeed, String.format( "%s/teams/%s/%s/%s/statistics.xml?%s", baseUrlAccessAndVersion(), t.id(), getSeasonYear(), seasonType, apiKey() ) ) );
				}
			}
		}
		
		else if ( scheduledFeedName.compareTo( IMAGES ) == 0 )
		{
			// Images use their own base URL, provider segment and key rather than the data API
			// ones.
			feeds.add( new Feed( scheduledFeed, String.format( "%s/%s/players/headshots/manifests/all_assets.xml?%s", baseUrlImagesAndVersion(), IMAGE_PROVIDER, apiKeyImages() ) ) );
		}
		else 
		{ 
			// Unmatched names are reported only in debug mode and otherwise fail silently with an
			// empty list.
			if ( Parser.GLOBAL_DEBUG )
				DDError.out( String.format( "%s ... %-15s --> unimplemented scheduled feed!", name(), scheduledFeedName ) ); 
		}
		return feeds;
	}
	
	@Override
	protected String getSeasonYear() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, SEASON_OFFSET_IN_MONTHS);
		return Integer.toString(c.get(Calendar.YEAR));
	}

	@Override
	public ArrayList<Feed> getHistoricalFeeds( int numDaysOfHistory ) {
		ArrayList<Feed> feeds = new ArrayList<Feed>();
		ArrayList<NFLGame> games = null;
		
		// Zero selects the default HOURS_OF_HISTORY; otherwise days become hours, so 175 days
		// gives a window of 4200 hours, and closed games are kept.
		if (numDaysOfHistory == 0)
			games = getGames( this.HOURS_OF_HISTORY , false );
		else
			games = getGames( numDaysOfHistory * 24, false );
		
		for ( String feedName : HISTORY_FEEDS )
		{
			ScheduledFeed scheduledFeed = null;
			ScheduledFeedCustom sfc = null;
			
			// The ScheduledFeedCustom wrapper carries the history feed name, so getFeeds
			// dispatches to that branch.
			try   { 
				scheduledFeed = Scheduler.getScheduledFeed( this.name(), feedName ) ; 
				sfc = new ScheduledFeedCustom( scheduledFeed, feedName );
			}
			catch ( Exception e ) 
			{ 
				DDError.out( String.format( "Error - Could not parse historical feeds!" ) );
				DDError.out( String.format( "Is this sport (%s) enabled via your JalvoZo settings ???", this.name() ) );
				// On the first failed lookup, feeds already gathered for earlier names are
				// returned and the remaining names are skipped.
				return feeds; 
			}
			
			boolean forHistoricalParsing = true;
			// The historical flag makes roster and depth-chart branches use these past games
			// instead of upcoming ones.
			feeds.addAll( getFeeds( sfc, games, forHistoricalParsing ) );
		}
		
		return feeds;
	}

	/******************************************************************************
	 * test area
	 */
	public static void main( String args[] )
	{
		// Turns on debug output so getGames prints each game and its status counts during the
		// historical run.
		Parser.GLOBAL_DEBUG = true;
		
		NFL nfl = new NFL();

		ArrayList<Feed> history = nfl.getHistoricalFeeds( 175 );

		System.out.println( "number history feeds: " + history.size() );
		
		for ( Feed feed : history )
		{
		}
		
		System.out.println( "number history feeds: " + history.size() );
	}
}
