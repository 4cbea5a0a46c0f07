package com.torrazo.embeddedsw.flash.model.internal;

import com.torrazo.embeddedsw.flash.model.IConnectionModel;
import com.torrazo.embeddedsw.launch.model.internal.ElfQueryModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The system ID a download compares with: the one the ELF in use was built for (read by the ELF
 * query model). Its listeners hear of the ELF's system ID changes.
 */
public class ConnectionModel implements IConnectionModel {

	private static ConnectionModel instance;

	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private ConnectionModel() {
		// Added once, for the life of the shared instance, and never removed.
		ElfQueryModel.getInstance().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// Only the ELF's system ID properties are passed on, with the same names and
				// values.
				if (evt.getPropertyName() != null && evt.getPropertyName().startsWith("elfSysId")) //$NON-NLS-1$
					changeSupport.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
			}
		});
	}

	/** @return the shared instance */
	public static synchronized ConnectionModel getInstance() {
		// Under the class lock, so the ELF query model gets only one listener.
		if (instance == null)
			instance = new ConnectionModel();
		return instance;
	}

	public String getCompareSystemIdBase() {
		// Read from the ELF query model on every call; nothing is cached here.
		return ElfQueryModel.getInstance().getElfSysIdBase();
	}

	public String getCompareSystemIdHash() {
		return ElfQueryModel.getInstance().getElfSysIdHash();
	}

	public String getCompareTimestamp() {
		return ElfQueryModel.getInstance().getElfSysIdTimeStamp();
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
