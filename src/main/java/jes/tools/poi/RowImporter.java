package jes.tools.poi;

/**
 * Receives the rows of a sheet one by one, then the end of the sheet.
 */
public interface RowImporter {

	/** One row's cell texts; rowIndex counts from 0. */
	void deal(String[] cellValues, int rowIndex);

	void finish();
}
