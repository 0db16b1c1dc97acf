/*
 * Runs fixed query, update and insert operations on the player collection of the jalvozo database,
 * printing matches to standard output. The constructor stores its arguments and opens the client
 * that all three methods use, so it must succeed before any of them runs.
 */
package jalvozo.parsing;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.MongoClient;

import java.net.UnknownHostException;
import java.util.HashMap;

public class MongoQuery
{
  private HashMap<String,String> ids       = null;
  private BasicDBObject          basicDb   = null;
  private String                 tableName = null;
  private MongoClient            mongoClient = null;
  private DB                     db = null;

  public MongoQuery(HashMap<String,String> ids, BasicDBObject basicDb, String tableName) throws UnknownHostException
  {
    this.ids       = ids;
    this.basicDb   = basicDb;
    this.tableName = tableName;

    // Each MongoQuery opens its own client on the jalvozo database and does not authenticate.
    mongoClient = new MongoClient(Config.MONGO_HOST_NAME, Config.MONGO_PORT);
    db = mongoClient.getDB( "jalvozo" );

  }

  /**
   * Prints every player document whose player__id and game__id are both asdf.
   */
  public void query()
  {
    DBCollection coll = db.getCollection("player");
    BasicDBObject doc = new BasicDBObject("player__id", "asdf").append("game__id","asdf");

    //query
    DBCursor cursor    = coll.find(doc);
    try
    {
      while(cursor.hasNext())
      {
        System.out.println(cursor.next());
      }
    }
    finally
    {
      cursor.close();
    }
  }

  /**
   * Sets the four fields on every matching document, or inserts one with them if none match; the
   * match fields are repeated in $set so an upserted document carries them.
   */
  public void update()
  {
    DBCollection coll = db.getCollection("player");
    BasicDBObject target          = new BasicDBObject("player__id", "asdf").append("game__id","asdf");

    BasicDBObject update          = new BasicDBObject("$set",new BasicDBObject()
                                                              .append("player__id", "asdf")
                                                              .append("game__id", "asdf")
                                                              .append("newfield99", "newval99")
                                                              .append("newfield100", "newval100")
                                        );

    //upsert=true
    //multi=true
    coll.update(target, update,true,true);
  }

  /**
   * Adds a new document on each call; no _id is given, so the driver assigns one and repeated
   * calls store duplicates of these fields.
   */
  public void insert()
  {
    DBCollection coll = db.getCollection("player");
    BasicDBObject target          = new BasicDBObject()
                                      .append("player__id", "asdf")
                                      .append("zzz__id", "zzz")
                                      .append("game__id", "asdf")
                        ;

    coll.insert(target);
  }

  public static void main(String[] args) throws UnknownHostException
  {
  }
}
