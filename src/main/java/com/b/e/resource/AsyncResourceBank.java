package com.b.e.resource;

/**
 * A resource bank that runs its periodic updates on a background thread, which it starts itself.
 *
 */
public class AsyncResourceBank extends ResourceBank implements Runnable {
    private boolean stopped, async, dirty;

    private Thread worker;

    public AsyncResourceBank() {
        // worker is always null at this point; the thread starts while the object is still being
        // built.
        if (worker == null) {
            worker = new Thread(this, "ResourceBankAsync");
            worker.start();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        stopped = true;
    }

    /**
     * While async, a mode of 1 schedules a full update on the worker thread instead of releasing
     * directly; otherwise the base behaviour applies.
     */
    @Override
    public void releaseEntryWith(int resIndex, boolean rapid, int languageFlags) {
        if (async) {
            // While async only languageFlags 1 does anything, and it just marks the bank dirty for
            // the worker.
            if (languageFlags == 1) {
                applyFlags(resIndex, 2);
            }
        } else {
            super.releaseEntryWith(resIndex, rapid, languageFlags);
        }
    }

    /**
     * While async, marks the bank so that the worker thread updates all entries.
     */
    @Override
    protected void onCleared() {
        super.onCleared();

        if (async) {
            synchronized (this) {
                dirty = true;
            }
        }
    }

    public void run() {
        while (!stopped) {
            if (async) {
                boolean updateNow = false;
                // dirty is read and cleared under the lock, so a mark set during an update is kept
                // for the next round.
                synchronized (this) {
                    updateNow = dirty;
                    dirty = false;
                }

                if (updateNow) {
                    updateCounts(0, -1);
                }
            }

            updateAll();

            try {
                // The worker checks about four times a second; stopped is checked only between
                // sleeps.
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
        }
    }
}
