/*
 * Turns a Swing form into iText XML text, built up in StringBuffers and returned as strings. The
 * form arrives as a map of rows keyed by y coordinate, and each row is a map of components keyed
 * by x coordinate. A caller starts with getITextHeader, then addChapter or addFormCodeName (both
 * clear the border state), then generateXML, and closes the root element with getITextFooter.
 * generateXML sends rows at or above dFirstPageY to printFirstPageOfForm and turns bordered blocks
 * described by the border maps into bordered tables. It passes other rows to printRow, which
 * chooses between plain rows, tables, result lines and rows aligned to column positions seen
 * earlier. Instance fields carry that layout state from row to row and from call to call, so the
 * order of calls changes the output.
 */
package au.gov.jalritia.stats.eci.client.pdfprint;

import au.gov.jalritia.stats.LogMgr;
import au.gov.jalritia.stats.forms.model.ComboTableModel;
import au.gov.jalritia.stats.util.Rounding;

import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.ScrollPane;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableModel;

/**
 * This is a utility class that goes through the structured data
 * of the form and builds pdf contents as per iText guidelines.
 *
 * The data structure is used to extract information from, in order
 * to place the data in a layout form.
 * This layout form mirrors the original layout of the components
 * on the form, using heuristics to approximate the form.
 */

public class ITextXMLGenerator {
	 
	private boolean bLastCompIsTable = false;
	/**
	 * Column count of the JTable last written by printTable. While it is above zero, printRow can
	 * print a row holding a text field as a result line laid out over that many columns, and then
	 * sets it back to 0; printing a bordered block also clears it.
	 */
	private int nTableCols = 0;	

	private String asFormInfo[]= null;
	private int nScaleFactor = 0;

	/**
	 * Number of fraction digits, used as both minimum and maximum, when getDoubleVal formats cells
	 * of Double columns; the default is 0.
	 */
	private int nPrecision = 0;	
	
	/**
	 * Last row that printRow stored as a layout reference: one of more than two components, not
	 * led by a blank heading cell, whose last label text is non-empty and does not start with
	 * "Rating Grade". nPrevMapSize is its size, and a later row with fewer components (but more
	 * than one) is laid out against its x positions. addNewPage sets the size back to 0, so a new
	 * page starts without a reference.
	 */
	private Map oPrevMap = null;
	private int nPrevMapSize = 0;

	private static final int FONTSIZE = 12;

	/**
	 * Three lists filled together by processBorderMapList, one entry per bordered block:
	 * oBorderList holds a min y and then a max y per block, oXCoList the block's merged x columns,
	 * and oBorderDataMapList the block's own row map. Index 0 is the next block to print, because
	 * getBorderMapContent removes the head of each list once that block is written.
	 */
	private ArrayList oBorderList = null;
	private ArrayList oXCoList = null;
	private ArrayList oBorderDataMapList = null;

	/**
	 * Pages started through addNewPage on this instance. generateXML writes a page break before
	 * the first row past the first page only while this is 0, and printRow aligns multi-component
	 * rows to aXCoMax while it is odd and border data exists.
	 */
	private int nIntPageCount = 0;
	
	/**
	 * Code name from addFormCodeName. Labels or text areas showing exactly this text are left out
	 * of later pages, and on the first page such a label ends the header table.
	 */
	private String sCodeName;

	//rows at or above this y belong to the first page
	private double dFirstPageY = 230;
	/**
	 * Data of the block currently expected: its merged x columns, its rows keyed by y, and the y
	 * of its first and last rows. generateXML loads them from the head of the lists, and a row
	 * whose y equals dBorderMin starts the block.
	 */
	private Map oCoOrds = null;
	private Map oBorderMap = null;
	private double dBorderMin = 0;
	private double dBorderMax = 0;

	/**
	 * Column positions used by the previous bordered row. printRowWithBorder reuses them for a row
	 * with fewer columns that does not reach further right, so the rows of a block line up.
	 */
	private int nPrevCntInForm = 0;
	private double aXCoPrev[];
	/**
	 * Widest column set over all border blocks seen since the last reset. processBorderMap keeps
	 * the set that reaches furthest right, and on a tie the one with more columns.
	 */
	private double aXCoMax[];	 

	private Integer xCoors[] = new Integer[] {
									Integer.valueOf(20),
									Integer.valueOf(230)};
	private Integer yCoors[] = new Integer[] {
									Integer.valueOf(10),
									Integer.valueOf(40),
									Integer.valueOf(60),
									Integer.valueOf(90),
									Integer.valueOf(110),
									Integer.valueOf(140),
									Integer.valueOf(160)
								};

	private List<Integer> xArr = null;
	private List<Integer> yArr = null;

	/**
	 * Wraps the two coordinate arrays as fixed-size lists that write through to the arrays.
	 */
	public ITextXMLGenerator( ) {
		this.xArr = Arrays.asList(xCoors);
		this.yArr = Arrays.asList(yCoors);
	}

	public void setFormInfo( String asFormInfo[] ) {
		this.asFormInfo = asFormInfo;
	}

	public String[] getFormInfo( ) {
		return this.asFormInfo;
	}	

	public void setPrecision( int nPrecision ) {
		this.nPrecision = nPrecision;
	}

	public int getPrecision( ) {
		return this.nPrecision;
	}

	public void setScaleFactor( int nScaleFactor ) {
		this.nScaleFactor = nScaleFactor;
	}

	public int getScaleFactor( ) {
		return this.nScaleFactor;
	}

	/**
	 * Opens the document with an XML declaration and the itext root element for an A4 landscape
	 * page; getITextFooter returns the matching closing tag. Being static, it touches no instance
	 * state.
	 */
	public static String getITextHeader( ) {
		StringBuffer sbHeader = new StringBuffer( );

		sbHeader.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
		sbHeader.append("<itext creationdate=\"27 Apr 2005\" producer=\"iTextXML by Example Org\" pageSize=\"A4\" orientation=\"landscape\">\n");
		return sbHeader.toString();
	}


	/**
	 * Resets the border state and returns a chapter element
	 * titled with the given text.
	 */
	public String addChapter( String sTitle ) {
		
		/* reset these variables */		
		this.oBorderList = null;
		// Clearing these makes generateXML skip border handling until processBorderMapList
		// rebuilds the lists. Clearing aXCoMax and aXCoPrev makes column sets start over, so
		// widths from an earlier form are not reused.
		this.oXCoList = null;
		this.oCoOrds = null;
		this.oBorderMap = null;
		this.dBorderMin = 0;
		this.dBorderMax = 0;
		this.nPrevCntInForm = 0;
		this.aXCoPrev = null;
		this.aXCoMax = null;
		
		StringBuffer sbChapter = new StringBuffer( 500 );

		// The chapter element is closed straight after its title, so it carries no body text of
		// its own.
		sbChapter.append("<chapter numberdepth=\"1\" depth=\"1\" indent=\"0.0\">\n" );
		// The title only carries the page header fields; iText 2 refuses font size 0, so it is written too small to see.
		sbChapter.append("<title leading=\"0.0\" align=\"Default\" font=\"Helvetica\" size=\"0.01\" fontstyle=\"normal\">\n");
		sbChapter.append("<chunk font=\"Helvetica\" size=\"0.01\" fontstyle=\"normal\">");
		// The title goes through prepareXMLString, so any HTML tags are dropped and text from a
		// first ".." onward is cut.
		sbChapter.append( prepareXMLString( sTitle ) );
		sbChapter.append("</chunk>\n");
		sbChapter.append("</title>\n");
		sbChapter.append("</chapter>\n");

		return sbChapter.toString();
	}


	/**
	 * Stores the form code name, resets the border state and returns
	 * a grey banner table showing the code name.
	 */
	public String addFormCodeName( String sCodeName ) {

		// Kept for printFirstPageOfForm and printRow, which compare label text against it.
		this.sCodeName = sCodeName;
		
		/* reset these variables */		
		this.oBorderList = null;
		// Same reset as in addChapter, so border blocks and column sets of an earlier form do not
		// carry into this one.
		this.oXCoList = null;
		this.oCoOrds = null;
		this.oBorderMap = null;
		this.dBorderMin = 0;
		this.dBorderMax = 0;
		this.nPrevCntInForm = 0;
		this.aXCoPrev = null;
		this.aXCoMax = null;		

		StringBuffer sbForm = new StringBuffer( );

		// One full-width, single-cell table on a light grey background (204 for each of red, green
		// and blue) holding the code name at size 16.
		sbForm.append("<table width=\"100.0%\" cellpadding=\"2.0\" cellspacing=\"2.0\" bgred=\"204\" bggreen=\"204\" bgblue=\"204\">\n");

		sbForm.append("<row>");

		sbForm.append("<cell><paragraph size=\"16\">");
	    	sbForm.append( prepareXMLString( sCodeName ) );
		sbForm.append("</paragraph></cell>");

		sbForm.append("</row>\n");

		sbForm.append("</table>\n");

		return sbForm.toString( );
	}	

