package de.dormerex.antworld.agent;

import de.dormerex.antworld.entity.Ant;
import de.dormerex.antworld.entity.AntAction;
import de.dormerex.antworld.entity.AntColor;
import de.dormerex.antworld.gui.AntGui;

import jade.core.Agent;
import jade.core.behaviours.TickerBehaviour;
import jade.domain.DFService;
import jade.domain.FIPAAgentManagement.DFAgentDescription;
import jade.domain.FIPAAgentManagement.ServiceDescription;
import jade.lang.acl.ACLMessage;
import jade.lang.acl.MessageTemplate;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AntAgent responsible to receive and reply messages of the ants.
 * 
 */
public class AntAgent extends Agent {

	private static final long serialVersionUID = 1L;
	public static final Logger log = LoggerFactory.getLogger(AntAgent.class);
	
	/**
	 * GUI.
	 */
	private AntGui gui;
	
	/**
	 * Ant's environment. Contains land and ants.
	 */
	private AntWorld world;
	
	/**
	 * Unique id used for in-reply-to.
	 */
	private long replyId;
	
	/**
	 * Setup agent.
	 */
	@Override
	public void setup() {
		try {
			log.info("starting agent " + this.getLocalName());

			// world
			world = new AntWorld();
			
			// start value of the reply-with counter
			replyId = 10000;
			
			// update GUI
			gui = new AntGui(world);
			gui.setVisible(true);
			
			// register service
			registerService();
			
			// start listener
			startMessageListener();
			
			log.info("agent " + this.getLocalName() + " started");
			
		} catch (Exception e) {
			log.error("unable to start agent " + this.getLocalName() + ": "+e, e);
			// Without a world, GUI or registered service the agent cannot serve ants, so any setup
			// failure ends the whole JVM rather than leaving a half-started agent.
			System.exit(1);
		}
	}
	
	/**
	 * Register service.
	 */
	public void registerService() {
		
		// A failed DF registration is only logged; the agent keeps running and still answers ants
		// that know its name.
		try {

			// service description
			ServiceDescription serviceDescription = new ServiceDescription();
			serviceDescription.setType(AntWorldConsts.SEVICE_NAME);
			serviceDescription.setName(AntWorldConsts.SEVICE_NAME);

			// agent description and service
			DFAgentDescription agentDescription = new DFAgentDescription();
			agentDescription.setName(getAID());
			agentDescription.addServices(serviceDescription);

			// register service
			DFService.register(this, agentDescription);
			
			log.info("service '" + AntWorldConsts.SEVICE_NAME + "' registered");

		} catch (Exception e) {
			log.error("unable to register service: "+e, e);
		}
	}
	
