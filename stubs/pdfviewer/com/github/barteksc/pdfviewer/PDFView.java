// Stand-in for AndroidPdfViewer's PDFView (the library is not served here): fromFile(...) returns the
// configurator the app chains (swipeVertical, onError, load). load() keeps the file, checks that it
// exists, is readable and starts like a PDF, and counts its pages from the page objects; otherwise it
// calls the OnErrorListener on the main thread as the library does. The view draws the file name and
// page count plainly instead of rendering pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private File file;
    private int pageCount;
    private boolean swipeVertical;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final File file;
        private OnErrorListener onErrorListener;
        private boolean vertical;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator swipeVertical(boolean vertical) {
            this.vertical = vertical;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        /**
         * The file is read and checked synchronously on the calling thread, whereas the library
         * decodes the document in the background before it reports success or failure.
         */
        public void load() {
            PDFView.this.file = file;
            // Kept but never used in drawing here, while the library lays out and scrolls pages
            // vertically with it.
            swipeVertical = vertical;
            pageCount = 0;
            try {
                if (file == null || !file.isFile() || !file.canRead())
                    throw new FileNotFoundException(String.valueOf(file));
                String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
                if (!content.startsWith("%PDF-")) throw new IOException("File is not a PDF: " + file);
                Matcher m = PAGE.matcher(content);
                while (m.find()) pageCount++;
                if (pageCount == 0) throw new IOException("PDF has no pages: " + file);
            } catch (final IOException e) {
                pageCount = 0;
                final OnErrorListener listener = onErrorListener;
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (file == null || pageCount == 0) return;
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * density);
        canvas.drawText(file.getName(), getWidth() / 2f, getHeight() / 2f, paint);
        paint.setTextSize(12 * density);
        canvas.drawText(pageCount + (pageCount == 1 ? " page" : " pages"), getWidth() / 2f,
                getHeight() / 2f + 20 * density, paint);
    }
}
