/*
 * Holds one log record that round-trips through Gson. toString turns the instance fields into a
 * single JSON object for the cache file, and fromJson rebuilds the record when the file is sent.
 * The static fields describe the device and user, and LogCatManager reads them directly for every
 * upload.
 */
package com.zaltedex.mpos.sdk.utils.logcat;

import com.google.gson.Gson;
import com.zaltedex.mpos.sdk.utils.StringUtil2;
import com.zaltedex.mpos.sdk.utils.vo.KeyVal;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 日志
 */
public class LogModel implements Serializable {
	/** 类名 */
	public String className;
	/** 方法名 */
	public String method;
	/** 日志概要信息 */
	public String message;
	/** 日志细节信息 */
	public String desc;
	/** 级别 */
	public LogLevelEnum level;
	/** 日志标签 */
	public LogLabel label;
	/** 日志参数 */
	public String paramsJson;
	/** 错误信息 */
	public String e;
	/** 上传时间 */
	public long uploadTime;
	/** 线程ID */
	public long threadId;

	/** SDK版本 */
	public static String mposVersion;
	/** 用户信息 */
	public  static String userInfo;
	/** 设备信息 */
	public  static String device;
	/** 引入系统类型 */
	public static String phoneInfo;
	/** 引入设备号 */
	public static String terminalId;

	/**
	 * Gson can use this no-argument constructor when fromJson rebuilds a record.
	 */
	public LogModel() {

    }

	/**
	 * Null params become an empty string; otherwise the result is KeyVal's JSON, which can itself
	 * be null.
	 */
	private String convertParams2JsonStr(KeyVal keyVal) {
		if (keyVal == null) {
			return "";
		} else {
			return keyVal.toString();
		}
	}

	public LogModel(LogLevelEnum level, LogLabel label, String className,
			String method, String message, KeyVal params, Exception e) {
		// Stamps the record with the current time in milliseconds.
		this(level, label, className, method, message, params, e, Calendar.getInstance()
				.getTimeInMillis());
	}

	public LogModel(LogLevelEnum level, LogLabel label, String className,
			String method, String message, KeyVal params, Exception e,
			long uploadTime) {
		this.level = level;
		this.label = label;
		this.className = className;
		this.method = method;
		this.message = message;
		this.paramsJson = convertParams2JsonStr(params);
		// Keeps only the exception message, not the stack trace; without an exception, e stays
		// null and no stack key is sent.
		if (e != null)
			this.e = e.getMessage();
		this.uploadTime = uploadTime;
		// Records the thread that created the log, not the writer thread that stores it.
		this.threadId = Thread.currentThread().getId();
		this.desc = "";
	}

	@Override
	public String toString() {

        try{

            Gson gson =new Gson();
            return gson.toJson(this);

        }catch(Exception ex){
            // A null result makes LogCacheWriter skip this record.
            return null;
        }
	}

	public static LogModel fromJson(String json) {
		// Blank or null input gives null; any other text is parsed by Gson as a LogModel.
		if (StringUtil2.isBlank(json))
			return null;
        Gson gson =new Gson();
        return gson.fromJson(json, LogModel.class);
	}
}
