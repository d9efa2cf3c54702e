package au.gov.jalritia.stats;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.LineMetrics;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * configure a pageable object with headers and footers
 */

public class BaseHeaderPageable implements HeaderPageable {
    public BaseHeaderPageable() {
    }

    /**
     * set a header
     * @param header
     */
    public void setHeader(String header) {
        myHeader = header;
    }
    private String myHeader = null;

    public String getHeader(boolean replaceTokens) {
        return replaceTokens ? replaceTokens(myHeader) : myHeader;
    }

    public void setHeaderAlignment(int alignment) {
        myHeaderAlignment = alignment;
    }
    // 0 = left, 1 = center, 2 = right
    private int myHeaderAlignment = 1;

    public int getHeaderAlignment() {
        return myHeaderAlignment;
    }


    /**
     * set a footer for the view
     * @param footer
     */
    public void setFooter(String footer) {
        myFooter = footer;
    }
    private String myFooter = null;

    public String getFooter(boolean replaceTokens) {
        return replaceTokens ? replaceTokens(myFooter) : myFooter;
    }

    public void setFooterAlignment(int alignment) {
        myFooterAlignment = alignment;
    }
    private int myFooterAlignment = 1;

    public int getFooterAlignment() {
        return myFooterAlignment;
    }


    /**
     * The map is created on first use; adding the same token again overwrites its replacement.
     */
    public void addTokenReplacement(String token, String replacement) {
        if (myTokenReplacementMap == null)
            myTokenReplacementMap = new HashMap();
        myTokenReplacementMap.put(token, replacement);
    }
    private Map myTokenReplacementMap = null;

    /**
     * A null map is ignored. Entries are merged into existing ones, and equal tokens take the new
     * value.
     */
    public void addAllTokenReplacements(Map tokenReplacements) {
        if (tokenReplacements != null) {
        if (myTokenReplacementMap == null)
            myTokenReplacementMap = new HashMap();
            myTokenReplacementMap.putAll(tokenReplacements);
        }
    }

    public Map getTokenReplacements() {
        return myTokenReplacementMap;
    }

    /**
     * Header and footer lists, and the header text with its alignment, are replaced by whatever h
     * returns, and null clears a side. Token replacements are merged rather than replaced.
     */
    public void set(HeaderPageable h) {
        // copy all from the other
        setLeftFooters(h.getLeftFooters());
        setRightFooters(h.getRightFooters());
        setCenterFooters(h.getCenterFooters());
        setLeftHeaders(h.getLeftHeaders());
        setRightHeaders(h.getRightHeaders());
        setCenterHeaders(h.getCenterHeaders());
        setHeader(h.getHeader(false));
        setHeaderAlignment(h.getHeaderAlignment());
        addAllTokenReplacements(h.getTokenReplacements());
    }

    /**
     * Tokens are applied in HashMap order, which is unspecified, so a replacement that contains
     * another token may or may not be replaced again. For example, "Page {p}" with {p} mapped to
     * "3" gives "Page 3". A null src stays null.
     */
    private String replaceTokens(String src) {
        String result = src;

        if (src != null && myTokenReplacementMap != null && myTokenReplacementMap.size() != 0) {
            for (Iterator i = myTokenReplacementMap.entrySet().iterator(); i.hasNext();) {
                Map.Entry me = (Map.Entry)i.next();
                result = StringUtils.replace(result, (String)(me.getKey()), (String)(me.getValue()));
            }
        }
        return result;
    }

    /**
     * Prints the footers and then the headers
     * @param g
     * @param width
     * @param height
     * @return height used by the header text and the tallest header column
     */
    protected float printHeaderAndFooter(Graphics2D g, double width, double height) {
        float headerHeight = 0;
        float footerHeight = 0;

        // print any footers first - then headers
        printHeaderFooters(leftFooters, g, width, height, 0, false);
        printHeaderFooters(rightFooters, g, width, height, 2, false);
        printHeaderFooters(centerFooters, g, width, height, 1, false);

        // the header text, if any, is the first line, above the header columns
        float titleHeight = print(g, 0, width, height, getHeader(true), getHeaderAlignment(), true);
        g.translate(0, titleHeight);
        float temp = printHeaderFooters(leftHeaders, g, width, height, 0, true);
        // The header height is the tallest of the three columns. For example, left with 2 lines of
        // 12 gives 24, right with 1 line gives 12, and the result is 24.
        headerHeight = temp > (headerHeight = printHeaderFooters(rightHeaders, g, width, height, 2, true)) ? temp : headerHeight;
        temp = printHeaderFooters(centerHeaders, g, width, height, 1, true);
        g.translate(0, -titleHeight);
        return titleHeight + (temp > headerHeight ? temp : headerHeight);
    }

