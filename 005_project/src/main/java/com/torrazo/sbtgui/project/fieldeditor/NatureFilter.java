/*
 * Accepts an object only if it is an IProject that has the given nature and is not the excluded
 * project; null, non-projects, and projects whose nature lookup throws CoreException are all
 * rejected.
 */
package com.torrazo.sbtgui.project.fieldeditor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.IFilter;

public class NatureFilter implements IFilter {
    private IProject excludedProject = null;
    private String nature = null;

    public NatureFilter(String nature) {
        this(nature, null);
    }

    public NatureFilter(String nature, IProject excludedProject) {
        // The nature id is required; a null one throws NullPointerException here at construction.
        if (nature == null) {
            throw new NullPointerException();
        }
        this.nature = nature;
        this.excludedProject = excludedProject;
    }

    @Override
    public boolean select(Object toTest) {
        if (toTest == null) {
            return false;
        }

        // This runs before the type test; with no excluded project, equals(null) is false, so
        // nothing is excluded.
        if (toTest.equals(excludedProject)) {
            return false;
        }

        if (toTest instanceof IProject) {
            IProject project = (IProject) toTest;
            try {
                if (!project.hasNature(nature))
                    return false;
            } catch (CoreException e) {
                return false;
            }
        } else
            return false;

        return true;
    }
}
