/*
 * Runs Parser.main with command-line arguments and checks the text it prints, which
 * TestHosts.output captures from both standard streams. The shared hosts and settings are started
 * once before any test in the class.
 */
package jalvozo;

import static jalvozo.TestHosts.feed;
import static jalvozo.TestHosts.hoursAgo;
import static jalvozo.TestHosts.output;
import static jalvozo.TestHosts.parse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CommandLineTest {

	@BeforeAll
	static void hosts() throws Exception {
		TestHosts.start();
	}

	/**
	 * Passes when the captured output contains the expected text anywhere in it. On failure, the
	 * whole printed text becomes the assertion message.
	 */
	private static void answers(String expected, String... args) throws Exception {
		String printed = output(() -> Parser.main(args));
		assertTrue(printed.contains(expected), printed);
	}

	@Test
	void optionsThatAnswerAndReturn() throws Exception {
		answers("JalvoZo Parser. Version: 1.41", "-v");
		answers("-h, -history    :    usage: -h <sport>", "-help");
		// With no arguments at all, main is expected to ask for the license key.
		answers("You must supply your JalvoZo License Key with -k <license>");
		answers("-h, -history sport name must be in the list [mlb  nba  nhl", "-h", "xfl");
		answers("Could not parse the number of historical content days from this string [-content]", "-content", "ncaamb");
	}

	@Test
	void activeGamesListsTheGamesInTheWindow() throws Exception {
		// Each game is in progress and was scheduled an hour ago. That lies inside the eight-hour
		// window that the first expected line reports.
		String game = "<league id=\"L\"><game id=\"%s\" status=\"inprogress\" scheduled=\"" + hoursAgo(1) + "\"/></league>";
		feed("nba.xml", String.format(game, "G1"));
		parse("nba", "nba.xml", "schedule");
		feed("nfl.xml", String.format(game, "F1"));
		parse("nfl", "nfl.xml", "schedule");
		try {
			answers("nba ... 1 games in last [8] hours", "-activeGames");
			answers("schedule : inprogress : F1", "-activeGames");
		} finally {
			// GLOBAL_DEBUG is a static shared by every test in the JVM, so it is reset in finally
			// even when an assertion fails.
			Parser.GLOBAL_DEBUG = false;
		}
	}
}
