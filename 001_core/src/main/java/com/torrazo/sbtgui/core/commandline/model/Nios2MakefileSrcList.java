/*
 * Reads and edits the source-file list of an application or library makefile by running the
 * matching update-makefile tool. The makefile type picks the tool, and with it whether the
 * directory goes with --app-dir or --lib-dir. load runs the tool with --list-src-files and appends
 * each printed line to sourceFiles, while addFile and removeFile only queue paths. save then
 * schedules a workspace job that lists the files again and works out which queued additions are
 * missing and which removals are present. It then feeds those to the tool in batches short enough
 * for one command. A static mutex is held while listing and while updating.
 */
package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.CommandBuilder;
import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.ICommandBuilder;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

import sun.awt.Mutex;

public class Nios2MakefileSrcList implements INios2MakefileSrcList {
    public static enum MakefileType { APP, LIB };
    /**
     * One scheduling rule object, shared by all instances and set on every save job.
     */
    public static MakefileUpdateRule rule = new MakefileUpdateRule();
    /**
     * Static, so it guards tool runs across all instances, not only within one.
     */
    static Mutex mutex = new Mutex();
    IExecutor executor = new Executor();
    private static final String NL = System.getProperty("line.separator");
    private boolean consoleLog = true;
    /**
     * Tool name chosen from the makefile type; it stays null when the type is null, and both load
     * and save need it set.
     */
    protected String cmd = null;
    protected File appDir;
    protected ArrayList<String> sourceFiles = new ArrayList<String>(), 
                                addSourceFiles = new ArrayList<String>(),
                                remSourceFiles = new ArrayList<String>(),
                                addSourceFolder = new ArrayList<String>(),
                                remSourceFolder = new ArrayList<String>();
    /**
     * When non-null, save's listing run reuses this builder instead of creating a new one.
     */
    ICommandBuilder command;
    
    public Nios2MakefileSrcList(File appDir, MakefileType type) {              
        if (type == MakefileType.APP) {
            this.cmd = "nios2-app-update-makefile";
        } else if (type == MakefileType.LIB) {
            this.cmd = "nios2-lib-update-makefile";
        }
        this.appDir = appDir;              
        
    }    
    
    public ArrayList<String> getSourceFiles()
    {
        return sourceFiles;
    }
    
