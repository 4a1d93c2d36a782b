package jes.tools.frequence;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Data-date frequencies. A period of months months (0 for day) ends on its data date.
 */
public enum FrequenceType {
	day("D", "日", 0), month("M", "月", 1), quarter("Q", "季", 3), halfyear("H", "半年", 6), year("Y", "年", 12);

	private final String code;
	private final String label;
	final int months;

	private FrequenceType(String code, String label, int months) {
		this.code = code;
		this.label = label;
		this.months = months;
	}

	/** The frequency of a code (D, M, Q, H, Y, any case), null for an unknown code. */
	public static FrequenceType getTypeByString(String code) {
		for (FrequenceType t : values()) {
			if (t.code.equalsIgnoreCase(code)) {
				return t;
			}
		}
		return null;
	}

	/** All frequencies as {id: code, name: label}, in order from day to year. */
	public static List<Map<String, String>> getAllIdName() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (FrequenceType t : values()) {
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("id", t.code);
			m.put("name", t.label);
			list.add(m);
		}
		return list;
	}
}
