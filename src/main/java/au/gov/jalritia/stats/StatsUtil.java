/*
 * Stateless static helpers: placing AWT windows on screen, chunked stream and reader copying,
 * downloading a URL to a file, an EAN check digit, lenient long and date parsing, number and
 * stack-trace formatting, and sorting map entries. showDialog and showFrame pack, optionally
 * resize, then call a setLocation overload, because positioning reads the final size. The read and
 * copy methods share the BLOCK_SIZE loop in copy.
 */
package au.gov.jalritia.stats;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class StatsUtil
{
    public static final String ENCODING 		= "UTF-8";
    public static final String 	ASCII_ENCODING      = "US-ASCII";

    /**
     * Chunk size of every read loop here and the initial capacity of the stack-trace buffer.
     */
    public static final int BLOCK_SIZE = 1024;

    /**
     * Uses equals, so matching is case-sensitive; gives the first position, or -1 when absent.
     */
    public static int indexOf(String find, String[] list) {
        return Arrays.asList(list).indexOf(find);

    }


    /**
     * Lower-cases first, so TRUE, Yes and ON count as true; a null s throws NullPointerException.
     */
    public static boolean isTrueXBRL(String s)
    {
        String[] trueXBRLValues = new String[] {"true", "yes", "on"};
        return -1 != indexOf(s.toLowerCase(), trueXBRLValues);
    }

    
    /**
     * The size is settled before centring on the parent because setLocation reads the dialog's
     * current size; parent must not be null.
     */
    public static void showDialog(Component parent, Dialog d, Dimension size)
    {
        d.pack();
        if (size != null)
        {
            d.setSize(size);
        }
        StatsUtil.setLocation(parent.getBounds(), d);
        d.show();
    }

    public static void showFrame(Frame f, int position, Dimension size)
    {
        f.pack();
        if (size != null)
        {
            f.setSize(size);
        }
        StatsUtil.setLocation(f, position);
        f.show();
    }

    /**
     * Centres comp in bounds, or in the whole screen when bounds is null, and mutates the
     * Rectangle passed in: bounds at 100,100 sized 800x600 with a 400x300 component gives 300,250.
     * Clamping to 0 runs last, so a component larger than the screen keeps its top-left corner
     * visible.
     */
    public static void setLocation(Rectangle bounds, Component comp)
    {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (bounds == null)
        {
            bounds = new Rectangle(0, 0, screenSize.width, screenSize.height);
        }
        Dimension size = comp.getSize();
        bounds.x += (bounds.width - size.width) / 2;
        bounds.y += (bounds.height - size.height) / 2;
        int maxX = screenSize.width - size.width;
        int maxY = screenSize.height - size.height;
        if (bounds.x > maxX)
        {
            bounds.x = maxX;
        }
        if (bounds.y > maxY)
        {
            bounds.y = maxY;
        }
        if (bounds.x < 0)
        {
            bounds.x = 0;
        }
        if (bounds.y < 0)
        {
            bounds.y = 0;
        }
        comp.setLocation(bounds.x, bounds.y);
    }

    // position codes 11..18 run clockwise from top centre to top left; anything else centres
    public static void setLocation(Frame comp, int position)
    {
        // Example: a 1280x1024 screen and a 400x300 frame with code 13 give 880,362, flush right
        // and vertically centred.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = comp.getSize();
        Point location = new Point();
        switch (position)
        {
            case 11:
                location.x = (screenSize.width - size.width) / 2;
                location.y = 0;
                break;
            case 12:
                location.x = (screenSize.width - size.width);
                location.y = 0;
                break;
            case 13:
                location.x = (screenSize.width - size.width);
                location.y = (screenSize.height - size.height) / 2;
                break;
            case 14:
                location.x = (screenSize.width - size.width);
                location.y = (screenSize.height - size.height);
                break;
            case 15:
                location.x = (screenSize.width - size.width) / 2;
                location.y = (screenSize.height - size.height);
                break;
            case 16:
                location.x = 0;
                location.y = (screenSize.height - size.height);
                break;
            case 17:
                location.x = 0;
                location.y = (screenSize.height - size.height) / 2;
                break;
            case 18:
                location.x = 0;
                location.y = 0;
                break;
            default:
                location.x = (screenSize.width - size.width) / 2;
                location.y = (screenSize.height - size.height) / 2;
                break;
        }
        // Only the low edges need clamping: no case exceeds screen size minus frame size, but each
        // can go negative when the frame is larger than the screen.
        if (location.x < 0)
        {
            location.x = 0;
        }
        if (location.y < 0)
        {
            location.y = 0;
        }
        comp.setLocation(location.x, location.y);
    }


    /**
     * Reads to end of stream in memory; the input stays open for the caller to close.
     */
    public static byte[] readBytesFully(InputStream is) throws IOException{
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        copy(is,os);
        byte[] ret = os.toByteArray();
        os.close();

        return ret;
    }

    public static String readFully(Reader r) throws IOException	{
        StringWriter w = new StringWriter();
        copy(r,w);
        String ret = w.toString();
        w.close();

        return ret;
    }

    /**
     * Decodes with the platform default charset, not ENCODING; wrap the stream in a Reader with an
     * explicit charset and use the Reader overload when that matters.
     */
    public static String readFully(InputStream is) throws IOException{
        return readFully(new InputStreamReader(is));
    }

    /**
     * Stops when read returns -1 and skips zero-length reads; neither side is flushed or closed,
     * so the caller owns both streams.
     */
    public static void copy(Reader in, Writer out) throws IOException	{
        char[] buf = new char[BLOCK_SIZE];
        int n;
        while((n = in.read(buf,0,BLOCK_SIZE)) != -1)
            if (n > 0) out.write(buf,0,n);
    }

    public static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buf = new byte[BLOCK_SIZE];
        int n;
        while((n = in.read(buf,0,BLOCK_SIZE)) != -1)
            if (n > 0) out.write(buf,0,n);
    }

     /**
      * The cast requires an http or https URL. The input opens before the file is created, so a
      * failed connection leaves no file, and the nested finally blocks close both streams even
      * when copying fails midway.
      */
     public static void URLCopy(URL httpURL,File localFile) throws IOException
    {
        int read = -1;
        byte[] buffer = new byte[BLOCK_SIZE];

        HttpURLConnection conn = (HttpURLConnection)httpURL.openConnection();
        BufferedInputStream input = new BufferedInputStream(conn.getInputStream());
        try {
            FileOutputStream  fout = new FileOutputStream(localFile);
            try {
                while ( (read = input.read(buffer,0,BLOCK_SIZE)) != -1){
                    fout.write(buffer,0,read);
                }
            } finally {
                fout.close();
            }
        } finally {
            input.close();
        }
    }


    /**
     * The caller must close the returned stream.
     */
    public static InputStream getURLInputStream(URL httpURL) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) httpURL.openConnection();
        return conn.getInputStream();
    }

    /**
     * Weights digits alternately 3 and 1, starting with 3 on the rightmost, peeling them from the
     * most significant end by dividing by powers of ten, then returns what lifts the sum to a
     * multiple of 10. Example: 123 gives 1x3 + 2x1 + 3x3 = 14, so 6; a sum ending in 0 gives 0.
     */
    public static String generateEANCheckDigit(long number)
    {

        String checkDigit = "";
        int length = Long.toString(number).length();
        double sum = 0;
        double acc = 0;
        for(int i = length; i >= 0; i--)
        {
            int temp = (int)(number / Math.pow(10, i - 1));
            sum += temp * ((i % 2 == 0) ? 1 : 3);
            acc = temp * Math.pow(10, i-1);
            number   -= acc;
        }

        String sumStr = Integer.toString((int)sum);
        int sumTail = Integer.parseInt(sumStr.substring(sumStr.length()-1));
        checkDigit = Integer.toString(10 - ((sumTail == 0) ? 10 : sumTail));

        return checkDigit;

    }
    /**
     * Returns null instead of throwing on unparsable text, so callers must null-check the result.
     */
    public static Long convertLongNoEx(String value)
    {
        try {
           return NumberUtils.createLong(value);
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

    /**
     * Tries the patterns from most to least precise and returns the first that parses, else null.
     * The order matters: parse may stop before the end of the text, so trying the date-only
     * pattern first would accept full timestamps and drop their time.
     */
    public static Date convertDate(String val) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");

        Date d;
        try {
            d = sdf1.parse(val);
        } catch (ParseException p ){
            d = null;
        }

        if (d == null) {
            try {
                d = sdf2.parse(val);
            } catch (ParseException p) {
                d = null;
            }
        }

        if (d == null) {
            try {
                d = sdf3.parse(val);
            } catch (ParseException p) {
                d = null;
            }
        }

        return d;
    }

    /**
     * A null throwable gives an empty string instead of an exception.
     */
    public static String getStackTrace(Throwable e)
    {
        if (e != null)
        {
            StringWriter sw = new StringWriter(BLOCK_SIZE);
            e.printStackTrace(new PrintWriter(sw));
            return sw.toString();
        }
        return "";
    }

    /**
     * Returns the text before the first pair of newlines, so abc, two newlines, def gives abc;
     * with no match, or a match at index 0, value comes back unchanged.
     */
    public static String leftUpToDoubleNewline(String value) {
         String UP_TO_DOUBLE_NEWLINE = "\n\n";
        int indexString = StringUtils.indexOf(value,UP_TO_DOUBLE_NEWLINE);
        if (indexString > 0) {
            return StringUtils.left(value,indexString);
        } else {
            return value;
        }
    }
    
    /*
     *  Utility to return a date object representing the current system date
     *
     */
     public static Date currentDate() {return new Date( new java.util.Date().getTime());} 
    
     /**
      * Values from 0 up to below 1E-13 print as 0, which covers zero of any scale; negatives are
      * never collapsed. Others drop trailing zeros and print without exponent: 12.500 gives 12.5,
      * 1E+3 gives 1000.
      */
     public static String toString(BigDecimal value){
         final String minimalValue = "0." + StringUtils.repeat("0",12) + "1";
         if ((value.compareTo(new BigDecimal(minimalValue)) < 0
                 && value.compareTo(BigDecimal.ZERO) >= 0)) {
             return "0";
         }
         return value.stripTrailingZeros().toPlainString();
     }
     
    /**
     * Copies so callers can change the result without touching oldDate; clone keeps the runtime
     * class.
     */
    public static Date newDate(Date oldDate){
        if (oldDate==null) return null;
        return (Date)oldDate.clone();
    }
    
    /**
     * Natural order of keys; a null key throws NullPointerException.
     */
    private static class ByKey<K extends Comparable<K>,V> implements Comparator<Map.Entry<K,V>> {
        @Override public int compare(Map.Entry<K,V> o1, Map.Entry<K,V> o2) {
            return o1.getKey().compareTo(o2.getKey());
        }
    }
    private static class ByValue<K,V extends Comparable<V>> implements Comparator<Map.Entry<K,V>> {
        @Override public int compare(Map.Entry<K,V> o1, Map.Entry<K,V> o2) {
            return o1.getValue().compareTo(o2.getValue());
        }
    }

    public static <K extends Comparable<K>,V> List<Map.Entry<K,V>> sortByKey(Map<K,V> map) {
        List<Map.Entry<K,V>> entries = new ArrayList<Map.Entry<K,V>>(map.entrySet());
        Collections.sort(entries, new ByKey<K,V>());
        return entries;
    }

    /**
     * Both sorts copy the entries into a new list, leaving the map unchanged; the sort is stable,
     * so equal values keep the map's iteration order.
     */
    public static <K,V extends Comparable<V>> List<Map.Entry<K,V>> sortByValue(Map<K,V> map) {
        List<Map.Entry<K,V>> entries = new ArrayList<Map.Entry<K,V>>(map.entrySet());
        Collections.sort(entries, new ByValue<K,V>());
        return entries;
    }




}
