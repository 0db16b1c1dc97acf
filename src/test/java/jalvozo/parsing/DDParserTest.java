/*
 * Parses small XML feeds through DDParser into the nba and mma databases and checks the documents
 * it writes. Each element with an id becomes one document, in a collection named after the
 * element, carrying the ids of its ancestors and with id-less children folded in. It also runs
 * DBSchemaGenerator over stored documents and checks the example queries it prints.
 */
package jalvozo.parsing;

import static jalvozo.TestHosts.feed;
import static jalvozo.TestHosts.parse;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBObject;

import jalvozo.TestHosts;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DDParserTest {

	@BeforeAll
	static void hosts() throws Exception {
		TestHosts.start();
	}

	/**
	 * Fails unless exactly one document in the collection has the id, then returns that document.
	 */
	private static DBObject one(DB db, String collection, String id) {
		List<DBObject> found = db.getCollection(collection).find(new BasicDBObject("id", id)).toArray();
		assertEquals(1, found.size(), collection + " " + id);
		return found.get(0);
	}

	@Test
	void elementsWithIdsBecomeDocumentsCarryingTheirAncestors() throws Exception {
		feed("nba-t3/league/test.xml", "<league id=\"L1\" alias=\"NBA\">\n"
				+ "  <conference id=\"C1\">\n"
				+ "    <team id=\"T1\" founded=\"1946\"><venue name=\"Garden\"/><roster><player id=\"P1\"/></roster></team>\n"
				+ "    <team id=\"T2\"/>\n"
				+ "  </conference>\n"
				+ "  <season-info><note><!-- greeting -->Hello</note></season-info>\n"
				+ "  <team-stats id=\"S1\" points=\"101.5\"/>\n"
				+ "</league>");
		// The feed name given here becomes each stored document's parent_api__id.
		parse("nba", "nba-t3/league/test.xml", "test");
		DB db = MongoData.dataDB("nba");

		DBObject league = one(db, "league", "L1");
		assertEquals("test", league.get(DDParser.PARENT_API__ID));
		// A child element with an id is recorded on its parent by that id. The two teams appear on
		// the conference as a teams list.
		assertEquals("C1", league.get("conference"));
		// Elements without an id, such as season-info, fold into the parent under name__list, with
		// hyphens turned into underscores. The XML comment inside note is left out, leaving only
		// its text.
		assertEquals("Hello", ((DBObject) league.get("season_info__list")).get("note"));
		DBObject conference = one(db, "conference", "C1");
		// Each child carries its parent element's id under the parent's name followed by __id.
		assertEquals("L1", conference.get("league__id"));
		assertEquals(2, ((List<?>) conference.get("teams")).size());
		DBObject team = one(db, "team", "T1");
		assertEquals("C1", team.get("conference__id"));
		// Numeric attributes are stored as doubles, so 1946 reads back as 1946.0.
		assertEquals(1946.0, team.get("founded"));
		assertEquals("Garden", ((DBObject) team.get("venue__list")).get("name"));
		DBObject player = one(db, "player", "P1");
		assertEquals("T1", player.get("team__id"));
		// P1 sits inside roster, which has no id. It therefore records roster__list as its parent
		// list and still takes T1 as team__id.
		assertEquals("roster__list", player.get(DDParser.PARENT_LIST__ID));
		// The hyphen in team-stats becomes an underscore in the collection name as well.
		assertEquals(101.5, one(db, "team_stats", "S1").get("points"));

		// the same feed again updates the same documents
		long documents = db.getCollection("team").count();
		// The _id is kept so the check below can tell an update in place from an insert of a new
		// document.
		Object _id = team.get("_id");
		parse("nba", "nba-t3/league/test.xml", "test");
		assertEquals(documents, db.getCollection("team").count());
		assertEquals(_id, one(db, "team", "T1").get("_id"));
	}

	@Test
	void rootWithoutIdTakesTheUrlAsId() throws Exception {
		feed("nba-t3/league/changes.xml", "<changes><note>none</note></changes>");
		parse("nba", "nba-t3/league/changes.xml", "changes");

		// The root changes has no id attribute, so its document id is the feed URL without its
		// query.
		one(MongoData.dataDB("nba"), "changes", TestHosts.API + "nba-t3/league/changes.xml");
	}

	@Test
	void schemaExamplesGiveOneQueryPerIdKeyCombination() throws Exception {
		feed("mma-t3/hierarchy.xml", "<league id=\"L1\"><team id=\"T1\"/><team id=\"T2\"/></league>");
		parse("mma", "mma-t3/hierarchy.xml", "hierarchy");

		// The generator prints its output while it is being constructed.
		String printed = TestHosts.output(() -> new DBSchemaGenerator("mma"));

		assertTrue(printed.contains("db.team.find({'id':'T1' ,'parent_api__id':'hierarchy' ,"), printed);
		assertTrue(printed.contains(",'league__id':'L1'});"));
		assertTrue(printed.contains("\"example\" : { \"_id\""));
		// T1 and T2 carry the same id keys, so only the first of them gets an example query.
		assertFalse(printed.contains("'id':'T2'"));
	}
}
