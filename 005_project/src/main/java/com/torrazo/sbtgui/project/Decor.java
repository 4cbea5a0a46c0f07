/*
 * Decorates C elements in the resource tree with a top-right overlay icon chosen by a persistent
 * property on the resource's project, keyed by the resource's full path. Resources that have the
 * property get one icon, and files without it get another. Decoration happens only when the
 * resource has no project or its project has the managed nature. refresh asks viewers to relabel
 * by firing a label-provider-changed event on the display thread.
 */
package com.torrazo.sbtgui.project;

import org.eclipse.cdt.core.model.ICElement;
import org.eclipse.cdt.utils.Platform;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;

public class Decor extends LabelProvider
implements ILightweightLabelDecorator {

	public void decorate(Object element, IDecoration decoration) {
		IResource resource = (IResource)element;
		// Only resources that adapt to a C element are considered; anything else gets no overlay.
		if (resource.getAdapter(ICElement.class) != null) {
			/* Look up the property persisted on the project for this resource. */
			String name = null;
			// A failed property lookup leaves name null, so a file then falls through to the
			// excluded-icon branch below.
			try {
				if (resource.getProject() != null) {
					name = resource.getProject().getPersistentProperty(new QualifiedName("com.torrazo.sbtgui.linkkvp", resource.getFullPath().toString()));
				}
			} catch (CoreException e) {
			}
			try {
				if (resource.getProject() == null || resource.getProject().hasNature("com.torrazo.sbtgui.project.SBTGUIManagedNature")) {
					if (name != null) {
						ImageDescriptor image = ImageDescriptor.createFromURL(
							Platform.getBundle("com.torrazo.sbtgui.project").getResource("icons/sbtgui_persp.gif"));

						decoration.addOverlay(image, IDecoration.TOP_RIGHT);
					} else if (resource instanceof IFile) {
						ImageDescriptor image = ImageDescriptor.createFromURL(
							Platform.getBundle("com.torrazo.sbtgui.project").getResource("icons/sbtgui_excluded.gif"));

						decoration.addOverlay(image, IDecoration.TOP_RIGHT);
					}
				}
			} catch (CoreException e) {
			}
		}
	}

	public static Decor getNiosIIBuildDecor(){
		IDecoratorManager manager = Activator.getDefault().getWorkbench().getDecoratorManager();
		manager.getEnabled("");
		return (Decor) manager.getBaseLabelProvider("com.torrazo.sbtgui.project.nios2builddecorator");
	}

	public void refresh(){
		// The event's source is the instance the decorator manager holds for the registered
		// decorator ID, and it is fired through asyncExec so listeners run on the display thread.
		final LabelProviderChangedEvent e = new LabelProviderChangedEvent(getNiosIIBuildDecor());
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				fireLabelProviderChanged(e);
			}
		});
	}

	public void dispose() {
	}

}
