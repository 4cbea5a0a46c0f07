/*
 * Holds the ModelSim launch settings as bean properties: project, ELF file, SPD file, ModelSim
 * path, and a use-default flag with its inverse. Every change is announced through
 * PropertyChangeSupport, so bound controls can follow it. Each setter stores the new value and
 * fires an event with the old and new values. setUseDefault also sets the inverted flag, which
 * keeps the two flags opposite. The model is also a listener: when it receives an event, it
 * re-fires the named property with a null old value, so its own listeners are notified even when
 * the value is unchanged.
 */
package com.torrazo.sbtgui.launch.modelsim2.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ModelsimLaunchConfigurationModel implements PropertyChangeListener {
	
	/**
	 * All the add, remove and fire methods share this one support object, with the model as the
	 * event source.
	 */
	private PropertyChangeSupport propertyChangeSupport=new PropertyChangeSupport(this);
	
    public void addPropertyChangeListener(PropertyChangeListener listener)
	     {
	        propertyChangeSupport.addPropertyChangeListener(listener);
	     }
	  
	    public void removePropertyChangeListener(PropertyChangeListener listener)
	     {
	        propertyChangeSupport.removePropertyChangeListener(listener);
	     }
	  
	    public void addPropertyChangeListener(java.lang.String propertyName,PropertyChangeListener listener){
	        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	     }
	    
	    public void removePropertyChangeListener(java.lang.String propertyName,PropertyChangeListener listener){
	        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	     }
	  
	    protected void firePropertyChange(String propertyName,Object oldValue,Object newValue)
	     {
	        propertyChangeSupport.firePropertyChange(propertyName,oldValue,
	           newValue);
	     }
    
    private String project;
    private String elfFile;
    private String spdFile;
    private String modelsimPath;
    /**
     * useDefault starts true, and useDefaultInverted starts false. Field initialisers run in
     * declaration order, so the second reads the first.
     */
    private boolean useDefault = true;
    private boolean useDefaultInverted = !useDefault;
 
    /**
     * Attribute keys under which the launch delegate reads these settings from the configuration.
     * They differ from the short names, such as "project", that the change events carry.
     */
    public static String PROJECT_PROPERTY = "modelsimLaunchConfigurationModelProjectProperty";
    public static String ELF_FILE_PROPERTY = "modelsimLaunchConfigurationModelElfFileProperty";
    public static String SPD_FILE_PROPERTY = "modelsimLaunchConfigurationModelSpdFileProperty";
    public static String MODELSIM_PATH_PROPERTY = "modelsimLaunchConfigurationModelModelsimPathProperty";
    public static String USE_DEFAULT_PROPERTY = "modelsimLaunchConfigurationModelUseDefaultProperty";
    
    public String getProject() {
		return project;
	}
    public void setProject(String value) {
	       // The old value is kept in a local for the event, because PropertyChangeSupport drops
	       // an event whose old and new values are equal and non-null.
	       String project = this.project;
	       this.project = value;
            propertyChangeSupport.firePropertyChange("project", project, value);
	}
    
    public String getElfFile() {
		return elfFile;
	}
    public void setElfFile(String value) {
	       String elfFile = this.elfFile;
	       this.elfFile = value;
           propertyChangeSupport.firePropertyChange("elfFile", elfFile, value);
	}
    
    public String getSpdFile() {
		return spdFile;
	}
    public void setSpdFile(String value) {
	       String spdFile = this.spdFile;
	       this.spdFile = value;
           propertyChangeSupport.firePropertyChange("spdFile", spdFile, value);
	}
    
    public String getModelsimPath() {
		return modelsimPath;
	}
    public void setModelsimPath(String value) {
	       String modelsimPath = this.modelsimPath;
	       this.modelsimPath = value;
           propertyChangeSupport.firePropertyChange("modelsimPath", modelsimPath, value);
	}
    
    public boolean getUseDefault() {
		return useDefault;
	}
    public void setUseDefault(boolean value) {
	       boolean useDefault = this.useDefault;
	       this.useDefault = value;
           // The boolean overload fires only when the value really changes, but the inverse below
           // is updated either way.
           propertyChangeSupport.firePropertyChange("useDefault", useDefault, value);
           
           // in the same change event, update the inverted value
           this.setUseDefaultInverted(!value);
	}
    
    public void setUseDefaultInverted(boolean value) {
	       boolean useDefaultInverted = this.useDefaultInverted;
	       this.useDefaultInverted = value;
           propertyChangeSupport.firePropertyChange("useDefaultInverted", useDefaultInverted, value);
	}
    
    public boolean getUseDefaultInverted() {
		return useDefaultInverted;
	}

	/**
	 * Each matching name is re-fired with null as the old value, so PropertyChangeSupport never
	 * suppresses it; a name that matches nothing fires no event.
	 */
	public void propertyChange(PropertyChangeEvent event) {
		String propertyName = event.getPropertyName();
		if (propertyName.equals("project"))
			propertyChangeSupport.firePropertyChange("project", null,
					this.project);
		if (propertyName.equals("elfFile"))
			propertyChangeSupport.firePropertyChange("elfFile", null,
					this.elfFile);
		if (propertyName.equals("spdFile"))
			propertyChangeSupport.firePropertyChange("spdFile", null,
					this.spdFile);
		if (propertyName.equals("modelsimPath"))
			propertyChangeSupport.firePropertyChange("modelsimPath", null,
					this.modelsimPath);
		if (propertyName.equals("useDefault"))
			propertyChangeSupport.firePropertyChange("useDefault", null,
					this.useDefault);
		if (propertyName.equals("useDefaultInverted"))
			propertyChangeSupport.firePropertyChange("useDefaultInverted", null,
					this.useDefaultInverted);
	}
}
