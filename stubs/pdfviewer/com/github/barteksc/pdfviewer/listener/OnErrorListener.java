// Stand-in for AndroidPdfViewer's OnErrorListener (the library is not served here): PDFView calls it
// on the main thread when the file it was asked to load cannot be opened as a PDF.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
