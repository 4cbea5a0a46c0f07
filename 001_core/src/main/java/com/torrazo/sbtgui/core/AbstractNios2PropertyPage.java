/*
 * Base for property pages that resolve their element to a workspace project and its folder on
 * disk, send the help request to a new help launcher, and can disable the page's composite, which
 * subclasses must assign first.
 */
package com.torrazo.sbtgui.core;

import com.torrazo.sbtgui.core.helper.INios2HelpLauncher;
import com.torrazo.sbtgui.core.helper.Nios2HelpLauncher;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PropertyPage;

public abstract class AbstractNios2PropertyPage extends PropertyPage {

   protected Composite composite;

   public AbstractNios2PropertyPage() {
      super();
   }

   public void performHelp() {
      getHelpLauncher().launch();
   }

   protected INios2HelpLauncher getHelpLauncher() {
      return new Nios2HelpLauncher();
   }

   protected IProject getProject() {
      IAdaptable adaptable = getElement();

      // The element is used as is when it is a project; otherwise it is asked to adapt to one,
      // which may yield null.
      if (adaptable == null)
         return null;
      else if (adaptable instanceof IProject)
         return (IProject) adaptable;
      else
         return (IProject) adaptable.getAdapter(IProject.class);
   }

   protected File getProjectDir() {
      IProject project = getProject();

      if (project == null)
         return null;

      return project.getLocation().toFile();
   }

   /**
    * Returns null when the composite is unset, disposed or already disabled, so callers must check
    * for null before restoring the saved state.
    */
   protected ControlEnableState disableComposite() {
      if (composite != null && !composite.isDisposed() && composite.isEnabled())
         return ControlEnableState.disable(composite);
      else
         return null;
   }

   protected IResourceRuleFactory getRuleFactory() {
      return ResourcesPlugin.getWorkspace().getRuleFactory();
   }
}
