/*
 * Adds two toolbar actions to each console page it joins, both in the group "launchGroup". One
 * closes the console and disconnects it; the other only disconnects. A property-change listener on
 * the console disables the disconnect-only action once the console fires "disconnected", which
 * BytestreamConsole does from disconnect.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.sbtgui.launch.LaunchImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.console.actions.CloseConsoleAction;
import org.eclipse.ui.internal.console.ConsoleMessages;
import org.eclipse.ui.part.IPageBookViewPage;

public class ConnectionConsolePageParticipant implements IConsolePageParticipant {

    DisconnectAndCloseConsoleAction closeConnectionandConsoleAction;
    DisconnectAction closeConnectionAction;

    /**
     * No adapters are offered.
     */
    public Object getAdapter(Class adapter) {
        return null;
    }

    /**
     * The console must implement IDisconnectableConsole; otherwise the casts here and in
     * DisconnectAndCloseConsoleAction throw ClassCastException.
     */
    public void init(IPageBookViewPage page, IConsole console) {
        closeConnectionandConsoleAction = new DisconnectAndCloseConsoleAction(console);
        closeConnectionAction = new DisconnectAction((IDisconnectableConsole) console);
        IToolBarManager manager = page.getSite().getActionBars().getToolBarManager();
        manager.appendToGroup("launchGroup", closeConnectionandConsoleAction);
        manager.appendToGroup("launchGroup", closeConnectionAction);

        IPropertyChangeListener listener = new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals("disconnected")) {
                    closeConnectionAction.setEnabled(false);
                }
            }

        };
        console.addPropertyChangeListener(listener);
    }

    public void dispose() {
    }

    public void activated() {
    }

    public void deactivated() {
    }

    class DisconnectAndCloseConsoleAction extends CloseConsoleAction {
        private IDisconnectableConsole fConsole;
        public DisconnectAndCloseConsoleAction(IConsole console) {
            super(console);
            fConsole = (IDisconnectableConsole) console;
        }

        @Override
        public void run() {
            // Removes the console through CloseConsoleAction first, then closes its connection.
            super.run();
            fConsole.disconnect();
        }
    }

    class DisconnectAction extends Action {

        private IDisconnectableConsole fConsole;
        public DisconnectAction(IDisconnectableConsole console) {
            // Uses the close action's label text with the connection image, whose data is loaded
            // from LaunchImages each time it is requested.
            super(ConsoleMessages.CloseConsoleAction_0, new ImageDescriptor() {
                @Override
                public ImageData getImageData() {
                    return LaunchImages.get(LaunchImages.IMG_VIEW_CONNECTION_TAB).getImageData();
                }
            });
            this.setToolTipText("Disconnect");
            fConsole = console;
        }

        /**
         * Only disconnects; the console stays open, and its "disconnected" event then disables
         * this action.
         */
        public void run() {
            fConsole.disconnect();
        }
    }

}
