/*
 * Turns the asynchronous ZalteDex card reader API into synchronous calls that each return an
 * MPosManagerResult: code 0 on success, or else the reader's error code with a description looked
 * up from MPosResultCode. One process-wide instance owns the reader and records which link (audio
 * jack or Bluetooth), which address and which work mode are open. The public openDevice is the
 * entry point. It opens the link, then either sets reader mode at once, or for POS mode first
 * uploads POS parameters and then switches mode. closeDevice resets that recorded state. Most
 * other methods send one command and copy whatever payload the reader returns into new fields of a
 * fresh result object.
 */
package com.landicorp.mpos.reader.zaltedex.sync;

import android.content.Context;
import android.os.ConditionVariable;
import android.util.Log;

import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.mpos.reader.BasicReader;
import com.landicorp.mpos.reader.BasicReaderListeners.AddAidListener;
import com.landicorp.mpos.reader.BasicReaderListeners.AddPubKeyListener;
import com.landicorp.mpos.reader.BasicReaderListeners.CalcMacListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearAidsListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearPubKeysListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearReversalListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ClearScreenListener;
import com.landicorp.mpos.reader.BasicReaderListeners.CloseDeviceListener;
import com.landicorp.mpos.reader.BasicReaderListeners.DisplayLinesListener;
import com.landicorp.mpos.reader.BasicReaderListeners.EnterFirmwareUpdateModeListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetDeviceCapabilityListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetPANCipherListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetPANListener;
import com.landicorp.mpos.reader.BasicReaderListeners.GetTrackDataPlainListener;
import com.landicorp.mpos.reader.BasicReaderListeners.InputPinListener;
import com.landicorp.mpos.reader.BasicReaderListeners.OpenDeviceListener;
import com.landicorp.mpos.reader.BasicReaderListeners.PrintListener;
import com.landicorp.mpos.reader.BasicReaderListeners.ReadReversalListener;
import com.landicorp.mpos.reader.BasicReaderListeners.SendListener;
import com.landicorp.mpos.reader.BasicReaderListeners.TestCommunicationLinkListener;
import com.landicorp.mpos.reader.BasicReaderListeners.WriteReversalListener;
import com.landicorp.mpos.reader.model.MPosAID;
import com.landicorp.mpos.reader.model.MPosAddPublicKeyParameter;
import com.landicorp.mpos.reader.model.MPosCapability;
import com.landicorp.mpos.reader.model.MPosException;
import com.landicorp.mpos.reader.model.MPosPrintLine;
import com.landicorp.mpos.reader.model.MPosResultCode;
import com.landicorp.mpos.reader.model.MPosScreenLine;
import com.landicorp.mpos.reader.model.MPosTrackParameter;
import com.landicorp.mpos.reader.model.PANParameter;
import com.landicorp.mpos.reader.zaltedex.ZalteDexDeviceInfo;
import com.landicorp.mpos.reader.zaltedex.ZalteDexElecSignParam;
import com.landicorp.mpos.reader.zaltedex.ZalteDexKeyCipher;
import com.landicorp.mpos.reader.zaltedex.ZalteDexPosParam;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReader;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners.DelElecSignListener;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners.DownloadKeyListener;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners.ElecSignAndPrintListener;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners.GetElecSignListener;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners.GetTrackDataCipherListener_ZalteDex;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners.InitDownloadKeyListener;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners.ProcICOnlineResultListener;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners.ReadScriptResultListener;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners.SetWorkModeListener;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners.UpdatePosParamListener;
import com.landicorp.mpos.reader.zaltedex.ZalteDexReaderListeners.UpdateScrollLineListener;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Blocking front end over the callback-based ZalteDexReader. Each operation closes
 * mOperBlockCondition, starts a reader call, then blocks until a listener stores mOperResult and
 * opens the condition. Every such method is synchronized on the one instance and keeps the monitor
 * while blocked, so only one operation runs at a time. That is what lets all of them share one
 * condition and one result field.
 */
public class MPosManager {
    /**
     * The values 0 and 1 are the same literals that the private openDevice branches on to pick the
     * audio-jack or Bluetooth channel, so changing them here without changing that method breaks
     * device selection.
     */
    public static final int DEVICE_AUDIO = 0; // 音频口
    public static final int DEVICE_BLUETOOTH = 1; // 蓝牙
    /**
     * These match the bytes that the public openDevice passes to setWorkMode: 0 for reader mode
     * and 1 for POS mode.
     */
    public static final int MODE_POS = 1;
    public static final int MODE_READER = 0;
    /**
     * -1 marks that no device or mode is open. isDeviceOpen and closeDevice treat DEVICE_NONE as
     * having no link, and closeDevice restores both sentinels after a completed close.
     */
    private static final int DEVICE_NONE = -1;
    private static final int MODE_NONE = -1;
    /**
     * single instance
     */
    private static MPosManager mInstance = null;
    private final String TAG = "MPosManager";
    /**
     * Reported by getLibVersion as the first of three library versions.
     */
    private final String VERSION = "V2.05_20140904";
    /**
     * Obtained once in the constructor and never replaced. Its monitor is also what the overridden
     * block waits on, so it must be set before any operation runs.
     */
    private ZalteDexReader mReader = null;
    /**
     * Written only by the private openDevice after a successful open, and reset by closeDevice.
     * isDeviceOpen and getDeviceType read it without asking the reader.
     */
    private int mCurrentDevice = DEVICE_NONE;
    /**
     * current work mode
     */
    private int mCurrentWorkMode = MODE_NONE;
    /**
     * Stays null until an open succeeds. For the audio jack it holds whatever the caller passed,
     * which may be null.
     */
    private String mCurrentDeviceAddress = null;
    /**
     * Constructed closed, and every operation closes it again before sending. Its state between
     * operations therefore never decides when a caller wakes.
     */
    private ConditionVariable mOperBlockCondition = null;
    /**
     * the result of MPosManager executed
     */
    private MPosManagerResult mOperResult = null;

    /**
     * Private, so instances come only through getInstance. The Context reaches the reader's init
     * once, when the single instance is built.
     */
    private MPosManager(Context ctx) {
        mOperBlockCondition = new ConditionVariable(false) {
            @Override
            public void block() {
                super.block();
                // The listener opens the condition from inside the reader's synchronized reply
                // handling, which clears the reader's command id after the listener returns. Wait
                // for that, or the caller's next command id would be cleared and its reply lost.
                synchronized (mReader) {
                }
            }
        };
        mCurrentDevice = DEVICE_NONE;
        mReader = ZalteDexReader.getInstance_2();
        mCurrentWorkMode = MODE_NONE;
        mReader.init(ctx);
    }

