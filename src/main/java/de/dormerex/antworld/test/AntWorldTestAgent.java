/*
 * Runs a test ant driven by hand: a Swing window posts GUI events, and the agent turns each one
 * into an ant action that it sends as JSON in a REQUEST to a game agent found through the
 * directory facilitator. Login must happen first, because it sets the game AID that every action
 * addresses. A cyclic behaviour stores the reply-with id of each incoming message so that the next
 * request can quote it as in-reply-to. Both directions are echoed to stdout and to the window log.
 * Closing the window disposes it and deletes the agent.
 */
package de.dormerex.antworld.test;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import de.dormerex.antworld.entity.AntAction;

import jade.core.AID;
import jade.core.ProfileImpl;
import jade.core.Runtime;
import jade.core.behaviours.CyclicBehaviour;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.gui.GuiAgent;
import jade.gui.GuiEvent;
import jade.lang.acl.ACLMessage;

import java.util.UUID;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class AntWorldTestAgent extends GuiAgent {

	private static final long serialVersionUID = 1L;
	/**
	 * onGuiEvent maps these codes: EVENT_BIRTH leads to login, EVENT_CLOSE to logout, and the rest
	 * to one action type string each.
	 */
	public static final int EVENT_BIRTH = -1;
	public static final int EVENT_NONE = 0;
	public static final int EVENT_LEFT = 1;
	public static final int EVENT_RIGHT = 2;
	public static final int EVENT_UP = 3;
	public static final int EVENT_DOWN = 4;
	public static final int EVENT_PICK = 5;
	public static final int EVENT_DROP = 6;
	public static final int EVENT_CLOSE = 7;
	
	private AntWorldTestGui gui;
	private AID game;
	/**
	 * Holds the reply-with value of the latest received message. It is empty until the first
	 * message arrives and is sent back as in-reply-to on every request.
	 */
	private String replyId;
	
	@Override
    protected void setup() {
		replyId = "";
		gui = new AntWorldTestGui(this);
		addBehaviour(new CyclicBehaviour() {
			private static final long serialVersionUID = 1L;

            @Override
            public void action() {
				ACLMessage msg = receive();
				if (msg == null) {
					// Suspends the behaviour until a new message is queued, so it does not spin on
					// an empty queue.
					block();
				} else {
					// Each message overwrites the value, so only the most recent one is answered.
					replyId = msg.getReplyWith();
					System.out.println(msg.getContent());
					log(msg.toString()+"\n");
				}
			}
		});
    }
	
	@Override
    public void onGuiEvent(GuiEvent ev) {
		// JADE runs this on the agent's own thread for each posted event, which keeps the DF
		// search and the send off the Swing thread. Unmatched types are ignored.
		switch (ev.getType()) {
		case EVENT_BIRTH:
			login();
			break;
		case EVENT_NONE:
			action("ANT_ACTION_VOID");
			break;
		case EVENT_LEFT:
			action("ANT_ACTION_GOLEFT");
			break;
		case EVENT_RIGHT:
			action("ANT_ACTION_GORIGHT");
			break;
		case EVENT_UP:
			action("ANT_ACTION_GOUP");
			break;
		case EVENT_DOWN:
			action("ANT_ACTION_GODOWN");
			break;
		case EVENT_PICK:
			action("ANT_ACTION_PICK");
			break;
		case EVENT_DROP:
			action("ANT_ACTION_DROP");
			break;
		case EVENT_CLOSE:
			logout();
			break;
		}
	}
	
	public void logout() {
		// The window is disposed before the field is cleared. Log tasks still queued afterwards
		// see null and drop their text.
		gui.dispose();
		gui = null;
		doDelete();
	}
	
	public void login() {
		try {
			// login
			final String serviceType = "antWorld2017";
			ServiceDescription sd = new ServiceDescription();
			sd.setType(serviceType);
			DFAgentDescription dfd = new DFAgentDescription();
			dfd.addServices(sd);
			// The first DF entry offering the antWorld2017 type is used. When several games are
			// registered, the choice follows the DF's result order.
			DFAgentDescription[] results = DFService.search(this, dfd);
			if (results!=null && results.length>0) {
				game = results[0].getName();
				action("ANT_ACTION_BIRTH");
			} else {
				log("unable to find a game for service name '" + serviceType + "'");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void action(String type) {
		try {
			// The colour is always red. Jackson reads fields directly, ignores getters and
			// setters, adds default typing and indents the output.
			AntAction antAction = new AntAction();
			antAction.setColor("ANT_COLOR_RED");
			antAction.setType(type);
			ObjectMapper mapper = new ObjectMapper();
			mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
			mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
			mapper.enableDefaultTyping();
			mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
			mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
			String content = mapper.writeValueAsString(antAction);
			ACLMessage msg = new ACLMessage(ACLMessage.REQUEST);
			msg.setSender(getAID());
			msg.addReceiver(game);
			// Quotes the last received reply-with so that the game can link this request to its
			// earlier message. Before any message has arrived, this is the empty string set in
			// setup.
			msg.setInReplyTo(replyId);
			msg.setLanguage("JSon");
			msg.setContent(content);
			System.out.println(content);
			send(msg);
			log(msg.toString()+"\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void log(final String msg) {
		// Hands the text to the Swing event thread, because the text area is touched only there.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The window may be closed, and the field cleared, before this runs.
				AntWorldTestGui target = gui;
				if (target != null) target.log(msg);
			}
		});
	}

	public static void main(String[] args) {
		try {
			String host = JOptionPane.showInputDialog(null, "Host name of the main container:", "localhost");
			Runtime.instance().createAgentContainer(new ProfileImpl(host,-1,null,false)).createNewAgent("antTest"+UUID.randomUUID(), AntWorldTestAgent.class.getName(), args).start();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
