/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer; the served build needs native pdfium):
 * a plain renderer. load() reads the document on a worker thread (as the library's decoding task does), hands it to
 * PDFBox to open it and count its pages, then on the main thread reports loadComplete/onInitiallyRendered with the
 * page count, or onError; the view draws the page position ("第 1 / N 页") in place of the page images.
 */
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
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class PDFView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        paint.setTextSize(40f);
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount > 0) {
            // Only the page position is drawn, always as page 1; unlike AndroidPdfViewer, no page
            // image is ever rendered.
            canvas.drawText("第 1 / " + pageCount + " 页", 40, 80, paint);
        }
    }

    public class Configurator {
        private final InputStream stream;
        private boolean swipeHorizontal;
        private OnRenderListener onRender;
        private OnErrorListener onError;
        private OnPageErrorListener onPageError;
        private OnLoadCompleteListener onLoad;

        Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            // Stored but never read, so the layout stays the same whichever way it is set, unlike
            // the library's horizontal swiping.
            swipeHorizontal = horizontal;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            onRender = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            // Kept but never called in this stub, since no page is ever rendered.
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public void load() {
            new Thread() {
                @Override
                public void run() {
                    Handler main = new Handler(Looper.getMainLooper());
                    try {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = stream.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                        stream.close();
                        PDDocument document = Loader.loadPDF(bytes.toByteArray());
                        final int pages = document.getNumberOfPages();
                        document.close();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                pageCount = pages;
                                invalidate();
                                if (onLoad != null) {
                                    onLoad.loadComplete(pages);
                                }
                                if (onRender != null) {
                                    onRender.onInitiallyRendered(pages);
                                }
                            }
                        });
                    } catch (final Exception e) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                // With no error listener the failure is dropped silently, whereas
                                // the library logs it.
                                if (onError != null) {
                                    onError.onError(e);
                                }
                            }
                        });
                    }
                }
            }.start();
        }
    }
}