    /**
     * Runs on whatever thread delivers the listener callback. It writes the shared result before
     * opening the condition, so the woken caller reads this error and not the previous operation's
     * result.
     */
    private void _onError(int err) {
        mOperResult = new MPosManagerResult(err,
                MPosResultCode.getDescription(err));
        mOperBlockCondition.open();
    }

    /**
     * callback function if operation failed
     *
     * @param err
     */
    private void _onError(int err, String desc) {
        // The desc from the reader is not stored. The description is looked up from err exactly as
        // in the one-argument form, so both overloads give equal results for the same code.
        mOperResult = new MPosManagerResult(err,
                MPosResultCode.getDescription(err));
        mOperBlockCondition.open();
    }

    /**
     * callback function if operation success
     */
    private void _onSucc() {
        // Code 0 is the value every caller tests, as in openDevice's result != 0 checks, to tell
        // success from failure.
        mOperResult = new MPosManagerResult(0);
        mOperBlockCondition.open();
    }

    /**
     * get the instance of MPosManager, if no instance, create one.
     *
     * @return
     */
    public synchronized static MPosManager getInstance(Context ctx) {
        // Creation happens under the class lock, so concurrent first calls build only one
        // instance. The Context matters only on the call that creates it; later calls ignore
        // theirs.
        if (mInstance == null) {
            mInstance = new MPosManager(ctx);
        }
        return mInstance;
    }

    /**
     * get the name of executing method
     *
     * @return name of executing method.
     */
    private String getMethodName() {
        // The fixed depth of 3 is tied to how many stack frames sit above the caller. Adding a
        // wrapper between a public method and this helper would log a different method's name.
        final int level = 3;
        return Thread.currentThread().getStackTrace()[level].getMethodName();
    }

    private synchronized MPosManagerResult getTerminalParam(int timeout) {
        return new MPosManagerResult(2);
    }

