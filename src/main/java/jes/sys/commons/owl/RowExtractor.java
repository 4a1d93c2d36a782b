package jes.sys.commons.owl;

import java.util.List;

/**
 * Reads the rows of a source (file, sheet, result set) one at a time for ExtractTask.
 */
public interface RowExtractor {

	/**
	 * The values of the next row, an empty list for a row to skip, or null at the end of input.
	 */
	List<String> getNextRow() throws Throwable;
}
