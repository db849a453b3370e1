/*
 * Copies, in two database updates, one source column into seven target columns and a second source
 * column into seven more, first for every row of SchedulerFacility and then for every row of
 * SchedulerDevice. Each colid is turned into a database column name by
 * IMBaseFieldManager.staticGetDbName. One statement serves both updates and is closed in the
 * finally block. Any failure is printed, logged and rethrown as a RuntimeException, so if the
 * facility update fails the device update never runs.
 */
package mellevex.scheduler;

import mellevex.imsession.IMEnv;
import mellevex.imtables.IMBaseFieldManager;
import mellevex.util.Helper;

import java.sql.SQLException;
import java.sql.Statement;

public class CopyOperatingHours {

	public static void main( String[] arg ) {
		Statement stat = null;
		try {

			stat = IMEnv.getDB().createStatement();

			// facility:
			String strTableName = "SchedulerFacility";
			String strDbNameOF = IMBaseFieldManager.staticGetDbName( "0FOF" ); // from
			String strDbNameOT = IMBaseFieldManager.staticGetDbName( "0FOT" ); // to
			// With no WHERE clause this touches every facility row: the seven 0FF columns get the
			// 0FOF value and the seven 0FT columns get the 0FOT value, all within one UPDATE.
			String sql = "update " + strTableName + " set " 
				+ IMBaseFieldManager.staticGetDbName( "0FF1" ) + "=" + strDbNameOF + " , " + IMBaseFieldManager.staticGetDbName( "0FF2" ) + "=" + strDbNameOF + " , " + IMBaseFieldManager.staticGetDbName( "0FF3" ) + "=" + strDbNameOF + " , " 
				+ IMBaseFieldManager.staticGetDbName( "0FF4" ) + "=" + strDbNameOF + " , " + IMBaseFieldManager.staticGetDbName( "0FF5" ) + "=" + strDbNameOF + " , " + IMBaseFieldManager.staticGetDbName( "0FF6" ) + "=" + strDbNameOF + " , "
				+ IMBaseFieldManager.staticGetDbName( "0FF7" ) + "=" + strDbNameOF + " , " + IMBaseFieldManager.staticGetDbName( "0FT1" ) + "=" + strDbNameOT + " , " + IMBaseFieldManager.staticGetDbName( "0FT2" ) + "=" + strDbNameOT + " , "
				+ IMBaseFieldManager.staticGetDbName( "0FT3" ) + "=" + strDbNameOT + " , " + IMBaseFieldManager.staticGetDbName( "0FT4" ) + "=" + strDbNameOT + " , " + IMBaseFieldManager.staticGetDbName( "0FT5" ) + "=" + strDbNameOT + " , "
				+ IMBaseFieldManager.staticGetDbName( "0FT6" ) + "=" + strDbNameOT + " , " + IMBaseFieldManager.staticGetDbName( "0FT7" ) + "=" + strDbNameOT;

			Helper.DEBUG( "CopyOperatingHours", "Update: " + sql );
			stat.executeUpdate( sql );

			// device:
			strTableName = "SchedulerDevice";
			strDbNameOF = IMBaseFieldManager.staticGetDbName( "0DOF" ); // from
			strDbNameOT = IMBaseFieldManager.staticGetDbName( "0DOT" ); // to
			// The same pattern for every device row: the 0DF columns take the 0DOF value and the
			// 0DT columns take the 0DOT value.
			sql = "update " + strTableName + " set " 
				+ IMBaseFieldManager.staticGetDbName( "0DF1" ) + "=" + strDbNameOF + " , " + IMBaseFieldManager.staticGetDbName( "0DF2" ) + "=" + strDbNameOF + " , " + IMBaseFieldManager.staticGetDbName( "0DF3" ) + "=" + strDbNameOF + " , " 
				+ IMBaseFieldManager.staticGetDbName( "0DF4" ) + "=" + strDbNameOF + " , " + IMBaseFieldManager.staticGetDbName( "0DF5" ) + "=" + strDbNameOF + " , " + IMBaseFieldManager.staticGetDbName( "0DF6" ) + "=" + strDbNameOF + " , "
				+ IMBaseFieldManager.staticGetDbName( "0DF7" ) + "=" + strDbNameOF + " , " + IMBaseFieldManager.staticGetDbName( "0DT1" ) + "=" + strDbNameOT + " , " + IMBaseFieldManager.staticGetDbName( "0DT2" ) + "=" + strDbNameOT + " , "
				+ IMBaseFieldManager.staticGetDbName( "0DT3" ) + "=" + strDbNameOT + " , " + IMBaseFieldManager.staticGetDbName( "0DT4" ) + "=" + strDbNameOT + " , " + IMBaseFieldManager.staticGetDbName( "0DT5" ) + "=" + strDbNameOT + " , "
				+ IMBaseFieldManager.staticGetDbName( "0DT6" ) + "=" + strDbNameOT + " , " + IMBaseFieldManager.staticGetDbName( "0DT7" ) + "=" + strDbNameOT;

			Helper.DEBUG( "CopyOperatingHours", "Update2: " + sql );
			stat.executeUpdate( sql );

		} catch( Throwable e) {
			// The error text goes to standard output and to the debug log; the RuntimeException
			// carries only that text, not the original exception as its cause.
			System.out.println( "CopyOperatingHours EXCEPTION: " + Helper.throwable2String( e ) );
			Helper.DEBUG( "CopyOperatingHours", "EXCEPTION: " + Helper.throwable2String( e ) );
			throw new RuntimeException( Helper.throwable2String( e ) );
		} finally {
			try {
				// Runs whether the updates succeed or fail; an error while closing is dropped, so
				// it cannot replace the exception thrown above.
				if ( stat != null ) stat.close();
			} catch( SQLException e ) {
			}
		}
	}
}
