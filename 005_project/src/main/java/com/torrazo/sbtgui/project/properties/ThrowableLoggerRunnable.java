package com.torrazo.sbtgui.project.properties;

import org.eclipse.core.runtime.ISafeRunnable;

/**
 * 
 * Wraps ISafeRunnable so that exception swallowed by the JFace framework 
 * behind the scenes can be accessed and handled.
 * 
 */
public abstract class ThrowableLoggerRunnable implements ISafeRunnable, Runnable
{
    Throwable t = null;
    
    /**
     * 
     * The Runnable has completed and if a Throwable was thrown, it's available
     * from this call.
     * 
     * @return the Throwable thrown while executing the Runnable
     */
    public Throwable getException()
    {
        return t;
    }
    
    public void handleException(Throwable exception)
    {
        // Only the most recent throwable is kept, and it stays null when the run completed
        // normally.
        t = exception;
    }
}
