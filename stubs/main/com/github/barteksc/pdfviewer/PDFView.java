/*
 * Renders nothing of the PDF, unlike the library: onDraw only prints the page number and the
 * count, which comes from counting /Type /Page markers in the raw asset bytes, and an asset that
 * can't be read gives 0 pages rather than an error.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PDF viewer of barteksc, a renderer that no package registry serves: it opens
 * the PDF asset, counts its pages, shows which page is open and turns pages on a swipe (up or left
 * for the next), reporting each page change.
 */
public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int pageCount;
    private int page;
    private boolean swipe = true;
    private OnPageChangeListener onPageChangeListener;
    private float downX, downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public class Configurator {
        private final String assetName;
        private boolean enableSwipe = true;
        private int defaultPage;
        private OnPageChangeListener listener;

        Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Opens the document; the first page change is reported once the view is laid out.
         */
        public void load() {
            pageCount = countPages(assetName);
            swipe = enableSwipe;
            onPageChangeListener = listener;
            post(new Runnable() {
                @Override
                public void run() {
                    jumpTo(defaultPage);
                }
            });
        }
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    private int countPages(String assetName) {
        try (InputStream in = getContext().getAssets().open(assetName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            Matcher m = PAGE.matcher(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
            int count = 0;
            while (m.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            return 0;
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getCurrentPage() {
        return page;
    }

    public void jumpTo(int page) {
        if (pageCount == 0) {
            return;
        }
        this.page = Math.max(0, Math.min(pageCount - 1, page));
        invalidate();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(this.page, pageCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipe) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX, dy = event.getY() - downY;
            float d = Math.abs(dx) > Math.abs(dy) ? dx : dy;
            // A swipe longer than 20 dp turns exactly one page, where the library scrolls the
            // document with the finger.
            if (Math.abs(d) > 20 * getResources().getDisplayMetrics().density) {
                jumpTo(page + (d < 0 ? 1 : -1));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount > 0) {
            canvas.drawText((page + 1) + " / " + pageCount, getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
