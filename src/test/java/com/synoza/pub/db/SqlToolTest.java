/*
 * Exercises each SqlTool helper against a MySQL table, and every query is limited to rows of this
 * test's own domain. A connection is opened before each test and rolled back and closed after it,
 * so no inserted row outlives the test. That relies on auto-commit being off, which the first test
 * asserts. Inserts go through plain JDBC on the same connection, and the helpers read them back
 * inside the same uncommitted transaction.
 */
package com.synoza.pub.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs each job of SqlTool on rows of its own domain, and rolls them back. */
public class SqlToolTest {
    private static final String URL = "jdbc:mysql://localhost:3306/pm?useSSL=false&sessionVariables=sql_mode=ORACLE";
    private static final String DOMAIN = "sqltool-test.example";
    /**
     * Every query below is scoped by this clause, so other rows in the shared table cannot change
     * counts or pages.
     */
    private static final String WHERE_DOMAIN = " where domainStr='" + DOMAIN + "'";
    private static final String FROM_DOMAIN = " from pm_domain_project_list" + WHERE_DOMAIN;
    private Connection conn;

    @Before
    public void connect() {
        conn = SqlTool.getConnection(URL, "pm", "pm");
    }

    @After
    public void rollBack() throws Exception {
        conn.rollback();
        conn.close();
    }

    /**
     * One statement serves all names: the domain bound once stays set across executions while only
     * the name changes.
     */
    private void insert(String... names) throws Exception {
        PreparedStatement stmt = conn.prepareStatement(
                "insert into pm_domain_project_list (domainStr, projectName) values (?, ?)");
        stmt.setString(1, DOMAIN);
        for (String name : names) {
            stmt.setString(2, name);
            stmt.executeUpdate();
        }
        stmt.close();
    }

    private int count() throws Exception {
        // Relies on getSingleDoc returning the count as a string under its alias n.
        return Integer.parseInt(SqlTool.getSingleDoc("select count(*) as n" + FROM_DOMAIN, conn).getProperty("n"));
    }

    @Test
    public void connectsWithAutoCommitOffOrGivesNull() throws Exception {
        assertFalse(conn.getAutoCommit());
        // A failed login yields null rather than an exception.
        assertNull(SqlTool.getConnection(URL, "pm", "wrong"));
    }

    @Test
    public void readsOneRowOrMarksNone() throws Exception {
        // The cast passes an array holding one null, which inserts SQL NULL, instead of a null
        // array.
        insert((String) null);
        Properties found = SqlTool.getSingleDoc("select domainStr, projectName" + FROM_DOMAIN, conn);
        // isNull is "0" when a row is found, and an SQL NULL column comes back as an empty string.
        assertEquals("0", found.getProperty("isNull"));
        assertEquals(DOMAIN, found.getProperty("domainStr"));
        assertEquals("", found.getProperty("projectName"));
        Properties none = SqlTool.getSingleDoc("select domainStr, projectName" + FROM_DOMAIN + " and 1=0", conn);
        // With no row, isNull is "1" and each selected column is still present as an empty string.
        assertEquals("1", none.getProperty("isNull"));
        assertEquals("", none.getProperty("domainStr"));
        assertEquals("", none.getProperty("projectName"));
    }

    @Test
    public void readsAllRows() throws Exception {
        insert("A", "B");
        ArrayList rows = SqlTool.getMultDoc("select projectName" + FROM_DOMAIN + " order by projectName", conn);
        assertEquals(2, rows.size());
        assertEquals("A", ((Properties) rows.get(0)).getProperty("projectName"));
        assertEquals("B", ((Properties) rows.get(1)).getProperty("projectName"));
    }

    @Test
    public void checksACount() throws Exception {
        // A count of 0 gives false; after one insert the count is 1 and gives true.
        assertFalse(SqlTool.isDB("select count(*)" + FROM_DOMAIN, conn));
        insert("A");
        assertTrue(SqlTool.isDB("select count(*)" + FROM_DOMAIN, conn));
    }

