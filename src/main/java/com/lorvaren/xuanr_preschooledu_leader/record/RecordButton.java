/*
 * Push-to-talk button that records while held and reports the outcome through RecordListener. A
 * press shows a prompt dialog, readies and starts the RecordImp, and starts a thread that samples
 * amplitude every 100 ms and hands each sample to a main-thread Handler, which picks the level
 * image. A one-second timer ends recording by itself after 60 ticks. Release, or that timeout,
 * stops the recorder and then either deletes the file or sets flag 2 to keep it. setAudioRecord
 * must be called before setRecordListener, which forwards the listener to the recorder.
 */
package com.lorvaren.xuanr_preschooledu_leader.record;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;

@SuppressLint("AppCompatCustomView")
public class RecordButton extends Button {
    private static final int RECORD_OFF = 0; // 不在录音
    private static final int RECORD_ON = 1; // 录音
    private static final int MIN_RECORD_TIME = 1; // 最小录音时间
    /**
     * Read by the sampling thread's loop condition, so setting it to RECORD_OFF is what lets that
     * thread finish.
     */
    private int recordState = 0;// 录音的状态
    /**
     * Seconds of the current press, in 0.1 steps added by the sampling thread; compared with
     * MIN_RECORD_TIME on release.
     */
    private float recodeTime = 0.0f; // 录音的时间
    private double voiceValue = 0.0; // 麦克风获取的音量值

