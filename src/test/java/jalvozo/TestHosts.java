/*
 * Gives every test class one shared environment. It consists of an in-memory MongoDB server, an
 * HTTP server set as the JVM's proxy that serves files from a temporary folder under target, and
 * account settings loaded through Config. Tests write feed files with feed, parse them into the
 * database with parse, and build ScheduledFeed keys with scheduled. start must run before any of
 * these, and it does its work once per JVM, since feeds stays non-null afterwards.
 */
package jalvozo;

import com.mongodb.BasicDBObject;
import com.sun.net.httpserver.HttpServer;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import jalvozo.parsing.Config;
import jalvozo.parsing.DDParser;
import jalvozo.parsing.Feed;
import jalvozo.parsing.Scheduler;
import jalvozo.parsing.ScheduledFeed;
import jalvozo.stubs.FeedStub;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Shared set-up of the tests: the MongoDB stand-in in-process, the feed stand-in as the JVM's HTTP
 * proxy over a temporary folder, and account settings loaded as main loads them.
 */
public class TestHosts {
	/**
	 * HTTP requests to this host never leave the machine, because the proxy properties set in
	 * start send them to the local server.
	 */
	public static final String API = "http://api.sportsdatallc.org/";
	/**
	 * These are the titles that settings lists, one sport entry each. A sport's key is its title
	 * in lower case, so NCAAMB gives key-ncaamb.
	 */
	private static final String[] TITLES = { "NBA", "NHL", "MLB", "NFL", "NCAAFB", "NCAAMB", "NCAAWB", "PGA", "NASCAR", "EU", "US", "WC", "MMA" };

	/**
	 * This is set only by start, and a non-null value marks the environment as already started.
	 */
	public static Path feeds = null;
	public static int mongoPort = 0;

	public interface Job { void run() throws Exception; }

	/**
	 * The method is synchronized and guarded by feeds, so test classes that call it in any order
	 * share one set of servers.
	 */
	public static synchronized void start() throws Exception {
		if (feeds != null) {
			return;
		}
		// The port is read back after binding so that settings can hand it to Config as
		// mongo_port.
		mongoPort = new MongoServer(new MemoryBackend()).bind().getPort();
		feeds = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "feeds");
		HttpServer proxy = FeedStub.start(feeds, 0);
		// With these two properties set, HTTP requests for API URLs go to the local server. That
		// server answers from the feeds folder.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(proxy.getAddress().getPort()));
		// An empty account, expiry 0 and image key img make a non-trial account with every sport
		// enabled.
		load(settings("", 0, "img"));
	}

	/** The service's answer: every sport enabled but the disabled titles, key "key-<title>". */
	public static String settings(String account, long expires, String imageKey, String... disabled) {
		StringBuilder sports = new StringBuilder();
		for (String t : TITLES) {
			// A comma precedes every entry except the first, which is found by checking whether
			// the builder is still empty.
			sports.append(String.format("%s{\"title\":\"SportsData-%s\",\"api_key\":\"key-%s\",\"api_level\":\"t\",\"api_version\":\"3\","
					+ "\"image_key\":\"%s\",\"image_level\":\"t\",\"image_version\":\"1\",\"content_key\":\"ckey\",\"content_level\":\"t\","
					+ "\"content_version\":\"2\",\"enabled\":\"%s\"}", sports.length() == 0 ? "" : ",", t, t.toLowerCase(), imageKey,
					Arrays.asList(disabled).contains(t) ? "0" : "1"));
		}
		// mongo_port carries the in-memory server's port, which ConfigTest checks ends up in
		// Config.MONGO_PORT.
		return String.format("{\"status\":\"success\",\"account\":\"%s\",\"expires\":\"%s\",\"extra_settings\":{\"mongo_host\":\"127.0.0.1\","
				+ "\"mongo_port\":\"%s\",\"mongo_username\":\"u\",\"mongo_password\":\"p\",\"api_speed_seconds\":60},\"data_den_settings\":[%s]}",
				account, expires, mongoPort, sports);
	}

	/**
	 * The answer is cached before init reads it. ConfigTest shows that an answer without a success
	 * status leaves the earlier settings in place.
	 */
	public static void load(String json) throws Exception {
		Config.updateCachedSettings(json);
		Config.getInstance().init();
	}

	/** Writes a file that the feed stand-in serves at API + path. */
	public static void feed(String path, String content) throws Exception {
		Path file = feeds.resolve(path);
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	public static void parse(String sport, String path, String feedName) throws Exception {
		// Constructing DDParser fetches and stores the feed. The api_key value x reaches the
		// proxy, which only looks at the path.
		new DDParser(sport, API + path + "?api_key=x", feedName);
	}

	public static String hoursAgo(double hours) {
		// Returns the ISO text of a moment the given hours back. For example, 1.5 hours is 5400000
		// ms earlier than now.
		return Scheduler.isoDate(new Date(System.currentTimeMillis() - (long) (hours * 3600000)));
	}

	public static ScheduledFeed scheduled(String sport, String name) {
		// Builds a key holding only sport and name, which is all the tests' getFeeds calls are
		// given.
		return new ScheduledFeed(new BasicDBObject(ScheduledFeed.SPORT, sport).append(ScheduledFeed.NAME, name));
	}

	public static List<String> urls(List<Feed> feeds) {
		List<String> urls = new ArrayList<String>();
		for (Feed f : feeds) {
			urls.add(f.getUrl());
		}
		return urls;
	}

	/** Runs the job and returns what it printed on standard output and standard error. */
	public static String output(Job job) throws Exception {
		// Both original streams are kept so finally can restore them even when the job throws.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The stream autoflushes, so nothing is left buffered when the bytes are read.
		PrintStream capture = new PrintStream(bytes, true, "UTF-8");
		System.setOut(capture);
		System.setErr(capture);
		try {
			job.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		String text = bytes.toString("UTF-8");
		// The captured text is echoed to the real standard output so it still appears in the test
		// log.
		out.print(text);
		return text;
	}
}
