package com.torrazo.sbtgui.core.commandline.model;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * Scheduling rule of the jobs that update a makefile's source list: such jobs run one at a time.
 */
public class MakefileUpdateRule implements ISchedulingRule {

    public boolean contains(ISchedulingRule rule) {
        return rule == this;
    }

    /**
     * Only the same instance conflicts, so the jobs must share one to run one at a time.
     */
    public boolean isConflicting(ISchedulingRule rule) {
        return rule == this;
    }
}
