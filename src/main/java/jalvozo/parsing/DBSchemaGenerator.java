/*
 * Prints, for each collection in a sport's Mongo database, sample documents that each carry a new
 * combination of id-like keys, along with a shell find query for each sample. The count of
 * collections and the JSON of all samples go to standard error.
 */
package jalvozo.parsing;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DBSchemaGenerator {
  DB db;

  public DBSchemaGenerator(String sport) {
    db = MongoData.dataDB(sport);
    Set<String> colls = db.getCollectionNames();
    HashMap<String,ArrayList<HashMap<String, Object>>> examples = new HashMap< String,ArrayList<HashMap<String, Object>>>();
    for (String s : colls) {
      ArrayList<ArrayList<String>> keys = new ArrayList< ArrayList<String> >();
      ArrayList<HashMap<String, Object>> subExample = new ArrayList< HashMap<String, Object> >();
      
      DBCollection coll = db.getCollection(s);
      DBCursor cursor = coll.find();
      try {
        while (cursor.hasNext()) {
          DBObject tmpObj = cursor.next();
          ArrayList<String> tmpKeys = getKeys(tmpObj);
          // A document is recorded only if no earlier key list contains all its keys. With [id,
          // team_id] recorded, a later [id] is skipped.
          if (!keysExist(tmpKeys, keys)) {
            HashMap<String, Object> exampleMap = new HashMap<String, Object>();
            exampleMap.put("example", tmpObj);
            exampleMap.put("query", makeQuery(tmpObj, s));
            subExample.add(exampleMap);
            keys.add(tmpKeys);
          }
        }
      } finally {
        cursor.close();
      }
      examples.put(s, subExample);
    }
    System.err.println(examples.size());
    System.err.println(JSON.serialize(examples));
  }

  public ArrayList<String> getKeys(DBObject obj) {
    ArrayList<String> returnArr = new ArrayList<String>();
    for (String key : obj.keySet()) {
      // contains("id") already covers __id, so any key holding id counts.
      if (key.contains("__id") || key.contains("id")) {
        returnArr.add(key);
      }
    }
    return returnArr;
  }

  public boolean keysExist(ArrayList<String> tmpKeys, ArrayList<ArrayList<String>> keys) {
    for (ArrayList<String> tmp : keys) {
      if (tmp.containsAll(tmpKeys)) {
        return true;
      }
    }
    return false;
  }

  public String makeQuery(DBObject obj, String tableName) {
    String str = "db." + tableName + ".find({";
    for (String key : obj.keySet()) {
      // Unlike getKeys, only id itself or keys containing __id go into the query, so team_id is
      // left out.
      if (key.contains("__id") || key.equals("id")) {
        str += "'" + key + "':'" + obj.get(key) + "' ,";
      }
    }
    // Removes the trailing separator, e.g. 'id':'5' ,'home__id':'7' , becomes 'id':'5'
    // ,'home__id':'7'.
    str = str.replaceAll(" ,$", "");
    str += "});";
    return str;
  }

  public static void main(String[] args) throws Exception {
    // Loads Config's static settings before the generator runs.
    Config.getInstance();
    new DBSchemaGenerator("nfl");
  }
}
