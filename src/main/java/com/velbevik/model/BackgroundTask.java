package com.velbevik.model;

/**
 * {@code Runnable} with enabled/finished flags for use in background jobs
 */
public abstract class BackgroundTask implements Runnable
{
    protected String  name;
    /**
     * The flags are plain public fields; this class never changes them itself.
     */
    public boolean    enabled  = true;
    public boolean    finished;

    public BackgroundTask(String name)
    {
        this.name = name;
    }
}
