/*
 * Static JDBC helpers that open a connection with auto-commit off, run caller-built SQL strings
 * and turn each result row into a Properties keyed by column name, with SQL NULL stored as an
 * empty string. Callers own the Connection: each method closes the Statement and ResultSet it
 * opens, but no method commits or closes the connection. The paging methods run a count query
 * first, derive the page bounds from it, then wrap the page query so that only rows in those
 * bounds come back, with a metadata entry placed before the rows.
 */
package com.synoza.pub.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

public class SqlTool {
	/*
	 建立连接
	 */
  public static Connection getConnection(String database,
		 String id, String pass) {
    // Stays null on every failure path, so callers must check the returned connection before using
    // it.
    Connection connect = null;
    try {
      //加载JDBC驱动
      Class.forName("com.mysql.jdbc.Driver");
      //建立连接
      connect = DriverManager.getConnection(database, id, pass);
      //设置不自动提交
      connect.setAutoCommit(false);
      // Auto-commit is off, so changes made later through updateSQL or updatePreparedSQL stay
      // pending until the caller commits on this connection.
      return connect;
    }
    catch (ClassNotFoundException classNotFound) {
      System.out.print("建立桥接器出错："+classNotFound);
      classNotFound.printStackTrace();
    }
    catch(Exception e){
    	e.printStackTrace();
    }
    // Reached only after a caught failure; a missing driver class and a failed connect both end
    // with null.
    return null;
  }

  /**
   * Reads only the first row; isNull is "0" when a row was found and "1" when none was. Exceptions
   * are printed, not thrown, so the caller gets whatever keys were filled before the failure.
   */
  public static Properties getSingleDoc(String qurSql, Connection conn)  {
  	  Statement stmt = null;
  	  ResultSet rs = null;
  	  Properties innerprop=new Properties();
      try {
          stmt = conn.createStatement();
          rs = stmt.executeQuery(qurSql);
          ResultSetMetaData rsmd = rs.getMetaData();
          int nowColumn=rsmd.getColumnCount();
          if (rs.next()) {
        	  innerprop.setProperty("isNull","0");
        	  for(int i=0;i<nowColumn;i++){
        		  // JDBC columns are 1-based, hence i+1 for both the value and the column name.
        		  String column_value=rs.getString(i+1);
	    			if(column_value==null){
	    				innerprop.setProperty(rsmd.getColumnName(i+1), "");
	    			}
	    			else{
	        				innerprop.setProperty(rsmd.getColumnName(i+1), column_value);
	    			}
        	  }
          }else{
        	  // Even with no row, every column name is still set to "", so callers can read any
        	  // expected key without a null check.
        	  innerprop.setProperty("isNull","1");
        	  for(int i=0;i<nowColumn;i++){
        		  innerprop.setProperty(rsmd.getColumnName(i+1), "");
        	  }
          }
      } catch (Exception ex) {
    	  ex.printStackTrace();
      }finally {
	        try {
	          // Closes only the result set and statement; the connection stays open for the
	          // caller's next call.
	          if (conn != null) {
	            if (rs != null) rs.close();
		    	rs = null;
		    	stmt.close(); /*关闭Statement*/
		    	stmt = null;
	          }
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	        }
      }
      return innerprop;
}

  /**
   * Returns one Properties per row in result order and an empty list when no row matches; unlike
   * getSingleDoc there is no isNull marker.
   */
  public static ArrayList getMultDoc(String qurSql, Connection conn) {
    Statement stmt = null;
    ResultSet rs = null;
    ArrayList returnArr=new ArrayList();
    try {
        stmt = conn.createStatement();
        rs = stmt.executeQuery(qurSql);

        ResultSetMetaData rsmd = rs.getMetaData();
        int nowColumn=rsmd.getColumnCount();
        while (rs.next()) {
        	Properties innerprop=new Properties();
	    	for(int i=0;i<nowColumn;i++){
	    		String column_value=rs.getString(i+1);
	    			if(column_value==null){
	    				innerprop.setProperty(rsmd.getColumnName(i+1), "");
	    			}
	    			else{
	        				innerprop.setProperty(rsmd.getColumnName(i+1), column_value);
	    			}
	       }
	    returnArr.add(innerprop);
        }
    }catch(Exception ex){
  	  ex.printStackTrace();
         }finally {
 	        try {
 	          if (conn != null) {
 	            if (rs != null) rs.close();
 		    	rs = null;
 		    	stmt.close(); /*关闭Statement*/
 		    	stmt = null;
 	          }
 	        }
 	        catch (Exception ex) {
 	          ex.printStackTrace();
 	        }

      }
      return returnArr;
}

