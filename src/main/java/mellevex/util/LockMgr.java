package mellevex.util;

import java.util.HashSet;
import java.util.Set;

/**
 * Named locks inside this process.
 */
public class LockMgr {
    Set<String> m_locked = new HashSet<String>();

    /** Takes the lock of that name, waiting at most timeout ms; false when it could not. */
    public synchronized boolean lock(String id, int timeout) {
        long end = System.currentTimeMillis() + timeout;
        while (m_locked.contains(id)) {
            long wait = end - System.currentTimeMillis();
            if (wait <= 0)
                return false;
            try {
                wait(wait);
            } catch (InterruptedException e) {
                return false;
            }
        }
        m_locked.add(id);
        return true;
    }

    public synchronized void release(String id) {
        m_locked.remove(id);
        notifyAll();
    }
}
