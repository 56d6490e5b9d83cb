/*
 * Base screen for speech recognition. It builds MyRecognizer with itself as the IRecogListener,
 * starts or stops recognition from one button, and lets engine callbacks move a status field that
 * sets the button text and appends to a log. Subclasses supply the description, whether the
 * offline engine is loaded, the settings screen and the start parameters. Status moves NONE to
 * WAITING_READY on start, then READY, SPEAKING and RECOGNITION from the engine, then FINISHED on a
 * result or error, and back to NONE on exit.
 */
package com.wx45.baiduspeechservice.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wx45.baiduspeechservice.R;
import com.wx45.baiduspeechservice.control.MyRecognizer;
import com.wx45.baiduspeechservice.recognization.CommonRecogParams;
import com.wx45.baiduspeechservice.recognization.IRecogListener;
import com.wx45.baiduspeechservice.recognization.RecogResult;

/**
 * 识别界面的基类：说明、开始/停止按钮、设置按钮、识别结果和识别过程的记录。
 * 子类给出说明文字、是否加载离线资源、设置界面和识别参数。
 */
public abstract class ActivityRecog extends Activity implements IRecogListener {
    /**
     * These three are read in onCreate, so subclasses must fill them before calling
     * super.onCreate; enableOffline is read again in onDestroy.
     */
    protected String DESC_TEXT;
    protected boolean enableOffline = false;
    protected Class<?> settingActivityClass = null;

    protected static final int STATUS_NONE = 2;
    protected static final int STATUS_WAITING_READY = 3;
    protected static final int STATUS_READY = 4;
    protected static final int STATUS_SPEAKING = 5;
    protected static final int STATUS_RECOGNITION = 6;
    protected static final int STATUS_FINISHED = 7;

    /**
     * Changed only through setStatus, which keeps the button label in step with it.
     */
    protected int status = STATUS_NONE;
    protected MyRecognizer myRecognizer;
    private Button btn;
    private TextView txtResult;
    private TextView txtLog;

    /**
     * 开始识别时的参数，每次开始时重新读取设置
     */
    protected abstract CommonRecogParams getApiParams();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recog);
        ((TextView) findViewById(R.id.txt_desc)).setText(DESC_TEXT);
        btn = findViewById(R.id.btn_recog);
        txtResult = findViewById(R.id.txt_result);
        txtLog = findViewById(R.id.txt_log);
        myRecognizer = new MyRecognizer(this, this);
        if (enableOffline) {
            myRecognizer.loadOfflineEngine();
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Idle or finished starts; while waiting, listening or recognizing it stops the recording.
                if (status == STATUS_NONE || status == STATUS_FINISHED) {
                    txtResult.setText("");
                    txtLog.setText("");
                    myRecognizer.start(getApiParams().fetch());
                    // Status is set after the start request is sent; the engine's onAsrReady later
                    // moves it on to READY.
                    setStatus(STATUS_WAITING_READY);
                } else {
                    // stop ends recording but still yields a result for what was already said;
                    // status changes only when the engine calls back.
                    myRecognizer.stop();
                }
            }
        });
        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityRecog.this, settingActivityClass));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels first so no result arrives for a destroyed screen, then unloads the offline
        // engine only if onCreate loaded it.
        myRecognizer.cancel();
        if (enableOffline) {
            myRecognizer.unloadOfflineEngine();
        }
        super.onDestroy();
    }

    private void setStatus(int s) {
        status = s;
        // Example: STATUS_SPEAKING (5) shows "停止录音", while NONE or FINISHED shows "开始录音".
        btn.setText(s == STATUS_NONE || s == STATUS_FINISHED ? "开始录音" : "停止录音");
    }

    private void log(String line) {
        txtLog.append(line + "\n");
    }

    @Override
    public void onAsrReady() {
        setStatus(STATUS_READY);
        log("引擎就绪，可以开始说话。");
    }

    @Override
    public void onAsrBegin() {
        setStatus(STATUS_SPEAKING);
        log("检测到用户开始说话");
    }

    @Override
    public void onAsrEnd() {
        setStatus(STATUS_RECOGNITION);
        log("录音结束，识别中");
    }

    @Override
    public void onAsrPartialResult(String[] results, RecogResult recogResult) {
        // Partial and final results both show only the first candidate, replacing the previous
        // text.
        txtResult.setText(results[0]);
    }

    @Override
    public void onAsrFinalResult(String[] results, RecogResult recogResult) {
        txtResult.setText(results[0]);
        log("识别结束，结果是“" + results[0] + "”");
    }

    @Override
    public void onAsrOnlineNluResult(String nluResult) {
        log("语义解析结果：" + nluResult);
    }

    @Override
    public void onAsrFinish(RecogResult recogResult) {
        // FINISHED already lets the button start again, before onAsrExit resets the status to
        // NONE.
        setStatus(STATUS_FINISHED);
        log("识别一段话结束");
    }

    @Override
    public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, String errorMessage,
                                 RecogResult recogResult) {
        setStatus(STATUS_FINISHED);
        log("识别错误：" + errorMessage + "，错误码 " + errorCode + "，" + subErrorCode + "；" + descMessage);
    }

    @Override
    public void onAsrLongFinish() {
        log("长语音识别结束");
    }

    /**
     * Volume and raw audio events are ignored on this screen.
     */
    @Override
    public void onAsrVolume(int volumePercent, int volume) {
    }

    @Override
    public void onAsrAudio(byte[] data, int offset, int length) {
    }

    @Override
    public void onAsrExit() {
        setStatus(STATUS_NONE);
        log("识别引擎空闲");
    }

    @Override
    public void onOfflineLoaded() {
        log("离线命令词资源加载成功");
    }

    @Override
    public void onOfflineUnLoaded() {
        log("离线命令词资源已卸载");
    }
}
