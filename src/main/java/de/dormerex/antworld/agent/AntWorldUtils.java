package de.dormerex.antworld.agent;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import de.dormerex.antworld.entity.Ant;
import de.dormerex.antworld.entity.AntAction;

/**
 * AntWorld utils.
 * 
 */
public class AntWorldUtils {

	/**
	 * Created lazily under the class lock, so no thread sees it before it is configured.
	 */
	private static ObjectMapper mapper = null;
	
	/**
	 * Return the (pretty-printing) JSON mapper.
	 * @return
	 */
	private static synchronized ObjectMapper getObjectMapper() {
		
		if (mapper == null) {
			
			// Create an instance of ObjectMapper 
			mapper = new ObjectMapper();
			
			// ignore everything but fields
	        mapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
	        // Only fields are serialized and read, regardless of getters, so renaming an Ant or
	        // AntAction field changes the JSON protocol.
	        mapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
	        
	        // do not fail on empty beans
			mapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
			
			// pretty-print
			mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
			
		}
		
		return mapper;
	}
	
	/**
	 * Convert ant to JSON.
	 * @param o
	 * @return
	 */
	protected static String antToJson(Ant o) {
		
		try {
			return getObjectMapper().writeValueAsString(o);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null signals a marshalling failure, and the agent then sends nothing.
		return null;
	}
	
	/**
	 * Convert JSON to action.
	 * @param json
	 * @return
	 */
	protected static AntAction jsonToAction(String json) {
		
		try {
			return getObjectMapper().readValue(json, AntAction.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// null, also returned for empty or missing content, makes the agent answer not-understood.
		return null;
	}	
	
}
