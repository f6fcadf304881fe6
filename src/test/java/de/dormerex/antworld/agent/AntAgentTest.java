/*
 * Starts one JADE main container on a free local port with a single AntAgent, then talks to it
 * through Probe agents that look the game up in the directory facilitator and send it ACL
 * requests. The container, the game and its window are created once and shared by every test,
 * while each test makes a new Probe and so a new ant name. Probe puts every incoming message in a
 * queue, and request sends and then waits on that queue. Each answer's reply-with is kept so that
 * act can send it as the next in-reply-to. The window checks find Swing frames by title and use
 * AntGuiTest's find, map and await helpers.
 */
package de.dormerex.antworld.agent;

import static de.dormerex.antworld.gui.AntGuiTest.await;
import static de.dormerex.antworld.gui.AntGuiTest.find;
import static de.dormerex.antworld.gui.AntGuiTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.dormerex.antworld.gui.AntGuiAppender;
import de.dormerex.antworld.test.AntWorldTestAgent;

import jade.core.AID;
import jade.core.Agent;
import jade.core.Profile;
import jade.core.ProfileImpl;
import jade.core.Runtime;
import jade.core.behaviours.CyclicBehaviour;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.lang.acl.ACLMessage;
import jade.wrapper.AgentContainer;
import jade.wrapper.ControllerException;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.net.ServerSocket;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The ant protocol against the real AntAgent in a JADE main container of the test's own, on a
 * free local port, as AntWorldStart sets it up.
 */
public class AntAgentTest {

	/**
	 * One parser for the JSON content of every answer.
	 */
	private static final ObjectMapper JSON = new ObjectMapper();
	/**
	 * Chosen in startPlatform and used again by the peripheral container that the test ant joins
	 * through.
	 */
	private static int port;
	private static AgentContainer container;

	@BeforeClass
	public static void startPlatform() throws Exception {
		// Port 0 makes the operating system pick a free port, and the socket is closed so that
		// JADE can bind the same number.
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		// The last argument makes this the main container, which also hosts the directory
		// facilitator that the probes search.
		Profile p = new ProfileImpl("localhost", port, null, true);
		p.setParameter(Profile.LOCAL_HOST, "localhost");
		// Starts no message transport protocol, so agents talk only inside this platform.
		p.setParameter("nomtp", "true");
		p.setParameter(Profile.SERVICES, "jade.core.event.NotificationService;jade.core.messaging.TopicManagementService");
		container = Runtime.instance().createMainContainer(p);
		// The random suffix keeps the name unique, and the first test checks that the game's local
		// name begins with "antWorld".
		container.createNewAgent("antWorld" + UUID.randomUUID(), AntAgent.class.getName(), null).start();
	}

	/**
	 * An ant inside the test: finds the game in the DF and keeps every answer.
	 */
	public static class Probe extends Agent {

		private static final long serialVersionUID = 1L;
		/**
		 * Filled by the cyclic behaviour on the agent's thread and read by request on the test
		 * thread.
		 */
		private final BlockingQueue<ACLMessage> answers = new LinkedBlockingQueue<ACLMessage>();
		/**
		 * Volatile because setup writes it on the agent's thread while probe() polls it from the
		 * test thread.
		 */
		private volatile AID game;
		/**
		 * The reply-with of the latest answer, and null until one arrives.
		 */
		private String replyId;

		@Override
		protected void setup() {
			ServiceDescription sd = new ServiceDescription();
			sd.setType(AntWorldConsts.SEVICE_NAME);
			DFAgentDescription dfd = new DFAgentDescription();
			dfd.addServices(sd);
			try {
				// The game may not have registered yet, so the search is tried up to 100 times,
				// 100 ms apart, for about ten seconds.
				DFAgentDescription[] found = DFService.search(this, dfd);
				for (int i = 0; i < 100 && found.length == 0; i++) {
					doWait(100);
					found = DFService.search(this, dfd);
				}
				// If nothing is found, game stays null and probe() fails its assertion.
				game = found.length > 0 ? found[0].getName() : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			addBehaviour(new CyclicBehaviour() {
				private static final long serialVersionUID = 1L;

				@Override
				public void action() {
					ACLMessage msg = receive();
					if (msg == null) {
						// block() suspends the behaviour until a new message arrives instead of
						// polling an empty mailbox.
						block();
					} else {
						// Every message is queued whatever its sender or performative, so request
						// simply returns the next one.
						answers.add(msg);
					}
				}
			});
		}

		/**
		 * Sends a request and returns the answer, null when none comes within the wait.
		 */
		ACLMessage request(String language, String content, String inReplyTo, long millis) throws InterruptedException {
			ACLMessage msg = new ACLMessage(ACLMessage.REQUEST);
			msg.addReceiver(game);
			msg.setLanguage(language);
			msg.setContent(content);
			msg.setInReplyTo(inReplyTo);
			send(msg);
			// poll gives null after the wait with nothing received, and in that case replyId keeps
			// its earlier value.
			ACLMessage answer = answers.poll(millis, TimeUnit.MILLISECONDS);
			if (answer != null) {
				replyId = answer.getReplyWith();
			}
			return answer;
		}

		/**
		 * Sends an action of a red ant with the last reply-with as in-reply-to.
		 */
		ACLMessage act(String type) throws InterruptedException {
			// Always the red colour, with a ten-second wait.
			return request("JSON", "{\"type\":\"" + type + "\",\"color\":\"ANT_COLOR_RED\"}", replyId, 10000);
		}
	}

