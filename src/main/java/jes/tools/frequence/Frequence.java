package jes.tools.frequence;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * One period of a frequency. Its data date is the period's last day: months, quarters,
 * half-years and years are calendar ones. Dates are yyyy-MM-dd.
 */
public class Frequence {

	private final FrequenceType type;
	private final LocalDate first;

	private Frequence(FrequenceType type, LocalDate first) {
		this.type = type;
		this.first = first;
	}

	/** The period of type containing date; null when type is null. */
	public static Frequence getInstance(String date, FrequenceType type) {
		if (type == null) {
			return null;
		}
		return new Frequence(type, firstDay(LocalDate.parse(date), type));
	}

	private static LocalDate firstDay(LocalDate d, FrequenceType type) {
		if (type == FrequenceType.day) {
			return d;
		}
		int month = (d.getMonthValue() - 1) / type.months * type.months + 1;
		return LocalDate.of(d.getYear(), month, 1);
	}

	private LocalDate shift(LocalDate d, long n) {
		if (type == FrequenceType.day) {
			return d.plusDays(n);
		}
		return d.plusMonths(n * type.months);
	}

	/** The data date: the last day of this period. */
	public String getDataDate() {
		return shift(first, 1).minusDays(1).toString();
	}

	/** The first day of the period of this frequency that contains date. */
	public String getFirstDate(String date) {
		return firstDay(LocalDate.parse(date), type).toString();
	}

	/** The period n periods later; next(0) is this one. */
	public Frequence next(int n) {
		return new Frequence(type, shift(first, n));
	}

	/** The period n periods earlier. */
	public Frequence prev(int n) {
		return next(-n);
	}

	/** The period before this one. */
	public Frequence prev() {
		return prev(1);
	}

	/**
	 * The data dates of the frequency freqCode from startDate to endDate (both included),
	 * ascending; an unknown code is an IllegalArgumentException.
	 */
	public static List<String> getAllDataDate(String startDate, String endDate, String freqCode) {
		FrequenceType type = FrequenceType.getTypeByString(freqCode);
		if (type == null) {
			throw new IllegalArgumentException("unknown frequency code: " + freqCode);
		}
		List<String> dates = new ArrayList<String>();
		for (Frequence f = getInstance(startDate, type); f.getDataDate().compareTo(endDate) <= 0; f = f.next(1)) {
			dates.add(f.getDataDate());
		}
		return dates;
	}
}
