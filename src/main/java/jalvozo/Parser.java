/*
 * Starts the feed parser from the command line: it reads the options, fetches the account settings
 * with the license key, applies them to Config, and then runs in one of several modes. Image mode
 * updates one sport's images and returns. History modes hand a single timer task that parses past
 * feeds one by one and then shuts the pool and timer down. The default mode loops forever in
 * rounds: it takes the due feeds from the Scheduler, submits one Worker per feed to a fixed thread
 * pool, waits on each result with a time limit, and pads each round to a minimum length.
 */
package jalvozo;

import com.mongodb.BasicDBObject;
import com.mongodb.CommandResult;

import jalvozo.error.DDError;
import jalvozo.parsing.Config;
import jalvozo.parsing.DDParser;
import jalvozo.parsing.EU;
import jalvozo.parsing.Feed;
import jalvozo.parsing.MLB;
import jalvozo.parsing.MMA;
import jalvozo.parsing.MongoData;
import jalvozo.parsing.NA;
import jalvozo.parsing.NASCAR;
import jalvozo.parsing.NBA;
import jalvozo.parsing.NCAAFB;
import jalvozo.parsing.NCAAMB;
import jalvozo.parsing.NCAAWB;
import jalvozo.parsing.NFL;
import jalvozo.parsing.NHL;
import jalvozo.parsing.PGA;
import jalvozo.parsing.ScheduledFeed;
import jalvozo.parsing.Scheduler;
import jalvozo.parsing.Sport;
import jalvozo.parsing.SportFactory;
import jalvozo.parsing.WC;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * DD Parser entry point
 */
public class Parser {
 
    // Initialize some constants
    public static final String NAME = "JalvoZo";
    /**
     * Printed by -v and -version; it is a Double, so the %s format shows it as 1.41.
     */
    public static final Double VERSION = 1.41;
		public static final String JALVOZO_SERVER_DOWN_MESSAGE = "JalvoZo server must be down momentarily. Until its back up you are using your current config!";
    

    /**
     * Used to enable or disable vebose debugging
     */
    public static boolean GLOBAL_DEBUG = false;

    /**
     * Set to true by default. When enabled, the account settings fetched at startup are applied to the config.
     */
    public static final boolean LIVE_CONFIG = true;

    public static final boolean FRESH_START = true;



