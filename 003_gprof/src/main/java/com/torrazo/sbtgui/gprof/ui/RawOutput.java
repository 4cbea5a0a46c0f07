/*
 * A read-only text editor that shows gprof output for a gmon.out file as plain text. When a file
 * is opened, RawOutputProvider records it, gives its document to a DocumentAdapter, publishes the
 * file as the active profile data, switches to the gprof perspective and loads the output. The
 * DocumentAdapter runs a ModelLoader with the editor's current arguments and writes either the
 * model's message or the raw text into the document. displayTimestamp holds the file's stamp at
 * the last load, so gaining focus reloads only when gmon.out has changed.
 */
package com.torrazo.sbtgui.gprof.ui;

import com.torrazo.sbtgui.gprof.Activator;
import com.torrazo.sbtgui.gprof.core.GprofModel;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;

public class RawOutput extends TextEditor {

	public RawOutput() {
		setDocumentProvider(new RawOutputProvider());
		args = defaultArgs;
	}

	/*
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#isDirty()
	 */
	public boolean isDirty() {
		// Always clean, so closing never asks to save output that is derived from gmon.out.
		return false;
	}

	/*
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		super.setFocus();
		// Each focus republishes this editor's file, so the other gprof views follow the editor
		// last focused.
		setActiveProfileData();
	}
	
	protected void setActiveProfileData() {
		RawOutputProvider rop = (RawOutputProvider) getDocumentProvider();
		IFile gmon_out = rop.getProfileData();
		// propagate the current gmon.out file to the gnu profiler plugin
		Activator.getDefault().getProfileData().setInput(gmon_out);
		// Reloads only when the file's stamp differs from the one recorded by the last
		// regenerateOutput.
		if (displayTimestamp != gmon_out.getModificationStamp())
			rop.regenerateOutput();
		
		// Look up the project's ELF file to compare its timestamp
		// with the gmon.out file.
		IProject proj = gmon_out.getProject();
		// Only the first ELF entry is compared; a null first entry skips the check.
		File[] elfFiles = Activator.getElfFiles(proj.getName());
		if (elfFiles[0] != null) {
			String elfPath = elfFiles[0].getPath().toString();
			IResource resource = proj.findMember(elfPath);
			if (resource instanceof IFile) {
				File elfFile = ((IFile) resource).getLocation().toFile();
				File gmonFile = gmon_out.getLocation().toFile();
				// Warn the user when the ELF is newer than gmon.out, but
				// only once per ELF timestamp.
				long elfTimestamp = elfFile.lastModified();
				// Example: ELF modified at 2000 ms, gmon.out at 1000 ms warns and stores 2000;
				// later focus changes stay silent until the ELF gets another timestamp.
				// lastTimestampWarned starts at 0.
				if (elfTimestamp > gmonFile.lastModified()) {
					if (elfTimestamp != lastTimestampWarned) {
						lastTimestampWarned = elfTimestamp;
						String msg = "executable is newer than gmon.out";
						MessageDialog.openWarning(Activator.getActiveWorkbenchShell(),
								msg, msg);
					}
				}
			}
		}
	}
	
	public String getArguments() {
		// Joins with commas and no spaces: {"-b", "-q"} gives "-b,-q"; an empty array gives "".
		String delimited = "";
		for (int i = 0; i < args.length; i++) {
			if (i != 0) 
				delimited += ",";
			delimited += args[i];
		}
		return delimited;
	}

	public void setArguments(String delimited) {
		delimited = delimited.trim();
		// A blank string gives no arguments; otherwise " -b , -q " is trimmed and split on commas
		// with any surrounding whitespace into {"-b", "-q"}. The output is then reloaded with the
		// new arguments.
		if (delimited.trim().length() == 0)
		    args = new String[0];
		else 
            args = delimited.split("\\s*,\\s*");
		((RawOutputProvider) getDocumentProvider()).regenerateOutput();
	}

	// We wish to display results only in the context of our active
	// perspective
	protected void checkPerspective() {
		String desiredID = GprofPerspective.class.getName();
		IWorkbenchPartSite site = getSite();
		if (site != null) {
		    IWorkbenchPage page = site.getPage();
            // A page with no perspective counts as "", which never matches, so the switch is
            // attempted.
            String id = (page.getPerspective() != null ? page.getPerspective().getId() : "");
		    if (! desiredID.equals(id)) {
		        IWorkbench workbench = PlatformUI.getWorkbench();
		        try {
		            workbench.showPerspective(desiredID, Activator.getActiveWorkbenchWindow());
		        } catch (WorkbenchException e) {
		        }
		    }
		}
	}
	
	// arguments
	private String[] args;
	/**
	 * Stamp of the ELF file last warned about, so each newer ELF warns only once.
	 */
	private long lastTimestampWarned;
	private long displayTimestamp;

	private static final String[] defaultArgs = new String[] {
	};

	public class RawOutputProvider extends FileDocumentProvider {
		public RawOutputProvider() {
			adapter = new DocumentAdapter();
		}

		protected IDocument createDocument(Object element)
				throws CoreException {
			IDocument document = super.createDocument(element);
			return document;
		}

		/**
		 * Always read-only, which keeps the generated output from being edited.
		 */
		public boolean isReadOnly(Object element) {
			return true;
		}

		protected boolean setDocumentContent(org.eclipse.jface.text.IDocument document,
				org.eclipse.ui.IEditorInput editorInput,
				String encoding)
				throws org.eclipse.core.runtime.CoreException {
			// Only workspace files are loaded; any other input returns false and the document is
			// left unset.
			if (editorInput instanceof IFileEditorInput) {
				file = ((IFileEditorInput) editorInput).getFile();
				// The adapter needs the document before regenerateOutput writes into it, and
				// setActiveProfileData reads file through getProfileData, so both must be set
				// first.
				adapter.setDocument(document);
				setActiveProfileData();
				checkPerspective();
				regenerateOutput();
				return true;
			}
			return false;
		}

		private IFile file;
		private DocumentAdapter adapter;
		
		void regenerateOutput() {
			adapter.setInput(file);
			// Recorded after setInput so setActiveProfileData can tell later whether gmon.out has
			// changed since this load.
			displayTimestamp = file.getModificationStamp();
		}

		public IFile getProfileData() {
			return file;
		}
	}

	// ======================================================================

	class DocumentAdapter extends GprofModel {
		IDocument doc;

		void setDocument(IDocument doc) {
			this.doc = doc;
		}

		/**
		 * A non-null message takes precedence over the data; nothing is written until a document
		 * has been set.
		 */
		protected void setData(Object data) {
			// RawOutput has no structured data...everything's a string.
			if (doc != null) {
				String msg = getMessage();
				if (msg != null)
					doc.set(msg);
				else
					doc.set(data.toString());
			}
		}

		protected ModelLoader createModelLoader(IFile gmon_out)
				throws CoreException {
			// The loader is built with the editor's args as they stand now, so a later
			// setArguments takes effect at the next load.
			return new ModelLoader(args, gmon_out) {
				// The structured data in RawOutput is just a big String
				// with nothing special in it...no lookup at all needed.
				protected Object buildModel(byte[] gprofData) {
					// Decodes the bytes with the platform's default charset.
					return new String(gprofData);
				}
			};
		}
	}
}
