package au.gov.jalritia.stats.eci.client;

import au.gov.jalritia.stats.StatsException;
import au.gov.jalritia.stats.StatsProperties;
import au.gov.jalritia.stats.util.DomUtil;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * <p>Title: EntityDetails</p>
 * <p>Description: This class manages entity information passed to the application
 *		              from the Authentication Center</p>
 */
public class EntityDetails 
{
   private static EntityDetails myDetails = null;        // Singleton
   private Map<String, String> myPrimaryABNMap = null;  	// (PrimaryABN -> entity name) hash map
   private StatsProperties myProps = null;         
   private TreeMap<String, String> myChildEntitiesByABN = null;       // (ABN -> ChildEntityName) lookup map
   private TreeMap<String, String> myChildEntitiesByName = null;

   private String myPrimaryABN = null;                   // Primary entity ABN (passed from AC)
   private String myPrimaryEntityName = null;            // Primary entity name (read from file)
   private String myChildABN = "";                       // Currently selected entity ABN
   private String myChildEntityName = "";                // Currently selected entity name
   private String sourceFlag = null;

	/**
	 * Constructor reads the primary ABN map from file.
	 * Constructor is private because this class uses the Singleton pattern.
	 */
   private EntityDetails() throws Exception 
   {
      URL url = null;
      try 
      {
         myProps = StatsProperties.getInstance();
         url = myProps.getResourceFromPropertyEx("abn.map.path");
         // Only String and java.util map classes may be read. Any other class in the file raises
         // InvalidClassException, which is not caught here, so construction fails.
         InputStream raw = url.openStream();
         try
         {
            ObjectInputStream is = openABNMapStream(raw);
            myPrimaryABNMap = (Map<String, String>)is.readObject();
            is.close();
         }
         finally
         {
            raw.close();
         }
      }
      catch (EOFException e) 
      {
         // An empty map file, or a StatsException from the lookup, gives an empty map instead of
         // failing.
         myPrimaryABNMap = new HashMap<String, String>();
      }
      catch (StatsException e) 
      {
            myPrimaryABNMap = new HashMap<String, String>();
      }

      myPrimaryABN = myProps.getEncryptedPropertyEx("entity.id");
     	//strip off the source flag that follows the ABN
		//and place it in a separate member variable
		sourceFlag=" ";
      // entity.id holds the 11-character ABN, one skipped character, then the source flag. For
      // example "12345678901 X" gives ABN "12345678901" and flag "X".
      if (myPrimaryABN.length() != 0)
      {
		 myPrimaryABN = myPrimaryABN.substring(0, 11);
		//some installs will not have this source flag
		 try
		 {
		     // An entity.id of exactly 11 characters makes substring(12) throw, leaving the
		     // single-space default. One of exactly 12 characters gives an empty flag.
		     sourceFlag=myProps.getEncryptedPropertyEx("entity.id").substring(12);
		 }//try
		 catch (Exception ignored)
		 {}
      }//if
      else
      {
         myPrimaryABN = "";
      }
      // An ABN missing from the map, including the empty one, gives an empty name rather than
      // null.
      myPrimaryEntityName = myPrimaryABNMap.get(myPrimaryABN);
      if (myPrimaryEntityName == null) 
      {
         myPrimaryEntityName = "";
      }
      refresh();
      // The child selection is set to the primary ABN, or cleared to empty if the child list lacks
      // it.
      selectChildEntity(myPrimaryABN);
   }

	/**
	/* Returns the entity details singleton
	 */
   public static EntityDetails getInstance() throws Exception 
   {
      if (myDetails == null) 
      {
         // A constructor failure propagates before assignment, so the next call tries again.
         myDetails = new EntityDetails();
      }
      return (myDetails);
   }

	/**
	/* Returns primary entity ABN
	 */
   public String getPrimaryABN() 
   {
      return (myPrimaryABN);
   }

	/**
	/* Returns primary entity name
	 */
   public String getPrimaryEntityName() 
   {
      return (myPrimaryEntityName);
   }

	/**
	/* Sets primary entity ABN plus name
	 */
   public void setPrimaryEntity(String abn, String entityName) 
   {
      // Unlike selectPrimaryEntity, this neither checks the ABN map nor refreshes the child lists.
      myPrimaryABN = abn;
      myPrimaryEntityName = entityName;
   }

	/**
	/* Selects an entity from the entity list
	 */
   public void selectPrimaryEntity(String abn) throws Exception 
   {
      // An unknown ABN is rejected and leaves the primary entity and child lists unchanged.
      if (myPrimaryABNMap.containsKey(abn)) 
      {
         myPrimaryABN = abn;
         myPrimaryEntityName = myPrimaryABNMap.get(myPrimaryABN);
         refresh();
      }
      else
      {
         throw new Exception("ABN " + abn + " not found in hashmap");
      }
   }

	/**
	/* Add Primary entity ABN and Name to ABN map
	 */
  public void savePrimaryEntity() throws Exception 
  {
      // The whole map is written back, replacing the file at application.home/abn.map.path.
      myPrimaryABNMap.put(myPrimaryABN, myPrimaryEntityName);
      saveABNMap();
 }

    // Below methods deal with child entities.

	/**
	/* Returns ABN number
	 */
   public String getChildABN() 
   {
      return (myChildABN);
   }

