package com.cyviria.ppcore;

//协议://用户名:密码@服务器地址:端口号/路径/？查询#标识符
public class Url {
	
	//协议
	public String Proto;
	
	//服务器地址:端口号
	public String Host;
	/**
	 * Parsed with Short.parseShort, so a port above 32767 or one that is not a number throws
	 * NumberFormatException; it stays 0 when no port is given.
	 */
	public short Port;
	
	//用户名:密码
	public String User;
	public String Pass;
	
	//服务器地址:端口号/路径
	public String[] PathList = new String[0];

	//服务器地址:端口号/路径/？查询
	public class Query {
		public String Name;
		public String Value;
	}
	/**
	 * Empty until parseQuery runs, so getQuery before parsing returns null.
	 */
	public Query[]  QueryList = new Query[0];
	
	//协议://用户名:密码@服务器地址:端口号/路径/？查询#标识符
	public String Comment;
	
	
	public boolean  parseUrl(String url) {
		int loc = url.indexOf("://");
		if ( loc == -1) return false;
		
		Proto = url.substring(0, loc);
		url = url.substring(loc + 3);
		
		loc = url.indexOf("#");
		if ( loc != -1) {
			Comment = url.substring(loc + 1);
			url = url.substring(0,loc);
		}
		
		loc = url.indexOf("?");
		if ( loc != -1) {
			parseQuery(url.substring(loc + 1));
			url = url.substring(0, loc);
		}
		
		// Searched only after the fragment and query are cut off, so a slash inside them does not
		// start the path.
		loc = url.indexOf("/");
		if ( loc != -1) {
			parsePath(url.substring(loc + 1));
			url = url.substring(0,loc);
		}
		
		loc = url.indexOf("@");
		if ( loc != -1) {
			parseAuth(url.substring(0, loc));
			url = url.substring(loc + 1);
		}
		
		parseHost(url);
				
		return true;
	}
	
	public void  parseUrl2(String url) {
		int loc = url.indexOf("#");
		if ( loc != -1) {
			Comment = url.substring(loc + 1);
			url = url.substring(0,loc);
		}
		
		loc = url.indexOf("?");
		if ( loc != -1) {
			parseQuery(url.substring(loc + 1));
			url = url.substring(0, loc);
		}
		
		loc = url.indexOf("/");
		if ( loc != -1) {
			parsePath(url.substring(loc + 1));
			url = url.substring(0,loc);
		}			
		
		return ;
	}
	
	public void  parseQuery(String query) {
		String[] arrQ = query.split("&");
		QueryList = new Query[arrQ.length];
		
		for(int i = 0; i < arrQ.length; i++){
			// Only the text between the first and second = becomes Value, so "a=1=2" gives Value
			// 1; a name with no = keeps Value null.
			String[] pair =arrQ[i].split("=");
			Query q = new Query();
			QueryList[i] = q;
			
			q.Name = pair[0];
			if (pair.length > 1) q.Value = pair[1];
		}		
	}
	
	public String getQuery(String QueryName) {
		for(Query q : QueryList) {
			// Returns the first entry with an exact, case-sensitive name match.
			if (q.Name.equals(QueryName)) return q.Value;
		}
		return null;
	}
	
	public void  parsePath(String path) {
		// String.split drops trailing empty strings, so "a/b/" gives [a, b], while "/a" keeps an
		// empty first element.
		PathList = path.split("/");
	}
	
	public void  parseAuth(String auth) {
		String[] arrAuth = auth.split(":");
		User = arrAuth[0];
		if (arrAuth.length > 1) Pass = arrAuth[1];
	}
	
	public void parseHost(String host) {
		String[] arrHost = host.split(":");
		Host = arrHost[0];
		if (arrHost.length > 1) Port = Short.parseShort(arrHost[1]);
	}
	
	public Url() {
		
	}
}
