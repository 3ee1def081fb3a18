/*
 * Prints one block of text. The PrintLine in the params becomes two left-aligned normal lines, the
 * text and then three line breaks; the device is linked and the reader prints them. The callback
 * always gets a code and an extra value: 104 when no DeviceModel exists, 109 when the model says
 * it cannot print, and 100 on success or when print returns nothing. Result 36401 gives 107 and
 * any other failure gives 108.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosPrintTextLine;
import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.modle.DeviceAttribute;
import com.zaltedex.mpos.sdk.modle.DeviceModel;
import com.zaltedex.mpos.sdk.modle.print.PrintLine;
import com.zaltedex.mpos.sdk.utils.Logger2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 打印命令
 *
 */
public final class PrintCommand extends AbstractDeviceCommand {
    @Override
    public final void execute(Bundle params, CommandCallback resultCallback)
            throws Exception {
        Logger2.logDebug("PrintCommand", "execute");
        // The callback is set before validation, so it is already in place when a missing payload
        // throws below.
        setCallback(resultCallback);
        if (params == null) {
            Logger2.logError("PrintCommand", "print data null");
            throw new Exception("print data null");
        }
        // printDataList must hold a PrintLine; any other Serializable type fails the cast below
        // with a ClassCastException.
        Serializable obj = params.getSerializable("printDataList");
        if (obj == null) {
            Logger2.logError("PrintCommand", "print data null");
            throw new Exception("print data null");
        }
        PrintLine data = (PrintLine) obj;
        ArrayList<MPosPrintLine> printLinesList = new ArrayList<MPosPrintLine>();
        MPosPrintTextLine textLine = new MPosPrintTextLine(
                MPosPrintLine.AlignPosition.LEFT, MPosPrintLine.Font.NORMAL,
                (byte) 0x01, data.getValue());
        MPosPrintTextLine nextLine = new MPosPrintTextLine(
                MPosPrintLine.AlignPosition.LEFT, MPosPrintLine.Font.NORMAL,
                (byte) 0x01, PrintCommand.Constants.PRINT_NEXT_LINE);
        printLinesList.add(textLine);
        printLinesList.add(nextLine);

        long startTime = System.currentTimeMillis();
        // 尝试连接设备
        autoLinkDevice();
        // The link result is not checked; the checks on the device model and its print support
        // follow instead.
        DeviceManager deviceManager = DeviceManager.getInstance();
        DeviceModel myDevice = deviceManager.getDeviceModel();
        if (myDevice == null) {
            resultCallback.onResult(104, null);
        } else if (!myDevice.supportCustomPrint()) {//不支持打印功能
            resultCallback.onResult(109, null);
        } else {
            MPosManagerResult posManagerResult = posManager.print(
                    1, printLinesList, 60);

            long endTime = System.currentTimeMillis();
            long diffTime = (endTime - startTime) / 1000;
            Logger2.logDebug("PrintCommand", "device print interval:"
                    + diffTime);

            if (posManagerResult != null) {
                // Example: result 0 keeps 100, result 36401 gives 107, and result 5 gives 108.
                int code = 100;
                if (posManagerResult.result
                        != 0) {
                    if (posManagerResult.result
                            == 36401) {
                        code = 107;
                    } else {
                        code = 108;
                    }
                }
                DeviceAttribute deviceAttribute = myDevice.deviceAttributes;
                // The signature id from the print result is passed on only when the device
                // attributes say electronic signatures are supported; otherwise null is passed.
                if (deviceAttribute != null && deviceAttribute.supportElecSign) {
                    resultCallback.onResult(code, posManagerResult.elecSignId);
                } else {
                    resultCallback.onResult(code, null);
                }
            } else {
                resultCallback.onResult(100, null);
            }
        }
    }

    /**
     * Inner class holding the text appended as the second print line.
     */
    public class Constants {
        public final static String PRINT_NEXT_LINE = "\n\n\n";
    }
}