  /**
   * True only when the first column of the first row is a positive integer. For example, a count
   * query returning 3 gives true, while 0 or no row gives false. Errors are printed and then
   * rethrown.
   */
  public static boolean isDB(String qurSql, Connection conn) throws Exception {
        Statement stmt = null;
        ResultSet rs = null;
        boolean bReturn = false;
        try {
          stmt = conn.createStatement();
          rs = stmt.executeQuery(qurSql);
          if (rs.next()) {
            if (rs.getInt(1) > 0) {
              bReturn = true;
            }
          }
        }
        catch (Exception ex) {
      	  ex.printStackTrace();
      	  throw ex;
        } finally {
	        try {
	          if (conn != null) {
	            if (rs != null) rs.close();
		    	rs = null;
		    	stmt.close(); /*关闭Statement*/
		    	stmt = null;
	          }
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();
	         }

      }
    return bReturn;
  }


  /**
   * True when at least one row was affected. A failing statement is printed and false returned;
   * only an exception from rollback or from closing escapes.
   */
  public static boolean updateSQL(String qurSql,
 		 Connection conn) throws Exception {
	    Statement stmt = null;
	    boolean returnBool = false;
	    try {
	      stmt = conn.createStatement();
	      int i = stmt.executeUpdate(qurSql);
	      if (i > 0) {
	      	returnBool = true;
	      }
	    }
	    catch (Exception ex) {
	    	// With auto-commit off, this rollback undoes every uncommitted change on the
	    	// connection, not just this statement.
	    	conn.rollback();
	      ex.printStackTrace();
	    }finally {
	        try {
	          if (conn != null) {
	            stmt.close(); /*关闭Statement*/
	    	    stmt = null;
	          }
	        }
	        catch (Exception ex) {
	          ex.printStackTrace();

	        }

	     }
	    return returnBool;
  }

  /**
   * Binds the list elements in order to placeholders 1..n, e.g. [name, 5] sets ?1 to name and ?2
   * to 5. Failures are printed and give false, with no rollback.
   */
  public static boolean updatePreparedSQL(String qurSql,ArrayList parameterArr,
	 		 Connection conn) {
		    PreparedStatement stmt = null;
		    boolean returnBool = false;
		    try {
		      stmt = conn.prepareStatement(qurSql);
		      for(int i=0;i<parameterArr.size();i++){
		    	  stmt.setObject(i+1, parameterArr.get(i));
		      }
		      int i = stmt.executeUpdate();
		      if (i > 0) {
		      	returnBool = true;
		      }
		    }
		    catch (Exception ex) {
		      ex.printStackTrace();
		 
		    }finally {
		        try {
		          if (conn != null) {
		            stmt.close(); /*关闭Statement*/
		    	    stmt = null;
		          }
		        }
		        catch (Exception ex) {
		          ex.printStackTrace();

		        }

		     }
		    return returnBool;
  }

  /**
   * Returns the table's current row count. A failed query throws.
   */
  public static int getSEQ(String table_name,Connection conn) throws Exception{
		  Statement stmt = null;
		  ResultSet rs = null;
		  int row_len=0;
		  try{
			  // The table name is concatenated into the SQL as given; if the query returns no row,
			  // row_len stays 0.
			  String qurSql=" select count(*) as row_len from "+table_name;
		      stmt = conn.createStatement();
		      rs = stmt.executeQuery(qurSql);
		      if (rs.next()) {
		        row_len=rs.getInt(1);
		      }
		  }catch (Exception ex) {
			  ex.printStackTrace();
			  throw ex;
	      }finally {
		        try {
		          if (conn != null) {
		            // Closing the statement also closes its current result set under JDBC.
		            stmt.close(); /*关闭Statement*/
		    	    stmt = null;
		          }
		        }
		        catch (Exception ex) {
		          ex.printStackTrace();
		         }

		  }
		  return row_len;
  }

