/*
 * Wraps one collection with an id-keyed upsert, printing and a scheduled-game listing. update
 * derives the document _id from the identifying entries of an ordered id map via
 * createBase64HashFromHashMap, so the same ids in the same order address the same document. print
 * and getActiveGames only log documents through DDError.
 */
package jalvozo.parsing;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import jalvozo.error.DDError;

import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class MongoHelper
{
  private DBCollection coll = null;

  public MongoHelper(DBCollection coll)
  {
    this.coll = coll;
  }

  public void getActiveGames()
  {
    //games scheduled within the next 48 hours
    Date start = new Date();
    // Int arithmetic: 48*60*60*1000 = 172,800,000 ms, within int range.
    Date end   = new Date(start.getTime() + (48 * 60 * 60 * 1000));

    BasicDBObject range = new BasicDBObject().append("$gte",Scheduler.isoDate(start))
                                             .append("$lt" ,Scheduler.isoDate(end  ));
    // Games are matched on the nested game.scheduled field.
    BasicDBObject scheduled = new BasicDBObject().append("game.scheduled",range);
    DBCursor cursor              = coll.find(scheduled);

    DDError.out(String.format("coll count: %s", coll.getCount()));
    DDError.out(String.format("game range %s --> %s", Scheduler.isoDate(start), Scheduler.isoDate(end)));

    DBObject o = null;
    try
    {
      while(cursor.hasNext())
      {
        o = cursor.next();
        DDError.out(o.toString());
        // Expects each match to have a game subdocument with a status; otherwise this throws.
        DDError.out(((DBObject)o.get("game")).get("status").toString());
      }
    }
    finally
    {
      cursor.close();
    }
    DDError.out("... done printing games");
  }

  public void update(LinkedHashMap<String,Object> ids, BasicDBObject update)
  {
    update(ids, update, false);
  }
  /**
   * With useSet the fields are merged via $set into the document with that _id, creating it if
   * absent; otherwise the whole document is replaced by update, which first gets the same _id
   * added, changing the caller's object.
   */
  public void update(LinkedHashMap<String,Object> ids, BasicDBObject update, boolean useSet)
  {
    BasicDBObject target = new BasicDBObject();

    //hash the ids for a unique id
    String _id = createBase64HashFromHashMap(ids);
    target.append("_id",_id);

    if (useSet)
    {
      //upsert=true & multi=true
      BasicDBObject setUpdate = new BasicDBObject("$set",update);
      coll.update(target, setUpdate, true, true);
    }
    else
    {
      //upsert=true & multi=false
      update.append("_id",_id);
      coll.update(target, update, true, false);
    }
  }

  /**
   * Concatenates key and value for each key that is id or contains __id, skipping dd_updated__id,
   * in insertion order, then encodes the result. E.g. player__id=asdf then game__id=zxcv gives
   * player__idasdfgame__idzxcv; the same pairs in another order give another _id. A null value for
   * a used key throws.
   */
  public String createBase64HashFromHashMap(LinkedHashMap<String,Object> lhm)
  {
    StringBuilder val = new StringBuilder();
    for(String key: lhm.keySet())
    {
      if (key.equals("id") || key.contains("__id"))
      {
        if (!key.equals("dd_updated__id"))
        {
          Object obj = lhm.get(key);
          val.append(key);
          val.append(obj.toString());
        }
      }
    }
    return Config.base64encode(val.toString());
  }

  public void print()
  {
    print(null);
  }

  /**
   * Null ids lists the whole collection; otherwise each entry becomes an equality match.
   */
  public void print(HashMap<String,Object> ids)
  {
    DBCursor cursor = null;
    if (ids != null)
    {
      BasicDBObject dbo = new BasicDBObject();
      for (String k: ids.keySet())
      {
        dbo.append(k, ids.get(k));
      }
      cursor = coll.find(dbo);
    }
    else
    {
      cursor = coll.find();
    }
    try
    {
      while(cursor.hasNext())
      {
        DDError.out(cursor.next().toString());
      }
    }
    finally
    {
      cursor.close();
    }
  }

  /**
   * Manual run: lists upcoming games, upserts one player row keyed by player and game ids, then
   * prints it.
   */
  public static void main(String[] args) throws UnknownHostException
  {
    MongoClient    mc      = new MongoClient(Config.MONGO_HOST_NAME, Config.MONGO_PORT);
    DB             db      = mc.getDB( "jalvozo" );
    db.authenticate(Config.MONGO_USER, Config.MONGO_PASS.toCharArray());

    new MongoHelper(db.getCollection("game")).getActiveGames();

    String collectionName = "player";
    DBCollection coll = db.getCollection(collectionName);

    BasicDBObject update          = new BasicDBObject()
                                      .append("player__id"   , "asdf")
                                      .append("yards"        , "123")
                                      .append("receptions"   , "9")
                                      .append("targets"      , "12")
                                      .append("touchdowns"   , "6")
                                      ;

    LinkedHashMap<String,Object> ids = new LinkedHashMap<>();
    ids.put("player__id" ,"asdf");
    ids.put("game__id"   ,"zxcv");


    MongoHelper mh = new MongoHelper(coll);
    mh.update(ids, update);
    mh.print(ids);
  }
}