	private static Probe probe() throws Exception {
		Probe probe = new Probe();
		// acceptNewAgent takes an instance that is already built, so the test keeps a reference to
		// read game and call request.
		container.acceptNewAgent("probe" + UUID.randomUUID(), probe).start();
		// Waits up to ten seconds for setup's DF search to fill game.
		for (int i = 0; i < 100 && probe.game == null; i++) {
			Thread.sleep(100);
		}
		assertNotNull("game not found in the DF", probe.game);
		return probe;
	}

	private static JsonNode cell(ACLMessage answer) throws Exception {
		return JSON.readTree(answer.getContent()).get("cell");
	}

	private static Frame window(String title) {
		// Frame.getFrames also returns frames that were disposed, so isDisplayable skips windows
		// closed earlier.
		for (Frame frame : Frame.getFrames()) {
			if (title.equals(frame.getTitle()) && frame.isDisplayable()) {
				return frame;
			}
		}
		return null;
	}

	private static void press(Frame frame, String label) {
		// Clicks every button with that label, not only the first.
		for (JButton button : find(frame, JButton.class)) {
			if (label.equals(button.getText())) {
				button.doClick();
			}
		}
	}

	@Test
	public void startRegistersTheServiceAndOpensTheWindow() throws Exception {
		assertEquals("antWorld", probe().game.getLocalName().substring(0, 8));
		assertNotNull(window(AntWorldConsts.VERSION));
	}

	@Test
	public void birthAnswersWithTheAntOnTheHill() throws Exception {
		Probe probe = probe();
		ACLMessage answer = probe.act(AntWorldConsts.ANT_ACTION_BIRTH);

		assertEquals(ACLMessage.INFORM, answer.getPerformative());
		assertNotNull(answer.getReplyWith());
		JsonNode ant = JSON.readTree(answer.getContent());
		assertEquals(probe.getLocalName(), ant.get("name").asText());
		assertEquals("ALIVE", ant.get("state").asText());
		assertEquals("RED", ant.get("color").asText());
		assertEquals("START", ant.get("cell").get("type").asText());
	}

	@Test
	public void movesAnswerWithTheNewCell() throws Exception {
		Probe probe = probe();
		JsonNode hill = cell(probe.act(AntWorldConsts.ANT_ACTION_BIRTH));
		int row = hill.get("row").asInt();

		// Picks a direction that stays inside the grid: a hill on row 3 goes up to row 2, and one
		// on row 0 goes down to row 1.
		ACLMessage answer = probe.act(row > 0 ? AntWorldConsts.ANT_ACTION_GOUP : AntWorldConsts.ANT_ACTION_GODOWN);
		assertEquals(ACLMessage.INFORM, answer.getPerformative());
		assertEquals(row > 0 ? row - 1 : row + 1, cell(answer).get("row").asInt());
		assertEquals(hill.get("col").asInt(), cell(answer).get("col").asInt());

		// VOID leaves the ant in place, so the answer still reports the row reached by the move.
		answer = probe.act(AntWorldConsts.ANT_ACTION_VOID);
		assertEquals(ACLMessage.INFORM, answer.getPerformative());
		assertEquals(row > 0 ? row - 1 : row + 1, cell(answer).get("row").asInt());
	}

	@Test
	public void foodPutOnTheHillInTheWindowIsPickedAndScored() throws Exception {
		Probe probe = probe();
		JsonNode hill = cell(probe.act(AntWorldConsts.ANT_ACTION_BIRTH));
		// The test expects no food on the hill right after birth, so the pick is refused.
		assertEquals(ACLMessage.REFUSE, probe.act(AntWorldConsts.ANT_ACTION_PICK).getPerformative());

		JComponent canvas = map(window(AntWorldConsts.VERSION));
		// Adding one pixel puts the click just inside the hill's cell, at its top-left corner.
		int x = hill.get("col").asInt() * AntWorld.CELL_SIZEX + 1;
		int y = hill.get("row").asInt() * AntWorld.CELL_SIZEY + 1;
		// A right click with Ctrl held puts one food on the cell, and invokeAndWait makes sure the
		// edit is done before the pick request is sent.
		SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(
				new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, InputEvent.CTRL_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON3)));