  /**
   * maxPageSql must return the total record count in its first column, nowPage is 1-based and
   * pageNum must not be zero. Element 0 of the result holds page metadata; the data rows follow
   * it.
   */
  public static ArrayList getPageDoc(int nowPage,int pageNum, String maxPageSql,String nowPageSql,
 		 Connection conn)throws Exception {
		    Statement stmt = null;
		    ResultSet rs = null;
		    ArrayList returnArr = new ArrayList();
		    try {
		      stmt = conn.createStatement();
		      rs = stmt.executeQuery(maxPageSql);
		      int count=0;
		      if(rs.next()){
		    	   count=rs.getInt(1);
		      }
		      // 分页计算
		      int pages=count/pageNum;
		      // Rounds the page count up, e.g. count=23 and pageNum=10 give pages 2 with remainder
		      // 3, and so 3 pages.
		      int lastNum=count%pageNum;
		      if(lastNum>0)
		    	  pages=pages+1;
		      
		      // Requests past the end are clamped to the last page; values below 1 are not
		      // adjusted.
		      if(nowPage>pages)      		   
		    	  nowPage=pages;
		      // For page 3 of the example, startNum=20. Because this is the last page and
		      // lastNum=3, endNum=23 and nowNum=3. For page 1, the bounds are 0 and 10.
		      int startNum=(nowPage-1)*pageNum;
		      int endNum=0;
		      if(nowPage<pages)
		    	  endNum=startNum+pageNum;
		      // 最后一页不满,或没有记录
		      else if((nowPage==pages&&lastNum>0)||pages==0)
		    	  endNum=startNum+lastNum;
		      else 
		    	  endNum=startNum+pageNum;     		      
		      // 记录返回    
		      Properties pageprop=new Properties();
		      pageprop.setProperty("count", count+"");
		      pageprop.setProperty("pages", pages+"");
		      pageprop.setProperty("nowPage", nowPage+"");
		      pageprop.setProperty("pageNum", pageNum+"");
		      pageprop.setProperty("nowNum", (endNum-startNum)+"");
		      returnArr.add(pageprop);
		      // With no records, pages is 0 and nowPage becomes 0, so nowNum is 0. Only the
		      // metadata entry is returned, and the page query is never run.
		      if(pages==0)
		    	  return returnArr;
		      // 数据返回
		   String finalSql="select * from (select rownum as my_rownum,table_a.* from("
					   +  nowPageSql
					   + ") table_a) where my_rownum<="+endNum+" and my_rownum>"+startNum;
		      // The page query is wrapped so that each row gets my_rownum, starting at 1, and only
		      // rows with startNum < my_rownum <= endNum are kept, e.g. rows 21 to 23. my_rownum
		      // also appears as a key in each row. Running a new query on stmt closes the count
		      // result set.
		      rs = stmt.executeQuery(finalSql);
		      ResultSetMetaData rsmd = rs.getMetaData();
		      int nowColumn=rsmd.getColumnCount();
		      int index=1;
		      while(rs.next()){
			    Properties innerprop=new Properties(); 
			    String tr_bg="";
			    // index starts at 1, so the 2nd, 4th and later even rows get "tr_bgt" and the
			    // other rows get "".
			    if(index%2==0) 
			       tr_bg="tr_bgt";
			    index++;
			    innerprop.setProperty("tr_bg", tr_bg);
			    for(int i=0;i<nowColumn;i++){
			    	if(rs.getString(i+1)==null)
			    		innerprop.setProperty(rsmd.getColumnName(i+1), "");
			    	else
				    	innerprop.setProperty(rsmd.getColumnName(i+1), rs.getString(i+1));
			    }
			    returnArr.add(innerprop); 
		      }
		    }catch(Exception ex){
			  ex.printStackTrace();
			  // The original exception is printed and then replaced by one with a fixed message,
			  // so callers see only that paging failed.
			  throw new Exception("分页信息获取出错");
			}finally {
			        try {
			          if (conn != null) {
			            if (rs != null) rs.close();
				    	rs = null;
				    	stmt.close(); /*关闭Statement*/
				    	stmt = null;
			          }
			        }
			        catch (Exception ex) {
			          ex.printStackTrace();
			         }    
		  }
		      return returnArr;
  }

