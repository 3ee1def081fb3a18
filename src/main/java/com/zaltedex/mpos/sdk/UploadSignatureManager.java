/*
 * Uploads electronic signatures stored on the card reader to the payment server and deletes each
 * one from the device after success. uploadSignatureByNo fetches the ID list, then calls
 * uploadSignatureById for each ID. That method reads the signature bytes, sends them through the
 * primary POSP client with fallback to the backup, and asks the device to validate the response
 * MAC. It deletes the signature only when the MAC checks and the response code matches success.
 * Device commands answer through callbacks that write signData, macValidated or one-element
 * arrays. These are read right after execute, so the callbacks must finish before execute returns.
 */
package com.zaltedex.mpos.sdk;

import android.os.Bundle;

import com.zaltedex.mpos.sdk.device.command.DeviceCommand;
import com.zaltedex.mpos.sdk.enums.CommandType;
import com.zaltedex.mpos.sdk.posp.PospException;
import com.zaltedex.mpos.sdk.posp.b.HexUtil;
import com.zaltedex.mpos.sdk.posp.b.PospClient;
import com.zaltedex.mpos.sdk.posp.enums.POSErrorType;
import com.zaltedex.mpos.sdk.utils.DesUtils;
import com.zaltedex.mpos.sdk.utils.Logger2;
import com.zaltedex.mpos.sdk.utils.logcat.LogLabel;
import com.zaltedex.mpos.sdk.utils.logcat.LogLevelEnum;

import java.util.ArrayList;

public final class UploadSignatureManager {
  // 电子签名ID参数名
  public static String ELEC_SIGN_ID_KEY = "elecSignId";

  private static UploadSignatureManager instance;
  boolean macValidated = false;
  byte[] signData = null;

  private static PospClient.PospResponse uploadSignatureToServer(byte[] signData) {
    Logger2.logDebug("UploadSignatureManager", "uploadSignatureToServer");

    try {
      PospClient.PospResponse o = TxnDispatcher.getPrimaryPosp().sendBytes(signData);
      Logger2.logDebug("UploadSignatureManager", "uploadSignatureToServer: OK");

      return o;
    } catch (PospException e) {
      Logger2.logWarn("UploadSignatureManager", e.getMessage());

      // Only exception code 2 leads to a retry with the same bytes on the backup client; any other
      // code, or a second failure, ends in null.
      if (e.getExceptionCode() == 2) {
        PospClient posp = TxnDispatcher.getBackupPosp();

        try {
          PospClient.PospResponse o = posp.sendBytes(signData);
          Logger2.logDebug("UploadSignatureManager", "uploadSignatureToServer: OK");
          return o;
        } catch (PospException e2) {
          Logger2.log(LogLevelEnum.ERROR, LogLabel.TRADE, "UploadSignatureManager",
              "uploadSignatureToServer", "上传签名文件到服务器失败", e2);
        }
      }

      return null;
    }
  }

  /**
   * Created on first call and reused afterwards.
   */
  public static UploadSignatureManager getInstance() {
    if (instance == null) {
      instance = new UploadSignatureManager();
    }
    return instance;
  }

