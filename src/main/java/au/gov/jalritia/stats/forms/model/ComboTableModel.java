/*
 * Keeps the context codes with their allowed values, the column definitions, and one TableModel
 * per combination of context values, each built on first request. ContextIterator walks every
 * combination, and getTableModel looks up or creates the table for a combination, using the
 * combination map itself as the key. New tables get every registered column and the row count last
 * set by addRows. A table without context error rows takes those of the first stored table that
 * has any.
 */
package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.forms.FormListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class ComboTableModel {
    private final FormListener myListener;

    public ComboTableModel(FormListener listener) {
        myListener = listener;
    }

    /**
     * Codes keep the order in which they are first added, which fixes the order ContextIterator
     * varies them; values are appended, duplicates included.
     */
    public void addContext(String contextCode, String contextValue) {
        List values;
        if (myContextMap.containsKey(contextCode)) {
            values = (List) myContextMap.get(contextCode);
        } else {
            myContextCodes.add(contextCode);
            values = new ArrayList();
            myContextMap.put(contextCode, values);
        }
        values.add(contextValue);
    }

    private List myContextCodes = new ArrayList();
    private Map myContextMap = new HashMap();

    private List getValues(int i) {
        return getValues(myContextCodes.get(i));
    }

    protected List getValues(Object contextCode) {
        return (List) myContextMap.get(contextCode);
    }

    /**
     * Walks the cartesian product of all context values like an odometer, the last code changing
     * fastest: codes A{a1,a2} and B{b1,b2,b3} yield a1/b1, a1/b2, a1/b3, a2/b1, a2/b2, a2/b3.
     * Value counts are taken at construction, so values added later are not reached.
     */
    public class ContextIterator implements Iterator {
        private final int mySize;
        private final int[] myIdx;
        private final int[] myLen;

        ContextIterator() {
            mySize = myContextCodes.size();
            myIdx = new int[mySize];
            myLen = new int[mySize];
            zeroIndices(0);
            for (int i = 0; i < mySize; i++) {
                myLen[i] = getValues(i).size();
            }
        }

        private void zeroIndices(int firstIdx) {
            Arrays.fill(myIdx, firstIdx, mySize, 0);
        }

        private Map getMap() throws NoSuchElementException {
            Map map = new HashMap(mySize);
            for (int i = 0; i < mySize; i++) {
                if (myIdx[i] >= myLen[i]) {
                    throw new NoSuchElementException();
                }
                Object contextCode = myContextCodes.get(i);
                map.put(contextCode, getValues(contextCode).get(myIdx[i]));
            }
            return map;
        }

        private boolean myEmptyDone = false;

        public boolean hasNext() {
            // With no context codes there is one combination: the empty context.
            return mySize == 0 ? !myEmptyDone : myIdx[0] < myLen[0];
        }

        public Object next() throws NoSuchElementException {
            if (mySize == 0 && myEmptyDone) {
                throw new NoSuchElementException();
            }
            myEmptyDone = true;
            Map ret = getMap();
            for (int i = mySize - 1; i >= 0; i--) {
                // When no later position can advance, the first index is incremented anyway; once
                // it reaches its length, hasNext turns false.
                if (myIdx[i] + 1 < myLen[i] || i == 0) {
                    myIdx[i]++;
                    // Positions after the advanced one restart at their first value.
                    zeroIndices(i + 1);
                    break;
                }
            }
            return ret;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

    }

    protected Iterator getContextIterator() {
        return new ContextIterator();
    }

    public void addColumn(Object columnName, int dataType, String code,
                          String xbrlType, String tooltip, int precision) {
        myMetaData.add(new TableModel.MetaData(columnName, dataType, code, xbrlType,
                tooltip, precision));
    }


    private List myMetaData = new ArrayList();

    /**
     * Attaches the item to the first column whose code matches; an unknown code throws.
     */
    public void addItem(String code, BaseItem item) throws FormException {
        TableModel.MetaData m = null;
        int i = 0;
        for (; i < myMetaData.size()
                && !(m = (TableModel.MetaData) myMetaData.get(i)).code.equals(code); i++)
            ;
        if (i < myMetaData.size()) {
            m.addItem(item);
        } else {
            throw new FormException("Invalid column code '" + code + "'.");
        }
    }

    /**
     * Only tables created after this call get the new row count; existing ones keep theirs.
     */
    public void addRows(int rows) {
        myRowCount = rows;
    }

    private int myRowCount = 0;

    protected TableModel getTableModel(Map context) throws FormException {
        // Map keys compare by content, so any map with the same code/value pairs finds the same
        // table.
        TableModel m = (TableModel) myModelMap.get(context);
        if (m == null) {
            m = new TableModel(myListener);
            for (Iterator i = myMetaData.iterator(); i.hasNext(); ) {
                TableModel.MetaData md = (TableModel.MetaData) i.next();
                m.addColumn(md);
            }
            m.addBlankRows(myRowCount);
            myModelMap.put(context, m);
        }
        // A table without context error rows takes the error map of the first stored table found
        // with any, sharing that map object; if there is none, it gets a new empty map.
        if (m.getContextErrorRows().isEmpty())
            populateContextErrorMap(m);
        return m;
    }

    public Map getMyModelMap() {
        return myModelMap;
    }

    public void setMyModelMap(Map myModelMap) {
        this.myModelMap = myModelMap;
    }

    private Map myModelMap = new HashMap();

    private void populateContextErrorMap(TableModel model) {
        Iterator i = myModelMap.keySet().iterator();
        TableModel m = null;
        Map<String, Set<Integer>> errorsForAContext = new HashMap<String, Set<Integer>>();
        while (i.hasNext()) {
            Object o = i.next();
            if (o == null)
                continue;
            Map key = (Map) o;
            m = (TableModel) myModelMap.get(key);
            if (!m.getContextErrorRows().isEmpty()) {
                errorsForAContext = m.getContextErrorRows();
                break;
            }
        }
        model.setContextErrorRows(errorsForAContext);
    }

    protected void clear() {
        // Drops all tables; later getTableModel calls rebuild them blank.
        myModelMap.clear();
    }

}
