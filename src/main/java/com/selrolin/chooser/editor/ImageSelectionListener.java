/*
 * Callbacks for a chosen path, a selected position and tagged progress changes.
 */
package com.selrolin.chooser.editor;

public interface ImageSelectionListener {
    public void onPathSelected(String path);

    public void onItemSelected(int position);

    public void onProgressChanged(float progress,int tag);
}
