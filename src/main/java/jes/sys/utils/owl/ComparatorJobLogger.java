package jes.sys.utils.owl;

import java.util.Comparator;

import jes.sys.entity.owl.OwlJobLogger;

public class ComparatorJobLogger implements Comparator<OwlJobLogger> {

	public int compare(OwlJobLogger o1, OwlJobLogger o2) {
		OwlJobLogger joblog1 = o1;
		OwlJobLogger joblog2 = o2;
		return joblog1.getDataDate().compareTo(joblog2.getDataDate());
	}

}