    /**
     * @return height used by the printed lines
     */
    private float printHeaderFooters(ArrayList headerfooters, Graphics2D g, double width, double height, int align, boolean isHeader) {
        float headerHeight = 0;
        if (headerfooters != null) {
            for (Iterator iter = headerfooters.iterator(); iter.hasNext();) {
                String header = (String)iter.next();
                if (isHeader)
                    headerHeight = Math.max(headerHeight, print(g, headerHeight, width, height, replaceTokens(header), align, true));
                else
                    headerHeight += print(g, 0, width, height - headerHeight, replaceTokens(header), align, false);
            }
        }
        return headerHeight;
    }

    private static float print(Graphics2D g, double headerbase, double width, double height, String s, int alignment, boolean isHeader) {
        // A null or empty line draws nothing and returns 0.
        if (s != null && s.length() != 0) {
            Font font;

            try {
                // The font is read from properties on every line. If reading or decoding throws,
                // plain Dialog 9 is used instead.
                font = Font.decode(StatsProperties.get("print.page.header.font", "Dialog-9"));
            } catch (Exception e) {
                LogMgr.logWarning("error printing", e);
                font = new Font("Dialog", Font.PLAIN, 9);
            }
            Rectangle2D textSize = font.getStringBounds(s, g.getFontRenderContext());
            LineMetrics lm = font.getLineMetrics(s, g.getFontRenderContext());

            double x;
            switch (alignment) {
                case 0: // left
                    x = 0;
                    break;
                case 2: // right
                    x = width - textSize.getWidth();
                    break;
                default: // center
                    x = (width - textSize.getWidth()) / 2;
            }
            // Text wider than the page is pinned to the left edge and runs off the right.
            if (x < 0) {
                x = 0;
            }

            double y = (isHeader ? (headerbase + lm.getAscent()) : (height - lm.getDescent()));
            g.setFont(font);
            g.setColor(Color.black);
            g.drawString(s, (float)x, (float)y);
            // Returns the bottom of this line measured from the top, which is headerbase plus line
            // height.
            return (float)headerbase + lm.getHeight();
        } else
            return 0;
    }

    private ArrayList leftHeaders = null;
    private ArrayList rightHeaders = null;
    private ArrayList centerHeaders = null;


    /**
     * add data for header
     * @param header
     */
    public void addLeftHeader(String header) {
        if (leftHeaders == null) {
            leftHeaders = new ArrayList();
        }
        leftHeaders.add(header);
    }

    public void addRightHeader(String header) {
        if (rightHeaders == null) {
            rightHeaders = new ArrayList();
        }
        rightHeaders.add(header);
    }

    public void addCenterHeader(String header) {
        if (centerHeaders == null) {
            centerHeaders = new ArrayList();
        }
        centerHeaders.add(header);
    }


    private ArrayList leftFooters = null;
    private ArrayList rightFooters = null;
    private ArrayList centerFooters = null;


    /**
     * add data for footer
     * @param footer
     */
    public void addLeftFooter(String footer) {
        if (leftFooters == null) {
            leftFooters = new ArrayList();
        }
        leftFooters.add(footer);
    }

    public void addRightFooter(String footer) {
        if (rightFooters == null) {
            rightFooters = new ArrayList();
        }
        rightFooters.add(footer);
    }

    public void addCenterFooter(String footer) {
        if (centerFooters == null) {
            centerFooters = new ArrayList();
        }
        centerFooters.add(footer);
    }

    /**
     * @return left footers, one string for each line
     */
    public ArrayList getLeftFooters() {
        return leftFooters;
    }

    /**
     * sets the left footers for the page, each footer line in a separate string
     * @param footers
     */
    public void setLeftFooters(ArrayList footers) {
        this.leftFooters = footers;
    }

    /**
     * @return right footers, one string for each line
     */
    public ArrayList getRightFooters() {
        return rightFooters;
    }

    /**
     * sets the right footers for the page, each footer line in a separate string
     * @param footers
     */
    public void setRightFooters(ArrayList footers) {
        this.rightFooters = footers;
    }

    /**
     * @return center footers, one string for each line
     */
    public ArrayList getCenterFooters() {
        return centerFooters;
    }

    /**
     * sets the center footers for the page, each footer line in a separate string
     * @param footers
     */
    public void setCenterFooters(ArrayList footers) {
        this.centerFooters = footers;
    }

    /**
     * @return left headers, one string for each line
     */
    public ArrayList getLeftHeaders() {
        return leftHeaders;
    }

    /**
     * sets the left headers for the page, each header line in a separate string
     * @param headers
     */
    public void setLeftHeaders(ArrayList headers) {
        this.leftHeaders = headers;
    }

    /**
     * @return right headers, one string for each line
     */
    public ArrayList getRightHeaders() {
        return rightHeaders;
    }

    /**
     * sets the right headers for the page, each header line in a separate string
     * @param headers
     */
    public void setRightHeaders(ArrayList headers) {
        this.rightHeaders = headers;
    }

    /**
     * @return center headers, one string for each line
     */
    public ArrayList getCenterHeaders() {
        return centerHeaders;
    }

    /**
     * sets the center headers for the page, each header line in a separate string
     * @param headers
     */
    public void setCenterHeaders(ArrayList headers) {
        this.centerHeaders = headers;
    }
}