    /**
     * The sports we are able to parse for history playback
     */
    public static ArrayList<String> SUPPORTED_HISTORY_SPORTS_LIST = new ArrayList<String>();
    static {
	// Names are stored in lower case and the history options test the raw argument with contains,
	// so the sport must be typed in lower case: -h nba is accepted, while -h NBA is rejected and
	// the list of accepted names is printed.
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.MLB.toString().toLowerCase());
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.NBA.toString().toLowerCase());
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.NHL.toString().toLowerCase());
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.NFL.toString().toLowerCase());
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.NCAAFB.toString().toLowerCase());
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.NCAAMB.toString().toLowerCase());
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.PGA.toString().toLowerCase());
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.NASCAR.toString().toLowerCase());
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.EU.toString().toLowerCase());
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.NA.toString().toLowerCase());
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.WC.toString().toLowerCase());
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.MMA.toString().toLowerCase());
	SUPPORTED_HISTORY_SPORTS_LIST.add(Config.Sport.NCAAWB.toString().toLowerCase());
  }

    /**
     * Parser settings; some of them can be changed from the command line
     */
    private static final String GET_WORK_TIMER_NAME = "GetWorkTimer";
    /**
     * In the default mode a round that finishes sooner than this is padded with a sleep, so a new
     * round starts at most every 10 seconds.
     */
    private static final int GET_WORK_INTERVAL = (10*1000); // minimum length of one parsing round

    /**
     * Read only when the executor is built, which happens after option parsing and the trial
     * check. A trial account sets it to 1 whatever -t said. A value of 1 also slows the history
     * tasks to one call per second.
     */
    private static int THREAD_POOL_SIZE = 3;

    /**
     * Wait limit for each future in the default mode. Futures are waited on one after another, so
     * each gets up to this long from the moment its own wait starts.
     */
    private static final long FEED_WORKER_TIMEOUT_MS = 60000; // stop threads after a minute
    /**
     * The enabled sports' databases are repaired on the first round and again whenever a round
     * starts more than this long after the last repair.
     */
    private static final long REPAIR_DB_INTERVAL_MS = 3600000; // 3600000 = 1hr (60*60*1000)
    /**
     * A ping is tracked when a round starts more than five minutes after the previous ping. The
     * clock starts at launch, so the first ping comes no sooner than five minutes after startup.
     */
    private static final long PING_INTERVAL_MS = 300000; // = 5 min (60*5*1000)

    private static long SLEEP_BETWEEN_API_CALL_MILLIS = 150;
    /**
     * Cleared by -r. While true, each round's feed list is shuffled before the feeds are
     * submitted.
     */
    private static boolean RANDOMIZE_FEED_ORDER = true;


    /**
     * Worker class when parsing event history.
     */
    public class ParseHistoricalDataTimerTask extends TimerTask {

	/**
	 * Resolved through SportFactory when the task runs, not when it is built.
	 */
	private String sportName = null;
	/**
	 * This task only shuts the pool down once all feeds are done; the parsing itself happens on
	 * the timer thread.
	 */
	private ExecutorService es = null;
	private Timer timer = null;
	private String licenseKey = null;
	private int numDaysOfHistory = 0;
	/**
	 * Pause after every feed, whether it succeeded or failed. main raises it to 1000 when the pool
	 * size is 1.
	 */
	private int delayBetweenApiCalls = 10; // millis, by default.

	/**
	 * This is a non-static inner class, so main builds it through a Parser instance.
	 */
	public ParseHistoricalDataTimerTask(String sportName, ExecutorService executorService, Timer timer, String licenseKey, int numDaysOfHistory) {
	    this.sportName = sportName;
	    this.es = executorService;
	    this.timer = timer;
	    this.licenseKey = licenseKey;
	    this.numDaysOfHistory = numDaysOfHistory;
	}

	/**
	 * Set the time between hitting API Calls
	 * @param millis
	 */
	public void setDelayBetweenCalls(int millis) {
	    delayBetweenApiCalls = millis;
	}

	/**
	 * Parse each historical feed, pausing between API calls.
	 */
	@Override
	public void run() {
	    // Feeds are parsed one at a time on the timer thread. A failing feed is printed and
	    // tracked with its URL minus the API key, and the loop moves on to the next feed.
	    Sport theSport = SportFactory.getSportByName(this.sportName);
	    ArrayList<Feed> feeds = theSport.getHistoricalFeeds(this.numDaysOfHistory);
	    int counter = 0;
	    for(Feed feed : feeds) {
		try {
		    new DDParser(feed.getSport(), feed.getUrl(), feed.getName());
		    counter ++;
		} catch (Exception parseError) {
		    parseError.printStackTrace();
		    DDError.track(this.licenseKey, "error", String.format("error parsing historical data  -- feed [%s]", feed.getUrlNoApiKey()));
		    counter ++;
		}
		// The counter includes failures, so progress reflects feeds attempted: with 60 feeds it
		// prints at 25, 50 and 60. With no feeds nothing is printed and the task goes straight to
		// shutdown.
		if(counter % 25 == 0 || counter == feeds.size()) {
		    DDError.out(String.format("%s of %s feeds parsed", Integer.toString(counter), Integer.toString(feeds.size())));
		}
		// sleep between calls
		try {
		    // An interrupt only cuts this pause short; the loop carries on with the next feed.
		    Thread.sleep(delayBetweenApiCalls);
		} catch (InterruptedException e) {
		}
	    }
	    // all parsed: release the workers and the timer thread so the process can exit
	    es.shutdown();
	    // Cancelling from inside the running task lets this run finish and then ends the timer
	    // thread, so no thread of this task remains to keep the process alive.
	    timer.cancel();
	}
    }

    /**
     * Worker class when parsing historical content.
     */
    public class ParseHistoricalContentTimerTask extends TimerTask {

	/**
	 * Mirrors ParseHistoricalDataTimerTask field for field; only the feed source and the default
	 * pause differ.
	 */
	private String sportName = null;
	private ExecutorService es = null;
	private Timer timer = null;
	private String licenseKey = null;
	private int numDaysOfHistory = 0;
	/**
	 * Ten times the data task's default. main raises it to 1000 when the pool size is 1.
	 */
	private int delayBetweenApiCalls = 100; // millis, by default.

	public ParseHistoricalContentTimerTask(String sportName, ExecutorService executorService, Timer timer, String licenseKey, int numDaysOfHistory) {
	    this.sportName = sportName;
	    this.es = executorService;
	    this.timer = timer;
	    this.licenseKey = licenseKey;
	    this.numDaysOfHistory = numDaysOfHistory;
	}

	/**
	 * Set the time between hitting API Calls
	 * @param millis
	 */
	public void setDelayBetweenCalls(int millis) {
	    delayBetweenApiCalls = millis;
	}

	/**
	 * Parse each historical content feed, pausing between API calls.
	 */
	@Override
	public void run() {
	    Sport theSport = SportFactory.getSportByName(this.sportName);
	    // Content feeds for the given number of days. Each one is parsed in turn on the timer
	    // thread, and failures are tracked with the same message text as the data task uses.
	    ArrayList<Feed> feeds = theSport.getHistoricalContentFeeds(this.numDaysOfHistory);
	    int counter = 0;
	    for(Feed feed : feeds) {
		try {
		    new DDParser(feed.getSport(), feed.getUrl(), feed.getName());
		    counter ++;
		} catch (Exception parseError) {
		    parseError.printStackTrace();
		    DDError.track(this.licenseKey, "error", String.format("error parsing historical data  -- feed [%s]", feed.getUrlNoApiKey()));
		    counter ++;
		}
		// Counts attempted feeds, failures included, and prints progress every 25 feeds and after
		// the last one.
		if(counter % 25 == 0 || counter == feeds.size()) {
		    DDError.out(String.format("%s of %s feeds parsed", Integer.toString(counter), Integer.toString(feeds.size())));
		}
		// sleep between calls
		try {
		    Thread.sleep(delayBetweenApiCalls);
		} catch (InterruptedException e) {
		}
	    }
	    // Same teardown as the data task: the pool accepts no further work, and the timer stops
	    // after this run.
	    es.shutdown();
	    timer.cancel();
	}
    }


    /**
     * main entry point
     * @param args command line args, including the license key.
     */
    public static void main(String[] args) {

	// Every argument joined with trailing spaces; this is sent with the startup tracking event.
	String argsAsString = "";
	String historicalSportsStr = "";

	// Forces a database repair on the first round of the default loop, whatever the clock says.
	boolean defragFirstLoop = true;
	String licenseKey = null;
	
	// for history mode
	boolean init = true;
	// Set by -h, -history or -h<days>. A non-null value selects history-data mode, unless a
	// content sport is also set; content mode takes precedence.
	String parseHistoricalSport = null;
	String imageSport = null;
	// Shared by the -h<days> and -content<days> forms, so whichever of them is parsed last wins.
	int numDaysOfHistory = 0;

	// NFL: parse play summaries (not enabled by default because they are a major API call load)
	boolean parsePlaySummaries = false;

	// Pause after each submission in the default loop. It only takes effect at 1000 ms or more,
	// and it is forced to 15000 once the account's API speed is above 180 seconds.
	int rateLimitMs = 0;

	// content parsing
	String parseHistoricalContentSport = null;

	//Debugging
	boolean activeGames = false;

	for (String arg : args) {
	    argsAsString += arg + " ";
	}

	// Generate command line args				
	Iterator<String> sportsIterator = Parser.SUPPORTED_HISTORY_SPORTS_LIST.iterator();
	// Builds the space-separated list of accepted sport names that is shown when a history option
	// names an unsupported sport.
	while (sportsIterator.hasNext()) {
	    String sport = sportsIterator.next();
	    historicalSportsStr += sport + "  ";	    
	}
	// Options are handled in order, and options that take a value step i past it. When the value
	// is missing, -h leaves the sport null, -t keeps the default, and the other value options
	// throw ArrayIndexOutOfBoundsException.
	for (int i = 0; i < args.length; i++) {
	    // -v, -help and -activeGames end the program as soon as they are reached, so options after
	    // them are never read.
	    if(args[i].equals("-v") || args[i].equals("-version") ) {
		DDError.out(String.format("JalvoZo Parser. Version: %s", Parser.VERSION));
		return;
	    }

	    if(args[i].equals("-help")) {
		DDError.out("-help | options description");
		DDError.out("\n");
		DDError.out(String.format("    %-15s :    %s", "-k, -key", "required. your ddparser license key"));
		DDError.out("\n");
		DDError.out(String.format("    %-15s :    %s", "-v, -version", "check ddparser version"));
		DDError.out("\n");
		DDError.out(String.format("    %-15s :    %s", "-q, -quick", "starup without resetting feeds (uses fewer api calls on startup)"));
		DDError.out("\n");
		DDError.out(String.format("    %-15s :    %s", "-playSummaries,", "usage: -playSummaries\t\t\n\t\t\t# nfl only. parse the play summary feeds for every pbp id (heavy API call usage!)"));
		DDError.out("\n");
		DDError.out(String.format("    %-15s :    %s", "-i, -images", "usage: -i <sport>\t\t\t\t\n\t\t\t# get the images for this sport (*requires images api key!)"));
		DDError.out("\n");
		DDError.out(String.format("    %-15s :    %s", "-t, -threads", "usage: -t <number of workers>\t\n\t\t\t# specify how many worker threads you want"));
		DDError.out("\n");
		DDError.out(String.format("    %-15s :    %s", "-h, -history", "usage: -h <sport>\t\t\t\t\n\t\t\t# parse games from earlier this year for sport"));
		DDError.out("\n");
		DDError.out(String.format("    %-15s :    %s", "-h10", "usage: -h10 <sport>\t\t\t\t\t\t\n\t\t\t# parse last 10 days of history for the sport"));
		DDError.out("\n");
		DDError.out(String.format("    %-15s :    %s", "-content", "usage: -content10 <sport>\t\t\t\n\t\t\t# parse last 10 days of content for the sport"));
		DDError.out("\n");
		DDError.out(String.format("    %-15s :    %s", "-r", "disable randomization of feed parse order"));
		return;
	    }

	    // debugging
	    if(args[i].equals("-activeGames")) {
		// Turns on verbose output, queries the active games of four sports, and exits without
		// needing a license key.
		GLOBAL_DEBUG = true;
		NBA nba = new NBA();
		nba.getActiveGames();
		NHL nhl = new NHL();
		nhl.getActiveGames();
		MLB mlb = new MLB();
		mlb.getActiveGames();
		NFL nfl = new NFL();
		nfl.getActiveGames();
		return;
	    }

	    if (args[i].equals("-rate")) {
		rateLimitMs = Integer.parseInt(args[i+1]);
		i+=1;
	    } else if(args[i].equals("-q") || args[i].equals("-quick")) {
		// Skips the per-sport init calls at startup.
		init = false;
	    } else if(args[i].equals("-k") || args[i].equals("-key")) {
		licenseKey = args[i+1];
		i+=1;
	    } else if(args[i].equals("-i") || args[i].equals("-images")) {
		imageSport = args[i+1];
		i+=1;
	    } else if(args[i].startsWith("-content")) {
		// The sport name comes from the next argument, while the day count comes from the digits
		// attached to the flag.
		parseHistoricalContentSport = args[i+1];

		// 0. verify the number of days
		String thisArg = args[i];
		i += 1; // skip to the next arg
		String strDays = null;
		int days = 0;

		if(thisArg.startsWith("-content")) {
		    // For -content10 the remaining digits are 10. A bare -content leaves an empty string,
		    // which parseInt rejects, so the program prints the message and exits.
		    strDays = thisArg.replace("-content", "");
		    try {
			days = Integer.parseInt(strDays);
			numDaysOfHistory = days;
		    } catch (NumberFormatException e) {
			System.err.println(String.format("Could not parse the number of historical content days from this string [%s]", thisArg));
			return;
		    }
		}
		System.err.println(String.format("days of history to parse: %s", Integer.toString(numDaysOfHistory)));
		// A day count of zero or less, such as in -content0, ends the program.
		if(numDaysOfHistory < 1) {
		    System.err.println("-content flag requires a number of days greater than 0 ... ");
		    return;
		}
	    } else if(args[i].equals("-debug")) {
		GLOBAL_DEBUG = true;
	    } else if(args[i].equals("-r")) {
		RANDOMIZE_FEED_ORDER = false;
	    } else if(args[i].equals("-t") || args[i].equals("-threads")) {
		
		try {
		    // A non-numeric value such as in -t x is caught; the default of 3 stays and the value
		    // is still skipped.
		    THREAD_POOL_SIZE = Integer.parseInt(args[i+1]);
		    i+=1;
		} catch (Exception e) {
		    DDError.out(String.format("could not parse -t argument. using default thread pool size"));
		    i+=1;
		}

	    } else if(args[i].equals("-h") || args[i].equals("-history")) {
		try {
		    // A missing value leaves the sport null, which the contains check below rejects, so
		    // the program prints the accepted names and exits.
		    parseHistoricalSport = args[i+1];
		} catch (ArrayIndexOutOfBoundsException arrIdxOutOfBounds) {
		} catch (Exception e) {
		}
		i+=1;
		if (! SUPPORTED_HISTORY_SPORTS_LIST.contains(parseHistoricalSport)) {
		    DDError.out(String.format("-h, -history sport name must be in the list [%s] !!!", historicalSportsStr));
		    return;
		}
	    } else if(args[i].startsWith("-h")) {

		// Reached by any other argument that starts with -h, such as -h30 nba: the next argument
		// is the sport and the digits after -h give the days.
		parseHistoricalSport = args[i+1];		
		String thisArg = args[i];
		i += 1; // skip to the next arg

		String strDays = null;
		int days = 0;

		if(thisArg.startsWith("-h")) {
		    // replace removes the -h, so -h30 yields 30. Text that is not a number, as in -hx,
		    // makes the program print a message and exit.
		    strDays = thisArg.replace("-h", "");
		    try {
			days = Integer.parseInt(strDays);
			numDaysOfHistory = days;
		    } catch (NumberFormatException e) {
			System.err.println(String.format("Could not parse the number of history days from this string [%s]", thisArg));
			return;
		    }
		}
		System.err.println(String.format("days of history to parse: %s", Integer.toString(numDaysOfHistory)));
		if(numDaysOfHistory < 1) {
		    System.err.println("-h flag requires a number of days greater than 0 ... ");
		    return;
		}
		// The days are checked before the sport name, so -h0 NBA reports the day count problem
		// first.
		if (! SUPPORTED_HISTORY_SPORTS_LIST.contains(parseHistoricalSport)) {
		    DDError.out(String.format("%s, -history sport name must be in the list [%s] !!!", thisArg, historicalSportsStr));
		    return;
		}
	    }
	    else if(args[i].equals("-h10")) {
		numDaysOfHistory = 10;
		parseHistoricalSport = args[i+1];
		i+=1;
		if (! SUPPORTED_HISTORY_SPORTS_LIST.contains(parseHistoricalSport)) {
		    DDError.out(String.format("-h10, -history sport name must be in the list [%s] !!!", historicalSportsStr));
		    return;
		}
	    }
	    else if(args[i].equals("-playSummaries")) {
		parsePlaySummaries = true;
	    }
	}

	// Checked only after every option has been read, so -v and -help work without a key; tracking
	// is still attempted with the null key.
	if(licenseKey == null) {
	    DDError.out("You must supply your JalvoZo License Key with -k <license> as command line arguments");
	    DDError.track(licenseKey, "startup", "no license key supplied");
	    return;
	}

	final String key = licenseKey;
	// Registered once a key is known, so every exit after this point, including the early returns
	// below, tracks an exit event.
	Runtime.getRuntime().addShutdownHook(new Thread() {
	    @Override
	    public void run() {
		DDError.track(key, "exit", "parser exited");
		if(Parser.GLOBAL_DEBUG) {
		    System.out.println("Shutdown hook added.");
		}
	    }
	});
	
	// now get our account settings...	
	String jSettings = DDError.getInstance().getParserSettingsJSON(licenseKey);

	// LIVE_CONFIG is always true, so the fetched settings JSON is always applied to Config before
	// the trial checks read it.
	if(LIVE_CONFIG) {
	    Config.updateCachedSettings(jSettings);
	}

	// expired trial license. exit program!
	if(Config.getInstance().trialAccountExpired()) {
	    DDError.out(String.format("***Your JalvoZo trial account has expired! Please go to http://www.feed-vendor.example for more information about your subscription."));
	    DDError.track(licenseKey, "startup", "trial expired");	    
	    return;
	}

	// trial accounts run with a single worker thread
	if(Config.getInstance().isTrial()) {
	    DDError.out(String.format("***Your JalvoZo trial account is currently active***"));
	    DDError.track(licenseKey, "startup", String.format("trial account started up successfully... args[%s]", argsAsString));
	    // Overrides any -t value; the pool is built from this field later.
	    Parser.THREAD_POOL_SIZE = 1;
	} else {
	    DDError.track(licenseKey, "startup", String.format("regular account started... args[%s]  api_speed_seconds[%s]", argsAsString, Config.API_SPEED_SECONDS));
	}

	DDError.out(String.format("real-time feed interval for this account: %s seconds", Config.API_SPEED_SECONDS));

	// Step ONE. Parse the initial schedule for every sport.
	if (init) {
	    // All sports share one try, so an IOException from one init skips the init of every sport
	    // after it. Other exceptions are not caught here.
	    try {
		//Initial schedule insert.
		new NBA().init();
		new NHL().init();
		new MLB().init();
		// The play-summary flag is handed to NFL before its init call, and it only matters when -q
		// was not given.
		NFL nfl = new NFL();
		nfl.parsePlaySummaryFeeds(parsePlaySummaries);
		nfl.init();
		new PGA().init();
		new NASCAR().init();
		new NCAAMB().init();
		new NCAAFB().init();
		new EU().init();
		new NA().init();
		new WC().init();
		new MMA().init();
		new NCAAWB().init();
	    } catch (IOException ioe) {
		ioe.printStackTrace();
	    }
	}

	// non-real time.
	if(imageSport != null) {
	    // Image mode runs instead of any feed parsing and returns afterwards whether or not the
	    // update succeeds. An IOException is tracked as an error; any other exception is printed
	    // with a hint to check the sport's config but is not tracked.
	    Sport sportForImages = SportFactory.getSportByName(imageSport);
	    try {
		sportForImages.updateImages();
		DDError.out(String.format("... parsed all the images for [%s].", imageSport));
		DDError.track(licenseKey, "startup", String.format("parsed images for [%s]", imageSport));
	    } catch (IOException e) {
		DDError.out(String.format("%s : failed to get images", imageSport));
		e.printStackTrace();
		DDError.track(licenseKey, "error", String.format("failed to parse images for [%s]", imageSport));
	    } catch(Exception e) {
		e.printStackTrace();
		DDError.out(String.format("%s: There was a problem parsing the images...", imageSport));
		DDError.out(String.format("%s: is this sport [%s] enabled in your feed-vendor.example config?", imageSport, imageSport));
	    }
	    return;
	}

	// STEP TWO.
	// Create the workers and start the real-time feed parsing.->
	// Collect the sports enabled in the account settings.
	ArrayList<String> excludes = new ArrayList<String>();
	// Each key of Config.settings() is taken as an enabled sport. The same list is used both for
	// clearing the schedule below and for the periodic database repair.
	Config.getInstance();
	Iterator<String> iterator = Config.settings().keySet().iterator();
	while (iterator.hasNext()) {
	    String sport = iterator.next();
	    DDError.out(String.format("Enabled Sport: %s", sport));
	    excludes.add(sport);
	}

	// Exclude all feeds that are not currently enabled.
	try { 
	    // Any failure here is reported as a database connection problem and ends the program
	    // before any workers are created.
	    ScheduledFeed.clearScheduleWithExcludes(excludes);
	} catch(Exception e) {
	    DDError.out("Could not connect to mongo database");
	    DDError.track(licenseKey, "startup", String.format("could not connect to mongo"));
	    return;
	}

	// The pool size is fixed here, so later changes to THREAD_POOL_SIZE do not resize it. The same
	// pool and timer are handed to the history tasks, which shut both down when they finish.
	final ExecutorService executor = Executors.newFixedThreadPool(Parser.THREAD_POOL_SIZE);
	final Scheduler scheduler = new Scheduler();
	Timer timer = new Timer(Parser.GET_WORK_TIMER_NAME);
	
	// History Mode
	if (parseHistoricalContentSport != null) {
	    // Content mode wins when both a content sport and a history sport were given.
	    ParseHistoricalContentTimerTask parseHistory = (new Parser()).new ParseHistoricalContentTimerTask(parseHistoricalContentSport, executor, timer, licenseKey, numDaysOfHistory);
	    // Both trial accounts and -t 1 lead here.
	    if(Parser.THREAD_POOL_SIZE == 1) {
		parseHistory.setDelayBetweenCalls(1000); // by default set to 1 seconds for trial mode
	    }
	    // A delay of 0 starts the task at once on the timer thread; main returns, and the timer's
	    // non-daemon thread keeps the JVM alive until the task cancels the timer.
	    timer.schedule(parseHistory, 0);
	    DDError.track(licenseKey, "startup", String.format("started parsing historical content for [%s]", parseHistoricalContentSport));
	}
	// History Mode
	else if (parseHistoricalSport != null) {
	    ParseHistoricalDataTimerTask parseHistory = (new Parser()).new ParseHistoricalDataTimerTask(parseHistoricalSport, executor, timer, licenseKey, numDaysOfHistory);
	    if(Parser.THREAD_POOL_SIZE == 1) {
		parseHistory.setDelayBetweenCalls(1000); // by default set to 1 seconds for trial mode
	    }
	    timer.schedule(parseHistory, 0);
	    DDError.track(licenseKey, "startup", String.format("started parsing historical data for [%s]", parseHistoricalSport));
	}
	// Usual mode
	else {
	    // counter counts the futures waited on and numSuccessful counts those that returned a
	    // result; both are reset at the start of each round.
	    int counter = 0;
	    int numSuccessful = 0;
	    ArrayList<Feed> feeds = null;
	    // Both clocks start at launch. The ping clock waits its full interval before the first
	    // ping, while defragFirstLoop bypasses the repair clock.
	    Date hbDate = new Date();
	    Date prevDate = new Date();


	    try {
		// START OF NON-STOPPING ROUND LOOP
		while(true) {

		    try {

			counter = 0;
			numSuccessful = 0;

			Date start = new Date();		    

			try {
			    // HEARTBEAT -- ping the server periodically.
			    if( (start.getTime() - hbDate.getTime()) > Parser.PING_INTERVAL_MS) {
				hbDate = new Date();
				DDError.track(licenseKey, "ping", "");
			    }
			} catch (Exception e) {
			    DDError.track(licenseKey, "error", String.format("ping : %s", e.toString()));
			    e.printStackTrace();
			}

			// Periodically repair (defrag) the database of each enabled sport.
			try {
			    // Sends the repairDatabase command to each enabled sport's database in turn. A
			    // sport that fails stops the rest for this round, and the error is tracked without
			    // ending the round. prevDate is reset before the loop, so a failure is not retried
			    // until the next interval.
			    if(defragFirstLoop || (start.getTime() - prevDate.getTime() > REPAIR_DB_INTERVAL_MS)) {
				defragFirstLoop = false;
				prevDate = new Date();
				for(String sport : excludes) {
				    BasicDBObject cmd = new BasicDBObject();
				    cmd.append("repairDatabase", 1);
				    final CommandResult result = MongoData.dataDB(sport).command(cmd);
				    DDError.out(String.format("[%s] ... %s defrag result.ok() : %s", start, sport, result.ok()));
				}
			    }
			} catch (Exception e) {
			    DDError.track(licenseKey, "error", String.format("defrag : %s", e.toString()));
			    e.printStackTrace();
			}

			// The Scheduler decides which feeds are due; the returned list is shuffled in place.
			feeds = scheduler.getFeedsToParse();
			if(RANDOMIZE_FEED_ORDER) {
			    //Shuffle.
			    Collections.shuffle(feeds);
			}

			// Parse the loop
			List<Future<String>> futuresThisLoop = new ArrayList<Future<String>>();
			for(Feed feed : feeds) {
			    Future<String> fut;
			    // Checked for each feed. Once set, rateLimitMs stays at 15000 for the rest of the
			    // run: with 20 feeds, submitting a round alone takes about 300 s.
			    if(Config.API_SPEED_SECONDS > 180) {
				rateLimitMs = 15000;
			    }
			    // One Worker per feed. Futures are added in submission order, so each future's
			    // index matches its feed's index in feeds.
			    fut = executor.submit(new Worker(feed, licenseKey));
			    futuresThisLoop.add(fut);
			    // Below 1000 ms no pause is made, so -rate 500 submits without waiting.
			    if(rateLimitMs >= 1000) {
				try {
				    // IMPORTANT: Prevents API call spikes
				    Thread.sleep(rateLimitMs);
				} catch (InterruptedException e1) {
				}
			    }
			} // feed for loop


			// Process the future feeds we just submitted.
			String thisFuture = null;
			// Futures are waited on in order, so a whole round can wait much longer than one
			// minute. Every outcome increments counter, but only results that were returned
			// increment numSuccessful.
			for (Future<String> fut : futuresThisLoop) {
			    // Set specific time limits on the future parsing.
			    try {
				// The THREAD has successfully completed.
				thisFuture = fut.get(Parser.FEED_WORKER_TIMEOUT_MS, TimeUnit.MILLISECONDS);
				numSuccessful++;
				counter++;
			    } catch (InterruptedException e) {
				e.printStackTrace();
				counter++;
			    } catch (ExecutionException e) {
				e.printStackTrace();
				counter++;
			    } catch (TimeoutException e) {
				// Log the future results and feed URL key
				fut.cancel(true);
				// cancel(true) interrupts the worker if it is still running. Because futures and
				// feeds share their order, the future's index finds the feed's URL for the log,
				// and the tracked copy has the API key removed.
				thisFuture = feeds.get(futuresThisLoop.indexOf(fut)).getUrl();
				Date curDate = new Date();
				String errorMsg = String.format("[%s] TIMEOUT ... %s : timed out after parsing for (%s ms)!", curDate, thisFuture, Parser.FEED_WORKER_TIMEOUT_MS);
				DDError.out(errorMsg);
				DDError.track(licenseKey, "error", String.format("error parsing feed [%s]", Feed.getUrlNoApiKey(thisFuture)));
				counter++;
			    }
			} // feed workers

			Date end = new Date();
			Long elapsed = end.getTime() - start.getTime();
			// Reports successes out of attempts, for example 18 of 20.
			DDError.out(String.format("[%s] ... parsed %s of %s feeds this round in (%sms) ", end, numSuccessful, counter, elapsed));

			// Example: a round that took 3200 ms sleeps 6800 ms, so the next round starts 10 s
			// after this one began. A round that took more than 10 s starts the next one at once.
			if(elapsed < GET_WORK_INTERVAL) {
			    try {
				// prevent excessive API call spikes 
				Thread.sleep(GET_WORK_INTERVAL - elapsed);
			    } catch (InterruptedException e) {
			    }
			}		  

			// reconnect to mongo before the next round.
			MongoData.getInstance(); // reconnect to mongo
			// Reconnects at the end of every completed round, just as the recovery path below does
			// after a failure.
			MongoData.connect();
		    }
		    // CATCH ANY MONGO DISCONNECTIONS
		    catch(Exception ee) {
			// Any exception from a round lands here, not only database ones. The round is dropped,
			// the loop waits 10 s, and it reconnects before trying again.
			ee.printStackTrace();
			DDError.out(String.format("[%s] ... Parser reset because of Mongo connection. Restarting round.", new Date()));
			DDError.out(String.format("%s", ee.toString()));
			DDError.out(String.format("%s", ee.getMessage()));
			try {
			    Thread.sleep(10000);
			} catch (InterruptedException e) {
			
			}
			MongoData.getInstance(); // reconnect to mongo
			MongoData.connect();
		    }

		}
		// END OF INFINITE ROUND LOOP
	    } catch (Exception e) {
		// Reached only if something throws outside the inner catch, such as the reconnect in the
		// recovery path. The error is tracked, the round loop stops, and main returns.
		DDError.track(licenseKey, "error", String.format("last caught exception : %s", e.toString()));
	    }
	}
    }
}
