package br.com.elmevan.yzzii.domain;

import android.os.Bundle;

/**
 * What GCMPushReceiverService posts on EventBus: the class name of the screen it is meant for, an
 * event code and the push's bundle.
 */
public class PushMessage {
    private String listenerLabel;
    private int code;
    private Bundle bundle;
    private String message;

    public String getListenerLabel() {
        return listenerLabel;
    }

    public void setListenerLabel(String listenerLabel) {
        this.listenerLabel = listenerLabel;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
