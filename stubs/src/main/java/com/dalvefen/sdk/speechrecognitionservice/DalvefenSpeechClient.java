/*
 * Instances share one locked list; reads return a copy, duplicates are kept, and deletePhrase
 * removes only the first match.
 */
package com.dalvefen.sdk.speechrecognitionservice;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the client of the glasses' speech recognition service, which is part of the device
 * and is not available here.
 * <p>
 * It keeps the phrases as the device's service does: one list for the whole device, here for the
 * process. It recognises no speech: on the device the service broadcasts
 * {@code com.dalvefen.action.VOICE_COMMAND} with the heard phrase; here a test or the example sends
 * that broadcast.
 * </p>
 */
public class DalvefenSpeechClient {

    private static final List<String> phrases = new ArrayList<String>();

    public DalvefenSpeechClient(Activity activity) {
    }

    public List<String> getPhrases() {
        synchronized (phrases) {
            return new ArrayList<String>(phrases);
        }
    }

    public void insertPhrase(String phrase) {
        synchronized (phrases) {
            phrases.add(phrase);
        }
    }

    public void deletePhrase(String phrase) {
        synchronized (phrases) {
            phrases.remove(phrase);
        }
    }
}