  /**
   * uploadSignatureById.
   *
   * @param id Id
   */
  private boolean uploadSignatureById(byte[] id) {
    Logger2.logDebugFormat("UploadSignatureManager", "uploadSignatureById: id={0}",
            DesUtils.bytesToHex(id));

    // Stays false on any exception, since the catch below only prints the stack trace.
    boolean res = false;

    try {
      // 延时
      Thread.sleep(500);

      //模块本地操作，同步操作，发命令与响应

      //get elec sign
      DeviceCommand getElecSignCommand = TxnDispatcher.getDeviceCommands()
          .getCommand(CommandType.GET_ELECSIGN);
      Bundle getElecSignParams = new Bundle();
      getElecSignParams.putByteArray(ELEC_SIGN_ID_KEY, id);
      // 获取签名数据
      this.signData = null;
      getElecSignCommand.execute(getElecSignParams, new SignDataCallback(this));

      byte[] signData = this.signData;
      Logger2.logDebug("UploadSignatureManager", "uploadSignatureById, get sign data, OK");

      PospClient.PospResponse uploadSignatureToServerRes = uploadSignatureToServer(signData);
      if (uploadSignatureToServerRes == null) {
        Logger2.logDebug("UploadSignatureManager", "uploadSignatureById, response＝null");
        return false;
      }
      //secIndex key的编号
      byte secIndex = uploadSignatureToServerRes.msgType;
      //签名文件的key
      byte[] signFileId = uploadSignatureToServerRes.mac;
      //计算MAC的明文
      byte[] mingwen = uploadSignatureToServerRes.decrypted;

      //校验mac
      Logger2.logDebug("UploadSignatureManager", "uploadSignature->validateMac");

      DeviceCommand validateMacCommand = TxnDispatcher.getDeviceCommands()
          .getCommand(CommandType.VALIDATE_MAC);
      Bundle validateMacParams = new Bundle();
      validateMacParams.putByteArray("preMacPlain", mingwen);
      validateMacParams.putByteArray("voucherId", signFileId);
      validateMacParams.putByte("securityIndex", secIndex);
      // 验证mac
      macValidated = false;
      validateMacCommand.execute(validateMacParams, new ValidateMacCallback(this));

      boolean validateMac = macValidated;

      Logger2
          .logDebugFormat("UploadSignatureManager", "uploadSignature->validateMac: OK={0}",
              validateMac);

      Logger2.logDebugFormat("UploadSignatureManager", "uploadSignatureById, validateMac={0}",
          validateMac);

      if (validateMac) {
        // 仅在mac校验成功，并且上传成功后，才开始删除签名

        // 响应码
        String responseCode = HexUtil.toHex(uploadSignatureToServerRes.flag);

        // The upload counts only when the hex form of the response flag equals the SUCCESS code
        // string.
        boolean isUploadOk = POSErrorType.SUCCESS.getCode().equals(responseCode);

        if (isUploadOk) {
          res = true;

          Logger2.logDebug("UploadSignatureManager", "uploadSignatureById, isUploadOk=OK");

          // waiting
          Thread.sleep(500);

          // 上传成功后删除签名
          final String key = DesUtils.bytesToHex(id);

          Logger2.logDebugFormat("UploadSignatureManager", "uploadSignature->delElecSign: id={0}", key);

          DeviceCommand delElecSignCommand = TxnDispatcher.getDeviceCommands()
              .getCommand(CommandType.DEL_ELECSIGN);
          Bundle delElecSignParams = new Bundle();
          delElecSignParams.putByteArray(ELEC_SIGN_ID_KEY, id);
          // 删除签名数据
          final boolean[] result = new boolean[1];
          delElecSignCommand.execute(delElecSignParams, new DelSignCallback(this, result));

          Logger2.logDebugFormat("UploadSignatureManager", "uploadSignature->delElecSign: id={0}, OK={1}", key, result[0]);

          // The delete result is only logged, and res is true whether or not the delete worked.
          boolean delFlag = result[0];
          Logger2.logDebugFormat("UploadSignatureManager", "uploadSignatureById, delElecSign={0}", delFlag);

          // 上传成功
          res = true;
        } else {
          res = false;
        }
      } else {
        res = false;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    Logger2.logDebugFormat("UploadSignatureManager", "uploadSignatureById, id={0}, res={1}",
            DesUtils.bytesToHex(id), res);

    return res;
  }

  /**
   * uploadSignatureByNo.
   *
   * @param topNumber Number
   */
  public final boolean uploadSignatureByNo(Integer topNumber) {
    // True once the loop finishes, even if single uploads failed; false only if an exception
    // escapes, for example when topNumber exceeds the list size and idList.get throws.
    boolean res = false;

    try {
      // get ids
      ArrayList[] arrayOfArrayList = {null,};
      DeviceCommand queryIdListCommand = TxnDispatcher.getDeviceCommands()
          .getCommand(CommandType.GET_ELECSIGN_ID_LIST);
      queryIdListCommand.execute((Bundle) null, new QueryIdListCallback(this, arrayOfArrayList));

      ArrayList idList = arrayOfArrayList[0];
      // Null means upload every stored ID, so 5 stored IDs give 5 attempts in list order.
      if (topNumber == null) {
        topNumber = idList.size();
      }

      for (int i = 0; i < topNumber; i++) {
        byte[] id = (byte[]) idList.get(i);

        boolean flag = uploadSignatureById(id);
        if (!flag) {
          Logger2.logDebugFormat("UploadSignatureManager", "uploadSignatureByNo, {0}th={1} ",
                  i, flag);
        }
      }

      res = true;
    } catch (Exception ex) {
      ex.printStackTrace();
      res = false;
    }

    return res;
  }
}
