package rco;

import javax.swing.JPanel;

import rco.util.Evaluation;

/**
 * The base of every RCO: a panel that its applet shows as the content pane.
 */
public abstract class RCO extends JPanel {
	Evaluation evaluation = null;

	/**
	 * Shows the RCO's Submit button, which reports the named components under instanceName.
	 */
	public void enableEvaluation(String instanceName) {
		evaluation = new Evaluation(this, instanceName);
	}
}
