/*
 * Applet entry point that reads its page parameters and, on the Swing event thread, installs a
 * channel-mixer panel as its content pane when the rconame parameter is ChannelMixer. init runs
 * loadParameters before createGUI because createGUI reads the fields it fills, and the config and
 * image paths are resolved against the applet's code base.
 */
package rco.channel_mixer;

import java.awt.Color;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ChannelMixerWrapper extends JApplet {
	String rconame = null;
	String configfile = null;
	String pathtoimages = "";
	String doEvaluation = null;
	String instancename = null;

	public void init() {
		//Load parameters
		loadParameters();

		//Create GUI (But only if instantiating the correct RCO class)
		try {
			// invokeAndWait blocks init until createGUI has finished on the event dispatch thread,
			// so the content pane is set when init returns; an exception thrown inside arrives
			// wrapped and is only logged.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					createGUI();
				}
			});
		}
		catch (Exception e) {
			System.err.println("createGUI didn't successfully complete");
			e.printStackTrace();
		}
	}
	
	
	private void createGUI() {
		// Any other or absent rconame leaves the content pane as it was.
		if(rconame != null && rconame.equals("ChannelMixer")) {
			try {
				JChannelMixerRCO rco = new JChannelMixerRCO(this, getCodeBase() + configfile, getCodeBase() + pathtoimages);
				this.setContentPane(rco);
				
				if(doEvaluation != null && doEvaluation.equals("true")){
					rco.enableEvaluation(instancename);
				}
			}
			catch(OutOfMemoryError oome) {
				JPanel errorPanel = new JPanel();
				errorPanel.setBackground(Color.white);
				
				JLabel errorMessage = new JLabel("<html><font color=red>Insufficient memory to run the RCO in your browser." +
						"<br> You may need to restart your browser to correct this." +
						"<br> A possible cause is attempting to load too many images.</font></html>");
						
				errorPanel.add(errorMessage);
				
				this.setContentPane(errorPanel);
			}
		}
	}
	
	private void loadParameters(){
		rconame = getParameter("rconame");
		configfile = getParameter("configfile");
		pathtoimages = getParameter("pathtoimages");
		doEvaluation = getParameter("evaluation");
		instancename = getParameter("instancename");
	}
}
