package jalvozo.parsing;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;
import com.sun.org.apache.xerces.internal.parsers.DOMParser;

import jalvozo.error.DDError;

import java.io.FileNotFoundException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * This is a parser for API data streams that (in a perfect world) should be parsed by a parser specifically customized for each sport API data stream.
 * In practice - this class is used to ensure we have some sort of parsing even if a dedicated parser has yet to be created.
 */
public class DDParser 
{	
    //FIELDS//
	
	public static final String PARENT_API__ID  = "parent_api__id";
	public static final String PARENT_LIST__ID = "parent_list__id";
	public static final String DD_UPDATED__ID  = "dd_updated__id";
	NodeList nodeList         = null;
    BasicDBObject dbInsert     = null;
    MongoClient mongoClient;
    DB db;
    String tname;
    String rootUrl;
    Document mDocument = null;
    
    
    
    //CONSTRUCTOR//
    public DDParser(String sport, String url, String tablename) throws Exception  {
    	
    	DDError.out(String.format("parsing: %s", url));
    	rootUrl = url;
    	db = MongoData.dataDB(sport);
        tname = tablename;
        
        try {
        	DOMParser parser = new DOMParser();
        	// keep external entities from being resolved
        	parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	// FileNotFoundException here means a feed with no content yet. It is logged, not
        	// thrown, and nothing is parsed.
        	parser.parse(url);
        	Document document = parser.getDocument();
        	mDocument = document;
            nodeList = document.getChildNodes();
        } catch (FileNotFoundException e) {
        	DDError.out("valid uncreated feed - cant parse yet. "+url);
        } catch (Exception e) {
        	throw new Exception("Unable to parse url: " + url + " with Exception: " + e.toString());
        }
        
        if (nodeList != null)
        	parseXML(nodeList, tablename);
        else
        	DDError.out("valid uncreated feed - cant parse yet. "+url);
        
        
    }
    
