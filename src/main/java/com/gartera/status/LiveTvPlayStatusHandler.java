package com.gartera.status;

/**
 * Live TV play status handler
 */
public abstract class LiveTvPlayStatusHandler {
    /**
     * Get the status of live TV
     *
     * @return live TV play status
     */
    public abstract LiveTvPlayStatus getStatus();


    /**
     * Handle Start
     */
    public abstract void start();

    /**
     * Handle End
     */
    public abstract void stop();
}
