/*
 * Looks up the rows of pm_domain_project_list whose domainStr matches the argument and returns one
 * value from each row. The database URL, user, password and the name of the column to return are
 * all decoded at call time with SimlpleCryp. getProList opens the connection and passes the
 * parameterised query to getMultDoc, which turns each row into a Properties of column name to
 * string. getProList then copies one column from each row into its own single-entry map. The
 * connection is closed in the finally block on every path.
 */
package com.synoza.pm.plugin.projectNameData;

import com.synoza.pub.db.SqlTool;
import com.synoza.pub.security.simlpleCry.SimlpleCryp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ProjectNameData{
    
    public static List getProList(String domainStr){
        Connection conn = null;
        // Stays null when no row matches or when an exception is thrown before the loop, so
        // callers get null rather than an empty list.
        List returnList=null;
        ArrayList proList=null;
        try {
            proList=new ArrayList();
            String database=SimlpleCryp.decodeString(SimlpleCryp.desKey, "DC193014898D0C47BB9C9D81AC4ADBEFE0A5A6C8C64E711E69EB43CCA65C8DD17D3E05C14BD049F080F2F6A556E619CB9BE54931346C86B107B4EF5263258537C8DFDF559C432306898A549881AFC9361113EF3B291F2E4D");
            String id=SimlpleCryp.decodeString(SimlpleCryp.desKey, "EF4D7363692A8EEF");
            String pass=SimlpleCryp.decodeString(SimlpleCryp.desKey, "D2E5DB4B0EE64412C0383F6F69BF9CE7");
            // If getConnection returns null, getMultDoc catches the failure and returns an empty
            // list, so returnList stays null.
            conn=SqlTool.getConnection(database, id, pass);
            String sql="select * from pm_domain_project_list where domainStr=?";
            proList=getMultDoc(sql, domainStr, conn);
            if(proList!=null&& proList.size()>0){
                returnList=new ArrayList();
                // One decoded string is both the column looked up in each row and the key of each
                // returned map. getMultDoc stores SQL nulls as "", so a row's value is "" for a
                // null column.
                String pName=SimlpleCryp.decodeString(SimlpleCryp.desKey, "EA76CF3F8B69FA734E8F41E61FD3E129");
                for(int i=0;i<proList.size();i++){
                    Map map=new HashMap();
                    map.put(pName, ((Properties)proList.get(i)).get(pName));
                    returnList.add(map);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        	// SqlTool connections have auto-commit off, so this rollback ends the open transaction
        	// before the close in finally.
        	try{
        		if(conn!=null)
        			conn.rollback();        		
        	}catch(SQLException e1){
        		
        		e1.printStackTrace();
        	}
        } finally{
        	try{
        		if (conn != null) {
        			conn.close();
        		}
        	}catch(SQLException sqle){
        		sqle.printStackTrace();
        	}
        }
       
        return returnList;
    }

    /**
     * Binds param to the single placeholder and converts each row, in query order, into a
     * Properties keyed by column name, with SQL null stored as "". Exceptions are printed and the
     * rows read so far are returned, so the result is never null.
     */
    private static ArrayList getMultDoc(String qurSql, String param, Connection conn) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList returnArr = new ArrayList();
        try {
            stmt = conn.prepareStatement(qurSql);
            stmt.setString(1, param);
            rs = stmt.executeQuery();
            ResultSetMetaData rsmd = rs.getMetaData();
            int nowColumn = rsmd.getColumnCount();
            while (rs.next()) {
                Properties innerprop = new Properties();
                for (int i = 0; i < nowColumn; i++) {
                    String column_value = rs.getString(i + 1);
                    innerprop.setProperty(rsmd.getColumnName(i + 1), column_value == null ? "" : column_value);
                }
                returnArr.add(innerprop);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return returnArr;
    }
    /**
     * Needs one argument, the domain string; with none, args[0] throws
     * ArrayIndexOutOfBoundsException. Prints the list, or null when nothing matched.
     */
    public static void main(String args[]){
        System.out.println(getProList(args[0]));
    }
}
