/*
 * Prepares schedule facility records for validation. preValidate marks 0FNA mandatory and makes
 * the from/to field pair of each day non-editable when that day's digit is missing from 0FOD. On
 * fieldChange refreshes it copies 0FOF into every day's opening field and 0FOT into every day's
 * closing field. validate sets a primary warning on 0FNA only.
 */
package mellevex.layout.validator;

/**
 * Validator for schedule facility records.
 */
public class DefaultschFacilityValidator extends DBValidator {
	protected void preValidate() {
		// mandatory:
		setMandatoryError("0FNA");
		// openDays:
		String sOD = getValue("0FOD");
		// A null 0FOD locks nothing; for example "12345" locks the pairs of days 6 and 7.
		if (sOD != null) {
			if (sOD.indexOf('1') == -1) {
				setNonEditable("0FF1");
				setNonEditable("0FT1");
			}
			if (sOD.indexOf('2') == -1) {
				setNonEditable("0FF2");
				setNonEditable("0FT2");
			}
			if (sOD.indexOf('3') == -1) {
				setNonEditable("0FF3");
				setNonEditable("0FT3");
			}
			if (sOD.indexOf('4') == -1) {
				setNonEditable("0FF4");
				setNonEditable("0FT4");
			}
			if (sOD.indexOf('5') == -1) {
				setNonEditable("0FF5");
				setNonEditable("0FT5");
			}
			if (sOD.indexOf('6') == -1) {
				setNonEditable("0FF6");
				setNonEditable("0FT6");
			}
			if (sOD.indexOf('7') == -1) {
				setNonEditable("0FF7");
				setNonEditable("0FT7");
			}
		}

		// Field copying happens only on fieldChange refreshes; the two columns checked lead to
		// separate copies.
		if ("fieldChange".equals(getRefreshType())) {
			String sRCOLID = getRefreshingColid();
			if ("0FOF".equals(sRCOLID)) {
				// copy the open time to every day
				copyValues(new String[][] {
					{"0FOF", "0FF1" },
					{"0FOF", "0FF2" },
					{"0FOF", "0FF3" },
					{"0FOF", "0FF4" },
					{"0FOF", "0FF5" },
					{"0FOF", "0FF6" },
					{"0FOF", "0FF7" },
				}, null, null);
			}
			// Each entry copies 0FOT into one day's closing field, 0FT1 to 0FT7.
			if ("0FOT".equals(sRCOLID)) {
				// copy the close time to every day
				copyValues(new String[][] {
					{"0FOT", "0FT1" },
					{"0FOT", "0FT2" },
					{"0FOT", "0FT3" },
					{"0FOT", "0FT4" },
					{"0FOT", "0FT5" },
					{"0FOT", "0FT6" },
					{"0FOT", "0FT7" },
				}, null, null);
			}
		}
	}

	public void validate() {
		setPrimaryWarning(new String[] {"0FNA"});
	}
}
