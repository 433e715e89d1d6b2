package rco.util;

public class SoseUtil {
	// Every component name that the evaluation reads starts with the prefix; its parts are joined
	// by the separator, so the RCO name and the description can be read back.
	static final String REO_PREFIX = "REO";
	static final String SEPARATOR = "|";

	/**
	 * Returns the Swing component name that marks a component as one the evaluation reads.
	 */
	public static String setREOComponentName(String rcoName, String componentName) {
		return REO_PREFIX + SEPARATOR + rcoName + SEPARATOR + componentName;
	}
}
