/*
 * Keeps one shared helper that starts Baidu speech recognition, shows the live text in a dialog
 * activity and uploads the recorded audio. init must run before start or showTip: it stores the
 * context, a reusable toast and a recognizer wired to the inner listener. As audio arrives, the
 * listener appends it to a buffer. Partial and final results go to the callback set by
 * defaultUiResult and to the dialog title. On the final result the buffer is posted to the server,
 * and the file name the server returns is sent in a second request with the recognized text and
 * the saved user id.
 */
package com.wx45.baiduspeechservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.wx45.baiduspeechservice.activity.BdCustomUIDialogActivity;
import com.wx45.baiduspeechservice.control.MyRecognizer;
import com.wx45.app.utils.OKManger;
import com.wx45.baiduspeechservice.recognization.IRecogListener;
import com.wx45.baiduspeechservice.recognization.RecogResult;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度语音识别单例：负责启动识别、回调识别结果并上传录音
 */

public class Bk_BaiduSpeechRecognition {
    private String TAG=Bk_BaiduSpeechRecognition.class.getSimpleName();
    private static Bk_BaiduSpeechRecognition speechRecognition;//单例
    /**
     * Must be set through defaultUiResult before recognition yields results, because the listener
     * calls it with no null check.
     */
    private  DefaultUiReturnResult backResult;//返回识别结果接口

    public MyRecognizer getMyRecognizer() {
        return myRecognizer;
    }

    private MyRecognizer myRecognizer;
    private Context context;
    private Toast mToast;

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static Bk_BaiduSpeechRecognition getInstance(){
        if (speechRecognition==null){
            speechRecognition=new Bk_BaiduSpeechRecognition();
        }
            return speechRecognition;
    }
    /**
     * Only the first call has an effect; later contexts are ignored, so the recognizer keeps the
     * first context and the internal listener.
     */
    public void init(Context c){
        if (context==null){
            this.context=c;
            mToast=Toast.makeText(c, "", Toast.LENGTH_SHORT);
            myRecognizer = new MyRecognizer(c, new MyIRecogListener());
        }
    }
    /**
     * 未传入监听时以默认参数开始识别，否则用该监听重新创建识别器
     */
    public void start(IRecogListener listener){
        // With no listener, the current recognizer is started. With a listener, the recognizer is
        // only replaced and not started, so a later start(null) starts it reporting to that
        // listener instead of MyIRecogListener, which skips the dialog and the upload.
        if (listener==null){
            // Options are passed to the recognizer as a map keyed by option name.
            Map<String, Object> params = new LinkedHashMap<String, Object>();
            params.put("accept-audio-volume", true);
            params.put("accept-audio-data", true);
           myRecognizer.start(params);
        } else {
            myRecognizer = new MyRecognizer(context, listener);
        }
    }
    /**
     *设置识别结果回调
     * @param backResult  回调
     **/
    public void defaultUiResult (DefaultUiReturnResult backResult){
        this.backResult=backResult;
    }
    public interface DefaultUiReturnResult {
        /**
         * type is 0 with an empty fileName for partial results, and 1 with the generated upload
         * name for the final result.
         */
        void onResult (String[] results,RecogResult recogResult,int type,String fileName);
    }
    /**
     * One Toast is reused, so a new tip replaces the text of the one already showing.
     */
    public void showTip (final String tip) {

        mToast.setText(tip);
        mToast.show();
    }

    /*
        *显示识别结果
     */
     public void showResult(String[] results){
        // Runs only while the dialog activity is open and shows the first candidate, so results
        // needs at least one entry.
        if (BdCustomUIDialogActivity.instance!=null){
            ((TextView) BdCustomUIDialogActivity.instance.findViewById(R.id.tv_title)).setText(results[0]);
        }
    }
    /**
     * Inner class so the callbacks can read the outer context and backResult.
     */
    class MyIRecogListener implements IRecogListener{
        /**
         * Holds the audio received since the session began; it is sent with the final result.
         */
        byte[] audioBytes=new byte[0];
        /**
         * Scratch array that onAsrAudio fills and then makes the new buffer.
         */
        byte[] tempData=new byte[0];

        @Override
        public void onAsrReady() {
            // The buffer is cleared when the recognizer is ready, so each upload holds only one
            // session's audio.
            audioBytes=new byte[0];
            if (BdCustomUIDialogActivity.instance==null){
                Intent i=new Intent(context, BdCustomUIDialogActivity.class);
                // NEW_TASK is needed because the stored context may not be an Activity, and
                // Android requires that flag to start an activity from such a context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(i);
            }
        }

        @Override
        public void onAsrBegin() {

        }

        @Override
        public void onAsrEnd() {

        }

        @Override
        public void onAsrPartialResult(String[] results, RecogResult recogResult) {

            backResult.onResult( results,recogResult,0,"");
            showResult( results);
        }

