package com.torrazo.systemconsole.gui;

import com.torrazo.systemconsole.core.services.IByteStreamChannel;
import com.torrazo.systemconsole.core.services.IByteStreamChannelFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Stand-in for the System Console API's Swing terminal of a byte stream: shows the bytes the
 * device sends and sends the keys typed in it.
 */
public class ByteStreamConsole extends JPanel {

	private static final long serialVersionUID = 1L;

	/** The terminal's text, trimmed at the front to the maximum size. */
	public static class ConsoleDocument extends PlainDocument {
		private static final long serialVersionUID = 1L;
		private int maxBuffer = Integer.MAX_VALUE;

		public void setConsoleMaxBuffer(int maxBuffer) {
			this.maxBuffer = maxBuffer;
		}

		void append(String text) {
			try {
				insertString(getLength(), text, null);
				if (getLength() > maxBuffer)
					remove(0, getLength() - maxBuffer);
			} catch (BadLocationException e) {
				// the offsets come from the document itself
			}
		}
	}

	private final ConsoleDocument document = new ConsoleDocument();
	private final JTextArea text = new JTextArea(document);
	private IByteStreamChannel channel;

	public ByteStreamConsole() {
		super(new BorderLayout());
		text.setEditable(false);
		text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		text.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent e) {
				send(e.getKeyChar());
			}
		});
		add(new JScrollPane(text), BorderLayout.CENTER);
	}

	public ConsoleDocument getDocument() {
		return document;
	}

	/** @return the channel shown, or null */
	public IByteStreamChannel getByteStream() {
		return channel;
	}

	/**
	 * Shows a new channel from the factory (the old one is closed), and the terminal is live again:
	 * it takes keys and draws its text as enabled. A null factory only closes the old one.
	 */
	public void setByteStream(IByteStreamChannelFactory factory, String name) {
		if (channel != null)
			channel.close();
		channel = null;
		if (factory == null)
			return;
		try {
			channel = factory.openChannel();
			setEnabled(true);
		} catch (IOException e) {
			append("Cannot open " + name + ": " + e.getMessage() + "\n");
			return;
		}
		final IByteStreamChannel shown = channel;
		Thread reader = new Thread("byte stream " + name) {
			@Override
			public void run() {
				byte[] buffer = new byte[1024];
				try {
					InputStream in = shown.getInput();
					int n;
					while ((n = in.read(buffer)) > 0)
						append(new String(buffer, 0, n));
				} catch (IOException e) {
					// closed
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public void clear() {
		text.setText("");
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
	}

	@Override
	public boolean requestFocusInWindow() {
		return text.requestFocusInWindow();
	}

	private void append(final String s) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				document.append(s);
				text.setCaretPosition(document.getLength());
			}
		});
	}

	private void send(char c) {
		IByteStreamChannel current = channel;
		if (current == null || !current.isOpen() || !isEnabled())
			return;
		try {
			current.getOutput().write(c == '\r' ? '\n' : c);
		} catch (IOException e) {
			current.close();
		}
	}
}
