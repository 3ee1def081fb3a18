/*
 * Provides an application-wide transaction lock kept as a one-line flag file in the app's private
 * storage. A singleton hands out one FileTxnLock, created on the first getLock call with that
 * call's Context. acquire reads the file and refuses when the flag says locked; otherwise it
 * writes the locked flag. release and close overwrite the file with the unlocked flag.
 */
package com.zaltedex.mpos.sdk.smc;

import android.content.Context;

import com.zaltedex.mpos.sdk.utils.Logger2;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 *	This class is used to provide an application wide lock for controlling the transaction business.
 */
public final class TxnProcessLock {
	
	private  static TxnProcessLock instance = new TxnProcessLock();

	private TxnProcessLock(){}

	public static TxnProcessLock getInstance(){
		return instance;
	}
	
	private ProcessLock lock;
	
	/**
	 * Synchronized so racing first calls build only one FileTxnLock; Context arguments on later
	 * calls are ignored.
	 */
	public final synchronized ProcessLock getLock(Context context){
		if(lock == null){
			lock = new FileTxnLock(context);
		}
		
		return lock;
	}
	
	static final class FileTxnLock implements ProcessLock {
		
		private Context context;
		
		public FileTxnLock(Context context){
			this.context = context;
		}

		/**
		 * A missing or unreadable file counts as unlocked. Only a first line that splits on "="
		 * into exactly two parts, with the second equal to "lock" ignoring case, returns true, so
		 * "Locked=LOCK" is locked while "Locked=unlock" or a bare "lock" is not.
		 */
		private boolean isLocked(){
			FileInputStream iStream = null;
			try {
				iStream = context.openFileInput(FILE_LOCK_NAME);
			}catch(FileNotFoundException e){	//If the file doesn't exists then return false.
				;
			}
			
			boolean isLock = false;
			if(iStream != null){
				BufferedReader bufferReader = null;
				try {
					InputStreamReader isReader = new InputStreamReader(iStream);
					bufferReader = new BufferedReader(isReader);
					String checkLockStr = bufferReader.readLine();
					Logger2.logDebug(TAG,"checkLockLine:" + checkLockStr);
					if(checkLockStr != null){
						String[] temp = checkLockStr.split(KEY_VALUE_SEPERATOR);
						if (temp != null && temp.length == 2	//Must has Locked = lock
							&&  (temp[1].equalsIgnoreCase(VALUE_LOCK))){
							isLock = true;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (bufferReader != null) {
							bufferReader.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Nested so the stream is closed even if closing the reader throws.
						try {
							iStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			return isLock;
		}

		@Override
		public final boolean acquire() {
			// The check and the write share this monitor, so two threads using this instance can't
			// both see the file unlocked and both win.
			synchronized (this) {
				if(isLocked()) {
					Logger2.logDebug(TAG,"acquire lock: false");
					return false;
				} else {
					// Can still return false when the file is free, if opening or writing it
					// fails.
					boolean isWin = writeState(true);
					Logger2.logDebug(TAG,"acquire lock:" + isWin);
					return isWin;
				}
				
			}
		}

		@Override
		public final void release() {
			boolean isWin;
			synchronized (this) {
				// Writes the unlocked flag whoever acquired the lock; the result is only logged,
				// not returned.
				isWin = writeState(false);
			}
			
			Logger2.logDebug(TAG,"Release value: "+ isWin);
		}
		
		@Override
		public final void close(){
			this.release();
		}
		
		private   boolean writeState(boolean isLock) {
			boolean isWin = false;
			FileOutputStream oStream = null;
			try {
				// MODE_PRIVATE replaces any earlier contents, so after a successful write the file
				// holds just one flag.
				oStream = context.openFileOutput(FILE_LOCK_NAME,Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} 

			if(oStream != null){
				String writeKeyValue = 
						(isLock) ?	FileTxnLock.FLAG_LOCK : FileTxnLock.FLAG_UNLOCK;
				try {
					oStream.write(writeKeyValue.getBytes());
					oStream.flush();
					isWin = true;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						oStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			return isWin;
		}
		
		final static String FILE_LOCK_NAME = "transactionFlag";
		
		final static String KEY_LOCK_UNLOCK = "Locked";
		
		final static String KEY_VALUE_SEPERATOR = "=";
		
		final static String VALUE_LOCK = "lock";
		
		final static String VALUE_UNLOCK = "unlock";
		
		/**
		 * Composes to "Locked=lock"; isLocked checks only the part after "=".
		 */
		final static String FLAG_LOCK = KEY_LOCK_UNLOCK + KEY_VALUE_SEPERATOR + VALUE_LOCK;
		
		final static String FLAG_UNLOCK = KEY_LOCK_UNLOCK + KEY_VALUE_SEPERATOR + VALUE_UNLOCK;
	}
	
	final static String TAG = "TransactionProcessLock";
	
	/**
	 * Lock the business of transaction control. 
	 * Only one instance locked at any one time.
	 *
	 */
	public interface ProcessLock {
		
		/**
		 * Lock the business control.
		 * @return If lock successed then return true, otherwise return false. 
		 * If some instance has already locked then return false;
		 * If lock failed  due to the exception then return false.
		 */
		boolean acquire();
		
		/**
		 * Release this lock.
		 */
		void release();
		
		void close();
	}
}
