/*
 * Implements a wizard page for importing an existing project folder. It builds controls for the
 * folder location, project name, clean and managed check boxes and a toolchain combo, and binds
 * each one to the shared IModel. When the location or name changes, one listener reads the
 * folder's Makefile type to set the model's canManage and validApp flags, runs the Validator
 * checks and shows the first failure as the page message. When the location changes, a second
 * listener reads the toolchain from the Makefile in a background task and writes it back to the
 * model. The page counts as valid only when no message is set, and Next also needs validApp to be
 * true.
 */
package com.torrazo.sbtgui.project.importer;

import com.torrazo.sbtgui.core.AbstractNios2WizardPage;
import com.torrazo.sbtgui.core.helper.BindingUtils;
import com.torrazo.sbtgui.core.utils.MakefileUtils;
import com.torrazo.sbtgui.project.Activator;
import com.torrazo.sbtgui.project.Messages;
import com.torrazo.sbtgui.project.fieldeditor.PersistentDirectoryFieldEditor;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportWizardPage extends AbstractNios2WizardPage  {
	

	/**
	 * Keys that the Messages instance resolves to the page's localized strings.
	 */
	private static enum Message {
		WIZARD_DESC,
		PROJECT_LOCATION,
		PROJECT_NAME,
		TOOLCHAINCOMBO
	}
	
	private Messages m = new Messages(ImportWizardPage.class);
	
	/**
	 * The model must be passed in here because createControl binds every control to it.
	 */
	public ImportWizardPage(String pageName,IModel model)
	{
		super(pageName);
		this.model=model;
		setTitle(pageName);
		setDescription(m.getString(ImportWizardPage.Message.WIZARD_DESC));
	}
	
	/**
	 * Valid only while no message is shown; changeListener clears the message once all Validator
	 * checks pass.
	 */
	public boolean isValid(){
		if(getMessage()==null){
			return true;
		}
		return false;
	}
	/**
	 * Next is enabled only when there is no message, a following page exists and the model's
	 * validApp flag holds true.
	 */
	public boolean canFlipToNextPage() {
		if(getMessage()==null&&getNextPage()!=null&&(Boolean)model.getValidApp().getValue()){
			return true;
		}
		return false;
	}
	@Override	
	public void createControl(Composite parent) {
		Composite wizard = new Composite(parent, SWT.NONE);
		GridData wizGridData = new GridData(GridData.FILL_HORIZONTAL);
		wizard.setLayoutData(wizGridData);
		GridLayout wizGridLayout = new GridLayout(1, false);
		wizard.setLayout(wizGridLayout);
		
		// Wizard main parts
		//Top fie location selection area
		folderSelectionArea = new Composite(wizard,SWT.NONE);
		GridData fileSelectionData = new GridData(GridData.FILL_HORIZONTAL);
		folderSelectionArea.setLayoutData(fileSelectionData);
		GridLayout folderSelectionLayout = new GridLayout();
		folderSelectionLayout.numColumns=3;
		folderSelectionLayout.makeColumnsEqualWidth=false;
		folderSelectionLayout.marginWidth=0;
		folderSelectionLayout.marginHeight=0;
		folderSelectionArea.setLayout(folderSelectionLayout);
		
		// The chosen directory is saved in the plugin's preference store under
		// "default_import_location".
		editor = new PersistentDirectoryFieldEditor("pdfe",m.getString(Message.PROJECT_LOCATION),folderSelectionArea);
		editor.setPreferenceName("default_import_location");
        editor.setPreferenceStore(Activator.getDefault().getPreferenceStore());
        projectNameField = new StringFieldEditor("projectNameField", m.getString(Message.PROJECT_NAME),
				folderSelectionArea); 
        // Each JFace field editor puts its own GridLayout on the shared parent, sized to its own
        // controls, so the column count is set back to 3 after both editors exist.
        GridLayout lo = (GridLayout) folderSelectionArea.getLayout();
		lo.numColumns=3;
		lo.makeColumnsEqualWidth=false;
		
		//Check box area
		Composite checkComposite = new Composite(wizard,SWT.NONE);
		checkComposite.setLayout(new GridLayout(1,false));

		
		// Create clean checkbox
		clean = new Button(checkComposite,SWT.CHECK);
		clean.setText("Clean project when importing");//TODO externalize
		
		// Create managed check box
		managed = new Button(checkComposite,SWT.CHECK);
		managed.setText("Managed project");//TODO externalize
		
		// Create a toolchain list
		Composite toolChainComposite = new Composite(checkComposite,SWT.NONE);
		GridData toolchainlayout = new GridData(GridData.FILL_HORIZONTAL);
		toolChainComposite.setLayoutData(toolchainlayout);
		toolChainComposite.setLayout(new GridLayout(2,false));
		new Label(toolChainComposite, SWT.NONE).setText(m.getString(Message.TOOLCHAINCOMBO)); 
		toolchaincombo = new Combo(toolChainComposite,SWT.SIMPLE|SWT.READ_ONLY|SWT.DROP_DOWN);
		toolchaincombo.setText(m.getString(Message.TOOLCHAINCOMBO));

		// bind required controls
		BindingUtils.bind(toolchaincombo, model.getToolChainList());
		BindingUtils.bind(toolchaincombo, model.getToolChain(), null);
	
		BindingUtils.bind(managed, model.getManaged(),null);
		BindingUtils.bind(clean, model.getClean(), null);
		
		BindingUtils.bind(projectNameField.getTextControl(folderSelectionArea), model.getProjectName(), null);
		BindingUtils.bind(editor.getTextControl(folderSelectionArea), model.getFileLocation(), null);
        BindingUtils.bindEnabled(managed, model.getCanManage());
        
        // Loaded after binding so the list reaches the combo; the first entry is then selected
        // only if the list is not empty.
        model.loadToolChain();
        
        if(toolchaincombo.getItemCount()>0){
        	toolchaincombo.select(0);
        }      
        
        // listen to changes in the file location and project name
        model.getFileLocation().addChangeListener(changeListener);
        model.getFileLocation().addChangeListener(updateToolchainListener);
        model.getProjectName().addChangeListener(changeListener);
        setControl(wizard);
	}

	private StringFieldEditor projectNameField = null;
	private DirectoryFieldEditor editor;
	private Composite folderSelectionArea = null;
	Button managed = null;
	Button clean = null;
	Combo toolchaincombo = null;   
	/**
	 * @return the projectLocation
	 */
	public String getProjectLocation() {
		// Reads the editor's current text; editor is only set after createControl has run.
		return editor.getStringValue();
	}

	/**
	 * @return the projectName
	 */
	public String getProjectName() {
		return projectNameField.getStringValue();
	}
	/**
	 * Returns null until createControl has built the editor and its parent area.
	 */
	public Text getProjectLocationEditor(){
		if(editor!=null&&folderSelectionArea!=null){
			return editor.getTextControl(folderSelectionArea);
			
		}
		return null;
	}
	public Text getProjectNameField(){
		if(projectNameField!=null&&folderSelectionArea!=null){
			return projectNameField.getTextControl(folderSelectionArea);
			
		}
		return null;
	}
	//model
	protected IModel model=null;
	public IModel getModel(){
		return model;
	}
	
	//change listener
	IChangeListener updateToolchainListener =new IChangeListener() {

		@Override
		public void handleChange(ChangeEvent event) {
			try {
				final File makefile = new File(getModel().getFileLocation().getValue().toString(),"Makefile");
				if(new File(getModel().getFileLocation().getValue().toString(),"Makefile").exists()){
					// Forks to a background thread; the second argument makes the task
					// non-cancelable.
					getWizard().getContainer().run(true,false,new IRunnableWithProgress(){
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							IToolChainHelper.TOOLCHAIN toolchain = null; 
							IToolChainHelper tcHelper = new ToolChainHelper();
							try {
								toolchain=tcHelper.getMakefileToolchain(makefile);
							} catch (IOException e) {
								e.printStackTrace();
								// When the Makefile cannot be read, the fallback depends on the
								// OS: a name such as "Windows 10" lowercases to contain "win" and
								// gives MINGW_GCC4, and any other name gives LINUX_GCC4.
								if(System.getProperty("os.name").toLowerCase().indexOf("win")>=0){
									toolchain = IToolChainHelper.TOOLCHAIN.MINGW_GCC4;
								}else{
									toolchain = IToolChainHelper.TOOLCHAIN.LINUX_GCC4;
								}
								
							}
							// Copied into a final local so the inner Runnable can use it.
							final IToolChainHelper.TOOLCHAIN setToolchain = toolchain;
							// The task runs off the UI thread, so the model update is handed to
							// the observable's realm.
							getModel().getToolChain().getRealm().exec(new Runnable(){
								@Override
								public void run() {
								getModel().setToolChainValue(setToolchain);									
								}
							});
						}
						
					});
				}
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
		}
	};
	IChangeListener changeListener =new IChangeListener() {

		@Override
		public void handleChange(ChangeEvent event) {
			try {
				// An application or library Makefile marks the folder as manageable and a valid
				// app, and any other type clears both flags; on an IOException only canManage is
				// cleared, and validApp keeps its previous value.
				MakefileUtils.MakefileType type=MakefileUtils.extractType( new File(getModel().getFileLocation().getValue()+"/Makefile"));
				if(type==MakefileUtils.MakefileType.APP_MAKEFILE||type==MakefileUtils.MakefileType.LIB_MAKEFILE){
					model.getCanManage().setValue(true);
					model.getValidApp().setValue(true);
				}else{
					model.getCanManage().setValue(false);
					model.getValidApp().setValue(false);
					}
				}catch(IOException ie){
					model.getCanManage().setValue(false);
				}
				
				//Update button states
				if(getWizard().getContainer().getCurrentPage()!=null){
					getWizard().getContainer().updateButtons();
				}
				//update error message
				try{
					// The checks run in order, and the first one that throws stops the rest; its
					// message becomes the page message and the method returns before the message
					// is cleared.
					Validator.validateMakefile(new File(getModel().getFileLocation().getValue()+"/Makefile"));
					Validator.validateProjectPath(new File((String) getModel().getFileLocation().getValue()),ResourcesPlugin.getWorkspace().getRoot().getProjects());
					Validator.validateProjectName((String) getModel().getProjectName().getValue(),ResourcesPlugin.getWorkspace().getRoot().getProjects());
					Validator.validateProjectNameWorkspace(new File((String) getModel().getFileLocation().getValue()),(String) getModel().getProjectName().getValue());
					
				}catch (Exception e1) {
					setMessage(e1.getMessage());
					if(getWizard().getContainer().getCurrentPage()!=null){
						getWizard().getContainer().updateButtons();
					}		
					return;
				}
				// A null message makes isValid true and lets canFlipToNextPage pass its message
				// check.
				setMessage(null);	
				getWizard().getContainer().updateButtons();
				
			}
		};
}
