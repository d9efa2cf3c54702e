/*
 * Extends the Swing DefaultTableModel with per-column metadata and with bookkeeping for validation
 * errors in a form table. Columns are added through addColumn, which keeps myMetaData in step with
 * the model's columns, so column i reads its code, type, derivation and validation items from
 * myMetaData entry i. addValidationError records errors in four linked structures: the union
 * errorRows, per-rule sets in errors, per-rule-per-context sets in comboContextMap, and
 * per-context sets in contextErrorRows, which can share set instances with comboContextMap. The
 * row insert and delete notifications must be called so that these stored row numbers move with
 * the table's rows.
 */
package au.gov.jalritia.stats.forms.model;

import au.gov.jalritia.stats.forms.FormException;
import au.gov.jalritia.stats.forms.FormListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public class TableModel extends DefaultTableModel {
	
	/* (non Jdoc)
	 * Currently selected context
	 * */
	private String currentSelectedContext = null;
	
	public String getCurrentSelectedContext() {
		return currentSelectedContext;
	}

	public void setCurrentSelectedContext(String currentSelectedContext) {
		this.currentSelectedContext = currentSelectedContext;
	}

	public TableModel(FormListener listener) {
        this.myListener = listener;    
        
    }
    /**
     * May be null; setValueAt checks for null before notifying.
     */
    private FormListener myListener = null;
    ///////////////////////////////////////////////////////////////////////////
    // Validation Errors
    public List<MetaData> myMetaData =
	new ArrayList<MetaData>();
    
    
    /**
     * Union of every row that has any validation error, kept sorted by the TreeSet.
     */
    private Set<Integer> errorRows = new TreeSet<Integer>();
    /**
     * Maps rule text to the rows failing that rule.
     */
    private Map<String, Set<Integer>> errors =
        new HashMap<String, Set<Integer>>();

    /**
     * Maps rule text to a map from context string to the rows failing that rule in that context.
     */
    private Map<String, Map<String,Set<Integer>>> comboContextMap =
 	new HashMap<String, Map<String,Set<Integer>>> ();

    /**
     * Maps a context string to the row set most recently stored for it by addValidationError; that
     * set is the same instance held in comboContextMap for that rule and context.
     */
    private Map<String,Set<Integer>> contextErrorRows =
 	new HashMap<String,Set<Integer>>();
    
    
    public Map<String, Set<Integer>> getContextErrorRows() {
		return contextErrorRows;
	}

	public void setContextErrorRows(Map<String, Set<Integer>> contextErrorRows) {
		this.contextErrorRows = contextErrorRows;
	}

	/**
	 * An unknown context counts as having no error in any row.
	 */
	public boolean hasError(int row, String context) {
    	Set<Integer> set = contextErrorRows.get(context);
    	if (set != null){
    		return set.contains(row);
    	}
    	return false;
    }
    
    public boolean hasError(int row) {
        return errorRows.contains(row);
    }

    public Set<Integer> getErrorRows() {
        return errorRows;
    }
    
    /**
     * For an unknown rule this returns a new empty set that is not stored; addValidationError
     * keeps it by putting it into errors afterwards.
     */
    public Set<Integer> getErrorRows(String ruleText) {
    	Set<Integer> ruleErrorRows;
        if (errors.containsKey(ruleText)) {
        	ruleErrorRows = errors.get(ruleText);
        } else {
        	ruleErrorRows = new TreeSet<Integer>();
        }
        return ruleErrorRows;
    }
    
    /**
     * Returns null when the rule has no context errors.
     */
    public Map<String, Set<Integer>> getComboContextMap(String ruleText) {
    	Map<String, Set<Integer>> map = null;
    	map = comboContextMap.get(ruleText);
    	return map;
    }

    public void clearComboContextMap(String key) {
        if (comboContextMap != null){
        	comboContextMap.remove(key);
        }
    }
    
    /**
     * Removes the row from one rule's context set and drops the context, then the rule, as each
     * becomes empty. When that set is the instance held in contextErrorRows, the removal shows
     * there too.
     */
    public void clearContextMapForRule(String ruleKey,String contextKey, int row) {
     	
        if (comboContextMap != null) {
        	//get the rule specific conetxt map list
        	Map<String, Set<Integer>> ruleMap = comboContextMap.get(ruleKey);
        	if (ruleMap != null){
        		//now get the contexts for this validation
        		Set<Integer> set = ruleMap.get(contextKey);
        		if (set != null) {
                    //clear this contextid and corresponding errors for this row from the hash/map
                    set.remove(row);
                    if (set.size() < 1){
                    	ruleMap.remove(contextKey);
                    	if (ruleMap.size()< 1) {
                    		//remove the hashmap entirely
                    		comboContextMap.remove(ruleKey);
                    	}
                    }
        		}
        	}
        }
           
    }
    
    public void notifyTableRowInserted(int row) {
        updateValidationErrorsForTableRowInserted(row,null);
    }
    
    public void notifyTableRowInserted(int row, String context) {
        updateValidationErrorsForTableRowInserted(row,context);
    }

    public void notifyTableRowDeleted(int row) {
        updateValidationErrorsForTableRowDeleted(row,null);
    }
    
    public void notifyTableRowDeleted(int row, String context) {
        updateValidationErrorsForTableRowDeleted(row,context);
    }
    
    /**
     * Removes the deleted row's errors and renumbers every later error row down by one, first in
     * the union and the per-rule sets, then in the context maps when a context is given.
     */
    private void updateValidationErrorsForTableRowDeleted(int row,String context) {
        errorRows.remove(row);
        updateErrorRowsForTableRowDeleted(errorRows,row);
        for (String key : errors.keySet()) {
            Set<Integer> errorRows = errors.get(key);
            updateErrorRowsForTableRowDeleted(errorRows,row);
        }
        
        /*
         * Remove the row from this context error row 
         * OR
         * Remove the rules from comboContextMap, if any, based on the context
         */
        if (comboContextMap != null && StringUtils.isNotBlank(context)) {
        	// Records whether contextErrorRows' set for this context was already renumbered as
        	// part of comboContextMap, so the same set is not shifted twice below.
        	boolean contextSetShifted = false;
        	//get the hash/map of all valdiations and its contexts
        	for (Iterator<String> keyIter = comboContextMap.keySet().iterator(); keyIter.hasNext();) {
        		String key = keyIter.next();
        		//get the rule specific conetxt map list
        		Map<String, Set<Integer>> ruleMap = comboContextMap.get(key);
        		if (ruleMap != null) {
        			//now get the contexts for this validation
        			Set<Integer> set = ruleMap.get(context);
        			if (set != null) {
                        updateErrorRowsForTableRowDeleted(set,row);
                        if (set == contextErrorRows.get(context)) {
                        	contextSetShifted = true;
                        }
                        if (set.size() < 1){
                        	//clear this rule if no more of its contexts exist as an error
                        	ruleMap.remove(context);
                        }
                        if (ruleMap.size()< 1) {
                        	//remove the hashmap entirely
                        	keyIter.remove();
                        }
        			}
        		}
        	}
        	//shift the context's error rows and drop the context once it has none left
        	Set<Integer> s = contextErrorRows.get(context);
        	// With no context given, context sets keep their old row numbers.
        	if(s!=null) {
        		if (!contextSetShifted) {
        			updateErrorRowsForTableRowDeleted(s,row);
        		}
        		if (s.size() < 1){
        			contextErrorRows.remove(context);
        		}
        	}
        }
    }
    
    /**
     * Renumbers a set in place. Example: {2,5,7} with row 5 deleted becomes {2,6}. Shifted values
     * are collected first and added back after the loop, because adding to the set while iterating
     * over it would break the iterator.
     */
    private void updateErrorRowsForTableRowDeleted(Set<Integer> errorRows, int row) {
        List<Integer> updatedErrorRows = new ArrayList<Integer>();
        for (Iterator<Integer> iter = errorRows.iterator();
             iter.hasNext();) {
            Integer errorRow = iter.next();
            // The deleted row's own entry is dropped and not shifted.
            if (errorRow.intValue() == row) {
                iter.remove();
            } else if (errorRow.intValue() > row) {
                errorRow = Integer.valueOf(errorRow.intValue() - 1);
                updatedErrorRows.add(errorRow);
                iter.remove();
            }
        }
        for (Integer updatedErrorRow : updatedErrorRows) {
            errorRows.add(updatedErrorRow);
        }
    }
    
    /**
     * On insert, nothing is removed. Context sets are shifted only through comboContextMap, so a
     * contextErrorRows set moves only when it is the same instance as one of those sets.
     */
    private void updateValidationErrorsForTableRowInserted(int row, String context) {
        updateErrorRowsForTableRowInserted(errorRows,row);
        for (String key : errors.keySet()) {
            Set<Integer> errorRows = errors.get(key);
            updateErrorRowsForTableRowInserted(errorRows,row);
        }
        
        if (comboContextMap != null && StringUtils.isNotBlank(context)) {
        	//get the hash/map of all valdiations and its contexts
        	for (String key : comboContextMap.keySet()) {
        		//get the rule specific conetxt map list
        		Map<String, Set<Integer>> ruleMap = comboContextMap.get(key);
        		if (ruleMap != null) {
        			//now get the contexts for this validation
        			Set<Integer> set = ruleMap.get(context);
        			if (set != null) {
                        updateErrorRowsForTableRowInserted(ruleMap.get(context),row);
        			}
        		}
        	}
        }
    }
    
    /**
     * Every error row at or after the inserted row moves up by one. Example: {2,5,7} with a row
     * inserted at 5 becomes {2,6,8}.
     */
    private void updateErrorRowsForTableRowInserted(
        Set<Integer> errorRows, int row) {
        List<Integer> updatedErrorRows = new ArrayList<Integer>();
        for (Iterator<Integer> iter = errorRows.iterator();
             iter.hasNext();) {
            Integer errorRow = iter.next();
            if (errorRow.intValue() >= row) {
                errorRow = Integer.valueOf(errorRow.intValue() + 1);
                updatedErrorRows.add(errorRow);
                iter.remove();
            }
        }
        for (Integer updatedErrorRow : updatedErrorRows) {
            errorRows.add(updatedErrorRow);
        }
    }
    

    /**
     * Leaves comboContextMap and contextErrorRows untouched.
     */
    public void clearAllValidationErrors() {
        errorRows.clear();
        errors.clear();
    }
    
    /**
     * Clears the row from the union and from each rule set only; context maps keep the row.
     */
    public void clearValidationError(int row) {
        for (String key : errors.keySet()) {
            Set<Integer> errorRows = errors.get(key);
            errorRows.remove(row);
        }
        errorRows.remove(row);
    }
    
    /**
     * Always adds the row to the rule's set and to the union. Context tracking happens only for a
     * non-empty context string.
     */
    public void addValidationError(String ruleText, int row,String contextString) {
        Set<Integer> ruleErrorRows = getErrorRows(ruleText);
        ruleErrorRows.add(row);
        errors.put(ruleText, ruleErrorRows);
        
        errorRows.add(row);
        
        if (StringUtils.isNotEmpty(contextString)) {
            Map<String, Set<Integer>> contextMap = null;
            Set<Integer> iSet = null;
            // Reuses the rule's existing set for the context when there is one, so rows accumulate
            // per rule and context.
            if (comboContextMap.containsKey(ruleText)){
            	contextMap = comboContextMap.get(ruleText);
            	iSet = contextMap.get(contextString);
            	if (iSet == null){
            		iSet = new HashSet<Integer>();
            	}
            }else{
            	contextMap = new HashMap<String,Set<Integer>>();
            	iSet = new HashSet<Integer>();
            }
            iSet.add(row);
            contextMap.put(contextString,  iSet);
            
            comboContextMap.put(ruleText,contextMap);
			// Replaces any earlier set for this context. Example: rule A in context c at row 3,
			// then rule B in context c at row 5, leaves contextErrorRows c = {5}, which is rule
			// B's set.
			contextErrorRows.put(contextString,iSet);
        }

    }
    

    
    
    ///////////////////////////////////////////////////////////////////////////
    // TableModel 

    @Override
	public void setValueAt(Object v,int row, int col) {
		super.setValueAt(v, row, col);
        if(myListener!=null) {myListener.modified(true);}
    }
    @Override
	public boolean isCellEditable(int row, int col) {
        // Only columns without a derivation item can be edited.
        if(getMetaData(col).derivation==null) { return true; } else { return false; }
    }
    @Override
	public Class getColumnClass(int col) {
        // Data type codes 0, 1 and 3 are shown as Double; any other code is shown as String.
        switch(getDataType(col)) {
        case 0: return Double.class;
        case 1: return Double.class;
        case 3: return Double.class;
        default: return String.class;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Data management

    protected FormListener getFormListener() {
        return myListener;
    }

    // For loading up
    public void addColumn(
    Object columnName,
    int dataType,
    String code, 
    String xbrlType,
    String tooltip,
    int precision) {
        addColumn(new MetaData(
        columnName,
        dataType,
        code, 
        xbrlType,
        tooltip,
        precision));
    }
    /**
     * Adds the model column and its metadata together; this keeps the column index equal to the
     * myMetaData index.
     */
    protected void addColumn(MetaData md) {
        super.addColumn(md.columnName);
        myMetaData.add(md);

    }

    /** Retrieves the validation item, if any, with the given rule. */
	public ValidationItem getItem(String rule) throws FormException{
        for(final Iterator iterator = myMetaData.iterator(); iterator.hasNext(); ) {
            final MetaData metaData = (MetaData)iterator.next();
            ValidationItem vi = metaData.getValidationItem(rule);
            if(vi!=null) {
				return vi;
            }
        }
        return null;
    }

    public void addItem(String code, BaseItem item) throws FormException {
        // Throws FormException when no column has this code.
        int col = toColumnIndex(code);
        myMetaData.get(col).addItem(item);
    }
    
    /**
     * The item is offered to every column, so it is detached wherever it was added.
     */
    public void removeItem(BaseItem item) throws FormException {
        for(final Iterator iterator = myMetaData.iterator(); iterator.hasNext(); ) {
            final MetaData metaData = (MetaData)iterator.next();
            metaData.removeItem(item);
        }
    }

    /**
     * Returns a list of all the validation items in the table model.
     */
    public List<ValidationItem> getValidationItems() {
        // Starts as the immutable shared empty list and is replaced by an ArrayList only when
        // there are items, so a caller that gets the empty result must not add to it.
        List<ValidationItem> validationItems = Collections.emptyList();
        for(MetaData metaData : myMetaData) {
            if(metaData.validation!=null) {
				if(validationItems.isEmpty()) { validationItems = new ArrayList<ValidationItem>(); }
                validationItems.addAll(metaData.validation);
            }
        }
        return validationItems;
    }

    /**
     * Per-column description. derivation and validation are filled in later through addItem, while
     * the other fields are fixed at construction.
     */
    protected static class MetaData {
        final Object columnName;
        final int dataType;
        final String code;
        final String xbrlType; // Desired representation when exporting XBRL
        final String tooltip;
        final int precision;
        MetaData(
        Object columnName, 
        int dataType, 
        String code,
        String xbrlType, 
        String tooltip, 
        int precision) {
            this.columnName = columnName;
            this.dataType = dataType;
            this.code = code;
            this.xbrlType = xbrlType;
            this.tooltip = tooltip;
            this.precision = precision;
        }

        DerivationItem derivation = null;
		@SuppressWarnings("unchecked")
        List<ValidationItem> validation = null;

        /**
         * Retrieves the validation item, if any, with the given rule.
         */
        public ValidationItem getValidationItem(String validationRule) {
            // Both rules are compared after trimming. The search stops and returns null at the
            // first item whose rule is null, even when a later item would match.
            if(validation==null || validation.isEmpty() || StringUtils.isBlank(validationRule)) { return null; }
            for(final Iterator iterator = validation.iterator(); iterator.hasNext(); ) {
                final ValidationItem vi = (ValidationItem)iterator.next();
				String val = vi.getRule();
				if(val == null) { return null;}
				else if (validationRule.trim().equals(val.trim()) ){
					return vi;
				}
            }
			return null;
        }

        public void addItem(BaseItem item) {
            // A column holds at most one derivation, so a new one replaces the old. Validation
            // items accumulate in the order they were added.
            if(item instanceof DerivationItem) { derivation = (DerivationItem)item; }
            if(item instanceof ValidationItem) { 
                if(validation==null) { validation = new ArrayList<ValidationItem>(); }
                validation.add((ValidationItem)item);
            }
        }
        public void removeItem(BaseItem item) {
            // Clears the derivation only when it is the item passed.
            if(item instanceof DerivationItem && item.equals(derivation)) { derivation = null; }
            if(item instanceof ValidationItem) { 
                if(validation!=null) { validation.remove(item); }
            }
        }
        @SuppressWarnings("unchecked")
		public void save(Element parent) throws FormException {
            // The derivation is written before the validations, which are written in the order
            // they were added.
            if(derivation!=null) { derivation.save(parent); }
            if(validation!=null) { for(Iterator<ValidationItem> i = validation.iterator(); i.hasNext(); ) { i.next().save(parent); } }
        }
        @SuppressWarnings("unchecked")
		public void save(Element parent, int tableContextSeq, int seqNum) 
		throws FormException {
            if(derivation!=null) { derivation.save(parent); }
            // Only the validation items receive the table context and sequence numbers; the
            // derivation is saved as in the other overload.
            if(validation!=null) { for(Iterator<ValidationItem> i = validation.iterator(); i.hasNext(); ) { i.next().save(parent,tableContextSeq,seqNum); } }
        }
    }
    protected MetaData getMetaData(int col) {
        return myMetaData.get(col);
    }

    protected int toColumnIndex(String code)
    throws FormException {
        for(int i=0;i<myMetaData.size();i++) {
            if(getMetaData(i).code!=null && getMetaData(i).code.equals(code)) {
                return i;
            }
        }
        throw new FormException("Invalid column code '"+code+"'.");
    }

    protected int toColumnIndex(Object columnName)
    throws FormException {
        for(int i=0;i<myMetaData.size();i++) {
            // Matches by object identity, not equals, so the caller must pass the same name object
            // that was used when the column was added.
            if(getColumnNameObject(i)==columnName) {
                return i;
            }
        }
        throw new FormException("Invalid columnName '"+ columnName.toString() +"'.");
    }

    protected int findXbrlColumnIndex(String xbrlType) {
        for(int i=0;i<myMetaData.size();i++) {
            // The match ignores case; returns -1 when no column has that XBRL type.
            if(getMetaData(i).xbrlType.equalsIgnoreCase(xbrlType)) {
                return i;
            }
        }
        return -1;
    }

    protected Object getColumnNameObject(int col) {
        return getMetaData(col).columnName;
    }
    protected int getDataType(int col) {
        return getMetaData(col).dataType;
    }
    public String getCode(int col) {
        return getMetaData(col).code;
    }
    protected String getXBRLType(int col) {
        return getMetaData(col).xbrlType;
    }
    protected String getTooltip(int col) {
        return getMetaData(col).tooltip;
    }
    protected int getPrecision(int col) {
        return getMetaData(col).precision;
    }
    public void addBlankRows(int rows) {
        for(int i=0;i<rows;i++) {
            addRow(getBlankRow());
        }
    }
    public void appendRow() {
        addRow(getBlankRow());
    }
    public void insertRow(int rowIndex) {
        insertRow(rowIndex,getBlankRow());
    }


    private Object[] myBlankRow = null;

    protected boolean isBlankRow(int row) {
        // Row data is a list of cell values compared element by element with the blank row, whose
        // cells are never set and so stay null. A row is therefore blank only when every cell is
        // null.
        return getDataVector().get(row).equals(Arrays.asList(getBlankRow()));
    }
    /**
     * Returns false for a table with no rows.
     */
    protected boolean hasNonBlankRow() {
        for(int row=0;row<getRowCount();row++) {
            if(!isBlankRow(row)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cached array is reused and reallocated only when the column count has changed since it
     * was last built.
     */
    protected Object[] getBlankRow() {
        int cols = getColumnCount();
        if(myBlankRow==null || myBlankRow.length!=cols) {
            myBlankRow = new Object[cols];
        }
        return myBlankRow;
    }
}
