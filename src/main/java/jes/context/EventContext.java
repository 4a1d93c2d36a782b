package jes.context;

import java.util.HashMap;
import java.util.Map;

/**
 * An event handed to the EventPlugin beans: its code and its values.
 */
public class EventContext {

	private String eventCode;

	private Map<String, Object> values = new HashMap<String, Object>();

	public static EventContext getInstance() {
		return new EventContext();
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}
}
