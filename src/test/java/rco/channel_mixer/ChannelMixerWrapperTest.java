/*
 * Tests the channel mixer applet end to end through its public surface and a few package-visible
 * fields. Each test calls start, which writes the config and images into a fresh temporary folder,
 * answers parameters from a map, and returns the applet after init. The tests then read the
 * content pane and its components directly. Selection changes and clicks run through
 * invokeAndWait, so their listeners finish before the assertions read the result.
 */
package rco.channel_mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the applet as its host does, on a config of three 2x2 images written to the code base.
 */
public class ChannelMixerWrapperTest {
	@Rule
	public TemporaryFolder codeBase = new TemporaryFolder();

	//Red band of each test image; green and blue hold other values
	static int red(int image, int x, int y) {
		// Each value is distinct across images and pixels, so a wrong image or pixel shows up:
		// image 0 gives 40 to 43, image 1 gives 80 to 83, and image 2 gives 120 to 123, all within
		// one byte.
		return 40 * (image + 1) + x + 2 * y;
	}

	ChannelMixerWrapper start(String... nameValues) throws Exception {
		File folder = codeBase.getRoot();
		FileWriter config = new FileWriter(new File(folder, "config.xml"));
		config.write("<Mixer><Image FileName=\"a.png\" Channel=\"Band 1\"/><Image FileName=\"b.png\" Channel=\"Band 2\"/><Image FileName=\"c.png\"/></Mixer>");
		config.close();
		new File(folder, "images").mkdir();
		String[] names = { "a.png", "b.png", "c.png" };
		for(int i=0; i<names.length; i++) {
			BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
			for(int x=0; x<2; x++) {
				for(int y=0; y<2; y++) {
					image.setRGB(x, y, new Color(red(i, x, y), 7, 250).getRGB());
				}
			}
			ImageIO.write(image, "png", new File(folder, "images/" + names[i]));
		}

		final URL url = folder.toURI().toURL();
		final Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("configfile", "config.xml");
		parameters.put("pathtoimages", "images/");
		for(String nameValue : nameValues) {
			// Each argument must hold an '=', and any text after a second '=' is dropped; a later
			// argument replaces the default for the same name, as configfile does in the
			// malformed-config test.
			parameters.put(nameValue.split("=")[0], nameValue.split("=")[1]);
		}
		ChannelMixerWrapper applet = new ChannelMixerWrapper();
		applet.setStub(new AppletStub() {
			// Names never put in the map answer null, so evaluation and instancename are absent
			// unless a test passes them.
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return url; }
			public URL getCodeBase() { return url; }
			public String getParameter(String name) { return parameters.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		applet.init();
		return applet;
	}

	static void onEventThread(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	//Clicks the mixer's Submit button and returns what it printed
	static String submit(final JButton submit) throws Exception {
		// The original stream is restored in finally, so later output reaches the console even if
		// the click throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush pushes each println into the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			onEventThread(new Runnable() {
				public void run() {
					submit.doClick();
				}
			});
		}
		finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void onlyChannelMixerBuildsTheMixer() throws Exception {
		// Expects the name check to be case sensitive.
		assertTrue(start("rconame=ChannelMixer").getContentPane() instanceof JChannelMixerRCO);
		assertFalse(start("rconame=channelmixer").getContentPane() instanceof JChannelMixerRCO);
	}

	@Test
	public void malformedConfigOrMissingImageShowsTheError() throws Exception {
		FileWriter config = new FileWriter(codeBase.newFile("bad.xml"));
		config.write("<Mixer><Image FileName=\"a.png\"");
		config.close();
		JLabel shown = (JLabel)((JChannelMixerRCO)start("rconame=ChannelMixer", "configfile=bad.xml").getContentPane()).getComponent(0);
		assertTrue(shown.getText(), shown.getText().startsWith("Unable to parse file: "));
		// The folder none/ is never created, so the first Image element, a.png, is expected to
		// fail to load.
		shown = (JLabel)((JChannelMixerRCO)start("rconame=ChannelMixer", "pathtoimages=none/").getContentPane()).getComponent(0);
		assertEquals("Error loading image for XML element number 1: a.png", shown.getText());
	}

	@Test
	public void boxesListTheChannelsInOrderAndUnknownWithoutChannel() throws Exception {
		JChannelMixerRCO rco = (JChannelMixerRCO)start("rconame=ChannelMixer").getContentPane();
		// The third Image element has no Channel attribute, so its entry is expected to read
		// Unknown.
		for(JComboBox box : new JComboBox[] { rco.jcbR, rco.jcbG, rco.jcbB }) {
			assertEquals(3, box.getItemCount());
			assertEquals("Band 1", box.getItemAt(0));
			assertEquals("Band 2", box.getItemAt(1));
			assertEquals("Unknown", box.getItemAt(2));
		}
	}

	@Test
	public void compositeHoldsTheRedBandOfEachChosenImage() throws Exception {
		final JChannelMixerRCO rco = (JChannelMixerRCO)start("rconame=ChannelMixer").getContentPane();
		onEventThread(new Runnable() {
			public void run() {
				rco.jcbR.setSelectedIndex(2);
				rco.jcbG.setSelectedIndex(0);
				// Red takes c.png, green a.png and blue b.png; for example, the red sample at
				// (1,1) should be red(2,1,1) = 120 + 1 + 2 = 123.
				rco.jcbB.setSelectedIndex(1);
			}
		});
		//The panel shows its image as the icon of its first component
		JLabel shown = (JLabel)rco.imagePanel.getComponent(0);
		BufferedImage composite = (BufferedImage)((ImageIcon)shown.getIcon()).getImage();
		int[] chosen = { 2, 0, 1 };
		for(int x=0; x<2; x++) {
			for(int y=0; y<2; y++) {
				for(int band=0; band<3; band++) {
					assertEquals(red(chosen[band], x, y), composite.getRaster().getSample(x, y, band));
				}
			}
		}
	}

	@Test
	public void submitPrintsThePicksUnderTheInstanceName() throws Exception {
		final JChannelMixerRCO rco = (JChannelMixerRCO)start("rconame=ChannelMixer", "evaluation=true", "instancename=lesson1").getContentPane();
		onEventThread(new Runnable() {
			public void run() {
				rco.jcbR.setSelectedIndex(1);
			}
		});
		JButton button = (JButton)rco.imagePanel.getComponent(1);
		assertTrue(button.isVisible());
		String printed = submit(button);
		// Green and blue keep index 0, so they report Band 1. Each line holds the instance name,
		// RCO name, component description and selected item, separated by tabs as Evaluation
		// prints them.
		assertTrue(printed, printed.contains("lesson1\tChannel Mixer\tRed image component\tBand 2"));
		assertTrue(printed, printed.contains("lesson1\tChannel Mixer\tGreen image component\tBand 1"));
		assertTrue(printed, printed.contains("lesson1\tChannel Mixer\tBlue image component\tBand 1"));
	}

	@Test
	public void noSubmitWithoutEvaluation() throws Exception {
		// The value yes, not true, is expected to leave evaluation off.
		JChannelMixerRCO rco = (JChannelMixerRCO)start("rconame=ChannelMixer", "evaluation=yes", "instancename=lesson1").getContentPane();
		JButton button = (JButton)rco.imagePanel.getComponent(1);
		assertFalse(button.isVisible());
		// doClick still fires on a hidden button, so empty output shows that no listener printed
		// anything.
		assertEquals("", submit(button));
	}
}
