/*
 * Records 8000 Hz mono 16-bit microphone audio into a raw file, converts it to mp3 with FLameUtils
 * on a worker thread, and keeps only the mp3 when conversion succeeds. ready() must run first to
 * choose paths from the user id and a timestamp. start() builds the AudioRecord on demand and
 * spawns the worker, and stop() clears the volatile isRecording flag that ends the worker's read
 * loop. When flag equals MP3, the worker posts message 1002 to handler, which calls
 * listener.recordEnd(MP3) on the handler's looper.
 */
package com.lorvaren.xuanr_preschooledu_leader.record;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.util.GetSDCardPath;
import com.pocketdigi.utils.FLameUtils;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Mp3Recorder implements RecordImp{
	/**
	 * Values for flag; only MP3 makes the worker report the end of a take to the listener.
	 */
	public static final int RAW = 1;
	public static final int MP3 = 2;
	// =======================AudioRecord Default
	// Settings=======================
	private static final int SAMPLE_RATE = 8000;
	private RecordButton.RecordListener listener;
	/**
	 * The default of 0 matches no case, so no callback is sent until setFlag(MP3) is called.
	 */
	private int flag = 0;
	private Context context;

	private String rawPath = null;
	private String mp3Path = null;

	private String rawName = null;
	private String mp3Name = null;
	// ======================AudioRecord
	// Variables=======================
	private AudioRecord mRecorder;
	/**
	 * Sized in shorts from a byte count, so it holds twice the minimum buffer: a 640-byte minimum
	 * gives 640 shorts, 1280 bytes.
	 */
	private short[] mBuffer;
	private volatile boolean isRecording = false;
	/**
	 * Written by the worker after conversion; it holds the result of the last take.
	 */
	private boolean convertOk = false;
	private double volume;

	/**
	 * 初始化
	 */
	@Override
	public void ready(Context context) {
		this.context = context;
		// While a take is running, ready() keeps the current paths so the worker's files are not
		// swapped.
		if (!isRecording) {
			// 创建文件夹
			File file = new File(GetSDCardPath.getAppSDPath());
			if (!file.exists()) {
				file.mkdir();
			}

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String currentDate = getCurrentDate();
				rawName = currentDate + ".raw";
				mp3Name = currentDate + ".mp3";
				rawPath = GetSDCardPath.getFileSDPath(rawName);
				mp3Path = GetSDCardPath.getFileSDPath(mp3Name);
			}
		}
	}

	/**
	 * 返回当前日期
	 * 
	 * @return
	 */
	private String getCurrentDate() {
		String uid = (String) AccessTokenKeeper.readAccessToken(context).get(
				"USERID");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
		Date curDate = new Date(System.currentTimeMillis());
		return uid + formatter.format(curDate);
	}

	/**
	 * 开始录音
	 */
	@Override
	public void start() {
		// Without mounted storage ready() sets no file path, so nothing is recorded.
		if (!isRecording && rawPath != null) {
			// stop() nulls the recorder, so each new start builds a fresh one.
			if (mRecorder == null) {
				initRecorder();
			}
			isRecording = true;
			// The flag is set first so the worker's loop runs as soon as the thread starts.
			mRecorder.startRecording();
			new Thread(new AudioRecordThread()).start();
		}
	}

	/**
	 * 初始化录音对象
	 */
	private void initRecorder() {

		int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);

		mBuffer = new short[bufferSize];

		mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
				SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);

	}

	/**
	 * 将raw文件转mp3类
	 * 
	 */
	class AudioRecordThread implements Runnable {
		public void run() {
			Log.i("INFO", "convertOk:" + convertOk);
			startBufferedWrite(new File(rawPath));
			FLameUtils lameUtils = new FLameUtils(1, SAMPLE_RATE, 96);
			Log.i("INFO", "rawPath:" + rawPath + ",mp3Path:" + mp3Path);
			// On success only the raw file is deleted; on failure deleteOldFile removes both the
			// raw and mp3 files.
			convertOk = lameUtils.raw2mp3(rawPath, mp3Path);
			Log.i("INFO", "convertOk:" + convertOk);
			if (convertOk) {
				deleteRawFile();
			} else {
				deleteOldFile();
			}
			switch (flag) {
			case MP3:
				handler.sendEmptyMessage(1002);// 执行要执行的操作
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 将音频信息写入文件
	 */
	private void startBufferedWrite(final File file) {
		DataOutputStream output = null;
		// The worker keeps its own reference and releases it, so stop() cannot release the
		// recorder while read() uses it.
		AudioRecord recorder = mRecorder;
		try {
			output = new DataOutputStream(new BufferedOutputStream(
					new FileOutputStream(file)));
			while (isRecording) {
				// Returns the number of shorts read, which bounds the loop below.
				int readSize = recorder.read(mBuffer, 0, mBuffer.length);
				long v = 0;
				// 将 buffer 内容取出，进行平方和运算
				for (int i = 0; i < readSize; i++) {
					// DataOutputStream writes each sample high byte first.
					output.writeShort(mBuffer[i]);
					// The product is computed as an int; even 32768 squared is 2^30 and fits.
					v += mBuffer[i] * mBuffer[i];
				}
				// 平方和除以数据总长度，得到音量大小。
				volume = 10 * Math.log10(v / (double) readSize);
				Log.i("INFO", "分贝值:" + volume);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs in finally, so the recorder is released even when a write fails.
			recorder.release();
			if (output != null) {
				try {
					// The nested finally makes close run even if flush throws.
					output.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						output.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	

	@Override
	public void stop() {
		if (isRecording) {
			// Cleared before stopping the recorder, so the worker leaves its loop and does the
			// release itself.
			isRecording = false;
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder = null;
			}
			// After a stop, ready() must be called with a context before getCurrentDate can read
			// the user id again.
			context=null;
		}
	}
	
	/**
	 * 有错误时删除录音文件
	 */
	@Override
	public void deleteOldFile() {
		// Calling stop first ends any running take before its files are removed.
		stop();
		File fileRaw = new File(rawPath);
		fileRaw.delete();
		File fileMp3 = new File(mp3Path);
		fileMp3.delete();
	}

	private void deleteRawFile() {
		File fileRaw = new File(rawPath);
		fileRaw.delete();
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1002:
				// Runs on the handler's looper, not on the worker, so the listener can touch views
				// when this object was made on the main thread.
				listener.recordEnd(MP3);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public double getAmplitude() {
		return volume;
	}

	@Override
	public String getFilePath() {
		// Unlike AudioRecorder, the path returned is the mp3 file's.
		return mp3Path;
	}

	@Override
	public String getFileName() {
		return mp3Name;
	}

	@Override
	public void setFlag(int flag) {
		this.flag = flag;

	}

	@Override
	public int getFlag() {
		return flag;
	}

	@Override
	public void setRecordListener(RecordButton.RecordListener listener) {
		this.listener = listener;
	}

}