    @Test
    public void updatesAndRollsBackOnFailure() throws Exception {
        insert("A");
        assertTrue(SqlTool.updateSQL("update pm_domain_project_list set projectName='B'" + WHERE_DOMAIN, conn));
        assertEquals(1, SqlTool.getMultDoc("select *" + FROM_DOMAIN + " and projectName='B'", conn).size());
        // Zero affected rows gives false, just like the SQL error on the next line.
        assertFalse(SqlTool.updateSQL("update pm_domain_project_list set projectName='C'" + WHERE_DOMAIN + " and 1=0", conn));
        assertFalse(SqlTool.updateSQL("update no_such_table set x=1", conn));
        // A count of 0 shows that a failure rolled back the whole transaction, including the
        // earlier insert and update.
        assertEquals(0, count());
    }

    @Test
    public void bindsInOrderAndKeepsTheTransactionOnFailure() throws Exception {
        // List values bind to the placeholders in order, here domain first and then name.
        assertTrue(SqlTool.updatePreparedSQL("insert into pm_domain_project_list (domainStr, projectName) values (?, ?)",
                new ArrayList(Arrays.asList(DOMAIN, "A")), conn));
        assertEquals("A", SqlTool.getSingleDoc("select projectName" + FROM_DOMAIN, conn).getProperty("projectName"));
        assertFalse(SqlTool.updatePreparedSQL("update no_such_table set x=?", new ArrayList(Arrays.asList("1")), conn));
        // The row survives the failed statement, so this helper keeps the transaction.
        assertEquals(1, count());
    }

    @Test
    public void countsTheTableOrThrows() throws Exception {
        // Compared relative to the starting value, because other domains' rows also count.
        int before = SqlTool.getSEQ("pm_domain_project_list", conn);
        insert("A");
        assertEquals(before + 1, SqlTool.getSEQ("pm_domain_project_list", conn));
        try {
            // The expected path is an SQLException, caught by the empty block.
            SqlTool.getSEQ("no_such_table", conn);
            fail();
        } catch (SQLException e) {
        }
    }

    /**
     * Element 0 is the paging header, and later elements are rows. Rows at odd indexes, meaning
     * the 2nd, 4th and so on, carry "tr_bgt" in tr_bg, and the others carry an empty string.
     */
    private static void assertPage(List page, String info, String... names) {
        Properties p = (Properties) page.get(0);
        assertEquals(info, p.getProperty("count") + " " + p.getProperty("pages") + " " + p.getProperty("nowPage")
                + " " + p.getProperty("pageNum") + " " + p.getProperty("nowNum"));
        assertEquals(names.length + 1, page.size());
        for (int i = 0; i < names.length; i++) {
            Properties row = (Properties) page.get(i + 1);
            assertEquals(names[i], row.getProperty("projectName"));
            assertEquals(i % 2 == 1 ? "tr_bgt" : "", row.getProperty("tr_bg"));
        }
    }

    @Test
    public void readsPages() throws Exception {
        String countSql = "select count(*)" + FROM_DOMAIN;
        String rowsSql = "select projectName" + FROM_DOMAIN + " order by projectName";
        // Empty: count 0, pages 0, page 0, page size 2, 0 rows shown.
        assertPage(SqlTool.getPageDoc(1, 2, countSql, rowsSql, conn), "0 0 0 2 0");
        insert("p3", "p1", "p5", "p2", "p4");
        // Five rows at two per page give 3 pages, and page 1 holds p1 and p2.
        assertPage(SqlTool.getPageDoc(1, 2, countSql, rowsSql, conn), "5 3 1 2 2", "p1", "p2");
        // Page 9 is clamped to the last page, 3, which holds only p5.
        assertPage(SqlTool.getPageDoc(9, 2, countSql, rowsSql, conn), "5 3 3 2 1", "p5");
        try {
            // A failing count query surfaces as an Exception with this fixed message.
            SqlTool.getPageDoc(1, 2, "select count(*) from no_such_table", rowsSql, conn);
            fail();
        } catch (Exception e) {
            assertEquals("分页信息获取出错", e.getMessage());
        }
    }

    @Test
    public void readsPagesInTheGivenOrder() throws Exception {
        insert("p3", "p1", "p5", "p2", "p4");
        // Here the order clause is passed separately. Descending order gives p5 p4 | p3 p2 | p1,
        // so page 2 is p3, p2.
        assertPage(SqlTool.getPageDoc(2, 2, "select count(*)" + FROM_DOMAIN, "select projectName" + FROM_DOMAIN,
                "order by projectName desc", conn), "5 3 2 2 2", "p3", "p2");
    }
}
