package com.teltador.lib.ntp;

import com.teltador.lib.log.Logger;

/**
 * The Class TimeSync. Keeps a network time value refreshed from NTP servers.
 */
public final class TimeSync {

    /**
     * The instance.
     */
    private static TimeSync instance;

    /**
     * The servers.
     */
    private static String[] servers = {
            "ntp.sjtu.edu.cn", "0.cn.pool.ntp.org", "1.cn.pool.ntp.org",
    };

    /**
     * The offset.
     */
    public long offset = 0;

    /**
     * The sync interval ms.
     */
    private static int syncIntervalMs = 60000;

    /**
     * The sync thread.
     */
    public SyncThread syncThread;

    /**
     * The steps between fetches.
     */
    private static int maxSteps = 10;

    /**
     * Instantiates a new time sync.
     */
    private TimeSync() {

    }

    /**
     * Gets the single instance of TimeSync.
     *
     * @return single instance of TimeSync
     */
    public static TimeSync getInstance() {
        if (instance == null) {
            instance = new TimeSync();
        }
        return instance;
    }

    /**
     * Fetch network time.
     *
     * @return the long
     */
    private static long fetchNetworkTime() {
        // Stays -1 when every server fails; the sync loop then retries on its next pass.
        long networkTime = -1;
        int i;
        for (i = 0; i < servers.length; i++) {
            try {
                NtpClient client = new NtpClient();
                if (client.query(servers[i])) {
                    networkTime = client.offset;
                    break;
                }
            } catch (Exception e) {
                Logger.errorWithTrace("base", e);
            }
        }

        return networkTime;
    }

    /**
     * The Class SyncThread.
     */
    public final class SyncThread extends Thread {

        /**
         * The steps since the last fetch.
         */
        private int stepCount = 0;

        /**
         * Instantiates a new sync thread.
         */
        public SyncThread() {
            super();
        }

        @Override
        public final void run() {
            while (true) {
                // Between fetches the time advances by the sleep interval; after 10 such steps, or
                // while offset is not positive, a real fetch runs.
                if (offset > 0 && stepCount < maxSteps) {
                    offset += syncIntervalMs;
                    stepCount++;
                } else {
                    offset = fetchNetworkTime();
                    stepCount = 0;
                }

                try {
                    // Drift accumulates because the sleep may run longer than syncIntervalMs while
                    // offset still gains exactly that much.
                    Thread.sleep(syncIntervalMs);
                } catch (Exception e) {
                    Logger.errorWithTrace("base", e);
                }

            }

        }
    }

}
