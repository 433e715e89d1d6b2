package rco.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows an image and, beneath it, a button that stays hidden until evaluation is enabled.
 */
public class JImagePanel extends JPanel {
	JLabel imageLabel = null;

	public JImagePanel(BufferedImage image, JButton button) {
		setLayout(new BorderLayout());
		setBackground(Color.white);

		imageLabel = new JLabel(new ImageIcon(image));
		add(imageLabel, BorderLayout.CENTER);

		//Evaluation shows the button
		button.setVisible(false);
		add(button, BorderLayout.SOUTH);
	}

	public void setImage(BufferedImage image) {
		imageLabel.setIcon(new ImageIcon(image));
	}
}
