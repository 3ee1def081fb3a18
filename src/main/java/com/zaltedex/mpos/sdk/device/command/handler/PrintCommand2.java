/*
 * Prints receipt lines on the device, optionally with an electronic signature. Each string in
 * "contentToPrint" is decoded into a print line and two feed lines are appended. Printing goes
 * ahead only when autoLinkDevice succeeds and a DeviceModel exists. Bluetooth devices that support
 * electronic signatures get the lines through elecSignAndPrint, and all others through print. The
 * device result is mapped to a state code and passed on, with the signature ID when the device
 * supports signatures.
 */
package com.zaltedex.mpos.sdk.device.command.handler;

import android.os.Bundle;

import com.landicorp.mpos.reader.model.MPosPrintElecSignCache;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosPrintTextLine;
import com.landicorp.mpos.reader.zaltedex.ZalteDexElecSignParam;
import com.landicorp.mpos.reader.zaltedex.sync.MPosManagerResult;
import com.zaltedex.mpos.sdk.device.DeviceManager;
import com.zaltedex.mpos.sdk.device.command.CommandCallback;
import com.zaltedex.mpos.sdk.enums.DeviceLinkModeEnum;
import com.zaltedex.mpos.sdk.modle.DeviceModel;
import com.zaltedex.mpos.sdk.utils.Logger2;

import java.util.ArrayList;

/**
 * 打印命令对象
 */
public final class PrintCommand2 extends AbstractDeviceCommand {

    @Override
    public final void execute(Bundle params, CommandCallback callback) throws Exception {

        Logger2.logDebug(logTag, "device print");

        int printNumber = params.getInt("printNumber");
        String[] contentToPrint = params.getStringArray("contentToPrint");

        String batchNo = params.getString("batch_no");
        String merchantId = params.getString("merchantId");
        String referNum = params.getString("referNum");
        String terminalId = params.getString("terminalId");
        String traceNo = params.getString("trace_no");

        ArrayList<MPosPrintLine> printLines = new ArrayList<>();
        // Each item is a type digit, a style digit, then text; for example, "12Total" gives type
        // 1, style 2 and text "Total". Items shorter than two characters, or with non-digit
        // prefixes, throw out of execute.
        for (String item : contentToPrint) {
            int styleType = Integer.parseInt(item.substring(1, 2));
            int type = Integer.parseInt(item.substring(0, 1));
            // Type 3 becomes a right-aligned signature placeholder with empty data, and any text
            // after the two digits is dropped. Every other type becomes left-aligned normal text.
            if (type == 3) {
                // 电签占位行
                MPosPrintLine line = new MPosPrintElecSignCache(
                        MPosPrintLine.AlignPosition.RIGHT,
                        (byte) styleType, new byte[]{});
                printLines.add(line);
            } else {
                String content = item.substring(2);
                MPosPrintLine line = new MPosPrintTextLine(
                        MPosPrintLine.AlignPosition.LEFT, MPosPrintLine.Font.NORMAL, (byte) styleType,
                        content);
                printLines.add(line);
            }
        }

        // 末尾追加换行
        printLines.add(new MPosPrintTextLine(
                MPosPrintLine.AlignPosition.LEFT, MPosPrintLine.Font.NORMAL, (byte) 1, "\n\n\n"));
        printLines.add(new MPosPrintTextLine(
                MPosPrintLine.AlignPosition.LEFT, MPosPrintLine.Font.NORMAL, (byte) printNumber, "\n\n\n"));

        // Timing starts before the auto-link, so the logged interval, in whole seconds, includes
        // the link time.
        long beginSwipTime = System.currentTimeMillis();
        if (!autoLinkDevice()) {
            // A failed link passes an Object array holding one null, unlike the two-value calls
            // below.
            callback.onResult(new Object[]{null});
            return;
        }

        DeviceModel deviceModel = DeviceManager.getInstance().getDeviceModel();
        // Without a DeviceModel, the state is 104 and there is no signature ID.
        if (null == deviceModel) {
            callback.onResult(104, null);
            return;
        }

        MPosManagerResult result;
        if (DeviceLinkModeEnum.BLUETOOTH.equals(deviceModel.getLinkMode())
                && deviceModel.deviceAttributes.supportElecSign) {
            ZalteDexElecSignParam signParam = new ZalteDexElecSignParam();
            signParam.batchNum = batchNo;
            signParam.custId = merchantId;
            signParam.referenceNum = referNum;
            signParam.terminalId = terminalId;
            signParam.transSN = traceNo;

            result = this.posManager.elecSignAndPrint(signParam, printNumber, printLines, 60);
        } else {
            result = this.posManager.print((byte)printNumber, printLines, 60);
        }

        long endSwipTime = System.currentTimeMillis();
        Logger2.logDebug(logTag, "device print interval:" + (endSwipTime - beginSwipTime) / 1000);
        if (result != null) {
            int stateCode = 100;
            byte[] elecSignId = null;
            // Result 0 maps to 100, 36401 to 107, and any other code to 108; for example, result 5
            // gives 108.
            switch (result.result) {
                case 0:
                    stateCode = 100;
                    break;
                case 36401:
                    stateCode = 107;
                    break;
                default:
                    stateCode = 108;
                    break;
            }
            // The ID is taken whenever the device supports electronic signatures, even when the
            // plain print path ran.
            if (null != deviceModel.deviceAttributes
                    && deviceModel.deviceAttributes.supportElecSign) {
                elecSignId = result.elecSignId;
            }
            callback.onResult(stateCode, elecSignId);
        } else {
            // A null result passes 100, the same code result 0 maps to, with no ID.
            callback.onResult(100, null);
        }


    }

}
