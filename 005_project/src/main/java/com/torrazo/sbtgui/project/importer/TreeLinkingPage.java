/*
 * Shows a checkbox tree of the files under the model's file location and keeps the model's
 * link-file set in step with the checked items. createControl builds the viewer and registers two
 * listeners. When the location changes, the tree is rebuilt from a FileTreeContentProvider and the
 * set is bound to it. Included sources outside both the location and the project are then
 * pre-checked and also recorded in the prechange set. When the set changes, each linked file is
 * checked against project members, the location's ancestors and the other linked files, and any
 * error becomes the page message. The location value must be set before either listener fires.
 */
package com.torrazo.sbtgui.project.importer;

import com.torrazo.sbtgui.core.AbstractNios2WizardPage;
import com.torrazo.sbtgui.core.helper.BindingUtils;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.makefile.FileTreeContentProvider;
import com.torrazo.sbtgui.project.makefile.FileTreeLabelProvider;
import com.torrazo.sbtgui.project.makefile.FileVisitor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TreeLinkingPage extends AbstractNios2WizardPage
{

	/**
	 * Optional; while it is null, inProject skips the resource scan and the set listener looks for
	 * name clashes in the location directory instead of the project.
	 */
	protected IProject project = null;

	public void setProject(IProject project)
	{
		this.project = project;
	}

	public IProject getProject()
	{
		return this.project;
	}

	private enum Message
	{
		WIZARD_DESC,
		PROJECT_LOCATION,
		PROJECT_NAME,
		PAGE_USAGE;
	}
	
	private Messages m = new Messages(TreeLinkingPage.class);
	
	protected IModel model = null;
	
	public IModel getModel()
	{
		return model;
	}

	public TreeLinkingPage(String pageName, IModel model)
	{
		super(pageName);
		this.model = model;
	    setTitle(pageName);
	    setDescription(m.getString(Message.WIZARD_DESC));
	}

	/**
	 * The set listener reports errors through setMessage, so any non-null message makes the page
	 * invalid until setMessage(null) clears it.
	 */
	public boolean isValid()
	{
	    if (getMessage() == null) 
	      return true;
	    else
	    	return false;
	}
	
	/**
	 * Depends only on a next page existing, not on isValid.
	 */
	public boolean canFlipToNextPage()
	{
		if (this.getNextPage() != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Created in createControl and used by the location listener, so createControl must run before
	 * the location changes.
	 */
	CheckboxTreeViewer tv = null;
	FileTreeLabelProvider labelProvider = null;
	public void createControl(Composite parent)
	{
		Composite wizard = new Composite(parent, SWT.NONE);
	    GridData wizGridData = new GridData(GridData.FILL_HORIZONTAL);
	    wizard.setLayoutData(wizGridData);

	    GridLayout wizGridLayout = new GridLayout(1, false);
	    wizard.setLayout(wizGridLayout);
	    
	    Label label = new Label(wizard, SWT.NONE);
	    label.setText(m.getString(Message.PAGE_USAGE));
	    
	    tv = new CheckboxTreeViewer(wizard);

	    tv.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
	    
	    // Registered here, after the viewer exists, so the location listener never sees a null
	    // viewer.
	    model.getFileLocation().addChangeListener(fileLocationChangeListener);
	    model.getLinkFiles().addSetChangeListener(listener);
	    
	    setControl(wizard);
	}
	
	/**
	 * Hides any file that is the location or lies beneath it by walking up the parents with plain
	 * File.equals, without canonical paths. With location /w/p, /w/p/src/a.c reaches /w/p and is
	 * hidden, while /w/lib/b.c is shown. Elements that are not Files are always shown.
	 */
	ViewerFilter vfilter = new ViewerFilter()
	{
		@Override
		public boolean select(Viewer viewer, Object parentElement,
				Object element)
		{
			if (element instanceof File)
			{
				File myfile = (File) element;
				
				while (myfile != null)
				{
					if (new File(model.getFileLocation().getValue().toString()).equals(myfile))
						return false;
					
					myfile = myfile.getParentFile();
				}
				
				return true;
			}
			return true;
		}
	};
	
	/**
	 * Returns True if the file already existed in the project path.
	 */
	protected boolean inProject(File file)
	{
		// The first test walks up canonical parents and returns true when the file is the location
		// or lies under it. The second test compares the file with the location of each resource
		// that the visitor collects from the project.
		File projectLocation = new File(model.getFileLocation().getValue()
				.toString());
		File iFile = file;
		try
		{
			// If canonicalization fails, the raw path is used and the walk still runs.
			iFile = file.getCanonicalFile();
		} catch (IOException e1)
		{
			e1.printStackTrace();
		}

		// Root folder of a drive does not have any parent.
		while (iFile != null)
		{
			try
			{
				if (iFile.getCanonicalFile().equals(projectLocation.getCanonicalFile()))
					return true;
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			iFile = iFile.getParentFile();
		}

		iFile = file;

		// Or check if the file is already a resource of the project.

		FileVisitor visitor = new FileVisitor();

		if (project != null)
		{
			try
			{
				project.accept(visitor);
			} catch (CoreException e1)
			{
				e1.printStackTrace();
			}
		}

		for (Object obj : visitor.resources)
		{
			IResource resource = (IResource) obj;
			// This is compared with the original, non-canonical file, so the same path written
			// differently (for example with "..") does not match.
			File f = new File(resource.getLocationURI().getPath());

			if (f.equals(iFile))
				return true;
		}

		return false;
	}

	/**
	 * Returns true if the file is a parent of project location.
	 */
	protected boolean isParentOfProject(File file)
	{
		// True when the file is the location or any ancestor of it. With location /w/p, /w gives
		// true and /w/p/src gives false.
		File projectLocation = new File(model.getFileLocation().getValue()
				.toString());

		while (projectLocation != null)
		{
			try
			{
				if (projectLocation.getCanonicalFile().equals(file.getCanonicalFile()))
					return true;
			} catch (IOException e)
			{
				e.printStackTrace();
			}
			projectLocation = projectLocation.getParentFile();
		}

		return false;
	}
	
	FileTreeContentProvider treeContentProvider = null;
	IChangeListener fileLocationChangeListener = new IChangeListener()
	{
		
		@Override
		public void handleChange(ChangeEvent event)
		{
			// Cleared first so selections from the previous location do not survive; the clear
			// also triggers the set listener.
			model.getLinkFiles().clear();
			
			try
			{
				treeContentProvider = new FileTreeContentProvider(model
						.getFileLocation().getValue().toString());
				
			} catch (IOException e)
			{
				// If the provider cannot be built, the viewer keeps its old provider and the set
				// stays empty.
				return;
			}
			
			tv.setContentProvider(treeContentProvider);
			
			labelProvider = new FileTreeLabelProvider(treeContentProvider.getAllIncluded());
			labelProvider.setPreserveCase(true);
			labelProvider.projectLocation = model.getFileLocation().getValue().toString();
			
			tv.setLabelProvider(labelProvider);
			tv.setInput("dummy");
			
			BindingUtils.bind(tv, model.getLinkFiles());
			
			tv.addFilter(vfilter);
			
			// Absolute entries are used as given, while relative ones are resolved against the
			// location and canonicalized. An entry is pre-checked only if it is neither an
			// ancestor of the location nor inside the location or the project. With location /w/p,
			// "../lib/x.c" becomes /w/lib/x.c and is added, while "src/a.c" becomes /w/p/src/a.c
			// and is skipped.
			ArrayList<String> sourceFiles = treeContentProvider.getAllIncluded();
			
			for (String sourceFile : sourceFiles)
			{
				if (new File(sourceFile).isAbsolute())
				{
					if (!(isParentOfProject(new File(sourceFile)) || inProject(new File(sourceFile))))
					{
						model.getLinkFiles().add(new File(sourceFile));
						// The prechange set receives the same files, recording the initial
						// selection.
						model.getLinkFilesPrechange().add(new File(sourceFile));
					} 
				}
				else 
				{
					try
					{
						if (!(isParentOfProject(
								new File(model.getFileLocation().getValue().toString(), sourceFile).getCanonicalFile())
								|| inProject(
										new File(model.getFileLocation()
										.getValue().toString(), sourceFile)
										.getCanonicalFile())))
						{
							model.getLinkFiles().add(
									new File(new File(model.getFileLocation()
											.getValue().toString(), sourceFile)
											.getCanonicalPath()));
							model.getLinkFilesPrechange().add(
									new File(model.getFileLocation()
											.getValue().toString(), sourceFile)
											.getCanonicalFile());
						}
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			// Expanded so that every pre-checked entry is visible.
			tv.expandAll();
		}
	};
	
	/**
	 * Runs three passes over the set. A name clash or an overlap with the location returns at once
	 * with an error message. Otherwise the message is cleared and the files are then checked
	 * pairwise for parent/child links.
	 */
	ISetChangeListener listener = new ISetChangeListener() 
	{
    	public void handleSetChange(SetChangeEvent event) {
    		IObservableSet files = event.getObservableSet();
    		
    		for (Object obj : files) {
	    		if (obj instanceof File) {
	    			File file = (File)obj;
	    			
	    			if (project != null) {
		    			// Only the file name is compared against the project root, so /a/x.c and
		    			// /b/x.c both clash with a root-level x.c.
		    			if (project.getFile(file.getName()).exists()) {
		    				setMessage("File "+file.getName()+" exists in file system, " +
		    						"please remove the file from the file system or uncheck the file");
		    		  		getWizard().getContainer().updateButtons();
		    				return;
		    			}
		    			
		    			if (project.getFolder(file.getName()).exists()) {
		    				setMessage("Folder "+file.getName()+" exists in file system, " +
		    						"please remove the file from the file system or uncheck the file");
		    		  		getWizard().getContainer().updateButtons();
		    				return;
		    			}
	    			} else {
	    				if (new File(model.getFileLocation().getValue().toString(), file.getName()).exists()) {
		    				setMessage("File "+file.getName()+" exists in file system, " +
		    						"please remove the file from the file system or uncheck the file");
		    		  		getWizard().getContainer().updateButtons();
		    				return;
		    			}
	    			}
	    			
	    			// You may not link a folder that overlaps your project folder

	    			
	    			File projectTemp = null;
	    			try
					{
						// If canonicalization fails, projectTemp stays null and the overlap loop
						// below does not run.
						projectTemp = new File(model.getFileLocation()
								.getValue().toString()).getCanonicalFile();
					} catch (IOException e1)
					{
						e1.printStackTrace();
					}
	    			// Rejects a file that is the location or any ancestor of it.
	    			while (projectTemp != null) {
	    				
	    				try
						{
							if (file.getCanonicalFile().equals(projectTemp)) {
								setMessage("You may not link a folder that overlaps your project folder");
			    		  		if (getWizard().getContainer().getCurrentPage() != null)
			    		  			getWizard().getContainer().updateButtons();
								return;
							}
						} catch (IOException e)
						{
							e.printStackTrace();
						}
						projectTemp = projectTemp.getParentFile();
	    			}
	    		}
    		}
    		
			// Reached only when no file failed the checks above. The parent-link pass below may
			// set a message again without returning, so the last conflicting pair found is the one
			// shown.
			setMessage(null);
			if (getWizard().getContainer().getCurrentPage() != null)
				getWizard().getContainer().updateButtons();
			
			// Check if there are any files with parent link
			IObservableSet linkFiles = model.getLinkFiles();
			
			// Two copies of the same set are compared pairwise. Pairs that are canonically the
			// same file are skipped, and the comparator then climbs its ancestors. With /w/lib and
			// /w/lib/x.c both linked, the comparator /w/lib/x.c climbs to /w/lib and the error is
			// set.
			Object files2[] = linkFiles.toArray();
			Object files2Comparator[] = linkFiles.toArray();
			
			// Check if files that is connected to a parent.
			for (Object obj : files2)
			{
				File file = (File) obj;
				
				for (Object obj1 : files2Comparator)
				{
					File comparator = (File)obj1;
					
					// Keeps the original child for the message, because comparator is overwritten
					// while climbing.
					File comparatorTemp = (File)obj1;
					
					try
					{
						if (!file.getCanonicalFile().equals(comparator.getCanonicalFile()))
						{
							while (comparator != null) {
								try
								{
									if (comparator.getCanonicalFile().equals(file.getCanonicalFile()))
									{
										setMessage("You may not link a file with it's parent. Error found at:\n"+
									file.getAbsolutePath()+" with the child "+comparatorTemp.getAbsolutePath());
										
							    		  if (getWizard().getContainer() != null)
							    		  		getWizard().getContainer().updateButtons();
									}
								} catch (IOException e)
								{
									e.printStackTrace();
								}
								comparator = comparator.getParentFile();
							}
						}
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
    	}
    };
}