    /*
     * Given a NodeList, iterate through each element node, parsing out the elements that exist
     */
    public void parseXML(NodeList l, String name) throws UnknownHostException  {
        
        BasicDBObject obj = null;
        
        // All top-level elements parsed in one pass share this timestamp, so every record written
        // from this document carries the same dd_updated__id.
        long ts = new Date().getTime();

        for (int i = 0; i < l.getLength(); i++) {
            Node node = l.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                
            	LinkedHashMap<String, Object> startingMap = new LinkedHashMap<String, Object>();
            	// Each top-level element starts its own key chain: the feed name and the
            	// timestamp, plus whatever ids the recursion adds lower down.
            	startingMap.put(PARENT_API__ID, name);
            	startingMap.put(DD_UPDATED__ID,  ts);
            	
            	String id = getIdFromNode(node);
            	// Hyphens become underscores in collection names, so an element "team-profile" is
            	// stored in collection "team_profile".
            	addToDatabase(node.getNodeName().replace("-", "_"), id, node, startingMap);
            }
        }

    }
    
    public void addToDatabase(String name, String id, Node node, LinkedHashMap<String,Object> parentIds){
    	
    	// The map is cloned so that adding "id" for this record never leaks into the parent's map
    	// or into sibling records.
    	LinkedHashMap<String, Object> dbMap = (LinkedHashMap<String,Object>) parentIds.clone();
        DBCollection coll = db.getCollection(name);
    	
    	// With no id attribute, the feed URL up to "?api_key" becomes the id. It is also written
    	// back onto the DOM node so later getIdFromNode calls on it find the same value.
    	if (id == null){
	    	//Here we will just try to create our own id
    		//get rid of url params
    		String[] urlArr = rootUrl.split("\\?api_key");
    		String newId = urlArr[0];
    		
    		Attr att =  mDocument.createAttribute("id");
    		att.setValue(newId);
    		node.getAttributes().setNamedItem(att);

    		dbMap.put("id", newId);
    	}else{
    		dbMap.put("id", id);
    	}
    	MongoHelper mh = new MongoHelper(coll);
    	
    	// parseXMLHelper may add this node's attribute values into parentIds, so the caller's map
    	// can change after this call.
    	Object parsedObject = parseXMLHelper(node, parentIds); 	
    	
    	if (parsedObject instanceof BasicDBObject){
    		mh.update(dbMap, (BasicDBObject)parsedObject);
    		
        }else{
        	// A bare text value or an array is not a document, so it is wrapped under the element
        	// name. This second call walks the subtree again rather than reusing parsedObject.
        	mh.update(dbMap, new BasicDBObject(name,parseXMLHelper(node, parentIds)));
        }
    	
    }
    	

    /*
     * For the addition to database parts - to make things easier - i want all the logic 
     * in the same place - this method adds in an element into the database
     */
    public Object parseXMLHelper(Node node, LinkedHashMap<String,Object> parentIds){
    	
    	//the return type depends on whether we just have an array of items or if we have a list of objects (or leaf of the tree)
    	//either BasicDBObject or ArrayList<BasicDBObject> - the pointer type depends on the content of the object
    	
    	BasicDBObject subObj = new BasicDBObject();
    	
        ArrayList<Object> obj = addAttributesFromNode(node, subObj); 
        
        // Index 0 is always the filled subObj. Only index 0 is ever added, so the branch below
        // never runs.
        subObj = (BasicDBObject)obj.get(0);
        
        if (obj.size() > 1){
        	LinkedHashMap<String,Object> hashTemp = (LinkedHashMap<String,Object>)obj.get(1);
        	for (Map.Entry<String, Object> entry : hashTemp.entrySet()) {
        		 parentIds.put(entry.getKey(), entry.getValue());
        	}
        }
    	
    	String tmpId = getIdFromNode(node);
    	
    	// Only nodes with an id copy the inherited keys into their own object. Their children then
    	// inherit "<nodeName>__id" on a fresh clone, so siblings never see each other's ids.
    	if (tmpId != null){
	    	for (Map.Entry<String, Object> entry : parentIds.entrySet()) {
	    		subObj.append(entry.getKey().replace("-", "_"), entry.getValue());
	    	}
	    	parentIds = (LinkedHashMap<String,Object>) parentIds.clone();
			parentIds.put(node.getNodeName()+"__id", tmpId);
    	}
        //ok lets check if there are more children
        NodeList nodeList = node.getChildNodes();        
        // An element with no attributes and non-blank text collapses to that text string, so
        // <name>Foo</name> is stored as "Foo" rather than as an object.
        if (node.getAttributes().getLength() == 0 && hasTextAttribute(nodeList) != null) {
        	return hasTextAttribute(nodeList);
        }
        if (hasTextAttribute(nodeList) != null) {
        	subObj.append(node.getNodeName()+"__text", hasTextAttribute(nodeList));
        }    	
        	
        LinkedHashMap<String, ArrayList<Node>> map = separateLists(nodeList);
    	
    	
        String key = null;
    	ArrayList<Node> arr = null;
    	Node tmpNode = null;
    	
    	for (Map.Entry<String, ArrayList<Node>> entry : map.entrySet())
        {
    		key = entry.getKey();
    		arr = entry.getValue();
    		// Repeated child names become an array. For two <player> children, the key is
    		// "players".
    		if (arr.size() > 1) {
    			
    			ArrayList<BasicDBObject> objArr = parseNodeList(arr, parentIds);
    				
    			// A lone repeated child group with nothing else in subObj is returned as the bare
    			// list, not wrapped in an object.
    			if (map.size() == 1 && subObj.isEmpty()){
    			//but if there is only one child map, then we should just return the array list of BasicDBObject
    			//for example when key == player
    			//else we should continue
    				return objArr;
    			}
    			subObj.append(key.replace("-", "_")+"s", objArr);
    			
    			
    		}else{
    			
    			tmpNode = arr.get(0);
    			String name = tmpNode.getNodeName();
    			name = name.replace("-", "_");
    			String id = getIdFromNode(tmpNode);
    			LinkedHashMap<String,Object> tmpParent = (LinkedHashMap<String, Object>) parentIds.clone();
    			// A single child with no id and no text is treated as a grouping element. Its key
    			// gets "__list" and its descendants receive parent_list__id.
    			if(id == null && hasTextAttribute(tmpNode.getChildNodes()) == null){
    				name += "__list";
    				tmpParent.put(PARENT_LIST__ID, name);
    			}
    			
    			// Children with an id go to their own collection; the parent only keeps the id as
    			// a reference.
    			if (id != null){
    				subObj.append(name, id);
    				//append to db - this method will update or insert as needed
    				addToDatabase(name, id, tmpNode, tmpParent);
            		
        		}else{
        			subObj.append(name,parseXMLHelper(tmpNode, tmpParent));
        		}
    		}
        	
        }
        
        return subObj;
    }
    
    /*
     * The nodes that have attributes - the element is the first node -
     * this adds the attributes of that node to the db obj
     */
    public ArrayList<Object> addAttributesFromNode(Node parent, BasicDBObject children) {
    	
    	// nodeHasId is set but never read.
    	Boolean nodeHasId = false;
    	//check out the attributes list for this node item
        NamedNodeMap attributesList = parent.getAttributes();
        
        LinkedHashMap<String,Object> arr = new LinkedHashMap<String, Object>(); 
        
        if (attributesList != null) {
        	for (int j = 0; j < attributesList.getLength(); j++) {
        		String name = attributesList.item(j).getNodeName();
        		String value = attributesList.item(j).getNodeValue();

        		if(name.compareTo("id") == 0){
        			nodeHasId = true;

        		}

        		//numeric attribute values are stored as doubles
        		if(name.compareTo("#text") != 0){
        			// Numeric strings are stored as doubles, so an id-like "0042" is saved as
        			// 42.0.
        			if(isNumeric(value)){
        				children.append(name.replace("-","_"), Double.parseDouble(value));
        				
        				arr.put(name.replace("-","_"), Double.parseDouble(value));
        			}
        			else {
        				children.append(name.replace("-","_"), value);
        				
        				arr.put(name.replace("-","_"), value);
        			}
        				
        			
        		}
			}
        	
        	//sd:id nodes carry their value as text content rather than as an attribute
        	String name = parent.getNodeName();
        	// For "sd:id" elements the trimmed text content is stored under the key "sd:id", but
        	// only when it is not blank.
        	if (name.compareTo("sd:id") == 0){
        		String value = parent.getTextContent();
        		if(value != null){
        			value = value.trim();
        			if (value.compareTo("") != 0){
				        children.append(name.replace("-","_"), value);
				        
        				arr.put(name.replace("-","_"), value);
        			}
        		}
        	}
        
        }
           
        ArrayList<Object> retVal = new ArrayList<Object>();
        retVal.add(children);
        return retVal;
    	
    }
    
    /*
     * Check if a string is a number
     */
    public static boolean isNumeric(String str)  
    {  
      try  
      {  
        // Anything Double.parseDouble accepts counts as numeric, including "NaN" and "1e3". Null
        // throws NullPointerException here instead of returning false.
        Double.parseDouble(str);  
      }  
      catch(NumberFormatException nfe)  
      {  
        return false;  
      }  
      return true;  
    }
    
    /*
     * If there are many children that have the same node name, it is assumed to be an array - 
     * this puts them into an array of Basic Database Objects
     */
    public ArrayList<BasicDBObject> parseNodeList(ArrayList<Node> nodeArr, LinkedHashMap<String,Object> parentIds){
    	ArrayList<BasicDBObject> objArr = new ArrayList<BasicDBObject>();
    	String name = "";
    	
    	for (Node n: nodeArr){
    		
    		name = n.getNodeName();
    		String id = getIdFromNode(n);
    		if(id != null){
    			
    			objArr.add(new BasicDBObject(name, id));
    			// Every element in the list shares the same parentIds map, so ids added while
    			// parsing one element are seen by the ones after it.
    			addToDatabase(name, id, n, parentIds);
    		}else{
    			objArr.add(new BasicDBObject(name, parseXMLHelper(n, parentIds)));
    		}
    	}
    	
    	return objArr;
    }
    
    
    /*
     * Some nodes are actually group nodes - I DONT KNOW WHAT MANY NODENAMES ARE IN THE TREE
     * so I can't recursively check if a node is a group node - 
     * so i am instead separating like nodes into lists and parsing them as objects or arrays of objects,
     * based on the number of nodes that are in the list
     */
    public LinkedHashMap<String, ArrayList<Node>> separateLists(NodeList nodeList){
    	LinkedHashMap<String, ArrayList<Node>> map = new LinkedHashMap<String, ArrayList<Node>>();
    	
    	int len = nodeList.getLength();
    	Node tmpNode = null;
    	String name = null;
    	String value = null;
    	ArrayList<Node> arrList = null;
    	
    	for (int i = 0; i < len; i++) {
    		
        	tmpNode = nodeList.item(i);
        	name = tmpNode.getNodeName();
        	value = tmpNode.getNodeValue();
        	
        	// Only element children are grouped. Text, comment and other node kinds are dropped,
        	// and insertion order follows document order.
        	if(!name.contains("#text") && tmpNode.getNodeType() == Node.ELEMENT_NODE){
        		
        		if (map.containsKey(name))
        			arrList = map.get(name);
        		else
        			arrList = new ArrayList<Node>();
        		
            	arrList.add(tmpNode);
            	map.put(name, arrList);
        	}
    	}
    	
    	return map;
    }

    
    /*
     * Takes the textContent of nodes that have a textContent property, adding them into  databse
     * I.E. add location: text: "blahh blahhh blahhh"
     */
    public BasicDBObject addTextAsAttributeFromNode(BasicDBObject children, String prefix, NodeList nodeList) {
    	int len = nodeList.getLength();
    	Node tmpNode = null;
    	String name = null;
    	String value = null;
    	for (int i = 0; i < len; i++) {
    		
        	tmpNode = nodeList.item(i);
        	name = tmpNode.getNodeName();
        	value = tmpNode.getNodeValue();
        	
        	System.err.println(name+":"+value);
        	if(name.contains("#text")){
        		if (value.compareTo("") != 0){
        			children.append(prefix, value);
        		}
        	}
    	}
    	return children;
    }
    
    /**
     * Returns the first non-blank text or CDATA child, trimmed for text nodes and untrimmed for
     * CDATA, or null if there is none.
     */
    public String hasTextAttribute(NodeList nodeList){
    	
    	int len = nodeList.getLength();
    	Node tmpNode = null;
    	String name = null;
    	String value = null;
    	int numChildren = 0;
    	
    	for (int i = 0; i < len; i++) {
        	tmpNode = nodeList.item(i);
        	name = tmpNode.getNodeName();
        	value = tmpNode.getNodeValue();
        	numChildren = tmpNode.getChildNodes().getLength();
        	
        	if (value != null)
        		value = value.trim();
        	
        	if(name.contains("#text")){
        		if (value.compareTo("") != 0){
        			return value;
        		}
        	}else{
        		//lets check another object; a comment is character data too, but not text
        		if (tmpNode instanceof CharacterData && !(tmpNode instanceof Comment)) {
        	          CharacterData child = (CharacterData) tmpNode;
        	          String data = child.getData();
        	          if (data != null && data.trim().length() > 0){
        	        	  return data;
        	          }
        	    }
        	}
    	}
    	return null;
    }
    
    /*
     * Pull the id from the nodes
     */
    public String getIdFromNode(Node node){
    	//check out the attributes list for this child item
        NamedNodeMap attributesList = node.getAttributes();
        
        if (attributesList != null) {
            for (int j = 0; j < attributesList.getLength(); j++) {
                String name = attributesList.item(j).getNodeName();
                String value = attributesList.item(j).getNodeValue();
               
                if(name.compareTo("id") == 0){
                    return value;
                }
            }
    	
        }
        
        return null;
    }

   
    //TESTING//
    
    
    public static void main(String[] args) throws Exception
    {
    }
}
