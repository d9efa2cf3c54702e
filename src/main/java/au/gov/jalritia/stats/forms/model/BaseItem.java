/*
 * Base for a tree of form items: each item keeps its children in a key map, an insertion-ordered
 * list and a map of the children's GUI components, all filled by addItem, and clear and save
 * recurse over the list. It also supplies helpers used by subclasses: writing DOM elements and
 * text, ASCII checks that only fail while the controller is validating, finding the enclosing
 * EciWindow, binding keys to actions and stripping HTML tags. BaseFieldConflict turns an imported
 * string into a Number, scaled by a power of ten, for comparison with the current form value.
 */
package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.eci.client.EciFactory;
import au.gov.jalritia.stats.eci.client.EciWindow;
import au.gov.jalritia.stats.forms.FieldConflict;
import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.util.FormUtil;
import au.gov.jalritia.stats.util.Rounding;

import java.awt.Component;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

import org.w3c.dom.Element;

/**
 * Base class for all Items.
 */
public abstract class BaseItem implements Item {

	/**
	 * Created lazily by addItem, so they stay null for an item with no children.
	 */
	private Map myItemMap = null;
	private Map myComponentMap = null;
	private List myItems = null;
	private final String myKey;

	/**
	 * Constructor.
	 */
	BaseItem(String key) {
		myKey = key;
	}

	@Override
	public Component getGUI() {
		return null;
	}

	@Override
	public Component getChildGUI(String key) {
		return myComponentMap == null ? null : (Component) myComponentMap.get(key);
	}

	@Override
	public String getKey() {
		return myKey;
	}

	/**
	 * Clears all child {@link Item}s.
	 */
	@Override
	public void clear() throws FormException {
		if (myItemMap != null) {
			// Walks the list rather than the map, so children are handled in insertion order,
			// including any that share a key.
			for (Iterator i = myItems.iterator(); i.hasNext(); ) {
				 ((Item) i.next()).clear();
			 }
		}
	}

	@Override
	public void save(Element parent) throws FormException {
		if (myItemMap != null) {
			for (Iterator i = myItems.iterator(); i.hasNext(); ) {
				 ((Item) i.next()).save(parent);
			 }
		}
	}

	/**
	 * Associates a child {@link Item} with its owning {@link Item}.
	 */
	@Override
	public void addItem(Item item) {
		// map
		if (myItemMap == null) {
			myItemMap = new HashMap<String, Item>();
		}
		// A second child with the same key replaces the first in the map, while the list keeps
		// both.
		myItemMap.put(item.getKey(), item);
		// collection
		if (myItems == null) {
			myItems = new ArrayList<Item>();
		}
		myItems.add(item);
		// do we have a GUI?
		Component comp = item.getGUI();
		// Only children with a GUI are registered, so getChildGUI returns null for the others.
		if (comp != null) {
			if (myComponentMap == null) {
				myComponentMap = new HashMap<String, Component>();
			}
			myComponentMap.put(item.getKey(), comp);
		}
	}

	/**
	 * removes a child {@link Item} from its owning {@link Item}.
	 */
	public void removeItem(Item item) {
		if (myItemMap!= null) {
			myItemMap.remove(item.getKey());	
		}
		if (myItems != null) {
			myItems.remove(item);
		}
		Component comp = item.getGUI();
		if (comp != null) {
			if (myComponentMap!=null) {
				myComponentMap.remove(item.getKey());
			}
		}
	}

	@Override
	public Item getItem(String key) {
		return myItemMap == null ? null: (Item) myItemMap.get(key);
	}

	public int getItemSize() {
		return myItemMap.size();
	}

	/**
	 * Follows the parent chain from this item's GUI; with the base getGUI returning null the
	 * result is null.
	 */
	protected EciWindow getEciWindow() {
		Component c = getGUI();
		while (c != null) {
			if (c instanceof EciWindow) {
				return (EciWindow) c;
			}
			c = c.getParent();
		}
		return null;
	}

	/**
	 * Whether entered content should be checked for valid characters before saving.
	 */
	protected boolean checkBeforeSave() {
		return EciFactory.getController().isValidating();
	}

	protected Iterator items() {
		// Gives an empty iterator before any child is added, so callers need no null check.
		return  myItems == null ? Collections.EMPTY_LIST.iterator() : myItems.iterator();
	}

	/**
	 * The element is appended to the parent before return; with setCode the key goes into the code
	 * attribute.
	 */
	protected Element createChild(Element parent, String tag, boolean setCode) {
		Element ele = parent.getOwnerDocument().createElement(tag);
		if (setCode) {
			ele.setAttribute("code", getKey());
		}
		parent.appendChild(ele);
		return ele;
	}

	protected void createTextChild(Element parent, String text) {
		// A null text adds no node at all.
		if (text != null) {
			parent.appendChild(parent.getOwnerDocument().createTextNode(text));
		}
	}

	protected void createCDATAChild(Element parent, String text) {
		parent.appendChild(parent.getOwnerDocument().createCDATASection(text));
	}


