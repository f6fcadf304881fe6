/*
 * Starts a JADE runtime whose main container enables the notification and topic management
 * services, then launches one AntAgent under a randomly suffixed name and the rma management
 * agent, passing both the command-line arguments.
 */
package de.dormerex.antworld.start;

import de.dormerex.antworld.agent.AntAgent;

import jade.core.Profile;
import jade.core.ProfileImpl;
import jade.core.Runtime;
import jade.wrapper.AgentContainer;
import jade.wrapper.AgentController;

import java.util.UUID;

public class AntWorldStart {

	public static void main(String[] args) {
		try {
			Runtime rt = Runtime.instance();
			Profile p = new ProfileImpl();
			p.setParameter(Profile.SERVICES,
			        "jade.core.event.NotificationService;jade.core.messaging.TopicManagementService");
			AgentContainer mainContainer = rt.createMainContainer(p);
			// The random UUID suffix gives each run a distinct agent name, so a second start
			// cannot collide with an existing "antWorld" name.
			AgentController antWorld = mainContainer.createNewAgent("antWorld"+UUID.randomUUID(), AntAgent.class.getName(), args);
			antWorld.start();

			AgentController rma = mainContainer.createNewAgent("rma", "jade.tools.rma.rma" , args);
			rma.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
