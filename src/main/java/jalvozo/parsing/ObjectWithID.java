/*
 * Holds a MongoDB document for subclasses that supply id(). getXmlValue returns a field as a
 * String, or null when the field is absent or not a string.
 */
package jalvozo.parsing;

import com.mongodb.DBObject;

public abstract class ObjectWithID {
    public static final String GLOBAL_ID = "id";
    
    protected DBObject dbo = null;
    
    public ObjectWithID(DBObject dbo) {
        this.dbo = dbo;
    }
    
    protected DBObject dbo() {
        return dbo;
    }
    
    protected abstract String id();
    
    public String getXmlValue(String key) {
        try {
            return (String) dbo.get(key);
        } catch (Exception e) {
            return null;
        }
    }
}
