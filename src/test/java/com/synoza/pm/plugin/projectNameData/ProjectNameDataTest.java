/*
 * Checks ProjectNameData.getProList against a live MySQL table. Rows for a test domain are
 * inserted and committed through SqlTool, and each test's rows are deleted by domain afterwards.
 * The lookup must return one single-key map per row, in the order inserted, and null for an
 * unknown domain.
 */
package com.synoza.pm.plugin.projectNameData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.synoza.pub.db.SqlTool;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;

public class ProjectNameDataTest {
    private static final String DOMAIN = "plugin-test.example";

    /**
     * Each call opens and commits its own connection because getProList takes no connection and
     * must see the rows. The domain is the only bound value, so every statement passed here needs
     * exactly one placeholder.
     */
    private static void run(String sql) throws Exception {
        Connection conn = SqlTool.getConnection("jdbc:mysql://localhost:3306/pm?useSSL=false", "pm", "pm");
        try {
            SqlTool.updatePreparedSQL(sql, new ArrayList(Collections.singletonList(DOMAIN)), conn);
            conn.commit();
        } finally {
            conn.close();
        }
    }

    /**
     * Committed rows are not rolled back, so this delete runs even after a failed assertion;
     * without it they would leak into later runs.
     */
    @After
    public void removeRows() throws Exception {
        run("delete from pm_domain_project_list where domainStr=?");
    }

    @Test
    public void returnsOneMapPerRowOfTheDomainOrNull() throws Exception {
        run("insert into pm_domain_project_list (domainStr, projectName) values (?, 'Alpha')");
        run("insert into pm_domain_project_list (domainStr, projectName) values (?, 'Beta')");
        assertEquals(Arrays.asList(Collections.singletonMap("projectName", "Alpha"),
                Collections.singletonMap("projectName", "Beta")), ProjectNameData.getProList(DOMAIN));
        assertNull(ProjectNameData.getProList("none.example"));
    }
}
