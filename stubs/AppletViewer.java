/*
 * A stand-in for the applet's host (a browser's Java plug-in or appletviewer, neither of which
 * JDK 17 has). It does the host's part and no more: answers getParameter and getCodeBase through
 * an AppletStub, calls init() and start() off the event thread, and shows the applet in a window
 * that ends the program when closed.
 *
 * Usage: java -cp target/classes:target/nanoxml.jar stubs/AppletViewer.java CODEBASE [name=value ...]
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import rco.channel_mixer.ChannelMixerWrapper;

public class AppletViewer {
	public static void main(String[] args) throws Exception {
		final URL codeBase = new File(args[0]).getAbsoluteFile().toURI().toURL();
		final Map<String, String> parameters = new HashMap<String, String>();
		for(int i=1; i<args.length; i++) {
			int eq = args[i].indexOf('=');
			parameters.put(args[i].substring(0, eq), args[i].substring(eq + 1));
		}

		final ChannelMixerWrapper applet = new ChannelMixerWrapper();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return codeBase; }
			public URL getCodeBase() { return codeBase; }
			public String getParameter(String name) { return parameters.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		applet.init();
		applet.start();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame("Channel Mixer");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(applet);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
