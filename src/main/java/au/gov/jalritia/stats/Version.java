/*
 * Static string constants naming a type tag, major and minor version numbers and a description.
 */
package au.gov.jalritia.stats;

public class Version
{

    public Version()
    {
    }

    public static final String D2A_TYPE = "APRA";
    public static final String D2AMAJOR_V = "5";
    public static final String D2AMINOR_V = "3.1"; 
    
    public static final String description = "The current version ....";
}
