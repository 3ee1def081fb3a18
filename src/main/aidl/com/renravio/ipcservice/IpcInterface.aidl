package com.renravio.ipcservice;

import com.renravio.ipcclient.IpcInterfaceListener;

// Calls that SpeechUtilClient makes on the speech service.
interface IpcInterface {
    void Cancel();
    boolean CheckServiceInstalled();
    String GetServiceUrl();
    void Init(String appId);
    void SetParameter(String key, String value);
    int Start();
    void Stop();
    boolean isListening();
    String sendMessage(String msg);
    void setServiceListener(IpcInterfaceListener listener);
}
