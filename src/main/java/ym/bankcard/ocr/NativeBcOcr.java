/*
 * Declares the card recognition calls implemented by the native BcEngine library, which is loaded
 * once when the class initializes. If loading fails the error is swallowed, so the class still
 * initializes and the failure appears only when a native method is first called.
 */
package ym.bankcard.ocr;

import android.os.Handler;

/*
* java定义native方法其实就是声明一个函数，功能定义由so库提供。
* */

public class NativeBcOcr {

	static {
		try {
			System.loadLibrary("BcEngine"); // 识别引擎so库的名字
		} catch (Exception | UnsatisfiedLinkError e) {
			// 加载失败时忽略
		}
	}

	/**
	 * The handler argument is ignored, and constructing an instance does no native work.
	 */
	public NativeBcOcr(Handler mHandler) {
	}

	public native int LicenseStr(byte[] licensestr);

	public native long GetCardNum(byte[] yuvBuff, int imageOrien);

	public native int RecYuvImg(
			byte[] yuvData, int iYuvWidth, int iYuvHeight,
			int[] intRecWidthAndHeight,
			int[] intRect, byte[] resultBuffer
	);  // 识别yuv图片

	public native long GetTrnImageThread();

	public native int GetCardBinInfo(long lImageHandle, byte[] binInfo, int binInfoLength);

	public native int GetCharInfoThread(int[] out_info, int nCharCount);

	public native int GetCardNumRectThread(int[] out_info);

	public native long SaveImageJpg(long lImageHandle, byte[] szImageName);

	public native int freeImage(long lImageHandle, long[] lTmpImageHandle);

	public native int closeOCR(long[] l_nOCRHandle);


}