		ACLMessage answer = probe.act(AntWorldConsts.ANT_ACTION_PICK);
		assertEquals(ACLMessage.INFORM, answer.getPerformative());
		assertEquals(1, JSON.readTree(answer.getContent()).get("currentFood").asInt());
		assertEquals(0, cell(answer).get("food").asInt());
		// With one item already in hand, and none left on the cell, a second pick is refused.
		assertEquals(ACLMessage.REFUSE, probe.act(AntWorldConsts.ANT_ACTION_PICK).getPerformative());

		answer = probe.act(AntWorldConsts.ANT_ACTION_DROP);
		assertEquals(ACLMessage.INFORM, answer.getPerformative());
		// Dropping on the hill adds the item to the ant's total, and with an empty hand the next
		// drop is refused.
		assertEquals(1, JSON.readTree(answer.getContent()).get("totalFood").asInt());
		assertEquals(ACLMessage.REFUSE, probe.act(AntWorldConsts.ANT_ACTION_DROP).getPerformative());
	}

	@Test
	public void wrongRequestsAreNotUnderstoodRefusedOrIgnored() throws Exception {
		Probe probe = probe();
		String birth = "{\"type\":\"ANT_ACTION_BIRTH\",\"color\":\"ANT_COLOR_RED\"}";
		// NOT_UNDERSTOOD covers a language other than JSON, content that is not JSON, and an
		// unknown colour.
		assertEquals(ACLMessage.NOT_UNDERSTOOD, probe.request("XML", birth, null, 10000).getPerformative());
		assertEquals(ACLMessage.NOT_UNDERSTOOD, probe.request("JSON", "birth", null, 10000).getPerformative());
		assertEquals(ACLMessage.NOT_UNDERSTOOD,
				probe.request("JSON", birth.replace("RED", "PINK"), null, 10000).getPerformative());
		// Moving before birth is refused.
		assertEquals(ACLMessage.REFUSE, probe.act(AntWorldConsts.ANT_ACTION_GOUP).getPerformative());

		assertEquals(ACLMessage.INFORM, probe.act(AntWorldConsts.ANT_ACTION_BIRTH).getPerformative());
		// A made-up in-reply-to gets no answer at all, and the one-second wait keeps the test
		// short.
		assertNull(probe.request("JSON", birth.replace("BIRTH", "VOID"), "MSG0", 1000));
		// The silent request left replyId at the birth answer's value, so this unknown action is
		// still answered, with a refusal.
		assertEquals(ACLMessage.REFUSE, probe.act("ANT_ACTION_JUMP").getPerformative());
	}

	@Test
	public void theWindowFollowsEveryAnsweredRequest() throws Exception {
		Probe probe = probe();
		probe.act(AntWorldConsts.ANT_ACTION_BIRTH);
		JTable table = find(window(AntWorldConsts.VERSION), JTable.class).get(0);
		// The ant shows up in column 0 of the table once the window has updated.
		await(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				if (probe.getLocalName().equals(table.getValueAt(row, 0))) {
					return true;
				}
			}
			return false;
		});
		// The GUI log area records every request it receives, naming its sender.
		await(() -> AntGuiAppender.area.getText().contains("receiving request from '" + probe.getLocalName() + "'"));
	}

	@Test
	public void theTestAntJoinsAndItsButtonsGetAnswers() throws Exception {
		probe();
		// false makes this a peripheral container that joins the main one on the same port.
		Profile p = new ProfileImpl("localhost", port, null, false);
		p.setParameter(Profile.LOCAL_HOST, "localhost");
		AgentContainer peripheral = Runtime.instance().createAgentContainer(p);
		String name = "antTest" + UUID.randomUUID();
		peripheral.createNewAgent(name, AntWorldTestAgent.class.getName(), null).start();
		await(() -> window("antWorld Test Ant") != null);
		Frame frame = window("antWorld Test Ant");

		SwingUtilities.invokeAndWait(() -> press(frame, "birth"));
		JTextArea text = find(frame, JTextArea.class).get(0);
		// The text starts with "(INFORM" for an informed answer.
		await(() -> text.getText().contains("(INFORM"));
		SwingUtilities.invokeAndWait(() -> press(frame, "right"));
		// Three pieces mean two answer headers, each after a line break. The move right may be
		// refused, so either performative counts.
		await(() -> text.getText().split("\n\\((INFORM|REFUSE)").length == 3);

		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		// getAgent throws once the agent is gone, which shows that closing the window ended it.
		await(() -> {
			try {
				peripheral.getAgent(name);
				return false;
			} catch (ControllerException e) {
				return true;
			}
		});
	}

}