	//----------------------------------------------------------------------------------
	// This is the main function for printing pdf contents
	// from the hashmap data structure of rows keyed by y-coordinate.
	//----------------------------------------------------------------------------------
	public String generateXML( Map oMap, Map oBorderMapList,
								boolean bNilForm ) throws PDFPrintException {

		Double oYDbl,oYNextDbl;
		Map oYMap,oYNextMap;
		int nCurSize = 0;
		int nPrevSize = 0;
		int nNextSize = 0;
		String sText;
		// Output for the whole form; every print helper called from here appends to this buffer.
		StringBuffer sbHtml = new StringBuffer( 5120 );

		// Border blocks are turned into the three head-first lists before any row is read, so the
		// first row of each block can be recognised by its y when the walk reaches it.
		if( oBorderMapList != null && oBorderMapList.size() > 0 )
			processBorderMapList( oBorderMapList );

		// The outer walk and the row skipping below share this iterator, so every extra next()
		// consumes a row that the outer loop then does not visit. The skipping assumes keys come
		// in ascending y order, since block rows are passed over by reading forward until the
		// block's max y.
		Iterator oItr = oMap.keySet().iterator( );
		while( oItr.hasNext( ) ) {
			oYDbl = (Double)oItr.next( );
			oYMap = (Map)oMap.get( oYDbl );

			// First-page rows go only to printFirstPageOfForm, as one three-column table per row,
			// and skip the rest of the loop body.
			if( oYDbl <= this.dFirstPageY ) { //first page not repeated
				printFirstPageOfForm( oYMap, sbHtml );
				continue;
			} else {

				// For a nil form the output ends at the first row below the first page, so only
				// the first page is written.
				if( bNilForm )
					return sbHtml.toString( );

				/* possibility of a new page beginning */
				if(	this.oBorderList != null &&
					this.oBorderList.size() > 1 &&
					this.oXCoList != null &&
					this.oXCoList.size() > 0 ) {

					// The head block is loaded whenever at least one min/max pair and one column
					// set remain. Because getBorderMapContent pops the head after a block is
					// printed, this picks up the next block on the rows that follow.
					this.dBorderMin = ((Double)this.oBorderList.get( 0 )).doubleValue( );
					this.dBorderMax = ((Double)this.oBorderList.get( 1 )).doubleValue( );
					this.oCoOrds = (Map)this.oXCoList.get( 0 );
					this.oBorderMap = (Map)oBorderDataMapList.get( 0 );
				}

				// A single page break is written before the first row past the first page.
				// addNewPage raises the page count to 1, so later rows skip this step, and the odd
				// count lets printRow align rows to aXCoMax.
				if( nIntPageCount == 0 )
					sbHtml.append(addNewPage( ));

				// A row whose y equals the current block's min y starts the block. The iterator is
				// advanced until it returns a y at or above the block's max, and the block is then
				// written as a whole from its own border map: for rows at 300, 320 and 340, the
				// loop reads 320 and 340 and stops. The match is an exact double comparison, and
				// the block's rows must be keys of oMap, or next() runs past the end.
				if( oCoOrds != null && dBorderMin == oYDbl.doubleValue( ) ) {
					while( oYDbl < dBorderMax ) { //bypass rows till final border row
						oYDbl = (Double)oItr.next( );
					} //end while
					// getBorderMapContent builds the block's tables from the head entries and then
					// removes them, so the next block becomes current.
					sbHtml.append(getBorderMapContent(oCoOrds, oBorderMap, sbHtml));
					continue;
				}
			}

			nCurSize = oYMap.size( );

			//----------------------
			// prefetch next label
			//----------------------
			oYNextMap = null;
			oYNextDbl = null;
			// Only a single-component row that is not the last one goes through the label checks
			// below; other rows are printed as they are at the final else.
			if( nCurSize == 1 && oItr.hasNext( ) ) {
				// getLabelStr gives the trimmed text of the row's first label, "JTABLE" for a
				// scroll pane, "i)" for any other component and "" for an empty row.
				sText = getLabelStr( oYMap );
				String sPrevText = sText;
				// A blank label leaves the row out. The next branch does the same for a label that
				// reads exactly 1. to 5., so a row holding only "3." prints nothing.
				if( sText.length( ) == 0 ) {
					//ignore blank label in 1-size line
				} else if( sText.length( ) > 0 &&
						( sText.trim( ).equals("1.") ||
						sText.trim( ).equals("2.") ||
						sText.trim( ).equals("3.") ||
						sText.trim( ).equals("4.") ||
						sText.trim( ).equals("5.") ) ) {
					//ignore these rows
				} else if( sText.length( ) > 0 && sText.equals("JTABLE") ) {
					// Each branch from here through the last non-empty test ends in the same
					// printRow call; they differ only in which label patterns they name.
					printRow( oYMap, sbHtml );
				} else if( sText.length( ) > 0 && sText.charAt( 0 ) == '(' &&
							( sText.charAt( sText.length( ) - 1 ) == ')' ||
						sText.charAt( sText.length( ) - 1 ) == ':'  ) ) {
					printRow( oYMap, sbHtml );
				} else if( sText.length( ) > 0 && sText.charAt( 0 ) == '-' ) {
					printRow( oYMap, sbHtml );
				} else if( sText.length( ) > 0 && sText.endsWith("):") ) {
					printRow( oYMap, sbHtml );
				} else if( sText.length( ) > 0 && sText.startsWith("NOTE:") &&
					( sText.charAt( sText.length( ) - 1 ) == ':' ||
						sText.charAt( sText.length( ) - 1 ) == ')'  ) ) {
					printRow( oYMap, sbHtml );
				} else if( sText.length( ) > 0 && Character.isDigit( sText.charAt( 0 ) ) &&
					( sText.charAt( sText.length( ) - 1 ) == ':' ||
						sText.charAt( sText.length( ) - 1 ) == ')'  ) ) {
					printRow( oYMap, sbHtml );
				} else if( sText.length( ) > 0 ) {

					printRow( oYMap, sbHtml );

				} else if( sText.length( ) == 0 ) {

					oYNextDbl = (Double)oItr.next( );

					if( oCoOrds != null && dBorderMin == oYNextDbl.doubleValue( ) ) {

						printRow( oYMap, sbHtml );
						while( oYNextDbl < dBorderMax ) { //bypass rows till final border row
							oYNextDbl = (Double)oItr.next( );
						} //end while
						sbHtml.append( getBorderMapContent( oCoOrds, oBorderMap, sbHtml ) );
						continue;
					}

					oYNextMap = (Map)oMap.get( oYNextDbl );

					nNextSize = oYNextMap.size( );
					if( nNextSize == 1 ) {

						boolean bHeader = false;
						boolean bMultiLineHeader = false;
						if( sText.length( ) > 0 && !Character.isDigit( sText.charAt( 0 ) ) ) {

							//check if like sub clauses, do not make header
							if( sText.startsWith("(i") || sText.startsWith("i") ||
								(sText.length( )>1 && sText.charAt( 1 ) == ')') ) {

								printRow( oYMap, sbHtml );
							} else {

								String sTemp = getLabelStr( oYNextMap );
								if( sText.length( ) > 0 && Character.isUpperCase( sText.charAt( 0 ) ) &&
									sTemp.length( ) > 0 && Character.isUpperCase( sTemp.charAt( 0 ) ) ) {
			
									printRow( oYMap, sbHtml );
									printRow( oYNextMap, sbHtml );
									continue;
								} else if( sTemp.length( ) > 0 &&
										Character.isDigit( sTemp.charAt( 0 ) ) && (
										sTemp.charAt( sTemp.length( ) - 1 ) == ':' ||
										sTemp.charAt( sTemp.length( ) - 1 ) == ')' 
										) ) {

									printRow( oYMap, sbHtml );
									printRow( oYNextMap, sbHtml );
									continue;
								} else if( sTemp.length( ) > 0 &&
									Character.isDigit( sTemp.charAt( 0 ) ) &&
									sText.length( ) > 0 && Character.isUpperCase( sText.charAt( 0 ) ) ) {

									printRow( oYMap, sbHtml );
									printRow( oYNextMap, sbHtml );
									continue;
								} else if( sTemp.length( ) > 0 &&
									( Character.isDigit( sTemp.charAt( 0 ) ) ||
									sTemp.equals("JTABLE") ) ) {

									printHeader( oYMap, sbHtml );

								} else if( sTemp.length( ) > 0 &&
									( sTemp.startsWith("Note:") ||
									sTemp.startsWith("SECTION") ) ) {
	
									printHeader( oYMap, sbHtml );
									printHeader( oYNextMap, sbHtml );
									continue;
								} else if( sTemp.startsWith("(i") ||
									( sTemp.length( )>1 && sTemp.charAt( 1 ) == ')') ) {
	
									printRow( oYMap, sbHtml );
									printRow( oYNextMap, sbHtml );
									continue;
								} else if( sTemp.length( ) > 2 && ( sTemp.charAt( 0 ) == '(' ||
									sTemp.charAt( 2 ) == ')' ) ) {

									printRow( oYMap, sbHtml );
									printRow( oYNextMap, sbHtml );
									continue;
								} else { //fold to single row up to 2 lines

									printHeader( sText + " ", oYNextMap, sbHtml );
									bMultiLineHeader = true;
								}
							}

							bHeader = true;
							sText = getLabelStr( oYNextMap );
							if( sText.length( ) > 0 && ( sText.equals("JTABLE") || sText.equals("i)") ) ) {
								printRow( oYNextMap, sbHtml );
								continue;
							}
				
						}

						if( sText.length( ) > 0 && Character.isDigit( sText.charAt( 0 ) ) ) {

							String sText1 = "";
							if( !bHeader ) {
                                                        
								sText1 = getLabelStr( oYNextMap );
                                                        
								if( sText1.length( ) > 0 && sText1.equals("JTABLE") ) {
									printRow( oYMap, sbHtml );
									printRow( oYNextMap, sbHtml );
									continue;
								} else if( sText.length( ) > 0 && Character.isDigit( sText.charAt( 0 ) ) &&
										sText1.length( ) > 0 && Character.isDigit( sText1.charAt( 0 ) ) ) {
									printRow( oYMap, sbHtml );
									printRow( oYNextMap, sbHtml );
									continue;
								} else if( sText.length( ) > 0 && Character.isDigit( sText.charAt( 0 ) ) &&
										sText1.length( ) > 0 && Character.isUpperCase( sText1.charAt( 0 ) ) ) {
									printRow( oYMap, sbHtml );
									printRow( oYNextMap, sbHtml );
									continue;
								} else if( sText.length( ) > 0 && Character.isDigit( sText.charAt( 0 ) ) &&
									sText1.length( ) > 0 && ( sText1.charAt( 0 ) == '(' ) ) {

									printRow( oYMap, sbHtml );
									printRow( oYNextMap, sbHtml );
									continue;
								} else if( sText1.length( ) > 1 &&  
									( sText1.charAt( 1 ) == ')' ||
									( sText1.charAt( 0 )=='i' 
										&& ( sText1.charAt(1) == 'i' || sText1.charAt(1) == '.' ||
											sText1.charAt( 1 ) == ')' ) ) ) ) { //nested case

									printRow( oYMap, sbHtml );
									printRow( oYNextMap, sbHtml );
									continue;

								} else if( sText1.length( ) > 1 && sText1.charAt( 0 ) == '(' &&
									sText1.charAt( sText1.length( ) - 1 ) == ')' ) { // nested case

									printRow( oYMap, sbHtml );
									printRow( oYNextMap, sbHtml );
									continue;

								} else if( sText1.length( ) > 0 && Character.isDigit( sText1.charAt( 0 ) ) &&
									( sText1.charAt( sText1.length( ) - 1 ) == ':' ||
									sText1.charAt( sText.length( ) - 1 ) == ')' ) ) { // nested case

									printRow( oYMap, sbHtml );
									printRow( oYNextMap, sbHtml );
									continue;

								} else if( sText1.length( ) > 1 &&
									sText1.charAt( sText1.length( ) - 1 ) == ':' ) {

									printRow( sText + " ", oYNextMap, sbHtml );
									continue;

								} else {

									sPrevText = sText;
									sText = sText + " " + sText1;
								}
							}

							//get next Y value and join it to complete the row,
							//checking the following rows in the same way
							if( oItr.hasNext( ) ) {
								oYNextDbl = (Double)oItr.next( );

								if( oCoOrds != null && dBorderMin == oYNextDbl.doubleValue( ) ) {
									printRow( sText, oYNextMap, sbHtml );

									//bypass rows till final border row
									while( oYNextDbl < dBorderMax )
										oYNextDbl = (Double)oItr.next( );
									sbHtml.append( getBorderMapContent( oCoOrds, oBorderMap, sbHtml ) );
									continue;
								}

								Map oYNextMap1 = (Map)oMap.get( oYNextDbl );
								nNextSize = oYNextMap1.size( );
								if( nNextSize > 1 ) {

									sText1 = getLabelStr( oYNextMap1 );
                                                        
									//nested level distinction (cheap)
									if( sText1.length( ) > 1 &&
										( sText1.charAt( 1 ) == ')' ||
										( sText1.charAt( 0 )=='i' && 
											( sText1.charAt(1) == 'i' || 
											sText1.charAt( 1 ) == ')' ||
											sText1.charAt( 1 ) == 'v' ||
											sText1.charAt( 1 ) == '.' ) ) ) ) { //nested


										printRow( oYNextMap, sbHtml );
										printRow( oYNextMap1, sbHtml );

										continue;

									} else if( sText1.length( ) > 1 && 
										Character.isDigit(sText1.charAt(0) ) ) {

										printRow( sPrevText + " ", oYNextMap, sbHtml );
										printRow( oYNextMap1, sbHtml );
										//dont go to next level, bail
										continue;
									} else if( sText1.length( ) > 1 && 
										sText1.startsWith("Total") ) {

										printRow( sPrevText + " ", oYNextMap, sbHtml );
										printRow( oYNextMap1, sbHtml );
										//dont go to next level, bail
										continue;
									}

									//print current line and exit
									// 1-level nesting at most
									printRow( sText + " ", oYNextMap1, sbHtml );
									continue;
								} else {

									sText1 = getLabelStr( oYNextMap1 );

									if( sText1.length( ) > 0 &&
										( sText1.equals("JTABLE") || sText1.equals("i)") ) ) {
										printRow( oYNextMap, sbHtml );
										printRow( oYNextMap1, sbHtml );
										continue;

									} else if( sText1.length( ) > 1 &&
										( sText1.charAt( 1 ) == ')' ||
										( sText1.charAt( 0 )=='i' && 
											( sText1.charAt(1) == 'i' || 
											sText1.charAt( 0 ) == 'v' ||
											sText1.charAt( 0 ) == '.' ||
											sText1.charAt( 1 ) == ')' ) ) ) ) { //nested

										printRow( oYMap, sbHtml );
										printRow( oYNextMap, sbHtml );

										continue;

									} else {
										sPrevText = sText;
										sText = sText + " " + sText1;
									}
								}

								if( oItr.hasNext( ) ) {
									oYNextDbl = (Double)oItr.next( );

									if( oCoOrds != null && dBorderMin == oYNextDbl.doubleValue( ) ) {

										printRow( sText, oYNextMap1, sbHtml );

										//bypass rows till final border row
										while( oYNextDbl < dBorderMax )
											oYNextDbl = (Double)oItr.next( );
										sbHtml.append( getBorderMapContent( oCoOrds, oBorderMap, sbHtml ) );
										continue;
									}

									Map oYNextMap2 = (Map)oMap.get( oYNextDbl );
									nNextSize = oYNextMap2.size( );
									if( nNextSize > 1 ) {
										printRow( sText + " ", oYNextMap2, sbHtml );
									} else {
										sText1 = getLabelStr( oYNextMap2 );

										if( sText1.length( ) > 0 &&
											( sText1.equals("JTABLE") ) ) {
											printRow( sText + " ", oYNextMap1, sbHtml );
											printRow( oYNextMap2, sbHtml );
											continue;
										}

										sText = sText + " " + sText1;

										//again check if further join needed
										if( oItr.hasNext( ) ) {
											oYNextDbl = (Double)oItr.next( );

											if( oCoOrds != null && dBorderMin == oYNextDbl.doubleValue( ) ) {

												printRow( sText, oYNextMap2, sbHtml );

												//bypass rows till final border row
												while( oYNextDbl < dBorderMax )
													oYNextDbl = (Double)oItr.next( );
												sbHtml.append( getBorderMapContent( oCoOrds, oBorderMap, sbHtml ) );
												continue;
											}

											oYNextMap = (Map)oMap.get( oYNextDbl );
											nNextSize = oYNextMap.size( );
											if( nNextSize > 1 ) {
												printRow( sText + " ", oYNextMap, sbHtml );
											} else {
												System.out.println("XYZ. reached error condition");
											}
										}
									}
								}
							}
						} else if( sText.length( ) > 0 && !Character.isDigit( sText.charAt( 0 ) ) ) {

							//header has started but has not ended
							if( bHeader && !bMultiLineHeader ) {
								printRow( oYNextMap, sbHtml );
							}
						}
					} else { //next nextSize > 1 for empty label case
						//flush current and replay next counter part
						String sTemp = getLabelStr( oYNextMap );
						if( sText.length( ) > 0 && Character.isUpperCase( sText.charAt( 0 ) ) &&
							sTemp.length( ) > 0 && Character.isUpperCase( sTemp.charAt( 0 ) ) ) {
	
							printRow( oYMap, sbHtml );
							printRow( oYNextMap, sbHtml );
							continue;
						} else if( sText.length( ) > 0 && Character.isDigit( sText.charAt( 0 ) ) &&
							sTemp.length( ) > 0 && Character.isDigit( sTemp.charAt( 0 ) ) ) {

								printRow( oYMap, sbHtml );
								printRow( oYNextMap, sbHtml );
								continue;

						} else if( sText.length( ) > 0 && Character.isDigit( sText.charAt( 0 ) ) &&
										sTemp.length( ) > 0 && Character.isUpperCase( sTemp.charAt( 0 ) ) ) {
							printRow( oYMap, sbHtml );
							printRow( oYNextMap, sbHtml );
							continue;

						} else if( sText.length( ) > 0 && Character.isUpperCase( sText.charAt( 0 ) ) &&
										sTemp.length( ) > 0 && Character.isUpperCase( sTemp.charAt( 0 ) ) ) {
							printRow( oYMap, sbHtml );
							printRow( oYNextMap, sbHtml );
							continue;
						} else if( sText.length( ) > 0 && Character.isDigit( sText.charAt( 0 ) ) &&
										sTemp.length( ) > 0 && ( sTemp.charAt( 0 ) == '(' ) ) {

							printRow( oYMap, sbHtml );
							printRow( oYNextMap, sbHtml );
							continue;

						} else if( sText.length( ) > 0 && !Character.isDigit( sText.charAt( 0 ) ) ) {

							//check if like sub clauses, do not make header
							if( sText.startsWith("(i") || sText.startsWith("i") ) {
								printRow( oYMap, sbHtml );
							} else {
							  printHeader( oYMap, sbHtml );
							}

							printRow( oYNextMap, sbHtml );
						} else if( sText.length( ) > 0 && Character.isDigit( sText.charAt( 0 ) ) &&
							sText.charAt( sText.length( ) - 1 ) == ':' ) {

							printRow( oYMap, sbHtml );
							printRow( oYNextMap, sbHtml );

						} else {

							String sText1 = getLabelStr( oYNextMap );
							if( sText1.length( ) > 1 &&
								( Character.isDigit( sText1.charAt( 0 ) ) ||
								  sText1.startsWith("Total") ||
								  sText1.startsWith("TOTAL") ||
								( sText1.charAt( 0 ) == 'i' && ( sText1.charAt( 1 ) == 'i' || sText1.charAt( 1 ) == 'v' ) ) ||
							  	sText1.charAt( 1 ) == '.' ||
							        sText1.charAt( 1 ) == ')' ) ) {

								printRow( oYMap, sbHtml );
								printRow( oYNextMap, sbHtml );

							} else {

								printRow( sText + " ", oYNextMap, sbHtml );
							}
						}
					}
				}
			} else {
				// A row with several components, or a single-component last row, is printed
				// directly.
				printRow( oYMap, sbHtml );
			}

			nPrevSize = nNextSize;
		}

		return sbHtml.toString( );
	} //end method

