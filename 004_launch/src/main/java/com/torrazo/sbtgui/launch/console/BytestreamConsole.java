/*
 * Connects an Eclipse I/O console to a bytestream service of the system console. start claims the
 * service at path and switches the client to its binary protocol. It then starts a sender thread
 * that copies text typed in the console to the client, and a receiver thread that writes incoming
 * bytes into the console. The listener placed on the client and on both threads calls disconnect.
 * disconnect closes the client and streams, interrupts the threads and fires a "disconnected"
 * property change.
 */
package com.torrazo.sbtgui.launch.console;

import com.torrazo.sbtgui.launch.NotificationThread;
import com.torrazo.sbtgui.launch.SystemConsoleQueryException;
import com.torrazo.sbtgui.launch.ThreadListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.console.IOConsole;

public class BytestreamConsole extends IOConsole implements IDisconnectableConsole {

    private final SystemConsoleClient client;

    private final String path;
    private final int timeout = 60;
    private final NotificationThread senderThread;
    private final NotificationThread receiverThread;
    private final InputStream  consoleInputStream;
    private final OutputStream consoleOutputStream;
    private final boolean debug = false;
    private boolean running = false;

    public BytestreamConsole(String name, ImageDescriptor imageDescriptor, String path) {
        super(name, imageDescriptor);
        // A width of zero means no fixed console width, so output is not wrapped.
        setConsoleWidth(0);
        client = new SystemConsoleClient();
        client.addListener(newThreadCompletedListener());
        this.path = path;
        ThreadListener listener = newThreadCompletedListener();
        senderThread   = newSenderThread();
        senderThread.setName("BytestreamConsole Sender Thread");
        senderThread.addListener(listener);
        receiverThread = newReceiverThread();
        receiverThread.setName("BytestreamConsole Receiver Thread");
        receiverThread.addListener(listener);
        // The input stream yields what the user types into this console; the output stream writes
        // received bytes into the console.
        consoleInputStream  = this.getInputStream();
        consoleOutputStream = this.newOutputStream();
    }

    private ThreadListener newThreadCompletedListener() {
        return new ThreadListener() {
            public void threadComplete(Thread runner) {
                logInfo(runner.getName() + " completed");
                disconnect();
            }
        };
    }

    private NotificationThread newSenderThread() {
        return new NotificationThread() {
            @Override
            public void doRun() {
                try {
                    doSend();
                } catch (IOException e) {
                    logError(e.getMessage());
                    logInfo("Stop sending data");
                }
            }
        };
    }

    private NotificationThread newReceiverThread() {
        return new NotificationThread() {
            @Override
            public void doRun() {
                try {
                    doReceive();
                } catch (IOException e) {
                    logError(e.getMessage());
                    return;
                } catch (InterruptedException e) {
                    logError(e.getMessage());
                    return;
                } catch (ExecutionException e) {
                    logError(e.getMessage());
                    return;
                } finally {
                    logInfo("Stop receiving data");
                }
            }
        };
    }

    /**
     * A second call while running returns at once. running is set before connecting; a failed
     * connect ends in disconnect, which resets it to false before the exception is thrown.
     */
    public void start() throws SystemConsoleQueryException {

        if (running)
            return;
        running = true;

        if (connect()) {
            logInfo("Bytestream service is successfully claimed");
            senderThread.start();
            receiverThread.start();
        } else {
            disconnect();
            throw new SystemConsoleQueryException("Unable to connect to bytestream device. The device might be occupied by another service.");
        }

    }

    public boolean isRunning() {
        return running;
    }

    public String getPath() {
        return this.path;
    }

    private boolean connect() {
        boolean status = false;

        try {
            logInfo("Connecting to bytestream service");
            client.connect();

            // Claims the service into the Tcl variable bc. For path /a/b the text is set bc [
            // claim_service bytestream {/a/b} "" ], where the braces keep the path a single Tcl
            // word.
            StringBuffer command = new StringBuffer();
            command.append("set bc [ claim_service bytestream {");
            command.append(path);
            command.append("} \"\" ]\n");
            status = sendCommandCheckResponse(command.toString(), SystemConsoleClient.Mode.TEXT);
            command.setLength(0);
            // Because of &&, this command is sent only if the claim succeeded.
            command.append("enable_binary_protocol $bc\n");
            // Once the binary protocol is enabled, the socket carries raw data.
            status = status && sendCommandCheckResponse(command.toString(), SystemConsoleClient.Mode.RAW);
        } catch (SystemConsoleQueryException e) {
            logError(e.getMessage());
            status = false;
            disconnect();
        } 
        return status;
    }

    /**
     * Sends one command and waits up to timeout (60) seconds for its reply. A reply containing
     * "error" anywhere returns false, and so does any send, wait or timeout failure.
     */
    private boolean sendCommandCheckResponse(String command, SystemConsoleClient.Mode nextMode) {
        try {
            Future<String> futureString = client.sendCommand(command, nextMode);
            String response = futureString.get(timeout, TimeUnit.SECONDS);
            logInfo("Response: " + response);

            if (response.contains("error")) {
                return false;
            }

            return true;

        } catch (IOException e) {
            logError(e.getMessage());
            return false;
        } catch (InterruptedException e) {
            logError(e.getMessage());
            return false;
        } catch (ExecutionException e) {
            logError(e.getMessage());
            return false;
        } catch (TimeoutException e) {
            logError(e.getMessage());
            return false;
        }

    }

    /**
     * May run more than once, since the close actions, the thread listeners and a failed start all
     * call it. The client is closed before the threads are interrupted, and an IOException from
     * any close skips the remaining steps. The event fires in finally with the old running value,
     * so listeners hear of it even then.
     */
    public void disconnect() {
        try {
            logInfo("Closing bytestream service");
            client.close();
            senderThread.interrupt();
            receiverThread.interrupt();
            consoleInputStream.close();
            consoleOutputStream.close();
        } catch (IOException e) {

        } finally {
            firePropertyChange(this, "disconnected", running, false);
            running = false;
        }
    }

    void doSend() throws IOException {

        // Each chunk is copied into a buffer of exactly num bytes and flipped before sending; for
        // num = 3 a buffer with position 0 and limit 3 goes out. read returns -1 once the console
        // input stream is closed, which ends the loop.
        int capacity = 16 * 1024; // 16 KB
        byte b[] = new byte[capacity];
        int num = -1;
        while ((num = consoleInputStream.read(b)) != -1) {
            logInfo("Sending " + num + " bytes");
            ByteBuffer buffer = ByteBuffer.allocate(num);
            buffer.put(b, 0, num);
            buffer.flip();

            client.sendRaw(buffer);
        }
    }

    void doReceive() throws IOException, InterruptedException, ExecutionException {

        logInfo("Receiving data...");

        // Loops until an exception: an interrupt from disconnect makes get throw
        // InterruptedException, which ends the receiver thread. Each buffer is written from index
        // 0 of its backing array for its remaining bytes.
        while (true) {
            Future<ByteBuffer> futureData = client.receiveRaw();
            ByteBuffer data = futureData.get();
            logInfo(data.remaining() + " bytes received");
            consoleOutputStream.write(data.array(), 0, data.remaining());
        }

    }

    private void logInfo(String message) {
        if (debug)
            System.out.println("LogInfo  : " + message);
    }

    private void logError(String message) {
        if (debug)
            System.out.println("LogError : " + message);
    }

}
