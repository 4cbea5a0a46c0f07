/*
 * Starts the BSP editor on a background thread and keeps a notice with no buttons open until that
 * thread ends. The calling thread must own an SWT display, because it opens the dialog and then
 * runs the event loop itself while it waits.
 */
package com.torrazo.sbtgui.project.properties;

import com.torrazo.sbtgui.core.helper.SBTGUIProjectHelper;
import com.torrazo.utilities.AlteraNativeLauncher;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class BSPEditorLauncher {

    public static void launchBSP(Shell shell, String bspProjectLocation) {
        
        // An IOException is only printed; the thread then ends, which also closes the notice.
        Thread threads = new Thread(new Runnable() {
            public void run() {
                try {
                    String bsp = SBTGUIProjectHelper.getBspName(new File(
                            bspProjectLocation));
                    
                    AlteraNativeLauncher launcher = 
                        new AlteraNativeLauncher("nios2-bsp-editor ");
                    launcher.nios2edsPathSetup();
                    launcher.appendCmd(bsp);
                    launcher.setOutputEnable(false);
                    launcher.setStdoutEnable(true);
                    launcher.setStderrEnable(true);
                    launcher.setStartingDirectory(new File("./"));
                    launcher.exec();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        
        threads.start();
        
        // With no buttons, the user can dismiss the notice only by closing its window, and the
        // outer loop reopens it while the thread is still alive.
        String[] buttonLabels = new String[0];
        Dialog dialog = new MessageDialog(shell, 
                "BSP Editor launched",
                null,
                "BSP Editor launched. \nThis window will be closed automatically when BSP Editor is closed.",
                MessageDialog.INFORMATION, buttonLabels, 0);
        
        // Keep the notice open while the editor process is running
        while (threads.isAlive()) {
            
            // Non-blocking open lets this method run the event loop and watch the thread at the
            // same time.
            dialog.setBlockOnOpen(false);
            dialog.open();

            Display display = null;
            
            // Falls back to the current thread's display when the dialog has no shell.
            if (dialog.getShell() == null){
                display = Display.getCurrent();
            } else {
                display = dialog.getShell().getDisplay();
            }
                
            while (dialog.getShell() != null && 
                   !dialog.getShell().isDisposed() &&
                   threads.isAlive()) {
                // Dispatches pending events and sleeps when none are queued, so the UI stays
                // responsive while it waits.
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
            }
            
            dialog.close();
            display.update();
        }
    }
}
