package sydavel.util;

/**
 * Stub configuration that answers "false" for every property.
 */
 public final class Config
 {
	 public static Config getInstance()
	 {
		 return new Config();
	 }
 
	 /**
	  * Every property name, including null, yields the string "false".
	  */
	 public String getProperty(String prop)
	 {
		 return "false";
	 }
 }