	protected void validateAsciiString(String string) throws FormException {
		FormUtil.ValidateAsciiStringResult result = FormUtil.validateAsciiString(string);
		// The check always runs, but an invalid entry only raises the exception when the
		// controller reports it is validating.
		if (checkBeforeSave() && !result.isValid()) {
			throw new FormException(
					String.format("You have entered the following invalid characters: %s\n'%s'\nPlease modify your entry and try again",
					String.join(" ", result.getInvalidCharacters()), result.getDecoratedString().trim()));
		}
	}

	protected abstract class BaseFieldConflict implements FieldConflict {

		private final String myFormTab;
		private final Object myImportedValue;
		private final NumberFormat myFormat;

		protected BaseFieldConflict(String formTab,String importedValue,NumberFormat format,int loaderScaleFactor) throws FormException {
			myFormTab  = formTab;
			myFormat = format;

			Object o;
			// Parsing happens only for a non-empty value with a format given; otherwise the raw
			// string, possibly null or empty, is stored.
			if (importedValue != null && importedValue.length() != 0 && myFormat != null) {
				ParsePosition pos = new ParsePosition(0);
				// The ParsePosition form returns null instead of throwing when no number is found
				// at the start.
				Number num = myFormat.parse(importedValue,pos);
				if (num == null) {
					throw new FormException("Imported value '" + importedValue + "' is not a valid number");
				}
				if (pos.getIndex() != importedValue.length()) {
					String s = importedValue;
				}
				double d = num.doubleValue();
				// For example "1.5" with scale factor 2 becomes 1.5 × 100 = 150.0, passed through
				// Rounding.round and stored as a Double; a zero value or scale factor keeps the
				// parsed Number as is.
				if (loaderScaleFactor != 0 && d != 0.0) {
					// apply the 10^scale and round
					d *= Math.pow(10.0,loaderScaleFactor);
					d = Rounding.round(d);
					// create a new Number
					num = new Double(d);
				}
				o = num;
			} else {
				o = importedValue;
			}
			myImportedValue = o;
		}

		@Override
		public String getFormTab() throws FormException {
			return myFormTab;
		}

		@Override
		public Object getImportedValue() throws FormException {
			return myImportedValue;
		}

		@Override
		public boolean isConflict() throws FormException {
			return
				!isBlank(getImportedValue()) &&
				!isBlank(getCurrentFormValue()) &&
				!getImportedValue().equals(getCurrentFormValue());
		}

		/**
		 * A whitespace-only string is not blank, while a numeric zero is.
		 */
		protected boolean isBlank(Object o) throws FormException {
			if (o == null) {
				return true;
			}
			if (o instanceof String) {
				return ((String)o).length() == 0;
			}
			if (o instanceof Number) {
				return ((Number)o).doubleValue() == 0.0;
			}
			return false;
		}

		@Override
		public void setResolution(boolean useImportedValue) throws FormException {
			myUseImportedValue = useImportedValue;
		}

		/**
		 * Until setResolution is called the current form value is kept.
		 */
		private boolean myUseImportedValue = false;

		@Override
		public boolean isResolutionImportedValue() throws FormException {
			return myUseImportedValue;
		}
	}

	public static void installKeyAction(InputMap inputMap,
			ActionMap actionMap, KeyStroke key, Action action) {
		// The action's NAME links the key stroke to the action, so an action with the same name
		// replaces an earlier one.
		Object name = action.getValue(Action.NAME);
		inputMap.put(key,name);
		actionMap.put(name,action);
	}

	public static String stripHTML(String s) {
		String html = "<html";
		// Strings shorter than seven characters, or not starting with "<html" in any case, are
		// returned unchanged.
		String substring = s.length() < html.length()
				+ 2 ? "" : s.substring(0, html.length() + 1);
		if (substring.toLowerCase().startsWith(html)) {
			int posSearch = 0;
			int posCopy = 0;
			StringBuffer buf = new StringBuffer(s.length());
			int tagStart;
			// A '<' in the last two characters is never treated as a tag start.
			while ((tagStart = s.indexOf('<',posSearch)) != -1 && (tagStart+2<s.length())) {
				// if tags starts with </ and is letter or <letter
				char c = s.charAt(tagStart + 1);
        	    // A tag starts with a letter or with '/' and a letter; any other '<' is kept as
        	    // text.
        	    if ((c == '/' && Character.isLetter(s.charAt(tagStart+2))) || Character.isLetter(c)) {
					// scan for the closing '>'
					int tagEnd = s.indexOf('>',tagStart+2);
					// An unclosed tag stops the scan, and everything from the last copied point is
					// kept as it is.
					if (tagEnd == -1) {
						break;
					}

					// got a whole tag - so remove it
					buf.append(s.substring(posCopy,tagStart)).append(' ');
					posCopy = tagEnd+1;
					posSearch = tagEnd+1;
				} else {
					posSearch = tagStart + 1;
				}
			}
			buf.append(s.substring(posCopy));
			// Each tag is replaced by a space, so "<html><b>Total</b></html>" becomes "  Total  "
			// and is trimmed to "Total".
			return buf.toString().trim();
		}
		return s;
	}
}
