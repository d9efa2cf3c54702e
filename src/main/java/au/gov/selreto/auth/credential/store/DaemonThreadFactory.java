package au.gov.selreto.auth.credential.store;

import au.gov.selreto.auth.utilities.LoggingUtilities;
import au.gov.selreto.auth.utilities.LoggingUtilities.Level;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JDK ThreadFactory for creating daemon threads using JDK defaults, excluding the daemon 
 * attribute.
 * 
 */
class DaemonThreadFactory implements ThreadFactory
{
    private final Logger m_logger = LoggerFactory.getLogger(DaemonThreadFactory.class);
    /**
     * Because poolNumber is static, each factory gets its own prefix: the first factory names
     * threads "pool-1-thread-N", the second "pool-2-thread-N".
     */
    private static final AtomicInteger poolNumber = new AtomicInteger(1);
    private final ThreadGroup group;
    /**
     * This counter belongs to each instance, so each factory numbers its threads 1, 2, 3 and so
     * on.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    private final String namePrefix;
    
    /**
     * Class constructor
     * 
     */
    public DaemonThreadFactory()
    {
        // Under a security manager, threads are created in its thread group; otherwise they go
        // into the constructing thread's group.
        SecurityManager s = System.getSecurityManager();
        ThreadGroup tempGroup = (s != null) ? s.getThreadGroup() : Thread.currentThread()
                .getThreadGroup();        
        // If the group has a grandparent, threads are placed in its parent group instead, one
        // level higher.
        if (tempGroup.getParent().getParent() != null)
        {
            group = tempGroup.getParent();
        }
        else
        {
            group = tempGroup;
        }
        namePrefix = "pool-" + poolNumber.getAndIncrement() + "-thread-";
    }
    
    /**
     * Creates a new daemon thread for the passed in Runnable object.
     *
     * @param r The Runnable object for the thread to use.
     * @return Returns a new daemon thread for the passed in Runnable object.
     */
    public Thread newThread(Runnable r)
    {
        LoggingUtilities.log(Level.TRACE, m_logger, "Entering",
        "au/gov/selreto/auth/credential/store/DaemonThreadFactory.newThread()");
        Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement());
        // Daemon threads do not keep the JVM running once every non-daemon thread has finished.
        t.setDaemon(true);
        LoggingUtilities.log(Level.INFO, m_logger, "Creating a new Thread in ThreadGroup: "
                + group.getName());
        LoggingUtilities.log(Level.TRACE, m_logger, "Exiting ",
        "au/gov/selreto/auth/credential/store/DaemonThreadFactory.newThread()");
        return t;
    }
}
