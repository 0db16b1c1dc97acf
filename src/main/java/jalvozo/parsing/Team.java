/*
 * Wraps a database document as a team identified by its "id" field and printed as the whole
 * document.
 */
package jalvozo.parsing;

import com.mongodb.DBObject;

public class Team extends ObjectWithID
{

    public Team(DBObject dbo)
    {
        super(dbo);
    }
    
    @Override
    public String id()
    {
        return (String) dbo.get("id");
    }
    
    @Override
    public String toString()
    {
        return dbo.toString();
    }
}
