/*
 * Builds a panel that composes a colour image from channel images listed in an XML config. The
 * constructor fetches and parses the config, loads each Image element's file into parallel arrays,
 * shows the first image and offers three combo boxes listing each element's Channel text. A combo
 * change runs actionPerformed, which takes the images selected for red, green and blue,
 * interleaves their first band into one 3-band raster and hands it to the image panel. A load or
 * parse failure puts an error label in the centre and returns early, so the controls are not
 * built.
 */
package rco.channel_mixer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.n3.nanoxml.IXMLElement;
import net.n3.nanoxml.IXMLParser;
import net.n3.nanoxml.IXMLReader;
import net.n3.nanoxml.NonValidator;
import net.n3.nanoxml.StdXMLBuilder;
import net.n3.nanoxml.StdXMLParser;
import net.n3.nanoxml.StdXMLReader;
import net.n3.nanoxml.XMLElement;
import net.n3.nanoxml.XMLEntityResolver;

import rco.RCO;
import rco.util.Evaluation;
import rco.util.JImagePanel;
import rco.util.SoseUtil;

public class JChannelMixerRCO extends RCO implements ActionListener {
	static final String RCO_NAME = "Channel Mixer";

	JImagePanel imagePanel = null;

	JButton reset = null;

	/**
	 * Parallel arrays indexed by the order of Image elements in the config; a combo box's selected
	 * index is an index into bi.
	 */
	Image[] images = null;
	BufferedImage[] bi = null;
	String[] imageFilenames = null;
	String[] imageDescriptions = null;
	int curImageIndex = 0;
	
	JApplet parent = null;
	
	JComboBox jcbR = null;
	JComboBox jcbG = null;
	JComboBox jcbB = null;
	
	Evaluation reo = null;

	/**
	 * data is the full URL of the XML config, and pathToImages is a URL prefix that each FileName
	 * attribute is appended to.
	 */
	public JChannelMixerRCO(JApplet parent, final String data, final String pathToImages) {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(Color.black, 1));
		this.parent = parent;
		
		//Make sure RCO is opaque
		setOpaque(true);
		setBackground(Color.white);

		URL url = null;
		InputStream is = null;
		try {
			url = new URL(data);
		} catch (MalformedURLException mue) {
			System.err.println("Unable to create URL from: " + data);
			mue.printStackTrace();
		}

		BufferedReader br = null;
		try {
			is = url.openStream();
			br = new BufferedReader(new InputStreamReader(is));
		} catch (IOException ioe) {
			System.err.println("Unable to open input stream from: " + url);
			ioe.printStackTrace();
			add(new JLabel("Unable to open input stream from: " + url), BorderLayout.CENTER);
			return;
		}
		
		//Parse file here
		IXMLParser parser = null;
		try {
			parser = new StdXMLParser();
			IXMLReader reader = new StdXMLReader(br);
			parser.setReader(reader);
			parser.setBuilder(new StdXMLBuilder());
			parser.setResolver(new XMLEntityResolver());
			parser.setValidator(new NonValidator());
		}
		catch(Exception e) {
			System.err.println("Unable to create XML parser");
			e.printStackTrace();
		}
		
		IXMLElement root = null;
		try {		
			// parse reads the whole document from br, after which the reader is closed; only the
			// root's direct children are inspected below.
			root = (IXMLElement)parser.parse();
			br.close();
		}
		catch(Exception e) {
			System.err.println("Unable to parse file: " + data);
			e.printStackTrace();
			add(new JLabel("Unable to parse file: " + data), BorderLayout.CENTER);
			return;
		}
		
		Vector rootVector = root.getChildren();
		
		// A first pass counts Image children so the arrays can be sized exactly; children with
		// other names are skipped in both passes.
		int numImages = 0;
		for(int rootIdx=0; rootIdx<rootVector.size(); rootIdx++) {
			XMLElement e = (XMLElement)rootVector.elementAt(rootIdx);
			if(e.getName().equals("Image")) {
				numImages++;
			}
		}
		
