/*
 * Shows a PDF whose URL arrives as the "pdfUrl" extra. loadPdf shows a loading dialog, fetches the
 * stream on a worker thread, and then configures the PDFView on the main thread through the
 * handler. When loading completes the dialog is dismissed. A load error shows a toast and closes
 * the activity.
 */
package com.wx45.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.wx45.app.R;
import com.wx45.app.ui.activity.base.BaseActivity;
import com.wx45.app.utils.ToastUtils;
import com.wx45.app.utils.Utils;

import java.io.InputStream;

/**
 * 查看PDF文件
 */
public class PDFActivity extends BaseActivity {

    private PDFView pdfView;
    private String logTag = this.getClass().getSimpleName();

    /**
     * Read from the intent in onCreate before loadPdf runs. loadPdf uses it in both the log call
     * and the fetch.
     */
    private String pdfUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        setTitle("");

        bindViews();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        pdfUrl = getIntent().getStringExtra("pdfUrl");
        loadPdf();
    }

    /**
     * Created during construction on the main thread, so posted runnables run there. It is used
     * only for post, and its handleMessage adds nothing.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Set by the first runnable posted in loadPdf. That runnable is queued before the worker
     * starts, so it runs before any load callback that uses the dialog.
     */
    private android.support.v7.app.AlertDialog loadingDialog;

    private void loadPdf(){
        Log.i("pdf", pdfUrl);
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.LoadingDialog);
        builder.setView(new ProgressBar(this));
        // Posted rather than shown directly, so the dialog appears from the message queue once
        // onCreate returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog = builder.show();
            }
        });
        new Thread(){
            @Override
            public void run() {
                super.run();

                //网络在此线程读取，视图在主线程配置
                final InputStream stream = Utils.returnInputStream(pdfUrl + "&type=pdf");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Pages scroll vertically, since horizontal swiping is off. load() starts
                        // rendering from the stream fetched on the worker.
                        pdfView.fromStream(stream)
                                .swipeHorizontal(false)
                                .onRender(new OnRenderListener() {
                                    @Override
                                    public void onInitiallyRendered(int page) {
                                        Log.i(logTag, "" + page + "");
                                    }
                                })
                                .onError(new OnErrorListener() {
                                    @Override
                                    public void onError(Throwable t) {
                                        //加载失败
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showLong(PDFActivity.this, "PDF文件加载失败");
                                                loadingDialog.dismiss();
                                                finish();
                                            }
                                        });
                                    }
                                })
                                .onPageError(new OnPageErrorListener() {
                                    // Failures on single pages are ignored. The dialog and the
                                    // activity stay as they are.
                                    @Override
                                    public void onPageError(int page, Throwable t) {
                                    }
                                })
                                .onLoad(new OnLoadCompleteListener() {
                                    @Override
                                    public void loadComplete(int page) {
                                        Log.i(logTag, "" + page + "");

                                        // Checked for null here, while the error path dismisses
                                        // the dialog without a check.
                                        if(loadingDialog != null) {
                                            loadingDialog.dismiss();
                                        }
                                    }
                                }).load();
                    }
                });
            }
        }.start();
    }

    private void bindViews() {
        pdfView = findViewById(R.id.pdfView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home just closes the viewer. There is no result to return.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
