package mellevex.scheduler;

import mellevex.imsession.IMEnv;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.sql.Statement;

/**
	CopyFromPatientInsurerToOrderInsurer ---
	this script copies the values from a given field(colid) 
	of SchedulerPatientInsurer table to the order-insurer table, 
	of the order related to patient.
	Two colids should be given: the patient field and the order field.
*/

public class CopyFromPatientInsurerToOrderInsurer {

	public static void main( String[] arg ) {

		Statement stat = null;
		try {
			// Both colids must be given and non-empty. Otherwise a message is printed and the
			// method returns without touching the database and without throwing.
			if ( arg == null || arg.length < 2 || arg[0] == null || "".equals( arg[0] ) || arg[1] == null || "".equals( arg[1] ) ) {
				System.out.println( "CopyFromPatientInsurerToOrderInsurer PROBLEM: please give the 2 colids( patient, order )!" );
				return;
			}

			String colId1 = arg[0];
			String colId2 = arg[1];

			stat = IMEnv.getDB().createStatement();

			String strTableName2 = "SchedulerOrderInsurer";
			String strTableName1 = "SchedulerPatientInsurer"; 

			String strDbName1 = IMBaseFieldManager.staticGetDbName(colId1); 
			String strDbName2 = IMBaseFieldManager.staticGetDbName(colId2);

			// The natural join pairs rows on every column name the two tables share. With no WHERE
			// clause, every matched order-insurer row gets the patient-insurer value.
			String sql = "update " + strTableName2 + " natural join " + strTableName1 + " set " + strDbName2 + "=" + strDbName1;

			System.out.println( "CopyFromPatientInsurerToOrderInsurer, from " + colId1 + " to " + colId2 );
			Helper.DEBUG( "CopyFromPatientInsurerToOrderInsurer", "Update: " + sql );

			stat.executeUpdate( sql );
		
		} catch( Throwable e) {
			System.out.println( "CopyFromPatientInsurerToOrderInsurer EXCEPTION: " + Helper.throwable2String( e ) );
			Helper.DEBUG( "CopyFromPatientInsurerToOrderInsurer", "EXCEPTION: " + Helper.throwable2String( e ) );
			// Errors are printed and logged, then rethrown as a RuntimeException holding the stack
			// text, so the caller sees the failure.
			throw new RuntimeException( Helper.throwable2String( e ) );
		} finally {
			try {
				if ( stat != null ) stat.close();
			} catch( SQLException e ) {
			}
		}

	}
}
