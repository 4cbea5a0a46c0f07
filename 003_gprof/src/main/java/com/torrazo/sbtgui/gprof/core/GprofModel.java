package com.torrazo.sbtgui.gprof.core;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * Base class for gprof models. This class does a bunch of basic error handling
 * and subprocess monitoring. Its subclasses know how to create the data
 * and update internal fields. <b>WARNING:</b> Models aren't thread safe.
 * Using models requires encapsulation. <b>Threading Requirements:</b>
 * Object methods should only be called on the UI thread with the exception of
 * addListener and removeListener which may be used safely from background
 * threads.
 */
public abstract class GprofModel implements IGprofModel {

	/**
	 * Initializes object to indicate that no data source has been selected.
	 */
	public GprofModel() {
		updateData("No Data");
	}
	
	GprofModel(String resName) {
		try {
			ByteArrayOutputStream results = new ByteArrayOutputStream();
			// Loads canned gprof output from a classpath resource and builds the model
			// synchronously, without running gprof. Any failure becomes the message text.
			InputStream gout = new BufferedInputStream(getClass().getResourceAsStream(resName));
			byte [] buff = new byte[1024];
			for(int nread = gout.read(buff); nread != -1; nread = gout.read(buff)) {
				results.write(buff, 0, nread);
			}
			gout.close();
			// A null file means the loader's constructor starts no process, so only buildModel is
			// used here.
			ModelLoader l = createModelLoader(null);
			Object m = l.buildModel(results.toByteArray());
			updateData(m);
		} catch(Throwable t) {
			updateData(t.getMessage());
		}
	}

	/**
	 * To allow us to use the methods of the concrete classes, we use the
	 * method pattern.
	 * @param data new model data (if one is loaded.)
	 */
	protected abstract void setData(Object data);
	
	/**
	 * @return fresh instance of the model loader (to be run).
	 * @param gmon_out source of data (or null)
	 */
	protected abstract ModelLoader createModelLoader(IFile gmon_out) throws CoreException;
	
	private synchronized void updateData(Object data) {
		// A String argument is a user-facing message and clears the data. Any other value,
		// including null, becomes the model data.
		if(data instanceof String) {
			msg = (String) data;
			setData(null);
		} else {
			msg = null;
			setData(data);
		}
		notifyListeners();
	}
	
	public String getMessage() {
		return msg;
	}
	
	public boolean isLoading() {
		if(runningJob != null) {
			return true;
		}
		return false;
	}
	
	public synchronized void setInput(IFile gmon_out) {
		// The old job may still finish. Its results are dropped because installModel and
		// gprofFailure only act while runningJob still refers to that same job.
		if(runningJob != null) {
			runningJob.setName("canceled gprof command");
			runningJob.cancel();
		}
		if(gmon_out != null) {
			updateData("Loading Data... ");
			try {
				runningJob = createModelLoader(gmon_out);
				runningJob.setPriority(Job.SHORT);
				runningJob.schedule();
			} catch(CoreException ce) {
				runningJob = null;
				updateData("Can't load graph: " + ce.getMessage());
			}
		} else {
			runningJob = null;
			updateData("No Data");
		}
	}
	
	public synchronized void addListener(IPropertyChangeListener l) {
		listeners.add(l);
	}
	
	public synchronized void removeListener(IPropertyChangeListener l) {
		listeners.remove(l);
	}
	
	private synchronized void notifyListeners() {
		int n = listeners.size();
		for(int i=0; i < n; i++) {
			((IPropertyChangeListener) listeners.get(i)).propertyChange(null);
		}
	}
	
	private Job runningJob;
	private final List listeners = new ArrayList();
	private String msg;

	/*
	 * Private sub-classes
	 */
	protected abstract class ModelLoader extends GprofRunner {
		
		public ModelLoader(String[] args, IFile gmon_out) throws CoreException {
			super(args,  gmon_out);
		}

		/**
		 * Installs the model if it has not been canceled.
		 * @param m model is already instantiate and configured
		 */
		protected final void installModel(Object m) {
			synchronized(GprofModel.this) {
				// Runs on the display thread after the job has finished. A loader replaced by a
				// later setInput call does nothing here.
				if(runningJob == this) {
					updateData(m);
					runningJob = null;
				}
			}
		}
		
		protected final void gprofFailure(byte[] results, int exitCode) {
			synchronized(GprofModel.this) {
				if(runningJob == this) {
					updateData(new String(results));
					runningJob = null;
				}
			}
		}
	}
}
