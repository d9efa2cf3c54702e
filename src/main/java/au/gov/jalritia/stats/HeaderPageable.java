package au.gov.jalritia.stats;

import java.util.ArrayList;
import java.util.Map;

/**
 * An interface to define the parameters required for headers and footers on a
 * page, with multiple footers and headers
 * 
 */
public interface HeaderPageable {

	/**
	 * Alignment codes 0 to 2, used by both header and footer alignment setters.
	 */
	int LEFT = 0;
	int CENTER = 1;
	int RIGHT = 2;

	void setHeader(String str);

	String getHeader(boolean replaceTokens);

	/**
	 * headers are same as footers
	 * 
	 * @see #setFooterAlignment(int)
	 * @param x
	 */
	void setHeaderAlignment(int x);

	int getHeaderAlignment();

	void setFooter(String str);

	String getFooter(boolean replaceTokens);

	/**
	 * headers are same as footers
	 * 
	 * @see #setHeaderAlignment(int)
	 * @param x
	 */
	void setFooterAlignment(int x);

	int getFooterAlignment();

	/**
	 * Adds a token replacement to the headers/footers
	 * 
	 * @param key
	 * @param value
	 */
	void addTokenReplacement(String key, String value);

	/**
	 * Adds a bunch of token replacements to the headers/footers
	 * 
	 * @param m
	 */
	void addAllTokenReplacements(Map m);

	/**
	 * Raw Map: key and value types are not enforced, though addTokenReplacement takes Strings.
	 */
	Map getTokenReplacements();

	/**
	 * Makes the pDef headers/footers etc the same as those passed in
	 * 
	 * @param pDef
	 */
	void set(HeaderPageable pDef);

	// Headers/Footers
	void addLeftHeader(String left);

	void addRightHeader(String right);

	void addCenterHeader(String center);

	void addLeftFooter(String left);

	void addRightFooter(String right);

	void addCenterFooter(String center);

	/**
	 * Raw ArrayLists: element types are not enforced by the compiler in either getters or setters.
	 */
	ArrayList getLeftFooters();

	ArrayList getRightFooters();

	ArrayList getCenterFooters();

	void setLeftFooters(ArrayList l);

	void setRightFooters(ArrayList l);

	void setCenterFooters(ArrayList l);

	ArrayList getLeftHeaders();

	ArrayList getRightHeaders();

	ArrayList getCenterHeaders();

	void setLeftHeaders(ArrayList l);

	void setRightHeaders(ArrayList l);

	void setCenterHeaders(ArrayList l);
}
