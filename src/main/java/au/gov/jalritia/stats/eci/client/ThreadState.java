package au.gov.jalritia.stats.eci.client;

/**
 * State of threads Enum use for State of major threads currently - load Return document group data - read form meta data d2a document
 */
public enum ThreadState {
    /**
     * Lifecycle markers only; none carries data, so compare values with ==.
     */
    START, // to start the operation 
    RUNNING, // thead is running 
    INTERRUPTED, // thread is interrupted
    CLOSE, // thread is closed (after start)
    ERROR;  // thread died. 
}