    private Dialog mRecordDialog;
    private RecordImp mAudioRecorder;
    private Thread mRecordThread;
    private ImageView dialogImg;
    private TextView dialogTextView;
    private RecordListener listener;
    /**
     * Set and cleared by vertical drags; the sampling thread skips amplitude reads while it is
     * true.
     */
    private boolean isCanceled = false; // 录音时向上滑动取消录音
    private Context mContext;
    private boolean isRecording = false;
    public interface RecordListener {
        void recordEnd(int flag);
    }
    private final Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            setDialogImage();
        }
    };

    private int BASE = 600;

    private int SPACE = 300;
    private float downY;

    public RecordButton(Context context) {
        super(context);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {

        super(context, attrs);
        init(context);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    public void setAudioRecord(RecordImp record) {
        mAudioRecorder = record;
    }

    /**
     * Forwards to mAudioRecorder without a null check, so the recorder must already be set.
     */
    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
        mAudioRecorder.setRecordListener(listener);
    }

    /*
     * 根据类型状态显示不同提示图片
     * flag 1 为上滑取消状态
     * 其他为录音状态
     */
    private void showVoiceDialog(int flag) {
        // The dialog and its two views are built once and reused for every later press and drag
        // update.
        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(mContext, R.style.Dialogstyle);
            mRecordDialog.setContentView(R.layout.dialog_record);
            dialogImg = (ImageView) mRecordDialog.findViewById(R.id.record_dialog_img);
            dialogTextView = (TextView) mRecordDialog.findViewById(R.id.record_dialog_txt);
        }
        switch (flag) {
            case 1:
                dialogImg.setImageResource(R.drawable.record_cancel);
                dialogTextView.setText("\u677e\u5f00\u624b\u6307\u53ef\u53d6\u6d88\u5f55\u97f3");
                break;

            default:
                dialogImg.setImageResource(R.drawable.record_animate_01);
                dialogTextView.setText("\u5411\u4e0a\u6ed1\u52a8\u53ef\u53d6\u6d88\u5f55\u97f3");
                break;
        }
        dialogTextView.setTextSize(14);
        mRecordDialog.show();
    }

    private void showWarnToast(String toastText) {
        Toast toast = new Toast(mContext);
        View warnView = LayoutInflater.from(mContext).inflate(R.layout.toast_warn, null);
        toast.setView(warnView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    //计时器线程
    private void callRecordTimeThread() {
        mRecordThread = new Thread(recordThread);
        mRecordThread.start();
    }

    /**
     * Picks one of 14 level images from voiceValue in bands of 5: for example 50 is above 49 and
     * below 54, so it gets image 05; anything under 34 gets 01 and anything over 94 gets 14.
     */
    private void setDialogImage() {
        if (voiceValue < 34) {
            dialogImg.setImageResource(R.drawable.record_animate_01);
        } else if (voiceValue > 34 && voiceValue < 39) {
            dialogImg.setImageResource(R.drawable.record_animate_02);
        } else if (voiceValue > 39 && voiceValue < 44) {
            dialogImg.setImageResource(R.drawable.record_animate_03);
        } else if (voiceValue > 44 && voiceValue < 49) {
            dialogImg.setImageResource(R.drawable.record_animate_04);
        } else if (voiceValue > 49 && voiceValue < 54) {
            dialogImg.setImageResource(R.drawable.record_animate_05);
        } else if (voiceValue > 54 && voiceValue < 59) {
            dialogImg.setImageResource(R.drawable.record_animate_06);
        } else if (voiceValue > 59 && voiceValue < 64) {
            dialogImg.setImageResource(R.drawable.record_animate_07);
        } else if (voiceValue > 64 && voiceValue < 69) {
            dialogImg.setImageResource(R.drawable.record_animate_08);
        } else if (voiceValue > 69 && voiceValue < 74) {
            dialogImg.setImageResource(R.drawable.record_animate_09);
        } else if (voiceValue > 74 && voiceValue < 79) {
            dialogImg.setImageResource(R.drawable.record_animate_10);
        } else if (voiceValue > 79 && voiceValue < 84) {
            dialogImg.setImageResource(R.drawable.record_animate_11);
        } else if (voiceValue > 84 && voiceValue < 89) {
            dialogImg.setImageResource(R.drawable.record_animate_12);
        } else if (voiceValue > 89 && voiceValue < 94) {
            dialogImg.setImageResource(R.drawable.record_animate_13);
        } else if (voiceValue > 94) {
            dialogImg.setImageResource(R.drawable.record_animate_14);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second down event while recording is ignored, so one press owns the recorder.
                if (recordState != RECORD_ON) {
                    showVoiceDialog(0);
                    downY = event.getY();
                    if (mAudioRecorder != null) {

                        mAudioRecorder.ready(mContext);
                        recordState = RECORD_ON;
                        isRecording = true;
                        mAudioRecorder.start();
                        callRecordTimeThread();
                        recodeTime = 0.0f;
                        if (listener != null) {
                            listener.recordEnd(0);
                            // The 60-second timer is only started when a listener is set, so
                            // without one there is no time limit.
                            initTimer();
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // Dismissed whatever the state, as a move after the time limit or a press without
                // a recorder also shows the dialog.
                if (mRecordDialog.isShowing()) {
                    mRecordDialog.dismiss();
                }
                // The timeout may already have ended the recording, in which case release only
                // closes the dialog.
                if (recordState == RECORD_ON) {
                    recordState = RECORD_OFF;
                    isRecording = false;
                    mAudioRecorder.stop();
                    // State is set to RECORD_OFF first, so the interrupted thread leaves its loop
                    // instead of sleeping again.
                    mRecordThread.interrupt();
                    voiceValue = 0.0;
                    if (isCanceled) {
                        mAudioRecorder.deleteOldFile();
                        if (listener != null) {
                            listener.recordEnd(1);
                            mAudioRecorder.setFlag(1);
                        }
                    } else if (recodeTime < MIN_RECORD_TIME) {
                        showWarnToast("时间太短  录音失败");
                        mAudioRecorder.deleteOldFile();
                        if (listener != null) {
                            listener.recordEnd(1);
                        }
                    } else {
                        if (listener != null) {
                            listener.recordEnd(1);
                            mAudioRecorder.setFlag(2);
                        }
                    }
                    isCanceled = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getY();
                // Two thresholds give hysteresis: over 50 px up cancels, under 20 px restores, and
                // between them the state stays. With downY 400, moveY 360 gives 40, so nothing
                // changes.
                if (downY - moveY > 50) {
                    isCanceled = true;
                    showVoiceDialog(1);
                }

                if (downY - moveY < 20) {
                    isCanceled = false;
                    showVoiceDialog(0);
                }
                break;
        }
        return true;
    }

    /**
     * Runs off the main thread and only touches the view through recordHandler.
     */
    private Runnable recordThread = new Runnable() {
        public void run() {
            recodeTime = 0.0f;
            while (recordState == RECORD_ON) {
                try {
                    Thread.sleep(100);
                    recodeTime += 0.1;
                    if (!isCanceled) {
                        // The amplitude is stored before the message is sent, so the handler reads
                        // the newest sample.
                        voiceValue = mAudioRecorder.getAmplitude();
                        recordHandler.sendEmptyMessage(1001);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler recordHandler = new Handler() {
        public void handleMessage(Message msg) {
            setDialogImage();
        }
    };

    Handler handler = new Handler();
    private int timeTotalInS;
    /**
     * Counts whole seconds after the press; while recording it reposts itself each second, and if
     * recording already stopped it resets the count and stops reposting.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            timeTotalInS++;
            if (timeTotalInS < 60) {
                if (isRecording) {
                    handler.postDelayed(this, 1000);
                } else {
                    timeTotalInS = 0;
                }
            } else {
                // Ends the recording the way a release would, except the listener hears
                // recordEnd(1) before the file is deleted or flagged, and the sampling thread
                // exits on its next loop check instead of being interrupted.
                if (recordState == RECORD_ON) {
                    recordState = RECORD_OFF;
                    isRecording = false;
                    if (mRecordDialog.isShowing()) {
                        mRecordDialog.dismiss();
                    }
                    mAudioRecorder.stop();
                    voiceValue = 0.0;
                    if (listener != null) {
                        listener.recordEnd(1);
                    }
                    if (isCanceled) {
                        mAudioRecorder.deleteOldFile();
                    } else {
                        mAudioRecorder.setFlag(2);
                    }
                    isCanceled = false;
                }
                // Reached on the 60th tick even when the recording already ended that same tick.
                Toast.makeText(mContext, "录音时间到", Toast.LENGTH_SHORT).show();
            }
        }
    };
    private void initTimer() {
        // A timer left from an earlier press is dropped, so only one counts.
        handler.removeCallbacks(runnable);
        timeTotalInS = 0;
        handler.postDelayed(runnable,1000);

    }
}
