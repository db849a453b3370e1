/*
 * Prepares schedule device records for validation. preValidate marks three fields mandatory and
 * makes the from/to field pair of each day non-editable when that day's digit is absent from 0DOD.
 * During fieldChange refreshes it copies values according to the changed column: procedure times
 * into the refreshing records, facility days and times into the device, or the general open and
 * close times into all seven days. validate then sets primary warnings on four fields.
 */
package mellevex.layout.validator;

/**
 * Validator for schedule device records.
 */
public class DefaultschDeviceValidator extends DBValidator {
	protected void preValidate() {
		// mandatory fields:
		setMandatoryError("0DNA");
		setMandatoryError("0DFA");
		setMandatoryError("0DTY");
		// days:
		String sOD = getValue("0DOD");
		// A null 0DOD locks nothing; otherwise each digit 1 to 7 missing from the string locks
		// that day's 0DFn/0DTn pair. For example "135" locks days 2, 4, 6 and 7.
		if (sOD != null) {
			if (sOD.indexOf('1') == -1) {
				setNonEditable("0DF1");
				setNonEditable("0DT1");
			}
			if (sOD.indexOf('2') == -1) {
				setNonEditable("0DF2");
				setNonEditable("0DT2");
			}
			if (sOD.indexOf('3') == -1) {
				setNonEditable("0DF3");
				setNonEditable("0DT3");
			}
			if (sOD.indexOf('4') == -1) {
				setNonEditable("0DF4");
				setNonEditable("0DT4");
			}
			if (sOD.indexOf('5') == -1) {
				setNonEditable("0DF5");
				setNonEditable("0DT5");
			}
			if (sOD.indexOf('6') == -1) {
				setNonEditable("0DF6");
				setNonEditable("0DT6");
			}
			if (sOD.indexOf('7') == -1) {
				setNonEditable("0DF7");
				setNonEditable("0DT7");
			}
		}
		// fieldChange hooks:
		if ("fieldChange".equals(getRefreshType())) {
			// Only one hook runs for a given refresh, because each if compares the changed column
			// with a different literal.
			String sRCOLID = getRefreshingColid();
			if ("0EPI".equals(sRCOLID)) {
				// copy the procedure times to the refreshing records:
				RecordIterator ri = getRefreshingRecords();
				// For each refreshing record, every row from the procedure table whose 0HTI is
				// neither null nor empty writes that time into 0ETI.
				if (!ri.isEmpty()) {
					while (ri.next()) {
						RecordIterator sch = ri.getIterator(m_schProcedureTable);
						while (sch.next()) {
							String sTime = sch.getValue("0HTI");
							if (sTime != null && !"".equals(sTime)) {
								ri.setValue("0ETI", sTime);
							}
						}
					}
				}
			}
			if ("0DFA".equals(sRCOLID)) {
				// copy the facility's open days and times:
				RecordIterator ri = getIterator(m_schFacilityTable);
				// Each pair lists the source column first and the target second; every facility
				// row found is copied into the matching device fields.
				while (ri.next()) {
					copyValues(new String[][] {
						{"0FOD", "0DOD" },
						{"0FOF", "0DOF" },
						{"0FOT", "0DOT" },
						{"0FF1", "0DF1" },
						{"0FT1", "0DT1" },
						{"0FF2", "0DF2" },
						{"0FT2", "0DT2" },
						{"0FF3", "0DF3" },
						{"0FT3", "0DT3" },
						{"0FF4", "0DF4" },
						{"0FT4", "0DT4" },
						{"0FF5", "0DF5" },
						{"0FT5", "0DT5" },
						{"0FF6", "0DF6" },
						{"0FT6", "0DT6" },
						{"0FF7", "0DF7" },
						{"0FT7", "0DT7" },
					}, ri, null);
				}
			}
			// A new 0DOF value is copied into the opening field of each of the seven days, 0DF1 to
			// 0DF7.
			if ("0DOF".equals(sRCOLID)) {
				// copy the open time to every day
				copyValues(new String[][] {
					{"0DOF", "0DF1" },
					{"0DOF", "0DF2" },
					{"0DOF", "0DF3" },
					{"0DOF", "0DF4" },
					{"0DOF", "0DF5" },
					{"0DOF", "0DF6" },
					{"0DOF", "0DF7" },
				}, null, null);
			}
			if ("0DOT".equals(sRCOLID)) {
				// copy the close time to every day
				copyValues(new String[][] {
					{"0DOT", "0DT1" },
					{"0DOT", "0DT2" },
					{"0DOT", "0DT3" },
					{"0DOT", "0DT4" },
					{"0DOT", "0DT5" },
					{"0DOT", "0DT6" },
					{"0DOT", "0DT7" },
				}, null, null);
			}
		}
	}

	public void validate() {
		// 0DAE receives a warning here even though preValidate does not mark it mandatory.
		setPrimaryWarning(new String[] {"0DNA", "0DFA", "0DTY", "0DAE" });
	}
}
