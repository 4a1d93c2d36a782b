/*
 * Orders job log entries by the natural ascending order of their data dates.
 */
package jes.sys.utils.owl;

import java.util.Comparator;

import jes.sys.entity.owl.OwlJobLogger;

public class ComparatorJobLogger implements Comparator<OwlJobLogger> {

	public int compare(OwlJobLogger o1, OwlJobLogger o2) {
		return o1.getDataDate().compareTo(o2.getDataDate());
	}

}