	/**
	 * Page break that leaves the page count and the stored reference row untouched, unlike
	 * addNewPage.
	 */
	public static String addBlankPage( ) {
		return "<newpage />\n";
	}
	
	public String addNewPage( ) {
	
		// Clearing the reference size keeps the first multi-component rows of the new page from
		// being laid out against a row from the previous page.
		this.nPrevMapSize = 0;

		// printRow reads the parity of this count, so each call flips whether rows are aligned to
		// aXCoMax.
		++nIntPageCount;
		return "<newpage />\n";
	}

	public static String getITextFooter( ) {
		// Closes the itext root element opened by getITextHeader.
		return "</itext>";
    	}

	//----------------------------------------------------------------------------------
	// This is the main function for printing pdf contents
	// for the first page.
	//----------------------------------------------------------------------------------	
	protected void printFirstPageOfForm( Map oYMap,
															StringBuffer sbData ) {
		// Writes one y row of the first page as a row of a three-column table, in the map's x key
		// order. Each visible label and each scroll pane showing a text area gets one cell; other
		// component types add none.
		Iterator iter = oYMap.keySet( ).iterator( );
		Component oComp; //JPanel,JTextField, JComboBox or JLabel
		  	// The size counts every component in the row, visible or not, and decides the padding
		  	// at the end.
		  	int size = oYMap.size( );

		// Each column takes a third of the width.
		sbData.append("<table columns=\"3\" width=\"100.0%\" widths=\"33.3;33.3;33.3\" cellpadding=\"2.0\" cellspacing=\"2.0\">\n");

		sbData.append("<row>\n" );
		while (iter.hasNext()) {
		  Double lineX = (Double) iter.next();
		  oComp = (Component) oYMap.get(lineX);

		  if (oComp instanceof JLabel) {
			JLabel labelComp = (JLabel)oComp;
			// Hidden labels add no cell.
			if( labelComp.isVisible( ) )
			{
			  // Meeting the code-name label ends the table at once: three empty cells are added,
			  // the row and table are closed, and later components of the row are not printed.
			  if( labelComp.getText( ).equals( this.sCodeName ) ) {
          				sbData.append("<cell /><cell /><cell />\n");
				sbData.append("</row>\n</table>\n");
				return;
			  }

			  // Text is written two points smaller than the label's font, so a 14-point label
			  // becomes size 12. The style tests compare with equality, so a bold and italic font
			  // (style 3) falls to the plain branch.
			  int nFontSize = labelComp.getFont( ).getSize( );
			  if( labelComp.getFont( ).getStyle( ) == Font.BOLD ) {

				sbData.append("<cell><paragraph fontstyle=\"bold\" size=\""+
					(nFontSize-2)+"\">");

			  } else if( labelComp.getFont( ).getStyle( ) == Font.ITALIC ) {

			        sbData.append("<cell><paragraph fontstyle=\"italic\" size=\""+
            				(nFontSize-2)+"\">");

			  } else {
				
				sbData.append("<cell><paragraph size=\""+
					(nFontSize-2)+"\">");
			  }

			  sbData.append( prepareXMLString( labelComp.getText( ) ) );
			  sbData.append("</paragraph></cell>" );
			}
		  } else if (oComp instanceof JScrollPane) {
            JScrollPane oScrollPane = (JScrollPane)oComp;
            // Only a text area inside the viewport is printed, and it is always set bold whatever
            // its font style.
            Object o = oScrollPane.getViewport().getView();
            if (o instanceof JTextArea) {
                JTextArea repConsolTextArea = (JTextArea)o;
				int fontSize = repConsolTextArea.getFont().getSize();
				sbData.append("<cell><paragraph fontstyle=\"bold\" size=\""+
					(fontSize-2)+"\">");
				sbData.append( prepareXMLString(repConsolTextArea.getText()) );
				sbData.append("</paragraph></cell>" );
            }
        }
	 }

		//handle case of 2 components only
		if( size == 2 ) {
			//blank last cell for the end
			sbData.append("<cell></cell>" );
		}

		sbData.append("</row>" );
		sbData.append("</table>" );
	}    //end of method

	//----------------------------------------------------------------------------------
	// This is the printing function for pdf contents
	// for hashmap data from the hashmap data structure.
	//----------------------------------------------------------------------------------
	private void printRow( Map oYMap, StringBuffer sbData ) {
		// An empty prefix means the row is printed from its components alone.
		printRow( "", oYMap, sbData );
	}

