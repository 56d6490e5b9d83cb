package com.wx45.app.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ProgressBar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.b.c;
import com.github.barteksc.pdfviewer.b.d;
import com.github.barteksc.pdfviewer.b.g;
import com.wx45.app.R;
import com.wx45.app.ui.activity.base.BaseActivity;
import com.wx45.app.utils.ActivityStack;
import com.wx45.app.utils.ToastUtil;

/**
 * 查看PDF文件
 */
public class PDFActivity extends BaseActivity {

    private PDFView pdfView;
    private String logTag = this.getClass().getSimpleName();

    private String pdfUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        setTitle("");

        bindViews();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.b(true);
            actionBar.a(true);
        }

        pdfUrl = getIntent().getStringExtra("pdfUrl");
        loadPdf();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private android.support.v7.app.AlertDialog loadingDialog;

    private void loadPdf(){
        Log.i("pdf", pdfUrl);
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.LoadingDialog);
        builder.b(new ProgressBar(this));
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingDialog = builder.c();
            }
        });
        new Thread(){
            @Override
            public void run() {
                super.run();

                pdfView.a(ActivityStack.download(pdfUrl + "&type=pdf"))
                        .a(false)
                        .a(new com.github.barteksc.pdfviewer.b.i() {
                            @Override
                            public void a(int page) {
                                Log.i(logTag, "" + page + "");
                            }
                        })
                        .a(new c() {
                            @Override
                            public void a(Throwable t) {
                                //加载失败
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(PDFActivity.this, "PDF文件加载失败", 3000);
                                        loadingDialog.dismiss();
                                        finish();
                                    }
                                });
                            }
                        })
                        .a(new g() {
                            @Override
                            public void a(int page, Throwable t) {
                            }
                        })
                        .a(new d() {
                            @Override
                            public void a(int page) {
                                Log.i(logTag, "" + page + "");

                                if(loadingDialog != null) {
                                    loadingDialog.dismiss();
                                }
                            }
                        }).a();
            }
        }.start();
    }

    private void bindViews() {
        pdfView = (PDFView) findViewById(R.id.pdfView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
