package rco.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;

import rco.RCO;

/**
 * The evaluation object (REO) of an RCO: shows its Submit button and, on Submit, writes one line
 * per named component to the Java console.
 */
public class Evaluation implements ActionListener {
	RCO rco = null;
	String instanceName = null;

	public Evaluation(RCO rco, String instanceName) {
		this.rco = rco;
		this.instanceName = instanceName;
		
		for(Component c : getComponents(rco, new Vector<Component>())) {
			if(c instanceof JButton && ((JButton)c).getText().equals("Submit")) {
				((JButton)c).addActionListener(this);
				c.setVisible(true);
			}
		}
	}
	
	//Every component below the container, depth first
	private static Vector<Component> getComponents(Container container, Vector<Component> components) {
		for(Component c : container.getComponents()) {
			components.add(c);
			if(c instanceof Container) {
				getComponents((Container)c, components);
			}
		}
		return components;
	}

	public void actionPerformed(ActionEvent ae) {
		String prefix = SoseUtil.REO_PREFIX + SoseUtil.SEPARATOR;
		for(Component c : getComponents(rco, new Vector<Component>())) {
			String name = c.getName();
			if(c instanceof JComboBox && name != null && name.startsWith(prefix)) {
				//Instance name, RCO name, component description and value, separated by tabs
				String[] parts = name.substring(prefix.length()).split("\\" + SoseUtil.SEPARATOR, 2);
				System.out.println(instanceName + "\t" + parts[0] + "\t" + parts[1] + "\t" + ((JComboBox)c).getSelectedItem());
			}
		}
	}
}