	//----------------------------------------------------------------------------------
	// This is the printing function for pdf contents
	// for hashmap data from the hashmap data structure.
	//----------------------------------------------------------------------------------
	private void printRow( String sData, Map oYMap, StringBuffer sbData ) {
		// Writes one row. A first pass looks for cases that print the row another way and return
		// at once: a scroll pane holding a table or text area, an AWT ScrollPane (nothing is
		// printed), a text field after a table or at x below 80, and rows to align to aXCoMax or
		// to the stored reference row. Otherwise a second pass writes a one-row table with a cell
		// per visible component, with sData placed before label text.
		Iterator oXItr;
		Double oDblX;
		JLabel oLabel;
		JComponent oPanelComp;

		//check if row has a table
		oXItr = oYMap.keySet().iterator( );
		// nTxtCnt is never raised in this loop, so the two text-field tests apply to a text field
		// in any position.
		int nTxtCnt = 0;
		int nCurSize = oYMap.size( );

		// The last two tests in this loop do not depend on the component. When either holds, the
		// decision is made on the first component, and any scroll pane later in the row is not
		// reached.
		while( oXItr.hasNext( ) ) {
			oDblX = (Double)oXItr.next( );
			Component oPanelComp1 = (Component)oYMap.get( oDblX );
			if (oPanelComp1 instanceof JScrollPane) {
				JScrollPane oScrollPane = (JScrollPane)oPanelComp1;
				JComponent oCompScroll = (JComponent)oScrollPane.getViewport().getView();
				if( oCompScroll instanceof JTable )
				{
					JTable oTable = (JTable)oScrollPane.getViewport().getView();
					// A table may carry a ComboTableModel under the client property
					// COMBO_TABLE_MODEL. In that case each model in its map is printed as its own
					// table, preceded by a one-cell caption row whose text is the value of the
					// first entry of the key map; that value must be a String, and null keys are
					// skipped.
					ComboTableModel cm = (ComboTableModel)oTable.getClientProperty("COMBO_TABLE_MODEL");
					if (cm != null) {
						Map myModelMap = cm.getMyModelMap();
						Iterator i = myModelMap.keySet().iterator();
						TableModel m = null;
						while (i.hasNext()) {
							Object o = i.next();
							if (o == null) {
								continue;
							}
							Map key = (Map) o;
							m = (TableModel) myModelMap.get(key);
							// A new JTable is built around each model, so printTable can read its
							// column names, classes and values.
							JTable tempTable = new JTable(m);
							Map.Entry entry = (Map.Entry)key.entrySet().iterator().next();
							String val = (String)entry.getValue();
							sbData.append("<table width=\"100.0%\" cellpadding=\"2.0\" cellspacing=\"2.0\">");
							sbData.append("<row><cell>").append(prepareXMLTextString(String.valueOf(val))).append("</cell></row>");
							sbData.append("</table>");
							printTable(tempTable, sbData);
						}
					} else {
						printTable( oTable, sbData );
					}
					// After a table, the rest of the row's components are not printed.
					return;
				} else if( oCompScroll instanceof JTextArea ) {
					JTextArea oText = (JTextArea)oScrollPane.getViewport().getView();
					bLastCompIsTable = false;
					// A text area in a scroll pane is written as one bordered cell and ends the
					// row.
					printTextAreaScroll( oText, sbData );
					return;
				}
			} else if (oPanelComp1 instanceof ScrollPane) {
				//do nothing
				return;
			}
			if( nTxtCnt == 0 && oPanelComp1 instanceof JTextField &&
				nTableCols > 0 ) {

				// The row becomes a result line over the columns of the table printed before it.
				// Clearing nTableCols means only the first such row after a table is treated this
				// way.
				printResultLine( oYMap, sbData );
				bLastCompIsTable = false;
				nTableCols = 0;
				return;
			}
			if( nTxtCnt == 0 && oPanelComp1 instanceof JTextField &&
				oDblX < 80 ) {

				// A text field left of x 80 starts a result line whose column count is the row's
				// size; for a row of four components the table gets four columns of width 25.0.
				nTableCols = oYMap.size( );
				printResultLine( oYMap, sbData );
				nTableCols = 0;
				return;
			}
			// On an odd page count, with border data loaded and widest columns known, a row of
			// more than one component is placed against aXCoMax, with blank cells where no
			// component falls.
			if( (nIntPageCount % 2) == 1 &&
				oBorderList != null &&
				oXCoList != null &&
				this.aXCoMax != null &&
				nCurSize > 1 ) { //multi event in border row
				printRowWithBlankCell( this.aXCoMax, oYMap, sbData, sData );
				return;
			}
			// A row with fewer components than the stored reference row, both having more than
			// one, is placed on the reference row's x positions. For a reference of 5 components
			// and a row of 3, the row gets the reference's columns and blank cells fill the gaps.
			if( nPrevMapSize > 1 && nCurSize > 1
				&& ( nCurSize < nPrevMapSize ) ) {

				printRowWithBlankCell( oPrevMap, oYMap, sbData, sData );
				return; 

			}
		}

		//continue WITHOUT table in this row
		bLastCompIsTable = false;
		nTableCols = 0;

		oXItr = oYMap.keySet().iterator( );
		// nCnt counts handled components, including skipped code-name labels and non-Swing
		// components but not hidden ones. The table and row are opened when it is still 0 at a
		// visible Swing component.
		int nCnt = 0;
		boolean bTableHeading = false;
		// Records whether the table was opened, so closing tags are written only to match it.
		boolean bRowOpen = false;
		// Holds the trimmed text of the last label seen in the row; it decides below whether the
		// row is stored as the reference.
		String sLabelText = "";

		while( oXItr.hasNext( ) ) {
			oDblX = (Double)oXItr.next( );

			oPanelComp = null;
			try {
				oPanelComp = (JComponent)oYMap.get( oDblX );
			} catch( ClassCastException cce ) {
				Component oComp1 = (Component)oYMap.get( oDblX );
				System.out.println("####Exception condition. ABC---- class name = "+oComp1.getClass( ).getName( ) );
				++nCnt;
				continue;
			}

			if( !oPanelComp.isVisible( ) )
				continue;
			Border oBdr = oPanelComp.getBorder( );
			int nFontSize = oPanelComp.getFont( ).getSize( );

			String sText = "";
			if( nCnt == 0 ) {
				// Rows whose first visible component uses a font below 12 points get a table
				// without extra padding or spacing.
				if( nFontSize < 12 )
					sbData.append("<table width=\"100.0%\">\n");
				else 
					sbData.append("<table width=\"100.0%\" cellpadding=\"2.0\" cellspacing=\"2.0\">\n");
				sbData.append("<row>");
				bRowOpen = true;
			}
			// A row that starts with a non-label right of x 100, and has no prefix, gets an empty
			// first cell. Such a row is marked as a heading and is not stored as the reference
			// row.
			if( nCnt == 0 && sData.length( ) == 0 &&
				!(oPanelComp instanceof JLabel ) &&
				oDblX>100 ) {
				sbData.append("<cell>");
				sbData.append("</cell>");
				bTableHeading = true;
			}

			if( oPanelComp instanceof JLabel ) {
				oLabel = (JLabel)oPanelComp;
				sLabelText = oLabel.getText( ).trim( );
				// The prefix is joined to the label text before escaping, so prefix and label
				// share one cell.
				sText = sData + oLabel.getText( ).trim( );

			   //ignore code name in other pages
			   if( sLabelText.equals( this.sCodeName ) ) {
				++nCnt;
				continue;
			   }

				sText = prepareXMLString( sText );

				// Small labels (under 12 points) that do not start with a digit become an
				// indented, unnumbered list item inside the cell. The paragraph is two points
				// smaller than the font but the chunk keeps the full size, so a 10-point label
				// gives a size 8 paragraph holding a size 10 chunk.
				if( sText.length( ) > 0 && !Character.isDigit( sText.charAt( 0 ) ) && nFontSize<12 ) {
					sbData.append("<cell><paragraph size=\""+
						(nFontSize-2)+"\">");

					sbData.append("\n<list numbered=\"false\" symbolindent=\"10\" >");
					sbData.append("<listitem leading=\"0.0\" align=\"Default\" indentationleft=\"10.0\">");
					sbData.append("<chunk size=\""+nFontSize+"\">");
					sbData.append("        "+ sText );
					sbData.append("</chunk></listitem></list>\n");

					sbData.append("</paragraph></cell>" );
					
					++nCnt;
					continue;
				} else if( oBdr != null && sData.length( )>0 ) {
					if( oPanelComp.getFont( ).getStyle( ) == Font.BOLD ) {

						sbData.append("<cell><paragraph fontstyle=\"bold\" size=\""+
							(nFontSize-2)+"\">");
					} else if( oPanelComp.getFont( ).getStyle( ) == Font.ITALIC ) {

						sbData.append("<cell><paragraph fontstyle=\"italic\" size=\""+
							(nFontSize-2)+"\">");
					} else {

						sbData.append("<cell><paragraph size=\""+
							(nFontSize-2)+"\">");
					}

					sbData.append( sData );
					sbData.append("</paragraph></cell>" );

					sbData.append("<cell horizontalalign=\"center\"><paragraph fontstyle=\"bold\" size=\""+
							(nFontSize-2)+"\">");
					sbData.append(  sLabelText );
					sbData.append("</paragraph></cell>" );

				} else {
					// The cell's alignment follows the label: RIGHT or TRAILING gives a
					// right-aligned cell, CENTER a centred one, anything else a left one. Within
					// each case, only a font style exactly equal to BOLD or ITALIC changes the
					// paragraph style.
					if( oLabel.getHorizontalAlignment( ) == SwingConstants.RIGHT ||
						oLabel.getHorizontalAlignment( ) == SwingConstants.TRAILING ) {

						if( oPanelComp.getFont( ).getStyle( ) == Font.BOLD ) {

							sbData.append("<cell horizontalalign=\"right\"><paragraph fontstyle=\"bold\" size=\""+
								(nFontSize-2)+"\">");
						} else if( oPanelComp.getFont( ).getStyle( ) == Font.ITALIC ) {

							sbData.append("<cell horizontalalign=\"right\"><paragraph fontstyle=\"italic\" size=\""+
								(nFontSize-2)+"\">");
						} else {

							sbData.append("<cell horizontalalign=\"right\"><paragraph size=\""+
								(nFontSize-2)+"\">");
						}

						sbData.append( sText );
						sbData.append("</paragraph></cell>" );
					} else if( oLabel.getHorizontalAlignment( ) == SwingConstants.CENTER ) {

						if( oPanelComp.getFont( ).getStyle( ) == Font.BOLD ) {

							sbData.append("<cell horizontalalign=\"center\"><paragraph fontstyle=\"bold\" size=\""+
								(nFontSize-2)+"\">");
						} else if( oPanelComp.getFont( ).getStyle( ) == Font.ITALIC ) {

							sbData.append("<cell horizontalalign=\"center\"><paragraph fontstyle=\"italic\" size=\""+
								(nFontSize-2)+"\">");
						} else {

							sbData.append("<cell horizontalalign=\"center\"><paragraph size=\""+
								(nFontSize-2)+"\">");
						}

						sbData.append( sText );
						sbData.append("</paragraph></cell>" );
					} else { //left align
						if( oPanelComp.getFont( ).getStyle( ) == Font.BOLD ) {

							sbData.append("<cell><paragraph fontstyle=\"bold\" size=\""+
								(nFontSize-2)+"\">");
						} else if( oPanelComp.getFont( ).getStyle( ) == Font.ITALIC ) {

							sbData.append("<cell><paragraph fontstyle=\"italic\" size=\""+
								(nFontSize-2)+"\">");
						} else {

							sbData.append("<cell><paragraph size=\""+
								(nFontSize-2)+"\">");
						}

						sbData.append( sText );
						sbData.append("</paragraph></cell>" );
					}
				}
			} else if( oPanelComp instanceof JTextField ) {
				JTextField oTxtField = (JTextField)oPanelComp;
				// Field text is only escaped, not stripped, so dots and tag-like text stay as
				// typed. Fields are drawn with a thin 0.25 border on all four sides.
				sText = oTxtField.getText( );
				sText = prepareXMLTextString( sText );

				if( oTxtField.getHorizontalAlignment( ) == SwingConstants.RIGHT ||
					oTxtField.getHorizontalAlignment( ) == SwingConstants.TRAILING ) {

					sbData.append("<cell horizontalalign=\"right\" borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
					sbData.append("<paragraph size=\""+
							(nFontSize-2)+"\">");

					sbData.append( sText );
					sbData.append("</paragraph></cell>" );
				} else if( oTxtField.getHorizontalAlignment( ) == SwingConstants.CENTER ) {
					sbData.append("<cell horizontalalign=\"center\" borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
					sbData.append("<paragraph size=\""+
							(nFontSize-2)+"\">");

					sbData.append( sText );
					sbData.append("</paragraph></cell>" );
				} else {
					sbData.append("<cell borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
					sbData.append("<paragraph size=\""+
							(nFontSize-2)+"\">");

					sbData.append( sText );
					sbData.append("</paragraph></cell>" );
				}
			} else if( oPanelComp instanceof JTextArea ) {
				JTextArea oTxtArea = (JTextArea)oPanelComp;
				sText = oTxtArea.getText( );
				sText = prepareXMLTextString( sText );

				//ignore code name in other pages
				if( !sText.equals( this.sCodeName ) ) {
					sbData.append("<cell borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
					if( oTxtArea.getFont( ).getStyle( ) == Font.BOLD )
						sbData.append("<paragraph fontstyle=\"bold\" size=\""+
								(nFontSize-2)+"\">");
					else
						sbData.append("<paragraph size=\""+
								(nFontSize-2)+"\">");
					sbData.append( sText );
					sbData.append("</paragraph></cell>" );
				}
			} else if( oPanelComp instanceof JComboBox ) {
				JComboBox oComboBox = (JComboBox)oPanelComp;
				// The selection is printed as its text, or empty when nothing is selected.
				Object oSelItem = oComboBox.getSelectedItem( );
				sText = oSelItem == null ? "" : oSelItem.toString( );
				sText = prepareXMLTextString( sText );

				sbData.append("<cell>" );
				sbData.append("<paragraph size=\""+
							(nFontSize-2)+"\">");

				sbData.append( sText );
				sbData.append("</paragraph></cell>" );
			}
			++nCnt;
		} //end loop

		// Closing tags are written only if the table was opened, so a row of hidden components
		// adds nothing.
		if( bRowOpen ) {
			sbData.append("</row>\n");
			sbData.append("</table>\n");
		}

		// The row becomes the reference for later rows when it has more than two components, got
		// no leading blank cell, and its last label text is non-empty and does not start with
		// "Rating Grade". A label "Sales" followed by two text fields is stored with size 3; three
		// text fields alone are not stored by this test, since they leave no label text.
		if( nCurSize > 2 && ( !bTableHeading &&
				sLabelText.length( ) > 0
				&& !sLabelText.startsWith("Rating Grade")
			) ) {
			
			this.oPrevMap = oYMap;
			this.nPrevMapSize = oYMap.size( );

		}
	} //end printLine method

	//just a variation of the main printLine function
	private String printRowWithBlankCell( Map oPrevMap,
										Map oYMap, StringBuffer sbData, String sData ) {
		// Without the border flag, the row is appended to the output as well as returned.
		return printRowWithBlankCell( oPrevMap, oYMap, sbData, sData, false );
	}

	//just a variation of the main printLine function
	private String printRowWithBlankCell( Map oPrevMap,
										Map oYMap, StringBuffer sbData, String sData, boolean bBorder ) {
		// Copies the reference row's x keys into an array in the map's key order, so the layout
		// uses the reference row's positions as its columns.
		double aXCo[] = null;
		Iterator oXItr;
		Double oDblX;

		aXCo = new double[oPrevMap.size( )];
		oXItr = oPrevMap.keySet( ).iterator( );
		int nCnt = 0;
		while( oXItr.hasNext( ) ) {
			oDblX = (Double)oXItr.next( );
			aXCo[nCnt] = oDblX.doubleValue( );
			++nCnt;
		}

		return printRowWithBlankCell( aXCo,
										oYMap, sbData, sData, bBorder );
	}

	//just a variation of the main printLine function
	private String printRowWithBlankCell( double dCoVal[],
										Map oYMap, StringBuffer sbData, String sData ) {
		return printRowWithBlankCell( dCoVal,
										oYMap, sbData, sData, false );
	}

	//just a variation of the main printLine function
	private String printRowWithBlankCell( double aXCo[],
										Map oYMap, StringBuffer sbData, String sData, boolean bBorder ) {

		// Lays out a row against the column positions in aXCo and returns its markup. With bBorder
		// false it also appends that markup to sbData; all calls in this class pass false.
		Iterator oXItr;
		Double oDblX;
		JLabel oLabel;
		JComponent oPanelComp;
		// Markup is collected here first so it can be both returned and appended.
		StringBuffer sbTemp = new StringBuffer( );

		oXItr = oYMap.keySet( ).iterator( );
		int nCnt = 0;
		int nTxtCnt = 0;
		int nLblCnt = 0;
		double dblLastTxtPos = 0;
		while( oXItr.hasNext( ) ) {
			oDblX = (Double)oXItr.next( );
			// The cast requires every component in the row to be a JComponent.
			oPanelComp = (JComponent)oYMap.get( oDblX );
			int nFontSize = oPanelComp.getFont( ).getSize( );

			if( !oPanelComp.isVisible( ) )
				continue;
			String sText = "";

			// The table is opened with the first component handled. nLblCnt is part of the test
			// because a label left of the first column does not raise nCnt, and the table must not
			// be opened twice.
			if( nCnt == 0 && nLblCnt == 0 ) {
				// getTableDef sizes the columns from aXCo; without the border flag, cell padding
				// and spacing are added.
				if( bBorder )
					sbTemp.append( getTableDef(aXCo) );
				else
					sbTemp.append( getTableDef(aXCo, true) );
				sbTemp.append("<row>");
				// As in printRow, a row starting with a non-label right of x 100 gets an empty
				// label cell.
				if( sData.length( ) == 0 &&
					!(oPanelComp instanceof JLabel )	&&
					oDblX>100 ) {

					sbTemp.append("<cell>");
					sbTemp.append("</cell>");
				}
			}

			if( !(oPanelComp instanceof JLabel ) ) {
				// Before a non-label component, one empty cell is written for each column it lies
				// more than 60 right of. With columns {50, 150, 250} and a text field at x 260,
				// cells are written for 50 and 150 (260 is above 110 and 210) but not for 250, so
				// the field lands in the third column.
				while( (nCnt < aXCo.length) && ( oDblX > aXCo[nCnt]+60 ) ) {
					sbTemp.append("<cell>");
					sbTemp.append("</cell>");
					++nCnt;
				}
			}

			if( oPanelComp instanceof JLabel ) {
				oLabel = (JLabel)oPanelComp;
				// Labels skip no columns and take the next cell whatever their x.
				sText = sData + oLabel.getText( ).trim( );

				sText = prepareXMLString( sText );

				if( oLabel.getHorizontalAlignment( ) == SwingConstants.RIGHT ||
					oLabel.getHorizontalAlignment( ) == SwingConstants.TRAILING ) {

					if( oPanelComp.getFont( ).getStyle( ) == Font.BOLD ) {

						sbTemp.append("<cell horizontalalign=\"right\"><paragraph fontstyle=\"bold\" size=\""+
							(nFontSize-2)+"\">");
					} else if( oPanelComp.getFont( ).getStyle( ) == Font.ITALIC ) {

						sbTemp.append("<cell horizontalalign=\"right\"><paragraph fontstyle=\"italic\" size=\""+
							(nFontSize-2)+"\">");
					} else {

						sbTemp.append("<cell horizontalalign=\"right\"><paragraph size=\""+
							(nFontSize-2)+"\">");
					}

					sbTemp.append( sText );
					sbTemp.append("</paragraph></cell>" );
				} else if( oLabel.getHorizontalAlignment( ) == SwingConstants.CENTER ) {
					if( oPanelComp.getFont( ).getStyle( ) == Font.BOLD ) {

						sbTemp.append("<cell horizontalalign=\"center\"><paragraph fontstyle=\"bold\" size=\""+
							(nFontSize-2)+"\">");
					} else if( oPanelComp.getFont( ).getStyle( ) == Font.ITALIC ) {

						sbTemp.append("<cell horizontalalign=\"center\"><paragraph fontstyle=\"italic\" size=\""+
							(nFontSize-2)+"\">");
					} else {

						sbTemp.append("<cell horizontalalign=\"center\"><paragraph size=\""+
							(nFontSize-2)+"\">");
					}

					sbTemp.append( sText );
					sbTemp.append("</paragraph></cell>" );
				} else { //left align
					if( oPanelComp.getFont( ).getStyle( ) == Font.BOLD ) {

						sbTemp.append("<cell><paragraph fontstyle=\"bold\" size=\""+
							(nFontSize-2)+"\">");
					} else if( oPanelComp.getFont( ).getStyle( ) == Font.ITALIC ) {

						sbTemp.append("<cell><paragraph fontstyle=\"italic\" size=\""+
							(nFontSize-2)+"\">");
					} else {

						sbTemp.append("<cell><paragraph size=\""+
							(nFontSize-2)+"\">");
					}

					sbTemp.append( sText );
					sbTemp.append("</paragraph></cell>" );
				}

				++nLblCnt;
			} else if( oPanelComp instanceof JTextField ) {
				JTextField oTxtField = (JTextField)oPanelComp;
				sText = oTxtField.getText( );
				sText = prepareXMLTextString( sText );

				if( oTxtField.getHorizontalAlignment( ) == SwingConstants.RIGHT ||
					oTxtField.getHorizontalAlignment( ) == SwingConstants.TRAILING ) {


					sbTemp.append("<cell horizontalalign=\"right\" borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");		
					sbTemp.append("<paragraph size=\""+
							(nFontSize-2)+"\">");

					sbTemp.append( sText );
					sbTemp.append("</paragraph></cell>" );
				} else if( oTxtField.getHorizontalAlignment( ) == SwingConstants.CENTER ) {
					sbTemp.append("<cell horizontalalign=\"center\" borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
					sbTemp.append("<paragraph size=\""+
							(nFontSize-2)+"\">");

					sbTemp.append( sText );
					sbTemp.append("</paragraph></cell>" );
				} else {

					sbTemp.append("<cell borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
					sbTemp.append("<paragraph size=\""+
							(nFontSize-2)+"\">");

					sbTemp.append( sText );
					sbTemp.append("</paragraph></cell>" );
				}
				++nTxtCnt;
				// The x of the last text field is kept to decide on an extra blank cell after the
				// loop.
				dblLastTxtPos = oDblX.doubleValue( );
			} else if( oPanelComp instanceof JTextArea ) {
				JTextArea oTxtArea = (JTextArea)oPanelComp;
				sText = oTxtArea.getText( );
				sText = prepareXMLTextString( sText );

				sbTemp.append("<cell borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
				sbTemp.append("<paragraph size=\""+
							(nFontSize-2)+"\">");
				sbTemp.append( sText );
				sbTemp.append("</paragraph></cell>" );
			} else if( oPanelComp instanceof JScrollPane ) {
				sbTemp.append("</row>\n" );
				sbTemp.append("</table>\n" );

				sbData.append( sbTemp );

				JScrollPane oScrollPane = (JScrollPane)oPanelComp;
				JComponent oCompScroll = (JComponent)oScrollPane.getViewport().getView();
				if( oCompScroll instanceof JTable )
				{
					JTable oTable = (JTable)oScrollPane.getViewport().getView();
					printTable( oTable, sbData );
				}

				return sbTemp.toString( );
			}

			// Until a text field has been seen, a component left of the first column does not use
			// up a column.
			if( nTxtCnt == 0 && aXCo[0] > oDblX.doubleValue( ) ) {
				continue;
			}

			++nCnt;
		}

		// One more blank cell is added when the columns start right of 120, fewer text fields than
		// columns were written, and the last column lies more than 70 right of the last text
		// field. With columns {130, 230, 330} and one text field at 240, 330 - 240 = 90, so the
		// extra cell is added.
		if( aXCo.length>0 && aXCo[0] > 120 && nTxtCnt < aXCo.length
			&& aXCo[aXCo.length-1] - dblLastTxtPos > 70 ) {
			sbTemp.append("<cell>");
			sbTemp.append("</cell>");
			++nCnt;
		}

		//now add blank cells in right
		for( int i=0; i<(aXCo.length - nCnt); ++i ) {
			sbTemp.append("<cell>");
			sbTemp.append("</cell>");
		}

		sbTemp.append("</row>\n");
		sbTemp.append("</table>\n");

		if( !bBorder )
			sbData.append( sbTemp.toString( ) );
		return sbTemp.toString( );
	} //end printLine method

	//Table with border (for some border rows)
	private String printRowWithBorder( Map oPrevMap,
										Map oYMap,
										StringBuffer sbHtml,
										int nBorder,
										int nMaxComps ) {
		// Turns the block's merged columns into an array, then may swap it for a wider set so the
		// rows of a block share columns.
		double aXCo [] = new double[oPrevMap.size( )];
		Iterator oXItr = oPrevMap.keySet( ).iterator( );
		int nCnt = 0;

		while( oXItr.hasNext( ) ) {
			Double oDblX = (Double)oXItr.next( );
			aXCo[nCnt] = oDblX.doubleValue( );
			++nCnt;
		}

		// A set with fewer columns that does not reach past the previous set's last column reuses
		// the previous set; otherwise it becomes the new previous set. With a previous set {60,
		// 160, 260}, a set {60, 160} is replaced by it, while {60, 300} becomes the new reference.
		// nPrevCntInForm starts at 0 after a reset, so aXCoPrev is not read before it is set.
		if( nCnt < this.nPrevCntInForm &&
			aXCo[nCnt-1] <= this.aXCoPrev[this.nPrevCntInForm-1] ) {

			aXCo = this.aXCoPrev;
		} else {
			this.nPrevCntInForm = nCnt;
			this.aXCoPrev = aXCo;
		}

		// The widest set of the form wins when it has more columns and reaches further right.
		if( this.aXCoMax != null && aXCo != null &&
			this.aXCoMax.length > aXCo.length &&
			this.aXCoMax[this.aXCoMax.length-1] > aXCo[aXCo.length-1] ) {
			aXCo = this.aXCoMax;
		}

		return printRowWithBorder( aXCo, oYMap,
									sbHtml, nBorder, nMaxComps );
	}

	//Table with border (for some border rows)
	private String printRowWithBorder( double aXCo[],
										Map oYMap,
										StringBuffer sbHtml,
										int nBorder,
										int nMaxComps ) {

		// Writes one row of a bordered block as a one-row table over the columns in aXCo. nBorder
		// gives the horizontal edges the row draws (1 top, 2 bottom, 3 both, 0 sides only), and
		// nMaxComps is the largest row size in the block.
		StringBuffer sbTemp = new StringBuffer( );
		Iterator oXItr = null;
		Double oDblX, oDblXPrev;

		int nCnt = 0;
		JLabel oLabel;
		JComponent oPanelComp;
		int nBorderTemp;
		int nCompCnt = oYMap.size( );
		oDblXPrev = new Double(0);
		// Cell width is the smaller of the first two gaps, or 90 when there is a single column.
		// Columns {60, 160, 240} give gaps of 100 and 80, so the width is 80.
		double dCellWidth = 90; //default cell width
		if( aXCo.length == 2 ) {
			dCellWidth = aXCo[1] - aXCo[0];
		} else if( aXCo.length > 2 ) {
			dCellWidth = aXCo[1] - aXCo[0];
			double dCellWidth1 = aXCo[2] - aXCo[1];
			dCellWidth = Math.min( dCellWidth, dCellWidth1 );
		}

		oXItr = oYMap.keySet().iterator();
		while( oXItr.hasNext( ) ) {
			oDblX = (Double)oXItr.next( );
			// Every component in a block row must be a JComponent for this cast.
			oPanelComp = (JComponent)oYMap.get( oDblX );
			int nFontSize = oPanelComp.getFont( ).getSize( );

			String sText = "";
			if( nCnt == 0 ) {
				sbTemp.append( getTableDef(aXCo) );
				sbTemp.append("<row>");
				//for initial blank cel
				if( aXCo[0] > 70 && oDblX > 70 ) {
					sbTemp.append("<cell> ");
					sbTemp.append("</cell>");
				}
			}

			//previous comp lay left of the first column, reuse that column
			if( nCnt == 1 && oDblXPrev.doubleValue( ) < aXCo[0] &&
				oPanelComp instanceof JLabel ) {
				--nCnt;
			}

			oDblXPrev = oDblX;
			//fill in blank cell(s) up to the comp position
			while( (nCnt < aXCo.length) && ( oDblX > aXCo[nCnt]+45 ) ) {
				if( nCnt > 0 && nMaxComps > 1 )
					sbTemp.append("<cell " + getCellBorder( nBorder ) +"> ");
				else
					sbTemp.append("<cell> ");
				sbTemp.append("</cell>");
				++nCnt;
			}

			// A label's span is its pixel width divided by the cell width, rounded down: 250
			// pixels over 80 gives 3 columns.
			double dCompWidth = oPanelComp.getWidth( );

			//number of columns the comp spans
			int nColSpan = (int)( dCompWidth / dCellWidth );

			nBorderTemp = nBorder;

			//check if first comp in the border row
			if( nCnt == 0 && (aXCo[0]<100 || oDblX<100) ) {
				nColSpan = 1;
			}

			// Only labels produce a cell. Other components add none, but still advance the count
			// by their span, which may be 0.
			if( oPanelComp instanceof JLabel ) {
				oLabel = (JLabel)oPanelComp;
				sText = oLabel.getText( ).trim( );

				sText = prepareXMLString( sText );
				// An empty label prints a single space so its cell is kept.
				if( sText.length( ) == 0 )
					sText = " ";
				
				if( nColSpan < 1 )
					nColSpan = 1;
				// A label spanning several columns gets top and bottom edges.
				if( nColSpan > 1 )
					nBorderTemp = 3; //top and bottom
				//check border height
				Border oBorder = oLabel.getBorder( );


				// The label's own border then decides the edges. No border gives no edges at all;
				// insets at both top and bottom give both edges, top only gives 1 and bottom only
				// gives 2. A border with neither inset keeps the value set so far.
				if( oBorder == null ) {
					nBorderTemp = -1;
				} else {

					Insets oInset = oBorder.getBorderInsets( oLabel );
					if( oInset.top > 0 && oInset.bottom > 0 )
						nBorderTemp = 3;
					else if( oInset.top > 0 )
						nBorderTemp = 1;
					else if( oInset.bottom > 0 )
						nBorderTemp = 2;
				}

				// A label taller than 32 pixels that has both edges, in the first or last row of a
				// block, keeps only that row's edge.
				if( nBorderTemp == 3 &&
					oLabel.getHeight( ) > 32 &&
					( nBorder == 1 ||
						nBorder == 2 ) )
					nBorderTemp = nBorder;

				// Only bold changes the style here; italic labels are written plain.
				if( oLabel.getHorizontalAlignment( ) == SwingConstants.RIGHT ||
					oLabel.getHorizontalAlignment( ) == SwingConstants.TRAILING ) {

					if( oPanelComp.getFont( ).getStyle( ) == Font.BOLD ) {
	
						sbTemp.append("<cell colspan=\""+nColSpan+"\" " + getCellBorder( nBorderTemp ) +
								" horizontalalign=\"right\"><paragraph fontstyle=\"bold\" size=\""+
							(nFontSize-2)+"\">");
					} else {
	
						sbTemp.append("<cell colspan=\""+nColSpan+"\" " + getCellBorder( nBorderTemp ) +
								" horizontalalign=\"right\"><paragraph size=\""+
							(nFontSize-2)+"\">");
					}
					sbTemp.append( sText );
					sbTemp.append("</paragraph></cell>" );
				} else if( oLabel.getHorizontalAlignment( ) == SwingConstants.CENTER ) {

					if( oPanelComp.getFont( ).getStyle( ) == Font.BOLD ) {

						sbTemp.append("<cell colspan=\""+nColSpan+"\" " + getCellBorder( nBorderTemp ) +
								" horizontalalign=\"center\"><paragraph fontstyle=\"bold\" size=\""+
							(nFontSize-2)+"\">");
					} else {

						sbTemp.append("<cell colspan=\""+nColSpan+"\" " + getCellBorder( nBorderTemp ) +
								" horizontalalign=\"center\"><paragraph size=\""+
							(nFontSize-2)+"\">");
					}
					sbTemp.append( sText );
					sbTemp.append("</paragraph></cell>" );
				} else { //left align

					if( oPanelComp.getFont( ).getStyle( ) == Font.BOLD ) {

						sbTemp.append("<cell colspan=\""+nColSpan+"\" " + getCellBorder( nBorderTemp ) 
								+"><paragraph fontstyle=\"bold\" size=\""+
							(nFontSize-2)+"\">");
					} else {

						sbTemp.append("<cell colspan=\""+nColSpan+"\" " + getCellBorder( nBorderTemp ) 
								+"><paragraph size=\""+
							(nFontSize-2)+"\">");
					}
					sbTemp.append( sText );
					sbTemp.append("</paragraph></cell>" );
				}
			}
			nCnt += nColSpan;
		}

		//now add blank cells in right
		for( int i=0; i<(aXCo.length - nCnt); ++i ) {
			//bordered blank cells while within the comp count
			if( (nCnt + i)<nCompCnt && nCompCnt > 1 )
				sbTemp.append("<cell" + getCellBorder( nBorder ) +">");
			else
				sbTemp.append("<cell> ");
			sbTemp.append("</cell>");
		}

		sbTemp.append("</row>\n");
		sbTemp.append("</table>\n");

		return sbTemp.toString( );
	} //end printBorderRow method

	private String getTableDef( double aXCoData[] ) {
		// Without the flag, no cell padding or spacing is added.
		return getTableDef( aXCoData, false );
	}

	private String getTableDef( double aXCoData[], boolean bCellSpacing ) {

		double dWidth;
		// Picks a column layout for the positions in aXCoData. When the first position is left of
		// 80 and there are more than two, equal gaps give equal columns: {50, 150, 250, 350} has
		// gaps of 100 each and yields four columns of 25.0. The gap test is an exact double
		// comparison, and the equal-width table never gets padding, since false is passed.
		int nLen = aXCoData.length;
		
		if( aXCoData[0] < 80 && aXCoData.length > 2 ) {
			dWidth = aXCoData[1] - aXCoData[0];
			boolean bEqualSize = true;
			for( int i=1; i<(nLen-1); ++i ) {
			if( aXCoData[i+1]-aXCoData[i] != dWidth ) {
					bEqualSize = false;
					break;
				}
			}
			if( bEqualSize )
				return getTableDefEqualSpace( nLen, false );
		}

		// Otherwise a first position left of 80 is taken as the label column and dropped from the
		// count, since getTableDef(int) adds its own wide first column. {50, 150, 260} gives 2,
		// and so a three-column table with widths 76;12;12.
		if( aXCoData[0] < 80 )
			--nLen;

		return getTableDef( nLen, bCellSpacing );
	}

	private String getTableDef( int nLen, boolean bCellSpacing ) {

		// Builds a table with one wide first column for labels followed by nLen narrow value
		// columns; the fixed widths for 1 to 8 sum to 100, and for 9 all ten columns are 10 wide.
		// From 10 on, the first column gets 10 and the rest share 90, so 12 gives 13 columns with
		// the last twelve at 7.5 each.
		double dWidth;
		String sTemp = "<table width=\"100.0%\" ";
		if( nLen == 1 )
			sTemp = "<table width=\"100.0%\" columns=\"2\" widths=\"88;12\" ";
		else if( nLen == 2 )
			sTemp = "<table width=\"100.0%\" columns=\"3\" widths=\"76;12;12\" ";
		else if( nLen == 3 )
			sTemp = "<table width=\"100.0%\" columns=\"4\" widths=\"64;12;12;12\" ";
		else if( nLen == 4 )
			sTemp = "<table width=\"100.0%\" columns=\"5\" widths=\"52;12;12;12;12\" ";
		else if( nLen == 5 )
			sTemp = "<table width=\"100.0%\" columns=\"6\" widths=\"40;12;12;12;12;12\" ";
		else if( nLen == 6 )
			sTemp = "<table width=\"100.0%\" columns=\"7\" widths=\"28;12;12;12;12;12;12\" ";
		else if( nLen == 7 )
			sTemp = "<table width=\"100.0%\" columns=\"8\" widths=\"23;11;11;11;11;11;11;11\" ";
		else if( nLen == 8 )
			sTemp = "<table width=\"100.0%\" columns=\"9\" widths=\"20;10;10;10;10;10;10;10;10\" ";
		else if( nLen == 9 )
			sTemp = "<table width=\"100.0%\" columns=\"10\" widths=\"10;10;10;10;10;10;10;10;10;10\" ";
		else {

			StringBuffer sbCols = new StringBuffer( );

			int nCols = nLen;
			dWidth = 90/(double)nCols;

			sbCols.append("<table width=\"100.0%\" columns=\"");
			sbCols.append(nCols+1);
			sbCols.append("\" widths=\"10");
			for( int k=0; k<nCols; ++k ) {
				sbCols.append(';');
				sbCols.append(dWidth);
			}
			sbCols.append("\"");

			sTemp = sbCols.toString( );
		}

		// Padding and spacing go after the widths attribute, and then the tag is closed.
		if( bCellSpacing )
			sTemp += " cellpadding=\"2.0\" cellspacing=\"2.0\" ";

		sTemp += " >\n";
		return sTemp;
	}

	private String getTableDefEqualSpace( int nLen, boolean bCellSpacing ) {		

		// Splits 100 evenly over nLen columns. The widths are written as Double.toString gives
		// them, so three columns get 33.333333333333336 each.
		StringBuffer sbCols = new StringBuffer( );
		double dWidth;

		int nCols = nLen;
		dWidth = 100/(double)nCols;

		sbCols.append("<table width=\"100.0%\" columns=\"");
		sbCols.append(nCols);
		sbCols.append("\" widths=\"");
		for( int k=0; k<nCols; ++k ) {
			if( k > 0 )
				sbCols.append(';');
			sbCols.append(dWidth);
		}
		sbCols.append("\"");
		if( bCellSpacing )
			sbCols.append(" cellpadding=\"2.0\" cellspacing=\"2.0\" ");
		sbCols.append(" >\n");

		return sbCols.toString( );
	}

	private void printHeader( Map oYMap, StringBuffer sbData ) {
		// Headers use the same layout as rows; printHeader only forwards to printRow.
		printHeader( "", oYMap, sbData );
	}

    public void printHeader( String sData, Map oYMap,
							 StringBuffer sbData ) {

		printRow( sData, oYMap, sbData );
	}

    //----------------------------------------------------------------------------------
    //methods for printing a table
    //----------------------------------------------------------------------------------
    protected void printTable( JTable oTable,
						       StringBuffer sbData ) {

		// A null table writes nothing and leaves nTableCols unchanged.
		if( oTable == null )
			return;

		int nCols = oTable.getColumnCount();
		int nRows = oTable.getRowCount( );

		// Columns share the width equally.
		double dWidth = 100/(double)nCols;

		int nCellPaddingDef = 1;
		int nCellSpace = 1;

		// Storing the column count lets the next row holding a text field be printed as a result
		// line under this table.
		this.nTableCols = nCols;
		// A line break and an empty one-cell table put space above the table.
		sbData.append("<newline />\n");
		sbData.append("<table width=\"100.0%\" " +
				"cellpadding=\"2.0\" " +
				"cellspacing=\"2.0\">");
		sbData.append("<row><cell></cell></row>");
		sbData.append("</table>");
		sbData.append("<table width=\"100.0%\" "+
				"cellpadding=\""+nCellPaddingDef+".0\" " +
				"cellspacing=\""+nCellSpace+".0\" " +
				"columns=\"");
		sbData.append(nCols);
		sbData.append("\" widths=\"");
		for( int k=0; k<nCols; ++k ) {
			if( k != 0 )
				sbData.append(';');
			sbData.append(dWidth);
		}
		sbData.append("\" borderwidth=\"0.5\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">\n");

		// The header row is built from the column names, escaped and stripped by prepareXMLString,
		// at size 10.
		for( int col=0; col<nCols; ++col ) {
			if( col == 0 )
				sbData.append("<row>");

			sbData.append("<cell borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
			sbData.append("<paragraph size=\"10\">");
			sbData.append( prepareXMLString( oTable.getColumnName(col) )	);
			sbData.append("</paragraph></cell>");

			if( col == (nCols-1) )
				sbData.append("</row>\n");
		}
		
		if( nRows > 0 ) {

			for( int row=0; row<nRows; ++row ) {
				sbData.append("<row>" );

	            // A row ends the table, after it has been printed, when every value reads blank,
	            // 0, 0.0 or null. Column 0 sets the flag and each later column keeps it only while
	            // it is blank too. A row (0, "", 0.0) ends the table, but ("", 5, 0) does not,
	            // because one non-blank value clears the flag for the rest of the row.
	            boolean bBlankRow = false;
				for( int col=0; col<nCols; ++col ) {
        	                	//a row whose values are all 0, 0.0, null or blank ends the table
					String sColVal = String.valueOf( oTable.getValueAt( row, col ) );
							
        	                // String.valueOf turns a null value into the text null, which these
        	                // tests match.
        	                if( col == 0  &&
        				( sColVal == null || sColVal.trim( ).length( )==0 || 
					sColVal.equals("0") ||
				        sColVal.equals("0.0") || sColVal.equals("null") ) ) {

      		                		bBlankRow = true;
        				} else if( col>0 && bBlankRow && (
               				sColVal == null || sColVal.trim( ).length( ) == 0 || 
          			     		sColVal.equals("0") ||
           				       	sColVal.equals("0.0") || sColVal.equals("null") ) ) {
  
        	                		bBlankRow = true;
        				} else {

    	            			bBlankRow = false;
          				}

					// Values of Double columns are right-aligned and formatted by getDoubleVal;
					// other values are escaped, with a space standing in for empty or null values.
					if( sColVal != null && !sColVal.equals("null") &&
						oTable.getColumnClass( col ).getName().equals("java.lang.Double") ) {

						sbData.append("<cell horizontalalign=\"right\" borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
						sbData.append("<paragraph size=\"10\">");
						sbData.append( getDoubleVal( sColVal ) );
		    			sbData.append("</paragraph></cell>");
					} else {
						sbData.append("<cell borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
						sbData.append("<paragraph size=\"10\">");
						sbData.append( sColVal == null || sColVal.equals("null") || sColVal.length( ) == 0 ?
									" " :
									prepareXMLString(sColVal) );
		    			sbData.append("</paragraph></cell>");
					}
				}
				sbData.append("</row>\n");
		  
				// After a blank row the table is closed, spacing is added and the method returns,
				// so later rows are not printed.
				if( bBlankRow ) {
					sbData.append("</table>\n");
					sbData.append("<newline />\n");
					sbData.append("<table width=\"100.0%\" "+
						"cellpadding=\"2.0\" " +
						"cellspacing=\"2.0\">");
					sbData.append("<row><cell></cell></row>");
					sbData.append("</table>");
					return;
				}
			}

		} else {
            // A table with no rows still gets one row of empty cells under the header.
            sbData.append("<row>" );
            for( int col=0; col<nCols; ++col ) {
        		sbData.append("<cell horizontalalign=\"right\" borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\"> </cell>");
	    }
	    sbData.append("</row>\n");
	}
		
	sbData.append("</table>\n");
	sbData.append("<newline />\n");
	//extra space after table
	sbData.append("<table width=\"100.0%\" "+
					"cellpadding=\"2.0\" " +
					"cellspacing=\"2.0\">");
	sbData.append("<row><cell></cell></row>");
	sbData.append("</table>");
    }

    protected void printTextAreaScroll( JTextArea oText,
										StringBuffer sbData ) {

	// Writes the text area's text as a single bordered cell, escaped but not stripped, two points
	// smaller than its font.
	sbData.append("<table width=\"100.0%\" cellpadding=\"2.0\" cellspacing=\"2.0\">\n");
	sbData.append("<row>" );

	String sText = oText.getText( );
	sText = prepareXMLTextString( sText );

	int nFontSize = oText.getFont().getSize();
	sbData.append("<cell borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
	sbData.append("<paragraph size=\""+
					(nFontSize-2)+"\">");

	sbData.append( sText );
	sbData.append("</paragraph></cell>" );

	sbData.append("</row>");
	sbData.append("</table>");
     }

    //----------------------------------------------------------------------------------
    //methods for printing a result line
    //----------------------------------------------------------------------------------
    private void printResultLine( Map oYMap,
								StringBuffer sbData ) {
		JLabel oLabel;

		// Each width is 100 divided by the number of components in the row, while the table has
		// nTableCols columns. The first nTableCols minus that number of cells are left empty, so
		// the values sit under the last columns: for a 5-column table and a row of 3, two empty
		// cells come first, then three cells, each with width 33.333333333333336.
		int nTxtCnt = oYMap.size( );
		double dWidth = 100/(double)nTxtCnt;

		sbData.append("<table width=\"100.0%\" cellpadding=\"1.0\" cellspacing=\"1.0\" columns=\"");
		sbData.append(nTableCols);
		sbData.append("\" widths=\"");
		for( int k=0; k<nTableCols; ++k ) {
			if( k != 0 )
				sbData.append(';');

			sbData.append(dWidth);
		}
		sbData.append("\">\n");

		sbData.append("<row>");
		for( int i=0; i<(this.nTableCols - nTxtCnt); ++i ) {
			sbData.append("<cell></cell>");
		}

		Iterator oXItr = oYMap.keySet( ).iterator( );
		Double oDblX;
		while( oXItr.hasNext( ) ) {
			oDblX = (Double)oXItr.next( );

			// Only text fields and labels write cells; other components in the row add none.
			Component oPanelComp1 = (Component)oYMap.get( oDblX );
			int nFontSize = oPanelComp1.getFont( ).getSize( );
			String sText = "";

			if( oPanelComp1 instanceof JTextField ) {
				JTextField oTxtField = (JTextField)oPanelComp1;
				sText = oTxtField.getText( );
				sText = prepareXMLTextString( sText );

				if( oTxtField.getHorizontalAlignment( ) == SwingConstants.RIGHT ||
					oTxtField.getHorizontalAlignment( ) == SwingConstants.TRAILING ) {

					sbData.append("<cell horizontalalign=\"right\" borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
					sbData.append("<paragraph size=\""+
							(nFontSize-2)+"\">");

					sbData.append( sText );
					sbData.append("</paragraph></cell>" );
				} else if( oTxtField.getHorizontalAlignment( ) == SwingConstants.CENTER ) {
					sbData.append("<cell horizontalalign=\"center\" borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
					sbData.append("<paragraph size=\""+
							(nFontSize-2)+"\">");
					sbData.append( sText );
					sbData.append("</paragraph></cell>" );
				} else {

					sbData.append("<cell borderwidth=\"0.25\" left=\"true\" right=\"true\" top=\"true\" bottom=\"true\">");
					sbData.append("<paragraph size=\""+
							(nFontSize-2)+"\">");
					sbData.append( sText );
					sbData.append("</paragraph></cell>" );
				}
			} else if( oPanelComp1 instanceof JLabel ) {
				oLabel = (JLabel)oPanelComp1;
				sText = oLabel.getText( ).trim( );
				sText = prepareXMLString( sText );

				sbData.append("<cell>");

				sbData.append("<paragraph size=\""+
							(nFontSize-2)+"\">");

				sbData.append( sText );
				sbData.append("</paragraph></cell>" );
			}
		} //end loop

		sbData.append("</row>\n");
		sbData.append("</table>\n");
	}      

	//methods for border map processing
	private void processBorderMapList( Map oBorderMapList ) {
		// New lists replace any left from before. Each block map, in the key order of
		// oBorderMapList, is stored as it is and then measured by processBorderMap, which appends
		// to the other two lists and so keeps all three aligned by index.
		oBorderList = new ArrayList( );
		oXCoList = new ArrayList( );
		oBorderDataMapList = new ArrayList( );
		Map oYMap;
		Double oKey;

		Iterator oItr = oBorderMapList.keySet( ).iterator( );
		while( oItr.hasNext( ) ) {
			oKey = (Double)oItr.next( );
			oYMap = (Map)oBorderMapList.get( oKey );

			oBorderDataMapList.add( oYMap );

			processBorderMap( oYMap );
		}
	}
	
	private void processBorderMap( Map oBorderMap ) {
		// Finds the block's y range and a merged, sorted set of column x positions, and updates
		// aXCoMax.
		double dMin = 0;
		double dMax = 0;
		double dPrevVal = 0;

		Double oYDbl;
		Double oXDbl;
		Map oYMap;
		Map oXCo = new TreeMap( );

		Iterator oItr = oBorderMap.keySet( ).iterator( );
		while( oItr.hasNext( ) ) {
			oYDbl = (Double)oItr.next( );
			oYMap = (Map)oBorderMap.get( oYDbl );

			// A min of 0 counts as unset, so the first y is taken whatever its value.
			if( dMin == 0 || oYDbl.doubleValue( ) < dMin )
				dMin = oYDbl.doubleValue( );
			if( oYDbl.doubleValue( ) > dMax )
				dMax = oYDbl.doubleValue( );

			Iterator oXItr = oYMap.keySet( ).iterator( );
			while( oXItr.hasNext( ) ) {
				oXDbl = (Double)oXItr.next( );
				// The TreeMap keeps the x positions sorted and drops duplicates across rows.
				oXCo.put( oXDbl, oXDbl );
			}
		}

		//merge x-coordinates lying within 45 of the previous one
		Map oReprocessedCo = new TreeMap( );
		if( oXCo.size( ) > 0 ) {
			oItr = oXCo.keySet( ).iterator( );
			int nElem = 0;
			while( oItr.hasNext( ) ) {

				Double oXDVal = (Double)oItr.next( );
				// An x is kept only when it is more than 45 from the x just before it in the
				// sorted list, kept or not. So 50, 80, 110, 200 gives {50, 200}, because 80 and
				// 110 each sit 30 from their neighbour.
				if( nElem == 0 || Math.abs(oXDVal.doubleValue( ) - dPrevVal) > 45 ) {
					
					oReprocessedCo.put( oXDVal, oXDVal );
				}

				dPrevVal = oXDVal.doubleValue( );
				++nElem;
			}
		}

		double dTemp[] = null;
		if( oReprocessedCo.size( ) > 0 ) {

			dTemp = new double[oReprocessedCo.size( )];
			oItr = oReprocessedCo.keySet( ).iterator( );

			int nElem = 0;
			while( oItr.hasNext( ) ) {

				Double oXDVal = (Double)oItr.next( );
				dTemp[nElem] = oXDVal.doubleValue( );
				++nElem;
			}
		}

		// The widest set is replaced by one that reaches further right, or by one with the same
		// last column and more columns.
		if( this.aXCoMax == null && dTemp != null ) {
			this.aXCoMax = dTemp;
		} else if( this.aXCoMax != null && dTemp != null &&
			this.aXCoMax[this.aXCoMax.length-1] <
			dTemp[dTemp.length-1] ) {
			this.aXCoMax = dTemp;
		} else if( this.aXCoMax != null && dTemp != null &&
			dTemp[dTemp.length-1] ==
			this.aXCoMax[this.aXCoMax.length-1] ) {
			if( dTemp.length > this.aXCoMax.length )
				this.aXCoMax = dTemp;
		}

		// Min and max are appended as a pair, so each block takes two entries of oBorderList.
		this.oBorderList.add( new Double( dMin ) );
		this.oBorderList.add( new Double( dMax ) );

		this.oXCoList.add( oReprocessedCo );
	}

	//builds the rows of a bordered block
	private String getBorderMapContent( Map oXCo,
				Map oBorderMap, StringBuffer sbHtml ) {

		StringBuffer sbBorder = new StringBuffer( );
		Double oYDbl;
		Map oYMap;
		// The largest row size in the block decides whether blank cells inside the block get
		// borders.
		int nMaxSize = 1;

		Iterator oItr = oBorderMap.keySet( ).iterator( );
		while( oItr.hasNext( ) ) {
			oYDbl = (Double)oItr.next( );
			oYMap = (Map)oBorderMap.get( oYDbl );
			if( oYMap.size( ) > nMaxSize )
				nMaxSize = oYMap.size( );
		}

		//print each row of the bordered block
		oItr = oBorderMap.keySet( ).iterator( );
		int nLineCnt = 0;
		while( oItr.hasNext( ) ) {

			oYDbl = (Double)oItr.next( );
			oYMap = (Map)oBorderMap.get( oYDbl );

			String sLine = "";
			// Edges are set by row position: a one-row block draws top and bottom, the first row
			// top, the last row bottom, and middle rows only sides.
			if( oBorderMap.size( ) == 1 ) {

				sLine = printRowWithBorder( oXCo, oYMap, sbHtml,
								3, nMaxSize );
			} else if( nLineCnt == 0 ) {

				sLine = printRowWithBorder( oXCo, oYMap, sbHtml,
								1, nMaxSize );
			} else if( nLineCnt == ( oBorderMap.size( ) - 1 ) ) {

				sLine = printRowWithBorder( oXCo, oYMap, sbHtml,
								2, nMaxSize );
			} else {

				sLine = printRowWithBorder( oXCo, oYMap, sbHtml,
								0, nMaxSize );
			}
			
			sbBorder.append( sLine );

			++nLineCnt;
		}

		//remove this element as it has been processed
		if( this.oBorderList != null &&
			this.oBorderList.size( ) > 1 &&
			this.oXCoList != null &&
			this.oXCoList.size( ) > 0 &&
			oBorderDataMapList != null &&
			oBorderDataMapList.size( ) > 0 ) {

			// The head pair and head entries are removed, so generateXML loads the next block for
			// the rows that follow.
			this.oBorderList.remove( 0 );
			this.oBorderList.remove( 0 );
			this.oXCoList.remove( 0 );
			oBorderDataMapList.remove( 0 );
		}

		//some cleanup
		bLastCompIsTable = false;
		// Writing a block also ends any pending result-line layout.
		nTableCols = 0;

		return sbBorder.toString( );
	}

	//standardise the text in comps based on logic
	protected String prepareXMLString( String sText ) {
		// Prepares label text: <br> becomes a space, other tags are removed, runs of two spaces
		// are halved once, and then the text is escaped. For example, "a<br>b" gives "a b".
		sText = sText.replace("<br>"," ");
		sText = sText.replaceAll("\\<.*?>","");
		sText = sText.replace("  ", " ");

		sText = prepareXMLTextString( sText );

		// Text from the first ".." onward is dropped, and then one trailing dot is removed: "Total
		// sales....." becomes "Total sales" and "Item 1." becomes "Item 1".
		if( sText.length( ) > 0 && sText.indexOf("..") != -1 ) {
			int nIdx = sText.indexOf("..");
			sText = sText.substring( 0, nIdx );
		}

		if( sText.length( )>0 && sText.charAt( sText.length( )-1 ) == '.' )
			sText = sText.substring( 0, sText.length( )-1 );
		return sText;
	}

	//only replace special xml chars for iTextXML
	protected String prepareXMLTextString( String sText ) {
		// Ampersands are escaped first, so the entities written for the later characters are not
		// escaped a second time. Each entity is followed by a space, so "A&B" becomes "A&amp; B".
		// The argument must not be null, since its length is read at once.
		if( sText.length( ) > 0 && sText.indexOf("&") != -1 ) {
			int nIdx = sText.indexOf("&");
			int nPrevIdx = nIdx;
			StringBuffer sbTemp = new StringBuffer( );
			sbTemp.append( sText.substring( 0, nIdx ) );
			sbTemp.append( "&amp; " );
			// Each pass copies the text between matches and writes the entity in place of each
			// match; the final substring copies what follows the last match.
			while( (nIdx = sText.indexOf( "&", nPrevIdx+1)) != -1 ) {
				sbTemp.append( sText.substring( nPrevIdx+1, nIdx ) );
				sbTemp.append( "&amp; " );
				nPrevIdx = nIdx;

			}
			sbTemp.append( sText.substring( nPrevIdx+1 ) );
			sText = sbTemp.toString( );
		}
		// Each later pass runs on the output of the passes before it. The entities already written
		// contain none of the characters escaped after them, so nothing is escaped twice; "x<y"
		// becomes "x&lt; y".
		if( sText.length( ) > 0 && sText.indexOf("<") != -1 ) {
			int nIdx = sText.indexOf("<");
			int nPrevIdx = nIdx;
			StringBuffer sbTemp = new StringBuffer( );
			sbTemp.append( sText.substring( 0, nIdx ) );
			sbTemp.append( "&lt; " );
			while( (nIdx = sText.indexOf( "<", nPrevIdx+1)) != -1 ) {
				sbTemp.append( sText.substring( nPrevIdx+1, nIdx ) );
				sbTemp.append( "&lt; " );
				nPrevIdx = nIdx;
			}
			sbTemp.append( sText.substring( nPrevIdx+1 ) );
			sText = sbTemp.toString( );
		}
		if( sText.length( ) > 0 && sText.indexOf("'") != -1 ) {
			int nIdx = sText.indexOf("'");
			int nPrevIdx = nIdx;
			StringBuffer sbTemp = new StringBuffer( );
			sbTemp.append( sText.substring( 0, nIdx ) );
			sbTemp.append( "&apos; " );
			while( (nIdx = sText.indexOf( "'", nPrevIdx+1)) != -1 ) {
				sbTemp.append( sText.substring( nPrevIdx+1, nIdx ) );
				sbTemp.append( "&apos; " );
				nPrevIdx = nIdx;
			}
			sbTemp.append( sText.substring( nPrevIdx+1 ) );
			sText = sbTemp.toString( );
		}
		if( sText.length( ) > 0 && sText.indexOf("\"") != -1 ) {
			int nIdx = sText.indexOf("\"");
			int nPrevIdx = nIdx;
			StringBuffer sbTemp = new StringBuffer( );
			sbTemp.append( sText.substring( 0, nIdx ) );
			sbTemp.append( "&quot; " );
			while( (nIdx = sText.indexOf( "\"", nPrevIdx+1)) != -1 ) {
				sbTemp.append( sText.substring( nPrevIdx+1, nIdx ) );
				sbTemp.append( "&quot; " );
				nPrevIdx = nIdx;
			}
			sbTemp.append( sText.substring( nPrevIdx+1 ) );
			sText = sbTemp.toString( );
		}
		if( sText.length( ) > 0 && sText.indexOf(">") != -1 ) {
			int nIdx = sText.indexOf(">");
			int nPrevIdx = nIdx;
			StringBuffer sbTemp = new StringBuffer( );
			sbTemp.append( sText.substring( 0, nIdx ) );
			sbTemp.append( "&gt; " );
			while( (nIdx = sText.indexOf( ">", nPrevIdx+1)) != -1 ) {
				sbTemp.append( sText.substring( nPrevIdx+1, nIdx ) );
				sbTemp.append( "&gt; " );
				nPrevIdx = nIdx;
			}
			sbTemp.append( sText.substring( nPrevIdx+1 ) );
			sText = sbTemp.toString( );
		}
		return sText;
	}

	//1 = top, 2 = bottom, 3 = top and bottom, -1 = no border
	private String getCellBorder(int nVar) {
		// Every value except -1 draws the left and right edges, and 0 or any other unlisted value
		// gives only those. Each string starts with a space, which callers rely on when appending
		// it straight after "<cell".
		String sTemp = " left=\"true\" right=\"true\" ";

		if( nVar == 1 )
			sTemp = " top=\"true\" left=\"true\" right=\"true\" ";
		else if( nVar == 2 )
			sTemp = " bottom=\"true\" left=\"true\" right=\"true\" ";
		else if( nVar == 3 ) 
			sTemp = " top=\"true\" bottom=\"true\" left=\"true\" right=\"true\" ";
		else if( nVar == -1 )
			sTemp = " ";
		return sTemp;
	}

	//get content of row first component
	private String getLabelStr( Map oYMap ) {
		Iterator oXItr = null;
        Double oDblX;
		String sTemp = "";

		// Only the first component in key order is looked at.
		oXItr = oYMap.keySet().iterator();
		if( oXItr.hasNext( ) ) {
			oDblX = (Double)oXItr.next( );
			Component oPanelComp = (Component)oYMap.get( oDblX );
			if( oPanelComp instanceof JLabel ) {
				JLabel oLabel = (JLabel)oPanelComp;
				sTemp = oLabel.getText( ).trim( );
			} else if (oPanelComp instanceof JScrollPane) {
				sTemp = "JTABLE";
			} else {
				sTemp = "i)";
			}
		}
		return sTemp;
	} 

	private String getDoubleVal(String sVal) {
		try {
			// Formatting uses the default locale's number format with exactly nPrecision fraction
			// digits, passed with the parsed value to Rounding.roundFormat. A value that does not
			// parse is logged as a warning and printed as an empty cell.
			NumberFormat oFormat = NumberFormat.getInstance( );
			oFormat.setMinimumFractionDigits( nPrecision );
			oFormat.setMaximumFractionDigits( nPrecision );
			return Rounding.roundFormat(
				Double.parseDouble( sVal ),
				oFormat, nPrecision );
		} catch ( NumberFormatException nfe ) {
			LogMgr.getFileLogger().warn( "text/column value is not a number." );
			return "";
		}
	}
}
