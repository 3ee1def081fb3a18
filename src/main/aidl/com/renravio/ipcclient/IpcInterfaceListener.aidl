package com.renravio.ipcclient;

// Recognizer events that SpeechUtilService reports back to the bound client.
interface IpcInterfaceListener {
    void onVolumeChanged(int volume);
    void onResult(String result, boolean isLast);
    void onError(String error);
    void onEndOfSpeech();
    void onBeginOfSpeech();
    void onReceiveMessage(String content);
}
