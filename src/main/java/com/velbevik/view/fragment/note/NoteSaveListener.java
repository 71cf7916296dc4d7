/*
 * Receives the key, text and time of a saved note.
 */
package com.velbevik.view.fragment.note;

public interface NoteSaveListener {
    void saveNote(String noteKey, String note, long millis);
}
