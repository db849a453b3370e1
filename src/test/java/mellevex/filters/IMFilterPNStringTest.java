/*
 * Runs IMFilterPNString clauses against a temporary table of person names whose family, given and
 * middle names are split by ^. It also checks the parsed filter itself: string round trips, the
 * Query/Retrieve clause and how restrictive each component is. The <pnfilter> form holds one
 * filter per component, with ! negating it and ~ loosening it. A string without the tag is the
 * select style, which the base class handles.
 */
package mellevex.filters;

import static org.junit.jupiter.api.Assertions.*;

import mellevex.imsession.IMEnv;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IMFilterPNStringTest {

	@BeforeAll
	static void createNames() throws Exception {
		Statement st = IMEnv.getDB().createStatement();
		// A TEMPORARY table belongs to this connection, which all the tests share through
		// IMEnv.getDB.
		st.executeUpdate("CREATE TEMPORARY TABLE PnFilterTest (ID INT, PNAME VARCHAR(64))");
		st.executeUpdate("INSERT INTO PnFilterTest VALUES (1,'Smith^John'), (2,'Smithers^John^Paul'),"
			+ " (3,'Smith^Johnny'), (4,'Smith^Jane'), (5,'Jones^John'), (6,'Smi^John'), (7,'Smith'),"
			+ " (8,'O''Neil^Sean^Paul')");
		st.close();
	}

	@AfterAll
	static void dropNames() throws Exception {
		IMEnv.getDB().createStatement().executeUpdate("DROP TEMPORARY TABLE PnFilterTest");
	}

	private static String ids(String filter) throws Exception {
		IMFilterPNString f = new IMFilterPNString();
		f.parseFilterString(filter);
		Set<Integer> ids = new TreeSet<Integer>();
		ResultSet rs = IMEnv.getDB().createStatement().executeQuery(
			"SELECT ID FROM PnFilterTest WHERE 1=1" + f.getSQLClause("PNAME", false));
		while (rs.next())
			ids.add(rs.getInt(1));
		rs.close();
		return ids.toString();
	}

	@Test
	void sqlClauseSelectsTheMatchingNames() throws Exception {
		// The family name must start with Smi and the given name must be John, so Johnny (3) and
		// Smith with no given name (7) are left out.
		assertEquals("[1, 2, 6]", ids("<pnfilter>Smi*^John</pnfilter>"));
		// ! gives the exact complement of the line above.
		assertEquals("[3, 4, 5, 7, 8]", ids("<pnfilter!>Smi*^John</pnfilter>"));
		// ~ also accepts Johnny.
		assertEquals("[1, 2, 3, 6]", ids("<pnfilter~>Smi*^John</pnfilter>"));
		// an empty given name sets no condition; the middle name stays the third component
		assertEquals("[2, 8]", ids("<pnfilter>*^^Paul</pnfilter>"));
		// several parts of a component: one must match, a negated one matches what it excludes
		assertEquals("[1, 3, 6, 7]", ids("<pnfilter>Smi?h;S?i^!J?ne;!*</pnfilter>"));
		// select style, through the base class: whole values, quotes and wildcards
		assertEquals("[5, 8]", ids("Jones^John;O'Neil*"));
		// ? matches one character but . is literal, so no name matches.
		assertEquals("[]", ids("Smi?h^J.hn"));
	}

	@Test
	void parseAndGenerateGiveTheSameFilter() throws Exception {
		IMFilterPNString f = new IMFilterPNString();
		// The empty components between ^ survive the round trip.
		String s = "<pnfilter!~>Smi*;!Jo?es^^Paul^^</pnfilter>";
		f.parseFilterString(s);
		assertEquals(s, f.generateFilterString());
		assertFalse(f.isStrict());
		assertEquals("Paul", f.getFilterStringParts(2)[0].generateFilterStringPart());
		assertEquals(0, f.getFilterStringParts(1).length);
		f.parseFilterString("<pnfilter>Smi*^John</pnfilter>");
		// A shorter filter is written back with all five components.
		assertEquals("<pnfilter>Smi*^John^^^</pnfilter>", f.generateFilterString());
		assertTrue(f.isStrict());
		f.parseFilterString("Smith;!Jo*");
		assertEquals("Smith;!Jo*", f.generateFilterString());
		assertEquals(2, f.getFilterStringParts().length);
		f.parseFilterString("");
		assertEquals("", f.generateFilterString());
	}

	@Test
	void qrClauseAndRestrictiveness() throws Exception {
		IMFilterPNString f = new IMFilterPNString();
		f.parseFilterString("<pnfilter>Smi*;!Jones^John</pnfilter>");
		// The negated part is dropped, and the remaining components are joined with * wildcards
		// around them.
		assertEquals("(0010,0010) [*Smi**John*]\n", f.getQRClause("0010,0010", false));
		f.parseFilterString("<pnfilter!>Smi*^John</pnfilter>");
		// A negated filter gives an empty value, which restricts nothing.
		assertEquals("(0010,0010) []\n", f.getQRClause("0010,0010", false));
		f.parseFilterString("Smi?h");
		assertEquals("(0010,0010) [Smi?h]\n", f.getQRClause("0010,0010", false));
		// "*" restricts nothing, "!*" excludes every value and so can never be true, and an empty
		// component restricts nothing.
		f.parseFilterString("<pnfilter>*^!*^^^</pnfilter>");
		assertFalse(f.isRestrictive(0));
		assertFalse(f.isFalse(0));
		assertTrue(f.isRestrictive(1));
		assertTrue(f.isFalse(1));
		assertFalse(f.isRestrictive(2));
	}
}