		images = new Image[numImages];
		bi = new BufferedImage[numImages];
		imageFilenames = new String[numImages];
		imageDescriptions = new String[numImages];
		int imgIdx = 0;
		for(int rootIdx=0; rootIdx<rootVector.size(); rootIdx++) {
			XMLElement e = (XMLElement)rootVector.elementAt(rootIdx);
			if(e.getName().equals("Image")) {
				// A missing FileName or Channel attribute falls back to Unknown.
				imageFilenames[imgIdx] = e.getAttribute("FileName","Unknown");
				imageDescriptions[imgIdx] = e.getAttribute("Channel","Unknown");
				imgIdx++;
			}
		}
		
		//Now download the image files
		for(int i=0; i<numImages; i++){
			try {
				// ImageIcon waits for the image to load, so the width and height read next are its
				// real size; drawing it into a TYPE_INT_RGB image gives a raster whose band 0
				// holds the red component, 0 to 255.
				images[i] = new ImageIcon( new URL(pathToImages + imageFilenames[i]) ).getImage();
				
				//Copy into a buffered image so its raster data can be read
				bi[i] = new BufferedImage(images[i].getWidth(imagePanel), images[i].getHeight(imagePanel), BufferedImage.TYPE_INT_RGB);
				Graphics2D big2d = bi[i].createGraphics();
				big2d.drawImage(images[i], 0, 0, this);
				big2d.dispose();
			} catch (Exception e) {
				// An image that cannot be loaded has a width and height of -1, which the
				// BufferedImage constructor refuses.
				System.err.println("Error loading image for XML element number " + (i + 1));
				e.printStackTrace();
				add(new JLabel("Error loading image for XML element number " + (i + 1) + ": " + imageFilenames[i]), BorderLayout.CENTER);
				return;
			}
		}
		
		//Create image panel and combo boxes.
		//Put the combo boxes together into one control panel
		imagePanel = new JImagePanel(bi[0], new JButton("Submit"));
		
		// Each box is filled and given its first selection before the listener is attached, so
		// populating it does not run actionPerformed; all three start on the first channel,
		// matching the image shown.
		jcbR = new JComboBox();
		jcbR.setEnabled(false);
		for(int i=0; i<imageDescriptions.length; i++) {
			jcbR.addItem(imageDescriptions[i]);
		}
		jcbR.setSelectedIndex(0);
		jcbR.setEnabled(true);
		jcbR.setActionCommand("R");
		jcbR.addActionListener(this);
		jcbR.setName(SoseUtil.setREOComponentName(RCO_NAME, "Red image component"));	//Name RCO component
		
		jcbG = new JComboBox();
		jcbG.setEnabled(false);
		for(int i=0; i<imageDescriptions.length; i++) {
			jcbG.addItem(imageDescriptions[i]);
		}
		jcbG.setSelectedIndex(0);
		jcbG.setEnabled(true);
		jcbG.setActionCommand("G");
		jcbG.addActionListener(this);
		jcbG.setName(SoseUtil.setREOComponentName(RCO_NAME, "Green image component"));	//Name RCO component

		jcbB = new JComboBox();
		jcbB.setEnabled(false);
		for(int i=0; i<imageDescriptions.length; i++) {
			jcbB.addItem(imageDescriptions[i]);
		}
		jcbB.setSelectedIndex(0);
		jcbB.setEnabled(true);
		jcbB.setActionCommand("B");
		jcbB.addActionListener(this);
		jcbB.setName(SoseUtil.setREOComponentName(RCO_NAME, "Blue image component"));	//Name RCO component
		
		JPanel controlPanel = new JPanel();
		controlPanel.add(new JLabel("Red: "));
		controlPanel.add(jcbR);
		controlPanel.add(new JLabel("Green: "));
		controlPanel.add(jcbG);
		controlPanel.add(new JLabel("Blue: "));
		controlPanel.add(jcbB);
		
