package au.gov.jalritia.stats.data;

import au.gov.jalritia.stats.StatsException;

/**
 * This class represents an exception that's encountered during data access.
 */
public class DataException extends StatsException
{

   /**
    * Constructs a new exception with the specified detail message. The cause is not initialized.
    * 
    * @param message The detail message.
    */
   public DataException(String message)
   {
      // Used when there is no underlying exception to attach.
      super(message);
   }

   /**
    * Constructs a new exception with the specified detail message and cause.
    * <p>
    * 
    * @param message The detail message.
    * @param cause The error or exception that caused this one to be thrown.
    */
   public DataException(String message, Throwable cause)
   {
      // The cause goes to StatsException along with the message, so the underlying failure stays
      // linked to this exception.
      super(message, cause);
   }
}