    /**
     * Sends the mode byte with a fixed 5000 ms timeout. It is called from inside the synchronized
     * public openDevice, and re-entering the same monitor is allowed because Java locks are
     * reentrant.
     */
    private synchronized MPosManagerResult setWorkMode(byte bMode) {
        Log.d(TAG, "switchWorkMode: enter");
        // Closing before the command goes out means a stray open left from an earlier reply cannot
        // let block return before this command's own listener fires.
        mOperBlockCondition.close();
        int timeout = 5000;
        // The command timeout is in milliseconds. The public methods that take a timeout argument
        // take seconds and multiply by 1000 before calling this.
        mReader.setCommandTimeOut(timeout);
        mReader.setWorkMode(bMode, timeout, new SetWorkModeListener() {

            @Override
            public void onSetWorkModeSucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }

        });
        Log.d(TAG, "switchWorkMode: block, wait for result");
        // block has no time limit. The method returns only after one of the listener methods opens
        // the condition, so it depends on the reader ending every command with either success or
        // error within the command timeout.
        mOperBlockCondition.block();
        // Closing again after waking leaves the condition shut on return, so the next operation
        // never finds it already open.
        mOperBlockCondition.close();
        Log.d(TAG, "switchWorkMode: awake, return result");
        return mOperResult;
    }

    private synchronized MPosManagerResult testCommunicationLink(int timeout) {
        Log.d(TAG, "testCommunicationLink: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        mReader.testCommunicationLink(new TestCommunicationLinkListener() {
            @Override
            public void onTestCommunicationLinkSucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }

        });
        Log.d(TAG, "testCommunicationLink: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "testCommunicationLink: awake, return result");
        return mOperResult;
    }

    /**
     * Fixed 5000 ms command timeout, with no timeout argument. The error path drops the reader's
     * desc and keeps only the looked-up description.
     */
    public synchronized MPosManagerResult AddAid(MPosAID aid) {
        Log.d(TAG, getMethodName() + ": enter");
        mOperBlockCondition.close();
        int timeout = 5000;
        mReader.setCommandTimeOut(timeout);
        mReader.AddAid(aid, new AddAidListener() {
            @Override
            public void onAddAidSucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err);
            }
        });
        Log.d(TAG, getMethodName() + ": block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, getMethodName() + ": awake, return result");
        return mOperResult;
    }

    /**
     * add public key
     *
     * @param pubKey public key data
     * @return the result of adding key
     */
    public synchronized MPosManagerResult addPubKey(
            MPosAddPublicKeyParameter pubKey) {
        Log.d(TAG, getMethodName() + ": enter");
        mOperBlockCondition.close();
        int timeout = 5000;
        mReader.setCommandTimeOut(timeout);
        // Same flow as AddAid: fixed 5000 ms, and only the result code and looked-up description
        // are reported.
        mReader.addPubKey(pubKey, new AddPubKeyListener() {
            @Override
            public void onAddPubKeySucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err);
            }
        });
        Log.d(TAG, getMethodName() + ": block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, getMethodName() + ": awake, return result");
        return mOperResult;
    }

    /**
     * calculate mac
     *
     * @param mode    mac algorithm indicator
     * @param message data for calculating mac
     * @param key     mac key
     * @return the result of calculating mac
     */
    public synchronized MPosManagerResult calcMAC(int mode, byte[] message,
                                                  byte[] key, int timeout) {
        Log.d(TAG, "calcMAC: enter");
        mOperBlockCondition.close();
        // timeout is in seconds. For example, 30 becomes 30000 ms, used both as the command
        // timeout and as the value sent with the request. Values above 2147483 overflow int when
        // multiplied.
        mReader.setCommandTimeOut(timeout * 1000);

        mReader.calcMAC(mode, message, key, timeout * 1000,
                new CalcMacListener() {

                    @Override
                    public void onCalcMacSucc(byte[] mac) {
                        // The MAC is copied into a new array, so the result does not hold the
                        // array the reader passed in; mac must be non-null because its length is
                        // read.
                        mOperResult = new MPosManagerResult(0);
                        mOperResult.MAC = new byte[mac.length];
                        System.arraycopy(mac, 0, mOperResult.MAC, 0,
                                mac.length);
                        mOperBlockCondition.open();
                    }

                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }

                });
        Log.d(TAG, "calcMAC: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "calcMAC: awake, return result");
        return mOperResult;
    }

    /**
     * cancel operation
     */
    public void cancel() {
        // Not synchronized, unlike the operations. Every blocked operation holds this object's
        // monitor, so a synchronized cancel could not start until the operation it should stop had
        // finished. The blocked caller still wakes only when its pending listener opens the
        // condition.
        mReader.cancelExchange();
    }

    /**
     * clear aids
     *
     * @return the result of clearing aids.
     */
    public synchronized MPosManagerResult clearAids() {
        Log.d(TAG, getMethodName() + ": enter");
        mOperBlockCondition.close();
        int timeout = 5000;
        mReader.setCommandTimeOut(timeout);
        // Fixed 5000 ms timeout. Errors keep only the code and its looked-up description.
        mReader.clearAids(new ClearAidsListener() {
            @Override
            public void onClearAidsSucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err);
            }
        });
        Log.d(TAG, getMethodName() + ": block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, getMethodName() + ": awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult clearM15Keys() {
        Log.d(TAG, getMethodName() + ": enter");
        mOperBlockCondition.close();
        int timeout = 5000;
        mReader.setCommandTimeOut(timeout);
        // Same fixed-timeout pattern as clearAids, using the ZalteDex-specific listener for this
        // command.
        mReader.clearM15Keys(new ZalteDexReaderListeners.CLearM15KeysResultListener() {
            @Override
            public void onClearM15KeysSucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err);
            }
        });
        Log.d(TAG, getMethodName() + ": block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, getMethodName() + ": awake, return result");
        return mOperResult;
    }

    /**
     * clear public key
     *
     * @return the result of clearing public key
     */
    public synchronized MPosManagerResult clearPubKey() {
        Log.d(TAG, getMethodName() + ": enter");
        mOperBlockCondition.close();
        int timeout = 5000;
        mReader.setCommandTimeOut(timeout);
        // The first argument is always the fixed byte 0 here; callers cannot choose another value
        // through this method.
        mReader.clearPubKey((byte) 0, new ClearPubKeysListener() {
            @Override
            public void onClearPubKeysSucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err);
            }
        });
        Log.d(TAG, getMethodName() + ": block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, getMethodName() + ": awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult clearReversal(int timeout) {
        Log.d(TAG, "clearReversal: enter");
        mOperBlockCondition.close();
        // timeout is in seconds and is converted only for the command timeout; the request itself
        // carries no timeout.
        mReader.setCommandTimeOut(timeout * 1000);
        mReader.clearReversal(new ClearReversalListener() {

            @Override
            public void onClearReversalSucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }
        });
        Log.d(TAG, "clearReversal: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "clearReversal: awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult clearScreen(int timeout) {
        Log.d(TAG, "clearScreen: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        mReader.clearScreen(new ClearScreenListener() {
            @Override
            public void onClearScreenSucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }
        });
        Log.d(TAG, "clearScreen: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "clearScreen: awake, return result");
        return mOperResult;
    }

    /**
     * close device
     */
    public synchronized void closeDevice(boolean closeGSensor) {
        Log.d(TAG, "closeDevice");
        // Only an audio or Bluetooth link is closed. With DEVICE_NONE the call returns at once,
        // without touching the reader or the condition.
        if ((mCurrentDevice == DEVICE_AUDIO)
                || (mCurrentDevice == DEVICE_BLUETOOTH)) {
            mOperBlockCondition.close();
            // CloseDeviceListener has only a success method, so this wait ends only when the
            // reader reports the close as done. Nothing is returned either way.
            mReader.closeDevice(new CloseDeviceListener() {
                @Override
                public void closeSucc() {
                    _onSucc();
                }
            });
            mOperBlockCondition.block();
            mOperBlockCondition.close();
            // State is cleared only after the close completes. From then on isDeviceOpen answers
            // false without asking the reader, and switchWorkMode will always go through
            // openDevice.
            mCurrentDeviceAddress = null;
            mCurrentDevice = DEVICE_NONE;
            mCurrentWorkMode = MODE_NONE;
        }
    }

    public synchronized MPosManagerResult delElecSign(byte[] keyIdHash, int timeout) {
        Log.d(TAG, "delElecSign: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        // keyIdHash and the timeout in milliseconds both go in the request. For example, a timeout
        // of 20 seconds gives 20000 ms for both the command timeout and the request.
        mReader.delElecSign(keyIdHash, timeout * 1000, new DelElecSignListener() {
            @Override
            public void onDelElecSignSucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }

        });
        Log.d(TAG, "delElecSign: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "delElecSign: awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult delScriptResult() {
        Log.d(TAG, getMethodName() + ": enter");
        mOperBlockCondition.close();
        int timeout = 5000;
        mReader.setCommandTimeOut(timeout);
        // Fixed 5000 ms timeout. Errors go through the two-argument _onError, whose result is the
        // same as the one-argument form's.
        mReader.delScriptResult(new ZalteDexReaderListeners.DelScriptResultListener() {

            @Override
            public void onDeleteScriptResultSucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }
        });
        Log.d(TAG, getMethodName() + ": block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, getMethodName() + ": awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult displayFormattedLines(
            ArrayList<MPosScreenLine> lines, boolean isLandscape,
            int displayedTime, int timeout) {
        Log.d(TAG, "displayFormattedLines: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        // displayedTime is passed to the reader unscaled; only timeout is multiplied by 1000.
        // Callers must therefore give displayedTime in whatever unit the reader expects.
        mReader.displayFormattedLines(lines, isLandscape, displayedTime,
                new DisplayLinesListener() {
                    @Override
                    public void onDisplayLinesSucc() {
                        _onSucc();
                    }

                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }
                });
        Log.d(TAG, "displayFormattedLines: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "displayFormattedLines: awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult displayLines(int fontsize,
                                                       int position, String msg, boolean isForce, int displayTime,
                                                       int timeout) {
        Log.d(TAG, "displayLines: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        // Same as displayFormattedLines, but it sends one message with font size, position and
        // force flag instead of a list of formatted lines. displayTime is passed unscaled.
        mReader.displayLines(fontsize, position, msg, isForce, displayTime,
                new DisplayLinesListener() {
                    @Override
                    public void onDisplayLinesSucc() {
                        _onSucc();
                    }

                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }
                });
        Log.d(TAG, "displayLines: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "displayLines: awake, return result");
        return mOperResult;
    }

    /**
     * download key
     *
     * @param keyInfo key data to be downloaded
     */
    public synchronized MPosManagerResult downloadKey(
            ZalteDexKeyCipher keyInfo, int timeout) {
        Log.d(TAG, "downloadKey: enter");
        mOperBlockCondition.close();
        // If the reader rejects keyInfo by throwing MPosException, its error code is returned at
        // once without blocking. The condition stays closed from the step above, so the next
        // operation is unaffected.
        try {
            mReader.setCommandTimeOut(timeout * 1000);
            mReader.downloadKey(keyInfo, timeout * 1000,
                    new DownloadKeyListener() {
                        @Override
                        public void onDownloadKeySucc() {
                            _onSucc();
                        }

                        @Override
                        public void onError(int err, String desc) {
                            _onError(err, desc);
                        }
                    });
        } catch (MPosException e) {
            return new MPosManagerResult(e.getErrorCode());
        }
        Log.d(TAG, "downloadKey: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "downloadKey: awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult elecSignAndPrint(
            ZalteDexElecSignParam eleSignParam, int keyId, ArrayList<MPosPrintLine> printParam, final int timeout) {
        Log.d(TAG, "elecSignAndPrint: enter");
        mOperBlockCondition.close();
        try {
            mReader.setCommandTimeOut(timeout * 1000);
            // keyId and the print lines travel with the signing request. On success only the
            // returned signature id is kept, copied into elecSignId, and eleSignId must be
            // non-null.
            mReader.elecSignAndPrint(eleSignParam, keyId, printParam,
                    timeout * 1000, new ElecSignAndPrintListener() {
                        @Override
                        public void onElecSignAndPrintSucc(byte[] eleSignId) {
                            mOperResult = new MPosManagerResult(0);
                            mOperResult.elecSignId = new byte[eleSignId.length];
                            System.arraycopy(eleSignId, 0,
                                    mOperResult.elecSignId, 0,
                                    eleSignId.length);
                            mOperBlockCondition.open();
                        }

                        @Override
                        public void onError(int err, String desc) {
                            _onError(err, desc);
                        }


                    });
        } catch (MPosException e) {
            // Thrown before any reply arrives, so returning here skips the wait and leaves
            // mOperResult as the previous operation left it.
            return new MPosManagerResult(e.getErrorCode());
        }
        Log.d(TAG, "elecSignAndPrint: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "elecSignAndPrint: awake, return result");
        return mOperResult;
    }

    /**
     * @param pinAmount   pin amount
     * @param PAN         PAN
     * @param offlineFlag online/offline indicator
     * @return the result of getting pin
     */
    public synchronized MPosManagerResult encPIN(byte[] pinAmount,
                                                 byte[] pinLength, int offlineFlag, int timeout, byte[] PAN) {
        Log.e(TAG, "getPIN: ente----------------------r");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        // Compared with getPIN, this reader call gets 0 as the second argument, pinLength as the
        // third, null as the fourth and PAN as the seventh. getPIN puts PINLen, the key indicator
        // and PAN second to fourth, and null seventh.
        mReader.getPIN(pinAmount, 0, pinLength, null,offlineFlag
                , timeout * 1000, PAN, new InputPinListener() {

            @Override
            public void onInputPinSucc(byte[] pin) {
                // The PIN block is copied into a new array; pin must be non-null because its
                // length is read.
                mOperResult = new MPosManagerResult(0);
                mOperResult.PIN = new byte[pin.length];
                System.arraycopy(pin, 0, mOperResult.PIN, 0, pin.length);
                mOperBlockCondition.open();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }

        });
        Log.d(TAG, "getPIN: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "getPIN: awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult enterFirmwareUpdateMode() {
        Log.d(TAG, "enterFirmwareUpdateMode: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(5000);
        mReader.enterFirmwareUpdateMode(new EnterFirmwareUpdateModeListener() {

            @Override
            public void onEnterFirmwareUpdateModeSucc() {
                _onSucc();
            }

            @Override
            public void onError(int errCode, String desc) {
                _onError(errCode);
            }
        });
        Log.d(TAG, "enterFirmwareUpdateMode: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "enterFirmwareUpdateMode: awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult exeCombinedOper(
            byte[] amount, int pinKeyIndex, int PINLen, int trackKeyIndex,
            byte[] trackType, int pandKeyIndex, int options,
            byte allowedPANlens, String allowedPANs, String allowedPANCount,
            String str, int timeout) {
        Log.d(TAG, "exeEombinedOper_ZalteDex: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        // One command covers PIN entry, track encryption and PAN encryption. Every parameter
        // passes through unchanged except timeout, which is converted from seconds for both the
        // command timeout and the request.
        mReader.exeCombinedOper(amount, pinKeyIndex, PINLen, trackKeyIndex,
                trackType, pandKeyIndex, options, allowedPANlens, allowedPANs,
                allowedPANCount, str, timeout * 1000,
                new ZalteDexReaderListeners.ExeCombinedOperListener() {

                    @Override
                    public void onExeCombinedOperSucc(byte[] pin,
                                                      byte[] trackData, byte[] pand, byte[] field55, String encode,
                                                      String icExpireDate, String cardType) {
                        // pin, trackData and pand are read for their length, so the reader must
                        // supply all three. field55, icExpireDate, encode and cardType may each be
                        // null, and then the matching result field keeps the value the fresh
                        // result was built with.
                        mOperResult = new MPosManagerResult(0);
                        mOperResult.PIN = new byte[pin.length];
                        System.arraycopy(pin, 0, mOperResult.PIN, 0, pin.length);
                        mOperResult.trackCipher = new byte[trackData.length];
                        System.arraycopy(trackData, 0, mOperResult.trackCipher, 0,
                                trackData.length);
                        mOperResult.PANCipher = new byte[pand.length];
                        System.arraycopy(pand, 0, mOperResult.PANCipher, 0,
                                pand.length);
                        if (field55 != null) {
                            mOperResult.field55 = new byte[field55.length];
                            System.arraycopy(field55, 0, mOperResult.field55, 0,
                                    field55.length);
                        }
                        if (icExpireDate != null) {
                            mOperResult.icExpireDate = new String(icExpireDate);
                        }
                        // encode is stored as panSn and cardType as PAN, so code reading this
                        // result must look for these values in those fields.
                        if (encode != null) { mOperResult.panSn = new String(encode); }
                        if (cardType != null) { mOperResult.PAN = cardType; }
                        mOperBlockCondition.open();
                    }

                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }

                });
        Log.d(TAG, "exeEombinedOper_ZalteDex: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "exeEombinedOper_ZalteDex: awake, return result");
        return mOperResult;
    }

    /**
     * Not synchronized, so it can be read while another thread is blocked in an operation. It
     * returns null before a successful open and after closeDevice.
     */
    public String getDeviceAddress() {
        return mCurrentDeviceAddress;
    }

    public synchronized MPosManagerResult getDeviceCapability(int timeout) {
        Log.d(TAG, "getDeviceCapability: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        mReader.getDeviceCapability(new GetDeviceCapabilityListener() {

            @Override
            public void onGetDeviceCapabilitySucc(MPosCapability devCapability) {
                // The capability object is stored by reference, not copied, unlike the byte
                // payloads elsewhere in this class.
                mOperResult = new MPosManagerResult(0);
                mOperResult.capability = devCapability;
                mOperBlockCondition.open();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }
        });
        Log.d(TAG, "getDeviceCapability: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "getDeviceCapability: awake, return result");
        return mOperResult;
    }

    /**
     * @return the result of getDeviceInfo
     */
    public synchronized MPosManagerResult getDeviceInfo() {
        Log.d(TAG, "getDeviceInfo: enter");
        mOperBlockCondition.close();
        int timeout = 5000;
        mReader.setCommandTimeOut(timeout);
        // Fixed 5000 ms timeout, with no seconds argument.
        mReader.getDeviceInfo(new ZalteDexReaderListeners.GetDeviceInfoListener_ZalteDex() {
            @Override
            public void onGetDeviceInfoSucc(ZalteDexDeviceInfo deviceInfo) {
                mOperResult = new MPosManagerResult(0);
                // Each version string is copied with new String, so every one of these
                // ZalteDexDeviceInfo fields must be non-null.
                mOperResult.deviceSN = new String(deviceInfo.deviceSN);
                mOperResult.pinpadSN = new String(deviceInfo.pinpadSN);
                mOperResult.userSoftVer = new String(deviceInfo.userSoftVer);
                mOperResult.ctrlSoftVer = new String(deviceInfo.ctrlSoftVer);
                mOperResult.bootSoftVer = new String(deviceInfo.bootSoftVer);
                mOperResult.filesysSoftVer = new String(
                        deviceInfo.filesysSoftVer);
                mOperResult.hardwareVer = new String(deviceInfo.hardwareVer);
                // These two flags are plain values copied directly; only the version strings are
                // duplicated.
                mOperResult.isElecSignFileFull = deviceInfo.isElecSignFileFull;
                mOperResult.isKeyDownload = deviceInfo.isKeyDownload;
                // Both summary strings are built from the copies just stored. For example, a
                // hardwareVer of "H1" gives the hardware summary "HARDWARE VERSION : H1" followed
                // by a newline.
                mOperResult.softwareInfo =
                        "BOOT VESION : " + mOperResult.bootSoftVer + "\n"
                                + "CTRL VERSION : " + mOperResult.ctrlSoftVer + "\n"
                                + "USER VERSION： " + mOperResult.userSoftVer + "\n"
                                + "FILESYS VERSION : " + mOperResult.filesysSoftVer;
                mOperResult.harewareInfo =
                        "HARDWARE VERSION : " + mOperResult.hardwareVer + "\n";
                mOperBlockCondition.open();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }
        });
        Log.d(TAG, "getDeviceInfo: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "getDeviceInfo: awake, return result");
        return mOperResult;
    }

    /**
     * Returns DEVICE_AUDIO, DEVICE_BLUETOOTH or -1 when nothing is open. It reflects recorded
     * state, not the reader's live connection, which isDeviceOpen checks.
     */
    public int getDeviceType() {
        return mCurrentDevice;
    }

    public synchronized MPosManagerResult getElecSign(byte[] keyIdHash, int timeout) {
        Log.d(TAG, "getElecSign: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        // keyIdHash selects the record, and the timeout in milliseconds goes both to the command
        // and to the request. The record bytes are copied into elecSignRecord.
        mReader.getElecSign(keyIdHash, timeout * 1000,
                new GetElecSignListener() {
                    @Override
                    public void onGetElecSignSucc(byte[] elecSign) {
                        mOperResult = new MPosManagerResult(0);
                        mOperResult.elecSignRecord = new byte[elecSign.length];
                        System.arraycopy(elecSign, 0,
                                mOperResult.elecSignRecord, 0, elecSign.length);
                        mOperBlockCondition.open();
                    }

                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }

                });
        Log.d(TAG, "getElecSign: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "getElecSign: awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult getElecSignIdList(int timeout) {
        Log.d(TAG, "getElecSignIdList: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        mReader.getElecSignIdList(timeout * 1000,
                new ZalteDexReaderListeners.GetElecSignIdListListener() {
                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }

                    @Override
                    public void onGetElecSignIdListSucc(byte idCount,
                                                        ArrayList<byte[]> idList) {
                        mOperResult = new MPosManagerResult(0);
                        // idCount is stored as the reader reported it and is never checked against
                        // idList's size.
                        mOperResult.elecSignIdCount = idCount;
                        // The copy constructor gives a new list, but the byte arrays inside it are
                        // the same objects the reader supplied. idList must be non-null, because
                        // the constructor reads it.
                        mOperResult.elecSignIdList = new ArrayList<byte[]>(
                                idList);
                        mOperBlockCondition.open();
                    }
                });
        Log.d(TAG, "getElecSignIdList: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "getElecSignIdList: awake, return result");
        return mOperResult;
    }

    /**
     * get lib version
     *
     * @return value of lib version
     */
    public String getLibVersion() {
        // Builds three labelled lines: this class's VERSION, then BasicReader's, then the
        // communication library's. It needs no open device and does not block.
        return "AsyncCommandLib : "
                + VERSION
                + "\nSyncCommandLib : "
                + BasicReader.getLibVersion()
                + "\nCommunicationLib :"
                + CommunicationManagerBase.getLibVersion();
    }

    /**
     * @return the result of getPAN
     */
    public synchronized MPosManagerResult getPAN(int timeout) {
        Log.d(TAG, "getPAN: enter");
        mOperBlockCondition.close();
        PANParameter parameter = new PANParameter();
        // A force-swipe value of 1 is set on every request; callers cannot change it through this
        // method.
        parameter.setForceSwipe((byte) 1);
        // timeout here only sets the command timeout; it is not sent in the request, unlike
        // getPANCipher.
        mReader.setCommandTimeOut(timeout * 1000);
        mReader.getPANPlain(parameter, new GetPANListener() {
            @Override
            public void onGetPANSucc(String pan) {
                mOperResult = new MPosManagerResult(0);
                mOperResult.PAN = new String(pan);
                mOperBlockCondition.open();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }

        });
        Log.d(TAG, "getPAN: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "getPAN: awake, return result");
        return mOperResult;
    }

    /**
     * get PAN cipher
     *
     * @param keyIndcator PAN key index
     * @param panRandom   PAN random data
     * @return the result of getPANCipher
     */
    public synchronized MPosManagerResult getPANCipher(int keyIndcator,
                                                       byte[] panRandom, int timeout) {
        Log.d(TAG, "getPANCipher: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        mReader.getPANCipher(keyIndcator, panRandom, timeout * 1000,
                new GetPANCipherListener() {
                    @Override
                    public void onGetPANCipherSucc(String panCipher) {
                        mOperResult = new MPosManagerResult(0);
                        // The reader reports the cipher as a string. StringUtil.hexStr2Bytes turns
                        // it into bytes, which are then copied into a second new array of the same
                        // length.
                        byte[] temp = StringUtil.hexStr2Bytes(panCipher);
                        mOperResult.PANCipher = new byte[temp.length];
                        System.arraycopy(temp, 0, mOperResult.PANCipher, 0,
                                temp.length);
                        mOperBlockCondition.open();
                    }

                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }

                });
        Log.d(TAG, "getPANCipher: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "getPANCipher: awake, return result");
        return mOperResult;
    }

    /**
     * @param amount    Transaction amount
     * @param PINLen    Valid PIN length
     * @param PAN       PAN
     * @param PINoption PIN option
     * @return the result of getPIN
     */
    public synchronized MPosManagerResult getPIN(byte[] amount, int PINLen,
                                                 byte[] keyIndcator, byte[] PAN, int PINoption, int timeout) {
        Log.d(TAG, "getPIN: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        // amount, PINLen, keyIndcator, PAN and PINoption go to the reader in that order, followed
        // by the timeout in milliseconds and null in the seventh position.
        mReader.getPIN(amount, PINLen, keyIndcator, PAN, PINoption,
                timeout * 1000, null, new InputPinListener() {

                    @Override
                    public void onInputPinSucc(byte[] pin) {
                        mOperResult = new MPosManagerResult(0);
                        mOperResult.PIN = new byte[pin.length];
                        System.arraycopy(pin, 0, mOperResult.PIN, 0, pin.length);
                        mOperBlockCondition.open();
                    }

                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }

                });
        Log.d(TAG, "getPIN: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "getPIN: awake, return result");
        return mOperResult;
    }

    /**
     * @param trackTp:
     *            timeout passed to the track parameter
     * @return the result of getTrack
     */
    public synchronized MPosManagerResult getTrack(byte trackTp, int timeout) {
        Log.d(TAG, "getTrack: enter");
        mOperBlockCondition.close();
        MPosTrackParameter trackParameter = new MPosTrackParameter();
        // trackTp goes to the track parameter's setTimeout as a byte. It is separate from timeout,
        // which is converted to milliseconds only for the command timeout.
        trackParameter.setTimeout(trackTp);
        mReader.setCommandTimeOut(timeout * 1000);
        mReader.getTrackDataPlain(trackParameter,
                new GetTrackDataPlainListener() {
                    @Override
                    public void onGetTrackDataPlainSucc(String track1,
                                                        String track2, String track3) {
                        mOperResult = new MPosManagerResult(0);
                        // The three track strings are stored as given, without copying; a null
                        // from the reader stays null in the result.
                        mOperResult.track1 = track1;
                        mOperResult.track2 = track2;
                        mOperResult.track3 = track3;
                        mOperBlockCondition.open();
                    }

                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }
                });
        Log.d(TAG, "getTrack: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "getTrack: awake, return result");
        return mOperResult;
    }

    /**
     * get track cipher
     *
     * @param dstIndcator dest key index
     * @return the result of getTrackCipher
     */
    public synchronized MPosManagerResult getTrackCipher(int dstIndcator,
                                                         byte[] memIndicator, int trackTp, int timeout) {
        Log.d(TAG, "getTrackCipher: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        // dstIndcator, memIndicator and trackTp pass through unchanged. The returned cipher bytes
        // are copied into trackCipher and must be non-null.
        mReader.getTrackCipher(dstIndcator, memIndicator, trackTp,
                timeout * 1000, new GetTrackDataCipherListener_ZalteDex() {
                    @Override
                    public void onGetTrackDataCipherSucc(
                            byte[] tracrEncountData) {
                        mOperResult = new MPosManagerResult(0);
                        mOperResult.trackCipher = new byte[tracrEncountData.length];
                        System.arraycopy(tracrEncountData, 0,
                                mOperResult.trackCipher, 0,
                                tracrEncountData.length);
                        mOperBlockCondition.open();
                    }

                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }

                });
        Log.d(TAG, "getTrackCipher: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "getTrackCipher: awake, return result");
        return mOperResult;
    }

    /**
     * get the first-step factor when download Key
     *
     * @param timeout
     * @return the result of initDownloadKey
     */
    public synchronized MPosManagerResult initDownloadKey(int timeout) {
        Log.d(TAG, "initDownloadKey: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        mReader.initDownloadKey(timeout * 1000,
                new InitDownloadKeyListener() {

                    @Override
                    public void onInitDownloadKeySucc(byte[] R1) {
                        // R1 is copied into the result and nothing is kept in this object.
                        // Anything a later downloadKey needs from this step must be carried there
                        // by the caller.
                        mOperResult = new MPosManagerResult(0);
                        mOperResult.R1 = new byte[R1.length];
                        System.arraycopy(R1, 0, mOperResult.R1, 0, R1.length);
                        mOperBlockCondition.open();
                    }

                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }

                });
        Log.d(TAG, "initDownloadKey: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "initDownloadKey: awake, return result");
        return mOperResult;
    }

    public synchronized boolean isDeviceOpen() {
        // With no device recorded, the reader is not asked. Otherwise the answer is the reader's
        // live connection state, which can be false even while mCurrentDevice is still set.
        if (DEVICE_NONE == mCurrentDevice) {
            return false;
        } else {
            return mReader.isConnected();
        }
    }

    public synchronized MPosManagerResult openDevice(int deviceType,
                                                     String address, int workMode, ZalteDexPosParam posParam,
                                                     ZalteDexPosCallBack posCallback) {
        // Invalid type or mode returns code 1 without touching the reader or the recorded device
        // state.
        if ((deviceType != DEVICE_BLUETOOTH) && (deviceType != DEVICE_AUDIO)) {
            return new MPosManagerResult(1);
        }
        if ((workMode != MODE_POS) && (workMode != MODE_READER)) {
            return new MPosManagerResult(1);
        }
        // Resolves to the private four-argument overload, which opens the link and records device,
        // address and mode only on success.
        MPosManagerResult result = openDevice(deviceType, address, workMode, posCallback);
        if (result.result != 0) {
            return result;
        }
        // Reader mode needs no POS parameters, so the work mode is set right away and its result
        // is returned unchanged.
        if (workMode == MODE_READER) {
            return setWorkMode((byte) 0);
        }
        // POS mode uploads posParam before switching mode. A failure at either step returns that
        // step's result, with the link still open and mCurrentWorkMode already set to workMode.
        result = updatePosParam(posParam);
        if (result.result != 0) {
            return result;
        }
        result = setWorkMode((byte) 1);
        if (result.result != 0) {
            return result;
        }
        return new MPosManagerResult(0);
    }

    /**
     * print
     *
     * @param printScale  print scale
     * @param printParam  print lines
     * @param printSpeedy timeout in seconds
     * @return the result of print
     */
    public synchronized MPosManagerResult print(int printScale,
                                                ArrayList<MPosPrintLine> printParam, int printSpeedy) {
        Log.d(TAG, "print: enter");
        mOperBlockCondition.close();
        // printSpeedy is used as a timeout in seconds. For example, 10 gives 10000 ms for both the
        // command timeout and the request.
        mReader.setCommandTimeOut(printSpeedy * 1000);
        mReader.print(printScale, printParam, printSpeedy * 1000,
                new PrintListener() {

                    @Override
                    public void onPrintSucc() {
                        _onSucc();
                    }

                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }

                });
        Log.d(TAG, "print: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "print: awake, return result");
        return mOperResult;
    }

    /**
     * process server response
     *
     * @param respCode server response code
     * @return the result of ProcICOnlineResult
     */
    public synchronized MPosManagerResult procICOnlineResult(byte respCode,
                                                             byte[] iccData, String str55, String pinInd) {
        Log.d(TAG, getMethodName() + ": enter");
        mOperBlockCondition.close();
        // Fixed 30000 ms, longer than the 5000 ms used by the other fixed-timeout commands, and
        // not adjustable by the caller.
        int timeout = 30000;
        mReader.setCommandTimeOut(timeout);
        mReader.procICOnlineResult(respCode, iccData, str55, pinInd,
                new ProcICOnlineResultListener() {
                    @Override
                    public void onProcICOnlineResultSucc(byte result,
                                                         byte[] printData) {
                        mOperResult = new MPosManagerResult(0);
                        mOperResult.emvResult = result;
                        // Reset to null first, so a null printData from the reader yields a null
                        // field rather than an empty array.
                        mOperResult.printData = null;
                        if (printData != null) {
                            mOperResult.printData = new byte[printData.length];
                            System.arraycopy(printData, 0,
                                    mOperResult.printData, 0,
                                    printData.length);
                        }
                        mOperBlockCondition.open();
                    }

                    @Override
                    public void onError(int err, String desc) {
                        _onError(err, desc);
                    }

                });
        Log.d(TAG, getMethodName() + ": block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, getMethodName() + ": awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult readReversal(int timeout) {
        Log.d(TAG, "readReversal: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        mReader.readReversal(new ReadReversalListener() {
            @Override
            public void onReadReversalSucc(byte[] reversal) {
                mOperResult = new MPosManagerResult(0);
                // reversal must be non-null because its length is read; its bytes are copied into
                // a new array.
                mOperResult.reversal = new byte[reversal.length];
                System.arraycopy(reversal, 0, mOperResult.reversal, 0,
                        reversal.length);
                mOperBlockCondition.open();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }
        });
        Log.d(TAG, "readReversal: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "readReversal: awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult readScriptResult() {
        Log.d(TAG, getMethodName() + ": enter");
        mOperBlockCondition.close();
        int timeout = 5000;
        mReader.setCommandTimeOut(timeout);
        mReader.readScriptResult(new ReadScriptResultListener() {
            @Override
            public void onReadScriptResultSucc(byte[] icResult) {
                mOperResult = new MPosManagerResult(0);
                // A null script result still counts as success, with field55 null, rather than
                // being reported as an error.
                if (icResult == null) {
                    mOperResult.field55 = null;
                } else {
                    mOperResult.field55 = new byte[icResult.length];
                    System.arraycopy(icResult, 0, mOperResult.field55, 0,
                            icResult.length);
                }
                mOperBlockCondition.open();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }
        });
        Log.d(TAG, getMethodName() + ": block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, getMethodName() + ": awake, return result");
        return mOperResult;
    }

    /**
     * send data
     *
     * @param sendMessage data to be sent
     */
    public synchronized MPosManagerResult send8583(byte[] sendMessage) {
        // A null message is rejected with code 1 before the condition or the reader is touched.
        if (sendMessage == null) {
            return new MPosManagerResult(1);
        }
        mOperBlockCondition.close();
        // Unlike the other commands, this method sets no command timeout of its own before
        // sending.
        mReader.send8583(sendMessage, new SendListener() {
            @Override
            public void sendSucc() {
                _onSucc();
            }

            @Override
            public void sendFail(int errCode) {
                // sendFail supplies only a code; the description comes from MPosResultCode.
                _onError(errCode);
            }

        });
        Log.d(TAG, "send8583: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "send8583: awake, return result");

        return mOperResult;
    }

    public synchronized MPosManagerResult switchWorkMode(int deviceType, String address,
                                                         int workMode, ZalteDexPosParam posParam, ZalteDexPosCallBack posCallback) {
        if ((deviceType != DEVICE_BLUETOOTH) && (deviceType != DEVICE_AUDIO)) {
            return new MPosManagerResult(1);
        }
        if ((workMode != MODE_POS) && (workMode != MODE_READER)) {
            return new MPosManagerResult(1);
        }
        // Only a reader-to-reader request is answered with success without any I/O. Every other
        // request, POS to POS included, goes through openDevice again, which opens the link
        // without closing the current one first.
        if ((mCurrentWorkMode == MODE_READER) && (workMode == MODE_READER)) {
            return new MPosManagerResult(0);
        }
        return openDevice(deviceType, address, workMode, posParam, posCallback);
    }

    /**
     * update firmware
     *
     * @param path
     */
    public synchronized void updateFirmware(String path, DownloadCallback callback) {
        // Does not use mOperBlockCondition. It returns as soon as the reader call returns, holding
        // the monitor only for that call, and callback is handed to the reader unchanged.
        mReader.updateFirmware(path, callback);
    }

    public synchronized MPosManagerResult updateIdleScrollLine(
            String scrollLine) {
        Log.d(TAG, "updateIdleScrollLine: enter");
        mOperBlockCondition.close();
        try {
            mReader.setCommandTimeOut(5000);
            int timeout = 5000;
            // Fixed 5000 ms for both the command timeout and the request. If the reader throws
            // UnsupportedEncodingException, the stack trace is printed and code 1 is returned
            // without blocking.
            mReader.updateIdleScrollLine(scrollLine, timeout,
                    new UpdateScrollLineListener() {
                        @Override
                        public void onUpdateScrollLineSucc() {
                            _onSucc();
                        }

                        @Override
                        public void onError(int err, String desc) {
                            _onError(err, desc);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return new MPosManagerResult(1);
        }
        Log.d(TAG, "updateIdleScrollLine: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "updateIdleScrollLine: awake, return result");

        return mOperResult;
    }

    /**
     * update pos parameter
     *
     * @param posParam
     * @return the result of updatePOSParam
     */
    public synchronized MPosManagerResult updatePosParam(ZalteDexPosParam posParam) {
        Log.d(TAG, "updatePosParam: enter");
        mOperBlockCondition.close();
        try {
            mReader.setCommandTimeOut(10000);
            int timeout = 10000;
            // Fixed 10000 ms for both the command timeout and the request. An MPosException thrown
            // by the reader becomes its error code without blocking, and openDevice stops before
            // switching to POS mode unless this returns 0.
            mReader.updatePosParam(posParam, timeout,
                    new UpdatePosParamListener() {
                        @Override
                        public void onUpdatePosParamSucc() {
                            _onSucc();
                        }

                        @Override
                        public void onError(int err, String desc) {
                            _onError(err, desc);
                        }
                    });
        } catch (MPosException e) {
            return new MPosManagerResult(e.getErrorCode());
        }
        Log.d(TAG, "updatePosParam: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "updatePosParam: awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult writeReversal(byte[] reversal,
                                                        int timeout) {
        Log.d(TAG, "writeReversal: enter");
        mOperBlockCondition.close();
        mReader.setCommandTimeOut(timeout * 1000);
        // The reversal bytes go to the reader without a null check here; timeout is in seconds and
        // is used only for the command timeout.
        mReader.writeReversal(reversal, new WriteReversalListener() {
            @Override
            public void onWriteReversalSucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err, desc);
            }
        });
        Log.d(TAG, "writeReversal: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, "writeReversal: awake, return result");
        return mOperResult;
    }

    public synchronized MPosManagerResult AddAid(byte[] aid) {
        Log.d(TAG, getMethodName() + ": enter");
        mOperBlockCondition.close();
        int timeout = 5000;
        mReader.setCommandTimeOut(timeout);
        // Same flow as the MPosAID overload, but it hands raw bytes to the reader. Errors keep
        // only the code and its looked-up description.
        mReader.AddAid(aid, new AddAidListener() {
            @Override
            public void onAddAidSucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err);
            }
        });
        Log.d(TAG, getMethodName() + ": block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, getMethodName() + ": awake, return result");
        return mOperResult;
    }

    /**
     * add public key
     *
     * @param pubKey public key data
     * @return the result of adding key
     */
    public synchronized MPosManagerResult addPubKey(byte[] pubKey) {
        Log.d(TAG, getMethodName() + ": enter");
        mOperBlockCondition.close();
        int timeout = 5000;
        mReader.setCommandTimeOut(timeout);
        // Same flow as the MPosAddPublicKeyParameter overload, but with raw key bytes and the same
        // fixed 5000 ms timeout.
        mReader.addPubKey(pubKey, new AddPubKeyListener() {
            @Override
            public void onAddPubKeySucc() {
                _onSucc();
            }

            @Override
            public void onError(int err, String desc) {
                _onError(err);
            }
        });
        Log.d(TAG, getMethodName() + ": block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();
        Log.d(TAG, getMethodName() + ": awake, return result");
        return mOperResult;
    }

    /**
     * open device
     *
     * @param deviceType device type，valid value:DEVICE_AUDIO，DEVICE_BLUETOOTH
     * @param address    when device type is DEVICE_AUDIO，this parameter can be setted to
     *                   null.When device type is DEVICE_BLUETOOTH，this parameter is
     *                   mac address of BLUETOOTH device
     * @param workMode   valid value:MODE_POS，MODE_READER
     * @param posCallback pos callback
     * @return the result of openDevice
     */
    private synchronized MPosManagerResult openDevice(int deviceType,
                                                      String address, int workMode, ZalteDexPosCallBack posCallback) {
        Log.d(TAG, "openDevice: deviceType = " + deviceType + " , address = "
                + address);
        // Builds the DeviceInfo the reader connects with. The audio jack needs no identifier,
        // while Bluetooth uses address as its identifier.
        DeviceInfo device = new DeviceInfo();
        if (deviceType == 0) {
            device
                    .setDevChannel(DeviceCommunicationChannel.AUDIOJACK);
        } else if (1 == deviceType) {
            device
                    .setDevChannel(DeviceCommunicationChannel.BLUETOOTH);
            device.setIdentifier(address);
        } else {
            // Reached only for an unknown type. It returns 1 before the condition is closed or the
            // reader is asked.
            return new MPosManagerResult(1);
        }
        mOperBlockCondition.close();
        // workMode and posCallback travel with the open request. openFail reports code 17 together
        // with the description looked up for it.
        mReader.openDevice(device, workMode, posCallback, new OpenDeviceListener() {

            @Override
            public void openFail() {
                _onError(17);
            }

            @Override
            public void openSucc() {
                _onSucc();
            }

        });
        Log.d(TAG, "openDevice: block, wait for result");
        mOperBlockCondition.block();
        mOperBlockCondition.close();

        Log.d(TAG, "openDevice: awake, return result");
        // State is recorded only on success, so a failed open leaves the previous device, address
        // and mode in place.
        if (mOperResult.result == 0) {
            mCurrentDevice = deviceType;
            mCurrentDeviceAddress = address;
            mCurrentWorkMode = workMode;
        }
        // The code is logged in hex, so 17 prints as 11, with the description appended directly
        // after it.
        Log.d(TAG, "openDevice: result "
                + Integer.toHexString(mOperResult.result)
                + mOperResult.resultDescription);
        return mOperResult;
    }
}
