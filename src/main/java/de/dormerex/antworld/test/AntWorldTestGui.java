/*
 * Builds the control window for the test ant: a scrolling log text area and a row of birth, left,
 * right, up, down, pick and drop buttons. Each button, and the window close, only posts a GuiEvent
 * carrying the matching AntWorldTestAgent code. The agent then handles that event on its own
 * thread, so the window never runs agent logic itself. The agent writes to the log through
 * invokeLater.
 */
package de.dormerex.antworld.test;

import jade.gui.GuiAgent;
import jade.gui.GuiEvent;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AntWorldTestGui extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private final JTextArea text;
	private final JButton buttonBirth;
	private final JButton buttonLeft;
	private final JButton buttonRight;
	private final JButton buttonUp;
	private final JButton buttonDown;
	private final JButton buttonPick;
	private final JButton buttonDrop;

	/**
	 * Lays out the window and shows it at the end of construction, so creating the object is
	 * enough to display it.
	 */
	public AntWorldTestGui(final GuiAgent agent) {
		super();
		setTitle("antWorld Test Ant");
		setSize(600, 480);
		setLayout(new BorderLayout());
		
		text = new JTextArea();
		
		buttonBirth = new JButton("birth");
		buttonBirth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// The event source is null because the agent dispatches on the type alone.
				GuiEvent event = new GuiEvent(null, AntWorldTestAgent.EVENT_BIRTH);
				agent.postGuiEvent(event);
            }
		});

		buttonLeft = new JButton("left");
		buttonLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				GuiEvent event = new GuiEvent(null, AntWorldTestAgent.EVENT_LEFT);
				agent.postGuiEvent(event);
            }
		});
		
		buttonRight = new JButton("right");
		buttonRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				GuiEvent event = new GuiEvent(null, AntWorldTestAgent.EVENT_RIGHT);
				agent.postGuiEvent(event);
            }
		});
		
		buttonUp = new JButton("up");
		buttonUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				GuiEvent event = new GuiEvent(null, AntWorldTestAgent.EVENT_UP);
				agent.postGuiEvent(event);
            }
		});
		
		buttonDown = new JButton("down");
		buttonDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				GuiEvent event = new GuiEvent(null, AntWorldTestAgent.EVENT_DOWN);
				agent.postGuiEvent(event);
            }
		});
		
		buttonPick = new JButton("pick");
		buttonPick.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				GuiEvent event = new GuiEvent(null, AntWorldTestAgent.EVENT_PICK);
				agent.postGuiEvent(event);
            }
		});
		
		buttonDrop = new JButton("drop");
		buttonDrop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				GuiEvent event = new GuiEvent(null, AntWorldTestAgent.EVENT_DROP);
				agent.postGuiEvent(event);
            }
		});
		
		addWindowListener(new WindowAdapter() {
			// Only posts EVENT_CLOSE, and the frame's default close operation hides it. Disposal
			// and agent deletion happen in the agent's logout.
			public void windowClosing(WindowEvent ev) {
				GuiEvent event = new GuiEvent(null, AntWorldTestAgent.EVENT_CLOSE);
				agent.postGuiEvent(event);
            }
		});
		
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		panel.add(buttonBirth);
		panel.add(buttonLeft);
		panel.add(buttonRight);
		panel.add(buttonUp);
		panel.add(buttonDown);
		panel.add(buttonPick);
		panel.add(buttonDrop);
		
		add(new JScrollPane(text), BorderLayout.CENTER);
		add(panel, BorderLayout.SOUTH);
		
		setVisible(true);
		// Tells the user to press birth first, since no action reaches a game before login has
		// found one.
		log("ready for birth...");
	}

	public void log(String msg) {
		// Always adds a newline. The agent's message logs already end in one, so each of them is
		// followed by a blank line.
		text.append(msg + "\n");
	}
}
