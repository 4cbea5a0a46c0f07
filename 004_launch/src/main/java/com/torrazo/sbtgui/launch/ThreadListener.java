package com.torrazo.sbtgui.launch;

//notified when a thread has completed
public interface ThreadListener {
    void threadComplete(Thread thread);
}
