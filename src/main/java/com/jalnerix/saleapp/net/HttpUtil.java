/*
 * Two ways to POST XML over HttpURLConnection. postXml serializes a DataVO with XStream, sends it,
 * reads the response as GB2312 and parses it back into a DataVO, with 60-second timeouts; its
 * exceptions propagate to the caller. post sends a ready XML string, through the system HTTP proxy
 * when one is set, with an 8-second connect and 4-second read timeout. It returns the UTF-8
 * response text, printing every exception instead of throwing. Both URL-encode the body before
 * writing it.
 */
package com.jalnerix.saleapp.net;

import android.net.Proxy;

import com.estar.app.appatw.common.ConditionVO;
import com.estar.app.appatw.common.DataVO;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public class HttpUtil {

	/**
	 * post请求接口，请求与应答均为 XStream 序列化的 DataVO<br>
	 * param [请求url, 请求参数]<br>
	 * return 应答解析出的 DataVO<br>
	 **/
	public static DataVO postXml(String remoteServerUrl, DataVO responseDataVO)
			throws IOException {
		XStream xStream = new XStream(new DomDriver());
		xStream.alias("com.estar.app.appatw.common.DataVO", DataVO.class);// 设置 DataVO 类的别名
		xStream.allowTypes(new Class[]{DataVO.class, ConditionVO.class});// 应答只允许解析这两个类
		// The DataVO argument, despite its name, is what gets serialized and sent as the request
		// body.
		String responseDataXml = xStream.toXML(responseDataVO);

		URL url = new URL(remoteServerUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		BufferedReader br = null;
		try {
		// 写入请求数据
		// --------------------------------
		// 设置请求消息体类型
		conn.setRequestProperty("Content-Type", "text/xml; charset=GB2312");
		// 设置允许Output，即可以往连接里写内容
		conn.setDoOutput(true);
		// 设置允许获取input，即可以从连接中读内容
		conn.setDoInput(true);
		// 设置连接超时时间：60 * 1000 ms
		conn.setConnectTimeout(60 * 1000);
		// 设置请求超时读取内容时间
		conn.setReadTimeout(60 * 1000);
		// 设置请求方式
		conn.setRequestMethod("POST");
		// 不使用缓存
		conn.setUseCaches(false);
		// 设置该url是否应该自动执行 HTTP 重定向，true为自动
		conn.setInstanceFollowRedirects(true);
		// 开始连接
		conn.connect();

		// 获取向服务端写入数据的outputStream
		DataOutputStream outStream = new DataOutputStream(
				conn.getOutputStream());
		// URLEncoder.encode(String) uses the platform default charset; its output is ASCII, so
		// writeBytes sends one byte per character without loss.
		outStream.writeBytes(URLEncoder.encode(responseDataXml));
		// 发送Post请求（即写好Xml这个参数）
		outStream.flush();
		outStream.close();
		// --------------------------------

		// 读取服务端传回来的数据（数据是Xml，然后再解析）
		// --------------------------------
		// getInputStream ：返回此打开的连接读取的输入流
		InputStreamReader isr = new InputStreamReader(conn.getInputStream(),
				"GB2312");// 参数1：字节输入流
		// 字符缓冲流，包装了一个字节流就可以操作一个字符了。此缓冲区提供了字符、数组和行的读取
		br = new BufferedReader(isr);
		String line = "";
		// 读取
		String responseString = "";
		// readLine strips the line separators, and they are added back as "\n", so the parsed text
		// ends with one extra newline.
		while ((line = br.readLine()) != null) {
			responseString += line + "\n";
		}
		// 关闭输入流
		br.close();
		// 将获取到的Xml进行解析
		DataVO dataVO = (DataVO) xStream.fromXML(responseString);
		conn.disconnect();
		return dataVO;
		} finally {
			// Runs on every path, including when writing, reading or XStream parsing throws;
			// closing an already closed reader has no effect.
			try {
				if (br != null) {
					br.close();
				}
			} finally {
				conn.disconnect();
			}
		}
	}

	public static String post(String url,String reqxml){
		String result = "";
		URL mURL = null;
		HttpURLConnection mHttpURLConnection = null;
		BufferedReader br = null;
		try {
			mURL = new URL(url);
			//如有系统代理则经代理连接
			String pxHost  = Proxy.getDefaultHost();
			// Proxy.getDefaultPort returns -1 when no proxy is set, so the connection goes through
			// a proxy only when both host and port are present.
			int pxPort = Proxy.getDefaultPort();
			if(pxHost != null && pxPort != -1)
			{
				InetSocketAddress address = new   InetSocketAddress(pxHost, pxPort);
				java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, address);
				mHttpURLConnection = (HttpURLConnection)mURL.openConnection(proxy);
			}
			else
				mHttpURLConnection = (HttpURLConnection)mURL.openConnection();

			//写入请求数据
			//--------------------------------
			//设置请求消息体类型
			mHttpURLConnection.setRequestProperty("Content-Type","text/xml; charset=gb2312");
			//设置允许Output与input， 即可往请求里写内容，又可以从请求中读内容
			mHttpURLConnection.setDoOutput(true);
			// The content type declares gb2312, while the body is URL-encoded as UTF-8 and the
			// response is read as UTF-8.
			mHttpURLConnection.setDoInput(true);
			//设置连接超时时间
			mHttpURLConnection.setConnectTimeout(8*1000);
			//设置请求超时读取内容时间
			mHttpURLConnection.setReadTimeout(4*1000);
			//设置请求方式
			mHttpURLConnection.setRequestMethod("POST");
			//不使用缓存
			mHttpURLConnection.setUseCaches(false);
			//设置该url是否应该自动执行 HTTP 重定向
			mHttpURLConnection.setInstanceFollowRedirects(true);
			//服务器请求
			mHttpURLConnection.connect();
			//获取输出流
			DataOutputStream mOutPutStream = new DataOutputStream(mHttpURLConnection.getOutputStream());
			//输出请求信息到服务器
			mOutPutStream.writeBytes(URLEncoder.encode(reqxml,"UTF-8"));
			mOutPutStream.flush();
			mOutPutStream.close();

			//--------------------------------
			//读取应答消息
			InputStreamReader isr = new InputStreamReader(mHttpURLConnection.getInputStream(), "utf-8");
			//字符缓冲流，包装了一个字节流就可以操作一个字符了。此缓冲区提供了字符、数组和行的读取
			br = new BufferedReader(isr);
			String line = "";
			// Lines are joined with no separator, so line breaks in the response are lost.
			while((line = br.readLine()) != null){
				result += line;
			}
			br.close();
			isr.close();
			mHttpURLConnection.disconnect();
		}catch (SocketTimeoutException e) {
            //服务请求超时
			e.printStackTrace();
        }
		catch (Exception e) {
			// Every failure, timeouts included, is only printed; result then holds "" or whatever
			// lines were read before the failure, so a caller can't tell an error from an empty
			// reply.
			e.printStackTrace();
		}
		finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Disconnects on every path, including when opening the connection or writing fails.
			if (mHttpURLConnection != null) {
				mHttpURLConnection.disconnect();
			}
		}
		return result;
	}

}
