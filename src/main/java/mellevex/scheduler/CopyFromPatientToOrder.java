package mellevex.scheduler;

import mellevex.imsession.IMEnv;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.sql.Statement;

/**
	CopyFromPatientToOrder ---
	this script copies the values from a given field(colid) 
	of SchedulerPatient table to the order-table, 
	of the order related to patient.
	Two colids should be given: the patient field and the order field.
*/

public class CopyFromPatientToOrder {

	public static void main( String[] arg ) {

		Statement stat = null;
		try {
			// Needs the patient colid first and the order colid second, both non-empty. Otherwise
			// it prints a message and returns without any update or exception.
			if ( arg == null || arg.length < 2 || arg[0] == null || "".equals( arg[0] ) || arg[1] == null || "".equals( arg[1] ) ) {
				System.out.println( "CopyFromPatientToOrder PROBLEM: please give the 2 colids( patient, order )!" );
				return;
			}

			String colId1 = arg[0];
			String colId2 = arg[1];

			stat = IMEnv.getDB().createStatement();

			String strTableName2 = "SchedulerOrder";
			String strTableName1 = "SchedulerPatient"; 

			String strDbName1 = IMBaseFieldManager.staticGetDbName(colId1); 
			String strDbName2 = IMBaseFieldManager.staticGetDbName(colId2);

			// The natural join matches rows on all same-named columns. With no WHERE clause, every
			// matched order row takes the patient value.
			String sql = "update " + strTableName2 + " natural join " + strTableName1 + " set " + strDbName2 + "=" + strDbName1;

			System.out.println( "CopyFromPatientToOrder, from " + colId1 + " to " + colId2 );
			Helper.DEBUG( "CopyFromPatientToOrder", "Update: " + sql );

			stat.executeUpdate( sql );
		
		} catch( Throwable e) {
			System.out.println( "CopyFromPatientToOrder EXCEPTION: " + Helper.throwable2String( e ) );
			Helper.DEBUG( "CopyFromPatientToOrder", "EXCEPTION: " + Helper.throwable2String( e ) );
			// Rethrown after logging so that callers see the failure.
			throw new RuntimeException( Helper.throwable2String( e ) );
		} finally {
			try {
				if ( stat != null ) stat.close();
			} catch( SQLException e ) {
			}
		}

	}
}
