/*
 * Keeps one process-wide MongoClient behind a lazily created singleton and hands out database
 * handles. getInstance creates the instance and connects on first use. Every database accessor
 * goes through getDB, which authenticates on each call; settings and schedule live in the config
 * database, sport data in a database named after the sport.
 */
package jalvozo.parsing;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.ServerAddress;

import jalvozo.error.DDError;

import java.util.Date;

public class MongoData
{
  private static MongoData instance    = null;
  private        MongoClient    client = null;

  private MongoData() {}

  public static MongoData getInstance()
  {
    if(instance == null)
    {
      // Assigned before connect, because connect writes into instance.client.
      instance = new MongoData();
      connect();
    }
    return instance;
  }

  /**
   * Reconnecting closes the existing client once the new address is known. If the host does not
   * resolve, the old client is kept.
   */
  public static void connect()
  {
    DDError.out(String.format("[%s] ... connecting to mongo", new Date()));
    ServerAddress hostAndPort = null;
    try
    {
      hostAndPort = new ServerAddress(Config.MONGO_HOST_NAME, Config.MONGO_PORT);
    }
    catch (java.net.UnknownHostException e)
    {
      DDError.out(String.format("*** Could not connect to host[%s] port[%s]",Config.MONGO_HOST_NAME,Config.MONGO_PORT));
      DDError.out(String.format("%s", e.getMessage()));
      e.printStackTrace();
      return;
    }
    MongoClientOptions options = new MongoClientOptions.Builder()
      .connectionsPerHost(10)
      .connectTimeout(30 * 1000)  // Set the connection timeout to 30s
      .maxWaitTime(30 * 1000)
      .socketKeepAlive(false)
    .build();

    // Reads instance, so connect must not run before getInstance has created it.
    if (instance.client != null)
    {
      instance.client.close();
    }
    instance.client = new MongoClient(hostAndPort, options);
  }

  private MongoClient client() { return client; }
  /**
   * An authentication failure is only logged; the handle is still returned.
   */
  private static DB getDB(String name)
  {
    DB db = getInstance().client().getDB(name);
    try
    {
      db.authenticate(Config.MONGO_USER, Config.MONGO_PASS.toCharArray());
    }
    catch (Exception e)
    {
      e.printStackTrace();
      DDError.out(e.toString());
    }
    return db;
  }

  private static DB settingsDB()
  {
    DB db = getDB("config");
    return db;
  }

  public static DBCollection settings()
  {
    return settingsDB().getCollection("settings");
  }
  public static DBCollection schedule()
  {
    return settingsDB().getCollection("schedule");
  }

  public static DB sportsdataDB()
  {
    DB db = getDB("jalvozo");
    return db;
  }
  public static DB dataDB(String sport)
  {
    DB db = getDB(sport);
    return db;
  }

}