	/**
	/* Returns Entity name
	 */
   public String getChildEntityName() 
   {
      return (myChildEntityName);
   }
	/**
	/* Selects an entity from the entity list
	 */
   public void selectChildEntity(String abn) 
   {
      // Before the child maps exist, or for an unknown ABN, the selection is cleared to empty
      // strings rather than left stale.
      if (myChildEntitiesByABN != null && myChildEntitiesByABN.containsKey(abn)) {
         myChildABN = abn;
   		myChildEntityName = myChildEntitiesByABN.get(abn);
      }
      else 
      {
         myChildABN = "";
         myChildEntityName = "";
      }
   }

   public TreeMap<String, String> getChildEntityMapByABN() 
   {
      // Copies are returned so callers such as the chooser cannot alter these maps.
      return (new TreeMap<String, String>(myChildEntitiesByABN));
   }
   public TreeMap<String, String> getChildEntityMapByName() 
   {
      return (new TreeMap<String, String>(myChildEntitiesByName));
   }

   /**
    * Returns the source flag.
    */
   public String getSourceFlag()
   {
		return sourceFlag;
   }

	/**
	/* refresh
	 * Refreshes the Child entity detail map.
	 */
   public void refresh() throws Exception 
   {
      // The previous child is captured before it is overwritten with the primary, so it can be
      // reselected below.
      String oldChildABN = getChildABN();
      myChildABN = myPrimaryABN;
      myChildEntityName = myPrimaryEntityName;

      myChildEntitiesByABN = new TreeMap <String, String>();
      myChildEntitiesByName = new TreeMap <String, String>();

      Element primaryEntity = null;
      Document entityDoc = null;
      try
      {
			//parse the entity list document
			URL xmlFile = myProps.getResourceFromPropertyEx("entity.list.name");
		   	InputStream in=xmlFile.openStream();
			try
			{
		   		entityDoc=DomUtil.getDocumentBuilder().parse(new InputSource(in));
			}
			finally
			{
				in.close();
			}

			primaryEntity = DomUtil.
      		getFirstDecendentWithTagAndAttr(entityDoc.getDocumentElement(),"primaryEntity","ABN",this.myPrimaryABN);
      }//try
      catch (Exception getListInstead)
      {}
      // A failure opening or parsing the list, or no primaryEntity element for this ABN, leads to
      // the single-entry fallback.
      if(primaryEntity != null)
      {
         // getElementsByTagName matches entity elements at any depth under the primary entity.
         NodeList entityList = primaryEntity.getElementsByTagName("entity");
         for(int i=0;i<entityList.getLength();i++)
	 		{
            Element entity = (Element)entityList.item(i);
            String abn = entity.getAttribute("ABN");
            String finalEntityName = "";
            String currentEntityName = entity.getAttribute("entityName");
            // duplicate names are made unique by appending the ABN
            if(this.checkForDuplicateEntityName(entityList, currentEntityName))
            {
                 // For example two "Fund A" entries become "Fund A (ABN: 11111111111)" and "Fund A
                 // (ABN: 22222222222)", which keeps the name map one-to-one.
                 finalEntityName = currentEntityName.concat(" (ABN: "+ abn +")");
            }
            else
            {
                 finalEntityName = currentEntityName;
            }
            myChildEntitiesByABN.put(abn, finalEntityName);
            myChildEntitiesByName.put(finalEntityName, abn);
	 		}//for
	  }//if
      else
      {//the primary entity was not found in the list
			// The fallback list holds only the primary entity, which was made the child above.
			myChildEntitiesByABN.put(myChildABN, myChildEntityName);
			myChildEntitiesByName.put(myChildEntityName, myChildABN);
      }//else
      selectChildEntity(oldChildABN);
      // An old child that is no longer listed falls back to the primary entity.
      if (getChildABN().equals("")) 
      {
         selectChildEntity(myPrimaryABN);
      }
   }//refresh()

	/**
	/* saveABNMap
	 * Saves ABN's to File.
	 */
   private void saveABNMap() throws Exception 
   {
      String path = myProps.getPropertyEx("application.home") + "/" + myProps.getPropertyEx("abn.map.path");
      FileOutputStream raw = new FileOutputStream(path);
      try
      {
         ObjectOutputStream os = new ObjectOutputStream(raw);
         os.writeObject(myPrimaryABNMap);
         os.close();
      }
      finally
      {
         raw.close();
      }
   }

   /**
    * Opens an object stream that only accepts String values and java.util maps.
    */
   private static ObjectInputStream openABNMapStream(InputStream in) throws IOException
   {
      return new ObjectInputStream(in)
      {
         protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
         {
            Class<?> c = super.resolveClass(desc);
            if (c != String.class
                  && !(Map.class.isAssignableFrom(c) && c.getName().startsWith("java.util.")))
            {
               throw new InvalidClassException(desc.getName(), "Unexpected class in ABN map");
            }
            return c;
         }
      };
   }

  private boolean checkForDuplicateEntityName(NodeList entityList, String currentEntityName) 
  {
		int count = 0;
		for(int i=0;i<entityList.getLength();i++)
		{
			Element entity = (Element)entityList.item(i);
			String entityName = entity.getAttribute("entityName");
			if(currentEntityName.equals(entityName))
                     	{
				++count;
			}
		}
		// The count includes the entity itself, so only a count above one means another entity
		// shares the name.
		if(count>1)
		{
			return true;
		}
		else
		{
			return false;
		}
   }
}