    /**
     * Resets the tool and directory, then lists again; new entries are appended to whatever
     * sourceFiles already holds.
     */
    public boolean load(File appDir, MakefileType type)
    {
        if (type == MakefileType.APP) {
            cmd = "nios2-app-update-makefile";
        } else if (type == MakefileType.LIB) {
            cmd = "nios2-lib-update-makefile";
        }
        this.appDir = appDir;        
        return load();
    }
    @Override
    public boolean load() {
        
        
        // Taken before the tool runs and released before the return code is checked, so a non-zero
        // exit still frees it.
        mutex.lock();
        
        ICommandBuilder command = new CommandBuilder(cmd);
        command.addOption("--list-src-files");        
        // Only the application tool gets --app-dir; any other value of cmd is treated as the
        // library tool.
        if (cmd.equals("nios2-app-update-makefile")) 
        {
            command.addOption("--app-dir", appDir.getAbsolutePath());
        } else 
        {
            command.addOption("--lib-dir", appDir.getAbsolutePath());
        }

        final IExecutable executable = command.toExecutable(appDir);
        IResult result = executor.exec(executable, consoleLog);
          
        // Output is split on the platform line separator and blank lines are skipped; lines are
        // appended even when the tool fails, since the return code is checked only afterwards.
        for (String line : result.getStdout().split(NL)) {
            if (!line.equals("")) {
                sourceFiles.add(line);                
            }
        }  
        mutex.unlock();
        if (result.getReturnCode() == 0) {         
            return true;
        } else {           
            return false;
        }        
    }
    public void addFile(String file) {
        addSourceFiles.add(file);
    }
    public void removeFile(String file) {         
        remSourceFiles.add(file);         
    }
    WorkspaceJob job = null;
    /**
     * Returns at once: the work runs later in a workspace job, so a caller cannot tell from this
     * method whether the makefile changed.
     */
    public void save() {
        
        job = new WorkspaceJob("Saving changes to Makefile") {
            public IStatus runInWorkspace(IProgressMonitor monitor)
                            throws CoreException 
            {
                mutex.lock();
                IExecutable executable = null;
                IResult result = null;
                ICommandBuilder commandbuilder = null;
                if (command == null) {
                    commandbuilder = new CommandBuilder(cmd);
                } else {
                    commandbuilder = command;
                }
                commandbuilder.addOption("--list-src-files");        
                if (cmd.equals("nios2-app-update-makefile")) 
                {
                    commandbuilder.addOption("--app-dir", appDir.getAbsolutePath());
                } else 
                {
                    commandbuilder.addOption("--lib-dir", appDir.getAbsolutePath());
                }
                result = executor.exec(commandbuilder.toExecutable(appDir), consoleLog);
                
                for (String line : result.getStdout().split(NL)) {
                    sourceFiles.add(line);
                }
                ArrayList<String> addFiles = new ArrayList<String>();
                ArrayList<String> remFiles = new ArrayList<String>(); 
                // An addition is kept only if no listed file resolves to the same path; relative
                // names on either side are resolved against appDir and compared with File.equals,
                // without canonicalising.
                for (String addsrc : addSourceFiles) 
                {                       
                    File file = (new File(addsrc).isAbsolute() ? new File(addsrc) : new File(appDir, addsrc));
                    boolean exists = false;
                    for (String mfSource : sourceFiles) 
                    {
                        File mfSourceFile = null;
                        if  (new File(mfSource).isAbsolute()) 
                            mfSourceFile = new File(mfSource); 
                        else 
                            mfSourceFile = new File(appDir, mfSource);
                        
                        if (file.equals(mfSourceFile)) {                        
                            exists = true;
                        }
                    }
                    if (!exists) {
                        addFiles.add(addsrc);
                    }
                }
                
                // Removals are matched on canonical paths, and the makefile's own spelling of the
                // path (mfSource) is what gets queued, so the tool receives the name it printed; a
                // file listed twice is queued twice.
                for (String remsrc : remSourceFiles) {
                    File file =  (new File(remsrc).isAbsolute() ? new File(remsrc) : new File(appDir, remsrc));
                    for (String mfSource : sourceFiles) {
                        File mfSourceFile = null;
                        if  (new File(mfSource).isAbsolute()) 
                            mfSourceFile = new File(mfSource); 
                        else 
                            mfSourceFile = new File(appDir, mfSource);
                        
                        // If canonicalising fails, the stack trace is printed and that pair is
                        // skipped.
                        try {
                            if (file.getCanonicalFile().equals(mfSourceFile.getCanonicalFile())) {
                                remFiles.add(mfSource);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } 
                }
                
                
                // Batches are capped at max_cmd characters of command text; any single path over
                // 6000 characters cancels the job before anything is sent.
                int max_cmd = 7000;
                for (String remFile : remFiles) {
                    if (remFile.length() > 6000)
                        return Status.CANCEL_STATUS;
                }
                for (String addFile : addFiles) {
                    if (addFile.length() > 6000)
                        return Status.CANCEL_STATUS;
                }
                // Each pass builds a fresh command with the directory option and packs additions
                // first, then removals, until the next path would push the command text past
                // max_cmd; e.g. at 6,800 characters a 250-character path gives 7,050 > 7,000, so
                // it waits for the next pass.
                while (remFiles.size() > 0 || addFiles.size() > 0) {
                    // execute command repeatedly until all files are processed 
                    commandbuilder = new CommandBuilder(cmd);        
                    if (cmd.equals("nios2-app-update-makefile")) 
                    {
                        commandbuilder.addOption("--app-dir", appDir.getAbsolutePath());
                    } else 
                    {
                        commandbuilder.addOption("--lib-dir", appDir.getAbsolutePath());
                    }
                    // begin add files
                    int i = 0;
                    // Each accepted path is taken from the head of the list, and remove by value
                    // drops its first occurrence, which is index 0. The i-- then i++ leaves i at
                    // 0, so the loop always looks at the current first entry.
                    while (i < addFiles.size()) 
                    {
                        String addPath = addFiles.get(i);
                        if (commandbuilder.getCommand().length() + addPath.length() > max_cmd)
                            break;
                        commandbuilder.addOption("--add-src-files", addPath);
                        addFiles.remove(addPath);
                        i--;
                        i++;
                    } 
                    
                    // begin remove files
                    i = 0;
                    while (i < remFiles.size()) 
                    {
                        String remPath = remFiles.get(i);
                        if (commandbuilder.getCommand().length() + remPath.length() > max_cmd)
                            break;
                        commandbuilder.addOption("--remove-src-files", remPath);
                        remFiles.remove(remPath);
                        i--;
                        i++;
                    }                       
                                        
                    executable = commandbuilder.toExecutable(appDir);
                    // Each batch runs at once; the loop ends only when both lists are empty,
                    // whatever each run returns.
                    result = executor.exec(executable, consoleLog);                            
                }
                
                               
                
                mutex.unlock();
                return Status.OK_STATUS;
            }
            
        };
        // The shared static rule is attached before scheduling, and setUser(true) marks this as a
        // user job, so Eclipse shows its progress to the user.
        job.setRule(rule);
        job.setUser(true);
        job.schedule();
        
    }
    @Override
    public void addFolder(String folder) {
        // Folders are only queued here.
        addSourceFolder.add(folder);
        
    }

    @Override
    public void removeFolder(String folder) {           
        remSourceFolder.add(folder);
    }
}
