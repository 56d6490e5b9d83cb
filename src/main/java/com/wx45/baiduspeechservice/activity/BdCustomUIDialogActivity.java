/*
 * Shows a bottom-aligned speech recognition dialog whose single button steps the shared recognizer
 * through start, stop and cancel. The button's hint stores which step comes next: "2" leads to
 * stop, "1" to cancel, and "0" to start again. Going into the background cancels recognition and
 * resets the hint to "0". The static reference points at this dialog from creation until
 * destruction.
 */
package com.wx45.baiduspeechservice.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wx45.baiduspeechservice.Bk_BaiduSpeechRecognition;
import com.wx45.baiduspeechservice.R;
import com.wx45.baiduspeechservice.view.WaveView;

import java.util.HashMap;
import java.util.Map;

public class BdCustomUIDialogActivity extends Activity {
    private Button btn_stoprec;
    private TextView tv_hint;
    private TextView tv_title;
    private WaveView waveView;

    /**
     * Hint values for the button's state machine: START is set once recording begins, STOP after a
     * stop request, and CANCEL when idle.
     */
    private final String START = "2";
    private final String STOP = "1";
    private final String CANCEL = "0";
    private Bk_BaiduSpeechRecognition baidu;
    /**
     * Set in onCreate and cleared in onDestroy, so it holds the dialog only while it exists.
     */
    public static Activity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bdcustom_uidialog);
        instance = this;
        //设置窗口位置
        getWindow().setGravity(Gravity.BOTTOM);
        // Recognizer wrapper shared with the rest of the app; every recognition call goes through
        // its getMyRecognizer().
        baidu = Bk_BaiduSpeechRecognition.getInstance();
        waveView = findViewById(R.id.pathView);
        btn_stoprec = findViewById(R.id.btn_stoprec);
        tv_hint = findViewById(R.id.tv_bdhint);
        tv_title = findViewById(R.id.tv_title);

        //绑定监听
        waveView.setOnClickListener(new MyOnClickListener());
        btn_stoprec.setOnClickListener(new MyOnClickListener());

    }

    @Override
    protected void onPause() {
        // Cancel recognition whenever the dialog leaves the foreground, so recording does not
        // continue behind it; the button then offers to start again.
        if(baidu != null)
            baidu.getMyRecognizer().cancel();
        btn_stoprec.setText("开始识别");
        btn_stoprec.setHint(CANCEL);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    class MyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                // Taps on the wave view are accepted but trigger nothing.
                case R.id.pathView:
                    break;
                case R.id.btn_stoprec:
                    // Example: after startRec the hint is "2", so a press stops the recognizer and
                    // sets the hint to "1". The next press cancels and sets "0", and the press
                    // after that starts again. A hint matching none of these values makes the
                    // press do nothing.
                    if(btn_stoprec.getHint().equals(START)){
                        stopRec();
                    }else if(btn_stoprec.getHint().equals(STOP)){
                        cancel();
                    }else if(btn_stoprec.getHint().equals(CANCEL)){
                        startRec();
                    }
                    break;
            }
        }

        private void stopRec(){
            baidu.getMyRecognizer().stop();
            btn_stoprec.setText("停止识别");
            btn_stoprec.setHint(STOP);
        }

        private void cancel(){
            baidu.getMyRecognizer().cancel();
            btn_stoprec.setText("开始识别");
            btn_stoprec.setHint(CANCEL);
        }

        private void startRec(){
            Map<String, Object> params = new HashMap<>();
            //开启录音音量和音频数据回调
            params.put("accept-audio-volume", true);
            params.put("accept-audio-data", true);
            baidu.getMyRecognizer().start(params);
            btn_stoprec.setText("停止录音");
            tv_hint.setText("");
            tv_title.setText("倾听中。。。");
            tv_title.setTextColor(Color.GRAY);
            // The hint is set last, so the next press is routed to stopRec.
            btn_stoprec.setHint(START);
        }
    }


}
