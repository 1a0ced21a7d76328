/*
 * Sends HTTP requests to the enterprise WeChat service and converts between flat maps, JSON text
 * and request bodies. httpRequest starts httpRequest2 on a worker thread and a second watchdog
 * thread, then returns at once without waiting for either. httpRequest2 does the blocking connect,
 * write and read. hmToJson and parJson turn one-level maps into JSON text and back. readLine pulls
 * one line of a servlet request body so it can be passed to parJson.
 */
package weldavel.entweixin;

import common.utils.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.ServletInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinUtil {
	/**
	 * Returns an empty buffer immediately, so callers never see the response body; whatever
	 * httpRequest2 reads is dropped when the worker thread ends.
	 */
	public static StringBuffer httpRequest(final String requestUrl,final String requestMethod, final String outputStr) {
			final long time = System.currentTimeMillis();
			// The worker thread is final so the anonymous watchdog below can refer to it.
			final Thread t = new Thread() {
				@Override
				public void run() {
					httpRequest2(requestUrl,requestMethod,outputStr);
				}
			};
			t.start();
			
			Thread t2=new Thread() {
				@Override
				public void run() {
					// Polls every 100 ms until the worker finishes or 10000 ms have passed since
					// httpRequest was entered; for example, a worker that ends after 3 s exits the
					// loop at about 3.1 s.
					while(t.isAlive() && (System.currentTimeMillis()-time < 10000)) {
						try{
						Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Checks elapsed time rather than whether the worker is still alive, so a
					// worker that finished before 10 s is never stopped, while one still blocked
					// at 10 s is stopped along with the watchdog itself.
					if(System.currentTimeMillis()-time >= 10000) {
						//超时关闭线程(主要关闭inputstream,其他方式无法跳出)
						try {
							t.stop();
							this.stop();
						}catch(Exception e) {
							System.out.println("微信推送关闭报错~~");
							e.printStackTrace();
						}
					}
				}
			};
			t2.start();
			
			return new StringBuffer("");
	}
			
	/**
	 * Reads the whole response into one buffer and returns it; any exception is printed and
	 * swallowed, so the caller gets whatever was read so far, possibly an empty buffer.
	 */
	public static StringBuffer httpRequest2(String requestUrl,String requestMethod,String outputStr){
        StringBuffer buffer = new StringBuffer();
        URL url = null;
        HttpURLConnection httpUrlConn = null;
        InputStream inputStream=null;
        BufferedReader bufferedReader=null;
        try {
            url = new URL(requestUrl);
            httpUrlConn = (HttpURLConnection) url.openConnection();
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setUseCaches(false);
            httpUrlConn.setInstanceFollowRedirects(true);
            httpUrlConn.setRequestProperty("Content-Type","text/html, */*");
            //设置连接超时 单位为毫秒
            httpUrlConn.setConnectTimeout(1200000);
            //设置读取超时 单位为毫秒
            httpUrlConn.setReadTimeout(1200000);
            //设置请求方式(GET/POST)
            if ("GET".equalsIgnoreCase(requestMethod)){
            	httpUrlConn.connect();
            }
            else if(outputStr!=null){
                OutputStream outputStream=httpUrlConn.getOutputStream();
                outputStream.write(outputStr.getBytes("UTF-8"));
                outputStream.close();
            }  
              
            //将返回的输入流转换成字符串
            inputStream=httpUrlConn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            //从服务器返回信息
            String str = null;
            // readLine strips line terminators, so a multi-line response is joined into one string
            // with no separators.
            while ((str = bufferedReader.readLine()) != null){
            	buffer.append(str);
            }   
         bufferedReader.close();
				 inputStreamReader.close();
				 inputStream.close();
				 // Setting the stream to null keeps the finally block from closing it a second
				 // time after a successful read.
				 inputStream = null;
				 httpUrlConn.disconnect();
    } catch (ConnectException ce)    {
      ce.printStackTrace();   
    } catch (Exception e) {
      e.printStackTrace();
    }finally{            
			// Runs on both paths; after an exception it closes whatever was opened before the
			// failure.
			try {
				if(inputStream!=null){
					System.out.println("关闭inputStream");
					inputStream.close();
				}	
				if(bufferedReader!=null){
					System.out.println("关闭bufferedReader");
					bufferedReader.close();
				}	
				if(httpUrlConn!=null){
					httpUrlConn.disconnect();
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}	
    }
    return buffer;
	}
	
	
	public static void main(String[] args)
	{
		String url = enterbean.EntSys.getEntweixinURL() + "/entweixin/entwx-cgi/message/newmail";
		String jsonMenu="{\"openid\":\"OPENID_PLACEHOLDER\",\"msgtype\":\"newmail\",\"crmurl\":\"http://192.168.1.26\",\"head\":{\"mailadd\":\"manager@company.example\",\"count\":\"18\"},\"data\":[{\"gesnam\":\"sales03@company.example\",\"subject\":\"[Monitor] Re: Aluminium gazebos\",\"content\":\" Dear AliceGood day !Here pls kindly check the at...\",\"mailid\":\"111370\",\"date\":\"2014-08-05 17:03:36.0\"},{\"gesnam\":\"sales03@company.example\",\"subject\":\"Re: Aluminium gazebos\",\"content\":\" Dear AliceGood day !Here pls kindly check the at...\",\"mailid\":\"111369\",\"date\":\"2014-08-05 17:03:36.0\"},{\"gesnam\":\"sender@sender.example\",\"subject\":\"基于综合型导向的薪酬设计\",\"content\":\" \",\"mailid\":\"111368\",\"date\":\"2014-08-05 16:44:30.0\"},{\"gesnam\":\"sales08@company.example\",\"subject\":\"EM14082508sample 下单 以这个单为准 张三\",\"content\":\" Hi 赵总监、李四,您好！请详见附件EM14082508下单    具体要求请查看附件内容，谢谢...\",\"mailid\":\"111366\",\"date\":\"2014-08-05 16:38:04.0\"},{\"gesnam\":\"sales08@company.example\",\"subject\":\"[Monitor] EM14082508sample 下单 以这个单为准 张三\",\"content\":\" Hi 赵总监、李四,您好！请详见附件EM14082508下单    具体要求请查看附件内容，谢谢...\",\"mailid\":\"111367\",\"date\":\"2014-08-05 16:38:04.0\"},{\"gesnam\":\"sales08@company.example\",\"subject\":\"[Monitor] EM14082508 PI to Bob\",\"content\":\" Hi 赵总监、李四,您好！请详见附件EM14082508下单    具体要求请查看附件内容，谢谢...\",\"mailid\":\"111365\",\"date\":\"2014-08-05 16:17:42.0\"},{\"gesnam\":\"sales08@company.example\",\"subject\":\"EM14082508 PI to Bob\",\"content\":\" Hi 赵总监、李四,您好！请详见附件EM14082508下单    具体要求请查看附件内容，谢谢...\",\"mailid\":\"111364\",\"date\":\"2014-08-05 16:17:42.0\"},{\"gesnam\":\"sales07@company.example\",\"subject\":\"销售订单-EM14082103 (2014.8.5)\",\"content\":\"   Hi 赵总监、王五、李四, 您好！请详见附件EM14082103销售订单。钱七2014-8-...\",\"mailid\":\"111362\",\"date\":\"2014-08-05 16:17:19.0\"}]} ";
		StringBuffer s1=httpRequest(url,"POST",jsonMenu);
		
		System.out.println(s1.toString());
	}
	
	/**
	 * Builds a flat JSON object whose values are always quoted strings; for {a=1} it appends
	 * ,"a":"1", drops the leading comma and wraps it as {"a":"1"}. Keys must be Strings and are
	 * not escaped, a null value becomes "null", and an empty map gives {}.
	 */
	public static String hmToJson(HashMap hm)
	{
		StringBuilder json=new StringBuilder();
		
		for(Iterator iter = hm.keySet().iterator();iter.hasNext();){    
			String key =  (String)iter.next();
			
			json.append(",\""+key+"\":");
			json.append("\""+Utils.replaceStrForJSON(String.valueOf(hm.get(key)))+"\"");
		}
		
		// Every entry is written with a leading comma, so only the first character needs removing.
		if(json.length()>0) json.deleteCharAt(0);
		json.insert(0,"{");
		json.append("}");
		return json.toString();
	}
	
	/**
	 * Returns the top-level keys with their values as org.json returns them, so nested objects
	 * stay JSONObject and numbers stay numeric; text that does not parse yields an empty map.
	 */
	public static HashMap parJson(String readLine)
	{
		HashMap map=new HashMap();
		try {
			JSONObject jsonObject= new JSONObject(readLine);
			for(Iterator iter = jsonObject.keys();iter.hasNext();){    
				String key =  (String)iter.next();
				map.put(key, jsonObject.get(key));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return map;
	}

	/* 在工具类中增加自定义的readLine方法 */
	 public static String readLine(ServletInputStream in) {
		 // Reads one line of up to any length as UTF-8; returns null at end of stream and an empty
		 // string if any exception occurs.
		 try{
			 byte[] buf = new byte[8192];
			 StringBuffer sbuf = new StringBuffer();
			 int result;
			 do { //获取请求文本数据并转换编码
				 // Reads up to a newline or 8192 bytes; a result equal to the buffer length means
				 // the line may continue, so the loop reads again.
				 result = in.readLine(buf, 0, buf.length);
				 if (result != -1) { 
					 sbuf.append(new String(buf, 0, result,"UTF-8")); 
					 } 
				 } while (result == buf.length); // loop only if the buffer was filled
				 if (sbuf.length() == 0) { return null; // nothing read, must be at the end of stream
				} 
				int len = sbuf.length();
				// Drops a trailing CRLF pair; a line ending in a bare LF keeps it, and a
				// one-character read makes charAt(-1) throw, which the catch turns into an empty
				// string.
				if (sbuf.charAt(len - 2) == '\r') { sbuf.setLength(len - 2); } 
				return sbuf.toString(); 
		 }catch(Exception e)
		{
			return "";
		}
	 } 
}
