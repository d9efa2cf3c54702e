/*
 * Maps a combination of form code, consolidation type, reporting sub and attribute to the name of
 * the table that holds that attribute. It does this by flattening the four parts into one
 * lower-cased String key.
 */
package au.gov.jalritia.stats.business.dv.processor;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class AttributeTableHashMap extends HashMap<String, String> {

  private static final long serialVersionUID = -2031488796661064265L;

  private static final String SEPARATOR = "X";

  private String defaultKey(String key) {
    return StringUtils.defaultString(key).toLowerCase();
  }

  /**
   * Each null part becomes an empty string, each part is lower-cased, and the parts are joined by
   * "X". For example, ("F1", null, "A", "Amt") gives "f1XXaXamt".
   */
  private String generateMapKey(String formCode, String conType, String rptSub,
      String attributeName) {
    StringBuffer sb = new StringBuffer();
    sb.append(defaultKey(formCode)).append(SEPARATOR).append(
        defaultKey(conType)).append(SEPARATOR).append(
        defaultKey(rptSub)).append(SEPARATOR).append(
        defaultKey(attributeName));
    return sb.toString();
  }

  public void put(String formCode, String conType, String rptSub,
      String attributeName, String tableName) {
    String key = generateMapKey(formCode, conType, rptSub, attributeName);
    // The first table recorded for a key wins, and later puts for the same key are ignored.
    if (!this.containsKey(key))
      this.put(key, tableName);
  }

  public String get(String formCode, String conType, String rptSub,
      String attributeName) {
    return this.get(generateMapKey(formCode, conType, rptSub, attributeName));
  }
}
