package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.forms.FieldConflictHandler;
import au.gov.jalritia.stats.forms.FormException;

import java.awt.Component;

import org.w3c.dom.Element;

/**
 * A node in a keyed tree of form data items. Each item has a GUI component and can be saved to and
 * loaded from XML. Composite items hold children added with addItem and find them by the key that
 * getKey returns.
 */
public interface Item {
  /**
   * Returns the top-level GUI component for this data item.
   *
   * @return The top GUI component.
   */
  Component getGUI();

  /**
   * Returns the GUI component for the child data item <code>key</code>.
   *
   * @param key Key identifying the child item.
   * @return The GUI component for the child item.
   */
  Component getChildGUI(String key);

  /**
   * Returns the key by which a data item is identified.
   *
   * @return The key for the data item.
   * @see #addItem
   * @see #getItem
   */
  String getKey();

  /**
   * Clears the data item.
   *
   * @throws FormException
   */
  void clear() throws FormException;

  /**
   * Add a child data item to this composite.
   *
   * @param item The child data item.
   * @see #getItem
   */
  void addItem(Item item);

  /**
   * Returns the child data item of the given <code>key</code>
   *
   * @param key Key identifying the data item.
   * @return The child data item identified by <code>key</code>.
   * @see #addItem
   */
  Item getItem(String key);

  /**
   * Save the data item as an XML element.
   *
   * @param parent The DOM parent element to which to add the data item's element.
   * @throws FormException
   */
  void save(Element parent) throws FormException;

  /**
   * Load the data item from an XML element.
   *
   * @param root    The root element for the data item.
   * @param handler Handler for fields that cannot be loaded.
   * @throws FormException
   * @see #save
   */
  void load(Element root, FieldConflictHandler handler) throws FormException;
}
