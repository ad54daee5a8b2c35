package cn.selnorex.pedometer.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A night's sleep pieces by kind, carried in an Intent's extras.
 */
public class SerializableMap implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The map and its lists must be Serializable to travel in the extras; SleepTime is.
	 */
	private Map<String, List<SleepTime>> map;

	public SerializableMap(Map<String, List<SleepTime>> map) {
		this.map = map;
	}

	public Map<String, List<SleepTime>> getMap() {
		return map;
	}
}
