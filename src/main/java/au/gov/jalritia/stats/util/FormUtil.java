/*
 * Form-related string helpers: a display description for a Form, and checks that text stays within
 * 7-bit ASCII, either as a yes/no test or as a result object that marks each offending character.
 */
package au.gov.jalritia.stats.util;

import au.gov.jalritia.stats.forms.Form;

import java.util.HashSet;
import java.util.Set;

public class FormUtil
{

  /**
   * Returns the Form name, code and Reporting Consolidation (if any).
   */
  public static String getFormDescription(Form form)
  {
    String r;
    try
    {
      // Any exception while reading the consolidation, including one caused by a null value,
      // leaves the suffix empty. Example: code A1, name Sales and consolidation East give 'A1:
      // Sales - East'.
      r = form.getReportingConsolidation();
      if(r.length() > 0) r = " - " + r;
    }
    catch(Exception e)
    {
      r = "";
    }

    return(form.getCode() + ": " + form.getName() + r);
  }

  public static boolean isSevenBitAscii(String in)
  {
    if(in == null) return true;
    for(int i = 0; i < in.length(); i++) if(in.charAt(i) > 127) return false;
    return true;
  }

  public static ValidateAsciiStringResult validateAsciiString(String string)
  {
    return new FormUtil.ValidateAsciiStringResult(string);
  }

  public static class ValidateAsciiStringResult
  {
    private Set<String> invalidCharacters = new HashSet<String>();
    private String decoratedString;
    private boolean valid;

    public ValidateAsciiStringResult(String string)
    {
      if(string == null)
      {
        this.decoratedString = null;
        this.valid = true;
      }
      else
      {
        StringBuilder decoratedStringBuilder = new StringBuilder(string.length());

        for(int i = 0; i < string.length(); i++)
        {
          char c = string.charAt(i);
          // Characters above 127 are wrapped in brackets, so 'café' becomes 'caf[é]' and 'é' is
          // added to invalidCharacters. The decorated string equals the input only when nothing
          // was wrapped, which is how valid is derived.
          if(c > 127)
          {
            invalidCharacters.add(String.valueOf(c));
            decoratedStringBuilder.append(String.format("[%s]", c));
          }
          else
          {
            decoratedStringBuilder.append(c);
          }
        }

        decoratedString = decoratedStringBuilder.toString();
        valid = string.equals(decoratedString);
      }
    }

    public Set<String> getInvalidCharacters()
    {
      return invalidCharacters;
    }

    public String getDecoratedString()
    {
      return decoratedString;
    }

    public boolean isValid()
    {
      return valid;
    }
  }
}