	/**
	 * Listen for incoming messages.
	 */
	public void startMessageListener() {
		
		// run every 10ms
		addBehaviour(new TickerBehaviour(this, 10) {

			private static final long serialVersionUID = 1L;
			
			@Override
			public void onTick() {

				// answer messages from ants
				MessageTemplate mt = MessageTemplate.MatchPerformative(ACLMessage.REQUEST);
				// Only REQUEST messages are taken from the queue; other performatives stay queued
				// and never wake this handler's processing path.
				ACLMessage aclMessage = receive(mt);
				if (aclMessage != null) {

					// check message language (JSON)
					if (!"JSON".equalsIgnoreCase(aclMessage.getLanguage())) {
						handleNotUnderstood(aclMessage);
						return;
					}

					// verify ACL, name
					String name = aclMessage.getSender().getLocalName();
					// Ants are keyed by the sender's local name, so two agents with the same local
					// name on different platforms share one ant.
					AntAction antAction = AntWorldUtils.jsonToAction(aclMessage.getContent());
					log.info("receiving request from '" + name + "' with action '" + antAction +"'");

					// lookup ant
					Ant ant = world.getAnt(name);
					// An unparsable body or an unknown color is rejected before the ant lookup
					// result is used, even for an ant that already exists.
					if (antAction == null || getAntColor(antAction.getColor()) == null) {
						
						log.error("unable to execute action for ant '" + aclMessage.getSender().getLocalName() + "', invalid message");
						handleNotUnderstood(aclMessage);
						
					} else if (ant == null) {

						// check born
						if (antAction.isBirth()) {
							// Only a first message may be a birth; a birth from an existing ant
							// reaches the in-reply-to check below instead.
							handleBirth(aclMessage, getAntColor(antAction.getColor()));
						} else {
							log.error("unable to execute action for ant '" + aclMessage.getSender().getLocalName() + "', ant have to be born first");
							handleRefuseLogin(aclMessage);
						}

					} else {

						// verify in-reply-to
						if (!ant.getReplyId().equals(aclMessage.getInReplyTo())) {

							// invalid reply-id: ignore
							log.error("unable to execute action for ant '" + aclMessage.getSender().getLocalName() + "', invalid in-reply-to");

						} else {

							// update ant
							ant.setAction(antAction.getType());
							// An existing ant may change its color on any accepted action.
							ant.setColor(getAntColor(antAction.getColor()));

							if (antAction.isVoid()) {
								handleActionVoid(ant, aclMessage);
							} else if (antAction.isMoveUp()) {
								handleActionMoveUp(ant, aclMessage);
							} else if (antAction.isMoveDown()) {
								handleActionMoveDown(ant, aclMessage);
							} else if (antAction.isMoveLeft()) {
								handleActionMoveLeft(ant, aclMessage);
							} else if (antAction.isMoveRight()) {
								handleActionMoveRight(ant, aclMessage);
							} else if (antAction.isPick()) {
								handleActionPick(ant, aclMessage);
							} else if (antAction.isDrop()) {
								handleActionDrop(ant, aclMessage);
							} else { 
								// invalid action
								log.error("unable to execute action for ant '" + aclMessage.getSender().getLocalName() + "', invalid action type");
								// A refused action does not renew the ant's reply id, so the ant
								// must reuse the previous one.
								handleRefuseAction(aclMessage);
							}
						}
					}
					// update GUI
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							gui.updateStatusPanel();
							gui.updateTableAndMap();
						}
					});
					
				} else {
					// block behavior until any message arrive
					block();
				}
			}
		});
		log.info("message listener started");
	}
	
	
	/**
	 * Map a color name to the ant color, null if unknown.
	 * @param name
	 * @return
	 */
	public AntColor getAntColor(String name) {
		if (AntWorldConsts.ANT_COLOR_RED.equals(name)) return AntColor.RED;
		if (AntWorldConsts.ANT_COLOR_GREEN.equals(name)) return AntColor.GREEN;
		if (AntWorldConsts.ANT_COLOR_BLUE.equals(name)) return AntColor.BLUE;
		if (AntWorldConsts.ANT_COLOR_YELLOW.equals(name)) return AntColor.YELLOW;
		return null;
	}

	/**
	 * Replies with the first perception; its reply-with becomes the id the ant must quote next.
	 */
	public void handleBirth(ACLMessage aclMessage, AntColor antColor) {
		
		// create new ant
		Ant ant = world.createAnt(aclMessage.getSender().getLocalName());
		ant.setAction(AntWorldConsts.ANT_ACTION_BIRTH);
		ant.setColor(antColor);

		// update world
		world.updateCells();

		// send response (inform for success, refuse on error)
		sendPerception(ant, aclMessage, ACLMessage.INFORM);
	}
	
	/**
	 * A failed action still sends a full perception, but as REFUSE and without updating the cells.
	 */
	public void handleActionVoid(Ant ant, ACLMessage aclMessage) {

		// move ant
		if (ant.moveNone(world)) {

			// update world
			world.updateCells();

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.INFORM);

		} else {

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.REFUSE);
		}
	}
	
	public void handleActionMoveUp(Ant ant, ACLMessage aclMessage) {
	
		// move ant
		if (ant.moveUp(world)) {

			// update world
			world.updateCells();

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.INFORM);

		} else {

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.REFUSE);
		}
	}
		
	public void handleActionMoveDown(Ant ant, ACLMessage aclMessage) {
	
		// move ant
		if (ant.moveDown(world)) {

			// update world
			world.updateCells();

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.INFORM);

		} else {

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.REFUSE);
		}
	}
		
	public void handleActionMoveLeft(Ant ant, ACLMessage aclMessage) {
	
		// move ant
		if (ant.moveLeft(world)) {

			// update world
			world.updateCells();

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.INFORM);

		} else {

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.REFUSE);
		}
	}
	
	public void handleActionMoveRight(Ant ant, ACLMessage aclMessage) {
		
		// move ant
		if (ant.moveRight(world)) {

			// update world
			world.updateCells();

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.INFORM);

		} else {

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.REFUSE);
		}
	}
	
	public void handleActionPick(Ant ant, ACLMessage aclMessage) {
	
		// pick food
		if (ant.collect()) {

			// update world
			world.updateCells();

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.INFORM);

		} else {

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.REFUSE);
		}
	}
		
	public void handleActionDrop(Ant ant, ACLMessage aclMessage) {
		
		// drop food
		if (ant.drop()) {

			// update world
			world.updateCells();

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.INFORM);

		} else {

			// send response (inform for success, refuse on error)
			sendPerception(ant, aclMessage, ACLMessage.REFUSE);
		}
	}
	
	/**
	 * Send refuse when ant login is refused.
	 * @param aclMessage 
	 */
	public void handleRefuseLogin(ACLMessage aclMessage) {
		
		// create reply
		ACLMessage aclReply = aclMessage.createReply();
		// Refusals echo the original content and carry no reply-with, so the ant's expected reply
		// id stays unchanged.
		aclReply.setContent(aclMessage.getContent());
		aclReply.setPerformative(ACLMessage.REFUSE);

		// send ACL
		log.info("sending refuse to '" + aclMessage.getSender().getLocalName() + "'");
		send(aclReply);

	}
	
	/**
	 * Send refuse when ant cannot run the action.
	 * @param aclMessage 
	 */
	public void handleRefuseAction(ACLMessage aclMessage) {
		
		// create reply
		ACLMessage aclReply = aclMessage.createReply();
		aclReply.setContent(aclMessage.getContent());
		aclReply.setPerformative(ACLMessage.REFUSE);

		// send ACL
		log.info("sending refuse to '" + aclMessage.getSender().getLocalName() + "'");
		send(aclReply);

	}
	
	/**
	 * Send not-understood when message cannot be resolved (for example some incorrect action).
	 * @param aclMessage 
	 */
	public void handleNotUnderstood(ACLMessage aclMessage) {

		// create reply
		ACLMessage aclReply = aclMessage.createReply();
		aclReply.setContent(aclMessage.getContent());
		// Sent for a wrong language or a message that cannot be read as an action or color.
		aclReply.setPerformative(ACLMessage.NOT_UNDERSTOOD);

		// send ACL
		log.info("sending not-understood to '" + aclMessage.getSender().getLocalName() + "'");
		send(aclReply);
	}
	
	/**
	 * Send information packet to ant.
	 * @param ant
	 * @param aclMessage
	 * @param performative 
	 */
	public void sendPerception(Ant ant, ACLMessage aclMessage, int performative) {

		// update ant location and perceptions
		String json = AntWorldUtils.antToJson(ant);
		if (json != null) {

			// create reply
			String replyId = "MSG"+(this.replyId++);
			// The id is stored on the ant before sending, so the next request is checked against
			// this reply.
			ant.setReplyId(replyId);

			ACLMessage aclReply = aclMessage.createReply();
			aclReply.setReplyWith(replyId);
			aclReply.setContent(json);
			aclReply.setPerformative(performative);

			// send ACL
			log.info("sending reply to'" + aclMessage.getSender().getLocalName() + "': " + ant);

			send(aclReply);

		} else {

			// nothing is sent
			log.error("unable to marshall cell information for ant " + ant);

		}
	}
	
}