		add(imagePanel, BorderLayout.CENTER);
		add(controlPanel, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent ae) {
		String cmdStr = ae.getActionCommand();

		// Only the three combo boxes set these commands, so other action events do nothing.
		if (cmdStr.equals("R") || cmdStr.equals("G") || cmdStr.equals("B")) {
			// The boxes are disabled and a wait cursor shown while the composite is rebuilt on the
			// event thread.
			jcbR.setEnabled(false);
			jcbG.setEnabled(false);
			jcbB.setEnabled(false);
			
			getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			
			int rIdx = jcbR.getSelectedIndex();
			int gIdx = jcbG.getSelectedIndex();
			int bIdx = jcbB.getSelectedIndex();

			Raster rR = bi[rIdx].getData();
			Raster rG = bi[gIdx].getData();
			Raster rB = bi[bIdx].getData();

			int[] rData = null;
			int[] gData = null;
			int[] bData = null;
			// Band 0 gives the red component of every pixel in row-major order, so a grey channel
			// image contributes its grey level; passing a null array makes getSamples allocate
			// one.
			rData = rR.getSamples(0, 0, rR.getWidth() , rR.getHeight(), 0, rData);
			gData = rG.getSamples(0, 0, rG.getWidth() , rG.getHeight(), 0, gData);
			bData = rB.getSamples(0, 0, rB.getWidth() , rB.getHeight(), 0, bData);

			//Interleave the selected channels into one 3-band image
			int numBands = 3;

			// Pixel (i, j) occupies three shorts starting at (i*width + j)*3; in a 4-pixel-wide
			// image, row 1 column 2 is pixel 6 and fills slots 18, 19 and 20 with R, G and B.
			// Indexing uses the red image's width and height, so the selected images are expected
			// to share its size.
			short[] data = new short[rR.getWidth() * rR.getHeight() * numBands];
			for (int i = 0; i < rR.getHeight(); i++) {
				for (int j = 0; j < rR.getWidth(); j++) {
					for (int k = 0; k < numBands; k++) {
						if (k == 0)
							data[(i*rR.getWidth()+j)*numBands + k] = (short)rData[i*rR.getWidth()+j];
						if (k == 1)
							data[(i*rG.getWidth()+j)*numBands + k] = (short)gData[i*rG.getWidth()+j];
						if (k == 2)
							data[(i*rB.getWidth()+j)*numBands + k] = (short)bData[i*rB.getWidth()+j];
					}
				}
			}

			ComponentColorModel ccm;
			PixelInterleavedSampleModel pism;
			DataBuffer db;
			WritableRaster wr;
			boolean hasAlpha = false;
			int[] numBits = new int[numBands];
			int[] bandOffsets = new int[numBands];

			for (int i = 0; i < numBands; i++) {
				numBits[i] = 8;
				bandOffsets[i] = i;
			}

			// Three 8-bit sRGB components without alpha, stored in unsigned shorts; the 0 to 255
			// samples copied above fit in 8 bits.
			ccm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), numBits, hasAlpha, false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
			
			// A scanline stride of width*3 and band offsets 0, 1 and 2 match the layout of data.
			pism = new PixelInterleavedSampleModel(DataBuffer.TYPE_USHORT, rR.getWidth(), rR.getHeight(), numBands, rR.getWidth()*numBands, bandOffsets);
			
			db = new DataBufferUShort(data, rR.getWidth() * rR.getHeight() * numBands);
			
			wr = Raster.createWritableRaster(pism, db, new Point(0, 0));

			BufferedImage biNew = new BufferedImage(ccm, wr, false, null);
			
			// Only the panel's image is replaced; bi stays unchanged, so each later selection
			// starts again from the loaded images.
			imagePanel.setImage( biNew );
			
			jcbR.setEnabled(true);
			jcbG.setEnabled(true);
			jcbB.setEnabled(true);
			
			getParent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}
}