        @Override
        public void onAsrFinalResult(final String[] result, final RecogResult recogResult) {
             // The name comes from the current time in milliseconds, in the form
             // android_bd_<millis>.pcm, and the same name goes to both backResult and the upload.
             String fileName="android_bd_"+(System.currentTimeMillis())+".pcm";
             backResult.onResult(result,recogResult,1,fileName);
             showResult( result);
            // Posts the whole buffer under form field "name" with the generated file name, then
            // chains a second form post from the response callback.
            OKManger.getInstance().sendBytesByPostMethod("https://www.app-server.example/index.php?route=knowledge/voice/upload_audio",
                    "name", fileName, audioBytes, new OKManger.StringCallback() {

                       // Stays null when the response is not JSON or has no "data" field, and is
                       // then sent as a null filename in the second request.
                       String filename=null;
                        @Override
                        public void onResponse(String reponse) {
                            try {
                                JSONObject jsonObject=new JSONObject(reponse);
                                filename=jsonObject.getString("data");

                            } catch (JSONException | NullPointerException e) {
                                e.printStackTrace();
                            }
                            Log.d(TAG, "成功上传--->"+audioBytes.length+result[0]+reponse);
                            Map<String,String> map = new HashMap<String, String>();
                            map.put("content",result[0]);
                            map.put("filename",filename);
                            // The user id comes from the "items" preferences and is added only
                            // when it is non-empty.
                            SharedPreferences settings = context.getSharedPreferences("items", Context.MODE_PRIVATE);
                            String userId = settings.getString("userId", "");
                            if(!userId.equals("") && userId != null){
                                map.put("user_id",userId);
                            }
                            // The outcome of the second request is only logged, and failures do
                            // not reach the user.
                            OKManger.getInstance().sendComplexForm("https://www.app-server.example/index.php?route=knowledge/voice/up_audio_des", map, new OKManger.JsonCallback() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        Log.d(TAG, response.getString("msg"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Call call, final IOException e) {
                                    Log.d(TAG, "网络错误！");
                                }
                            });

                        }

                    });
        }

        @Override
        public void onAsrFinish(RecogResult recogResult) {
            // Closes the dialog when the recognition session ends.
            if (BdCustomUIDialogActivity.instance!=null){
                BdCustomUIDialogActivity.instance.finish();
            }

        }

        @Override
        public void onAsrFinishError(int errorCode, final int subErrorCode,
                                     final String descMessage, final String errorMessage,final RecogResult recogResult) {
            // 识别错误
            if (BdCustomUIDialogActivity.instance == null) return;
            // Turns the dialog into an error state: the button offers a retry, and the hint shows
            // the message with its code, so message "x" with code 2 reads "x(2)".
            Button recBtn = BdCustomUIDialogActivity.instance.findViewById(R.id.btn_stoprec);
            TextView bdhint= BdCustomUIDialogActivity.instance.findViewById(R.id.tv_bdhint);
            TextView tv_title= BdCustomUIDialogActivity.instance.findViewById(R.id.tv_title);
            recBtn.setText("重新识别");
            recBtn.setHint("0");
                tv_title.setText("错误!!!");
                tv_title.setTextColor(Color.RED);
                bdhint.setText(errorMessage + "("+errorCode+")");

            Log.d(TAG, "onAsrFinishError: "+errorMessage + "("+errorCode+")");
        }

        @Override
        public void onAsrLongFinish() {
        }

        @Override
        public void onAsrVolume(int volumePercent, final int volume) {
        }

        @Override
        public void onAsrAudio(byte[] bytes, int offset, int length) {
        //语音叠加
            tempData=new byte[audioBytes.length+bytes.length];
            for (int i = 0; i < tempData.length; i++) {
                if (i < audioBytes.length) {
                    tempData[i]=audioBytes[i];
                } else {
                    tempData[i] =bytes[i-audioBytes.length];
                }
            }
            audioBytes=tempData;
        }

        @Override
        public void onAsrExit() {
        }

        @Override
        public void onOfflineLoaded() {

        }

        @Override
        public void onOfflineUnLoaded() {

        }

        @Override
        public void onAsrOnlineNluResult(final String nluResult) {
        }


    }

    /**
     * Writes the given bytes to speck.pcm in a fixed external-storage folder, replacing any
     * earlier file; errors are only printed.
     */
    private void createFileWithByte(byte[] bytes) {
        FileOutputStream fos=null;
        BufferedOutputStream bos=null;
        File file =new File("/mnt/sdcard/应用宝库", "speck.pcm");
        try {
            //如果文件存在，则删除它，否则无法创建
            if (file.exists()) {
                file.delete();
            }

            //创建文件
            file.createNewFile();

            //将bytes写入文件
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
            bos.flush();
            //所有流的关闭放在finally中
        } catch (Exception e) {
            e.printStackTrace();
        }finally {

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ec) {
                    ec.printStackTrace();
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ed) {
                    ed.printStackTrace();
                }
            }
        }
    }
}
