/*
 * Context action that opens the source line of the profile sample selected in a viewer. run passes
 * the first selected element on only when it is an ISample. showSourceForSample strips any
 * "<cycle" suffix from the name, looks up a debug symbol in the plugin's profile data, maps its
 * file name to a workspace IFile, and opens that file at the sample's line. If the sample has no
 * line, it uses the symbol's start line instead. A missing symbol or an unmappable file ends in a
 * dialog. The project that holds the profile input file anchors the searches for relative paths
 * and for locations matched by several workspace files.
 */
package com.torrazo.sbtgui.gprof.ui.actions;

import com.torrazo.sbtgui.core.environ.CygPath;
import com.torrazo.sbtgui.gprof.Activator;
import com.torrazo.sbtgui.gprof.core.IFunctionSymbol;
import com.torrazo.sbtgui.gprof.core.ISample;
import com.torrazo.sbtgui.gprof.core.ProfileData;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class ShowSource extends Action {
	private static final String CYGDRIVE_PREFIX = "/cygdrive/";
	private static final String GNUTOOLS_SRC = "nios2-gnutools/src/newlib/newlib";
	private Viewer v;	

	public ShowSource(Viewer v){
		super("Show Source");
		this.v = v;
	}
	
	public void run(){
		IStructuredSelection s = (IStructuredSelection)v.getSelection();
		if(s != null && s.getFirstElement() instanceof ISample)
			showSourceForSample((ISample)s.getFirstElement());
	}
	
	public void showSourceForSample(ISample sample){
		ProfileData pd = Activator.getDefault().getProfileData();
		String name = sample.getName();
		// "foo <cycle 2>" becomes "foo", so the symbol lookup uses the bare function name.
		int index = name.indexOf("<cycle");
		name = index == -1 ? name : name.substring(0, index).trim();
		IFunctionSymbol sym = pd.lookupDebugSymbol(name);
		if(sym == null){
			MessageDialog.openWarning(Activator.getActiveWorkbenchShell(), 
				"No Symbol",	
				"No debug symbol to show source");			
			return;
		} 
		
		IFile source = locateFile(sym);
		if(source == null){			
			String msg = "Unable to translate file " + sym.getFilename() + " to Eclipse path";
			MessageDialog.openError(Activator.getActiveWorkbenchShell(), 
					"Show Source Error", msg);
			return;
		}
	
		Integer sline = sample.getLineNumber();
		// A sample without its own line number falls back to the symbol's first line.
		int line = sline != null ? sline.intValue() : sym.getStartLine();
		showSource(source, line);
	}
	
	/**
	 * Returns null when the profile data has no input file, which makes both project searches
	 * return null.
	 */
	IProject getProject(){
		IFile gmon_out = Activator.getDefault().getProfileData().getInput();		
		return gmon_out != null ? gmon_out.getProject() : null;
	}
	
		
	IFile locateFile(IFunctionSymbol sym){
		String filename = sym.getFilename();
		// Any path inside the toolchain's newlib source tree is rejected, which leads to the error
		// dialog in showSourceForSample.
		int index = filename.indexOf(GNUTOOLS_SRC);
		if(index != -1){
			// nios2-gnutools sources are not resolved
			return null;
		}
		// Cygwin drive paths are converted to Windows form. On IOException the original name is
		// kept and resolution goes on with it.
		if(filename.startsWith(CYGDRIVE_PREFIX)){
			try {
				filename = CygPath.getCygPathToWindows().getFileName(filename);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		File file = new File(filename);
		// Relative names are tried against the profile's project and its references first. If that
		// fails, they still fall through to the workspace location lookup below.
		if(! file.isAbsolute()){
			IFile f = findRelativeFile(getProject(), filename);
			if(f != null)
				return f;
		} 
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath location = new Path(filename);
		// One match is returned directly. Several are narrowed to the one in the profile's project
		// or a project it references. No match gives null.
		IFile[] files = root.findFilesForLocation(location);
		if(files.length == 1)
			return files[0];
		else if(files.length > 1)
			return findRelatedFile(getProject(), files);
		
		return null;
	}

	
	/**
	 * Searches depth first through referenced projects. Each project is searched at most once, so
	 * reference cycles between projects end.
	 */
	IFile findRelativeFile(IProject proj, String fname){
		return findRelativeFile(proj, fname, new HashSet<IProject>());
	}

	private IFile findRelativeFile(IProject proj, String fname, Set<IProject> visited){
		if(proj == null || !visited.add(proj))
			return null;
		// getFile returns a handle resolved against the project root, which is why existence is
		// checked before returning it.
		IFile f = proj.getFile(fname);
		if(f.exists())
			return f;		
		try {
			IProject[] refs = proj.getReferencedProjects();
			for(int i = 0; i < refs.length; i++){
				IFile rf = findRelativeFile(refs[i], fname, visited);
				if(rf != null)
					return rf;
			}
			return null;
		} catch(CoreException e){
			// A project whose references cannot be read ends its whole branch of the search with
			// null.
			e.printStackTrace();
		}
		return null;
	}
	
	IFile findRelatedFile(IProject proj, IFile[] files){
		return findRelatedFile(proj, files, new HashSet<IProject>());
	}

	private IFile findRelatedFile(IProject proj, IFile[] files, Set<IProject> visited){
		if(proj == null || !visited.add(proj))
			return null;
		// A file in proj itself wins over files in referenced projects. Within one project, the
		// first match in array order wins.
		for(int i = 0; i < files.length; i++){
			if(proj.equals(files[i].getProject()))
				return files[i];
		}
		try {
			IProject[] refs = proj.getReferencedProjects();
			for(int i = 0; i < refs.length; i++){
				IFile rf = findRelatedFile(refs[i], files, visited); 
				if(rf != null)
					return rf;
			}
			return null;
		} catch(CoreException e){
			e.printStackTrace();
		}
		return null;
		
	}
	
	private IEditorPart showSource(final IFile source, final int line){
		IEditorPart editor = null;
		try {
			editor = IDE.openEditor(Activator.getDefault().getActivePage(), source);
			ITextEditor texteditor = (editor instanceof ITextEditor) ? (ITextEditor)editor : null;
			if (texteditor!=null) {
				IDocumentProvider provider = texteditor.getDocumentProvider();
				if (provider!=null) {
					IDocument doc = provider.getDocument(editor.getEditorInput());			
					if (doc!=null) {
						try {
							// The caller's line numbers are 1-based while IDocument lines are
							// 0-based, hence line-1. An out-of-range line throws
							// BadLocationException, which leaves the editor open without moving
							// the caret.
							int start = doc.getLineOffset(line-1);
							texteditor.selectAndReveal(start, 0);
							IWorkbenchPage page = editor.getSite().getPage();
							page.activate(editor);
						} catch (BadLocationException e) {}
					}
				}
			}
		} catch(PartInitException pie){
			// An editor that fails to open is reported as null.
			editor = null;
		}
		return editor;
	}
	
}
