package com.github.barteksc.pdfviewer.listener;

/**
 * Stand-in for the page listener of the barteksc PDF viewer, which no package registry serves.
 */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
