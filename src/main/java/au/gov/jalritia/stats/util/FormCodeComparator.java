package au.gov.jalritia.stats.util;

import java.io.Serializable;
import java.util.Comparator;

import org.w3c.dom.Element;

/**
 * The FormCodeComparator compares two Forms using their Code value.
 *
 */
class FormCodeComparator implements Comparator<Object>, Serializable
{
  /**
   * Orders by the code attribute as plain string order, so "F10" sorts before "F2". Arguments that
   * are not Elements throw ClassCastException.
   */
  public int compare(Object o1, Object o2)
  {
    return(((Element) o1).getAttribute("code")).compareTo(((Element) o2).getAttribute("code"));
  }
}
