/*
 * Finds the software example templates on offer for a hardware description file and CPU by running
 * the example-create command with --describeAll and parsing its text output. getTemplates builds
 * the command through getExecutable and runs it. On exit code 0 it passes stdout to
 * xmlStringToTemplate, which splits it into lines with splitByEOL and reads tagged blocks into
 * SoftwareTemplate objects. A non-zero exit becomes a CoreException that carries the command's
 * stderr.
 */
package com.torrazo.sbtgui.core.commandline.model;

import com.torrazo.sbtgui.core.commandline.Executor;
import com.torrazo.sbtgui.core.commandline.IExecutable;
import com.torrazo.sbtgui.core.commandline.IExecutor;
import com.torrazo.sbtgui.core.commandline.IResult;
import com.torrazo.sbtgui.core.commandline.builder.Nios2SwExampleCreateBuilder;
import com.torrazo.utilities.AltFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Returns list of template objects based on SOPC-file and CPU-name
 */
public class SoftwareTemplateFactory implements ISoftwareTemplateFactory {

    
    private IExecutor executor = new Executor();

    protected static final String NL = System.getProperty("line.separator");

    protected IExecutable getExecutable(String sopcinfo, String cpuName) {

        Nios2SwExampleCreateBuilder builder = new Nios2SwExampleCreateBuilder();
        // Every run asks for all descriptions; the CPU name and file path are added only when
        // given, and an empty path counts as absent.
        builder.addOption("--describeAll");
        
        if ( cpuName != null ) {
        	builder.addOption( "--cpu-name", cpuName);
        }
        
        if (sopcinfo != null && !sopcinfo.equals("")) {
            sopcinfo = AltFile.goodSlash(sopcinfo);
            builder.addOption("--sopc-file", sopcinfo);
        }       
        
        return builder.toExecutable(null);
    }

    protected IExecutor getExecutor() {
        return this.executor;
    }

    /**
     * Picks one line ending for the whole string, preferring CRLF, then CR, then LF; e.g.
     * "a\r\nb\n" splits on CRLF into ["a", "b\n"]. Text with no line ending at all yields no lines
     * rather than one, and null or empty input does the same.
     */
    protected String[] splitByEOL(String s) {
      if (s != null && s.length() != 0) {
        String CRLF = "\r\n";
        String CR = "\r";
        String LF = "\n";
        String EOL;
        if (s.endsWith(CRLF) || s.contains(CRLF)) {
          EOL = CRLF;
        } else if (s.endsWith(CR) || s.contains(CR)) {
          EOL = CR;
        } else if (s.endsWith(LF) || s.contains(LF)) {
          EOL = LF;
        } else {
          EOL = null;
        }
        if (EOL == null) {
          return new String[0];	
        } else {
          return s.split(EOL);
        }
      } else {
        return new String[0];
      }
    }

    protected List<SoftwareTemplate> xmlStringToTemplate(String s) {        

        List<SoftwareTemplate> list = new ArrayList<SoftwareTemplate>();
        // A start tag must sit on a line by itself with name before display_name; e.g.
        // name="hello" display_name="Hello World" gives group 1 "hello" and group 2 "Hello World".
        // Group 1 becomes the template's name and group 2 its display name, even though the locals
        // holding them are called type and name.
        Pattern startTagPattern = Pattern.compile("\\s*<\\s*nios2-swexample\\s+name\\s*=\\s*\\\"(.*)\\\"\\s+display_name\\s*=\\s*\\\"(.*)\\\"\\s*>\\s*");
        Pattern endTagPattern = Pattern.compile("\\s*</\\s*nios2-swexample\\s*>\\s*");
        String type = "",
               name = "",
               details = "",
               bsp = "";
        boolean isDetails = false;
        Matcher startTagMatcher, endTagMatcher;
        // Outside a block only start tags matter; inside one, every line up to the end tag is
        // appended to details with the platform separator. A start tag met inside a block is kept
        // as details text, and a block with no end tag is dropped.
        for (String line : splitByEOL(s)) {            
            if (!isDetails) {
                startTagMatcher = startTagPattern.matcher(line);
                if(startTagMatcher.matches()) {
                    isDetails = true;
                    type = startTagMatcher.group(1);
                    name = startTagMatcher.group(2);
                    details = "";
                }
            } else {
                endTagMatcher = endTagPattern.matcher(line);
                if(endTagMatcher.matches()) {                    
                    // The description is always empty here; the descriptive text goes into
                    // details.
                    list.add(new SoftwareTemplate(type, name, "", details));
                    isDetails = false;
                } else {
                    details += line + NL;
                }             
            }
        }
        return list;
    }

    public List<SoftwareTemplate> getTemplates(String sopcinfo, String cpuName,
			IProgressMonitor monitor) throws CoreException {

    	if( monitor != null ) {
    		monitor.setTaskName("Searching for supported software templates...");
    	}

        final IExecutable executable = getExecutable(sopcinfo, cpuName);
        IResult result = getExecutor().exec(executable, true);
        if (result.getReturnCode() != 0) {
            // The error status carries the command's stderr as its message.
            throw new CoreException(new Status(IStatus.ERROR, "com.torrazo.sbtgui.core", result.getStderr()));
        } else {
            return xmlStringToTemplate(result.getStdout());
        }
    }
}