  /**
   * 返回指定排序的分页信息
   * @param orderSql  order by 子句
   */
  public static ArrayList getPageDoc(int nowPage,int pageNum, String maxPageSql,String nowPageSql,String orderSql,
 		 Connection conn)throws Exception {
		    // Pages the same way as the overload above. orderSql is appended to nowPageSql inside
		    // the subquery that rownum is taken over, so the page bounds apply to rows in that
		    // order.
		    Statement stmt = null;
		    ResultSet rs = null;
		    ArrayList returnArr = new ArrayList();
		    try {
		      stmt = conn.createStatement();
		      rs = stmt.executeQuery(maxPageSql);
		      int count=0;
		      if(rs.next()){
		    	   count=rs.getInt(1);
		      }
		      // 分页计算
		      int pages=count/pageNum;
		      int lastNum=count%pageNum;
		      if(lastNum>0)
		    	  pages=pages+1;
		      
		      if(nowPage>pages)      		   
		    	  nowPage=pages;
		      int startNum=(nowPage-1)*pageNum;
		      int endNum=0;
		      if(nowPage<pages)
		    	  endNum=startNum+pageNum;
		      // 最后一页不满,或没有记录
		      else if((nowPage==pages&&lastNum>0)||pages==0)
		    	  endNum=startNum+lastNum;
		      else 
		    	  endNum=startNum+pageNum;     		      
		      // 记录返回    
		      Properties pageprop=new Properties();
		      pageprop.setProperty("count", count+"");
		      pageprop.setProperty("pages", pages+"");
		      pageprop.setProperty("nowPage", nowPage+"");
		      pageprop.setProperty("pageNum", pageNum+"");
		      pageprop.setProperty("nowNum", (endNum-startNum)+"");
		      returnArr.add(pageprop);
		      if(pages==0)
		    	  return returnArr;
		      // 数据返回
		   String finalSql="select * from (select rownum as my_rownum,table_a.* from("
					   +  nowPageSql +" "+ orderSql +" )table_a) "
					   + "where my_rownum<="+endNum+" and my_rownum>"+startNum;
		   // Prints the generated SQL to standard output on every call.
		   System.out.println("finalSql>>>>>>>>"+finalSql);
		      rs = stmt.executeQuery(finalSql);
		      ResultSetMetaData rsmd = rs.getMetaData();
		      int nowColumn=rsmd.getColumnCount();
		      int index=1;
		      while(rs.next()){
			    Properties innerprop=new Properties(); 
			    String tr_bg="";
			    if(index%2==0) 
			       tr_bg="tr_bgt";
			    index++;
			    innerprop.setProperty("tr_bg", tr_bg);
			    for(int i=0;i<nowColumn;i++){
			    	if(rs.getString(i+1)==null)
			    		innerprop.setProperty(rsmd.getColumnName(i+1), "");
			    	else
				    	innerprop.setProperty(rsmd.getColumnName(i+1), rs.getString(i+1));
			    }
			    returnArr.add(innerprop); 
		      }
		    }catch(Exception ex){
			  ex.printStackTrace();
			  throw new Exception("分页信息获取出错");
			}finally {
			        // Unlike the other methods, this overload ignores a failure while closing
			        // without printing it.
			        try {
			          if (conn != null) {
			            if (rs != null) rs.close();
				    	rs = null;
				    	stmt.close(); /*关闭Statement*/
				    	stmt = null;
			          }
			        }
			        catch (Exception e) {
			          
			         }    
		  }
		      return returnArr;
  }  
}
