/*
 * Records 8000 Hz mono 16-bit microphone audio into a raw file, then converts that file to mp3
 * with FLameUtils on a worker thread. ready() must run first: it picks a base file name from the
 * user id and a timestamp and builds the AudioRecord. start() begins capture and spawns the
 * worker. stop() clears the volatile isRecording flag, which ends the worker's read loop so it can
 * release the recorder and convert. While recording, each buffer is scaled down and its loudness
 * in decibels is stored for getAmplitude().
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioRecorder implements RecordImp {
	private RecordButton.RecordListener listener;
	private MediaRecorder recorder; // 录音对象
	private String fileName, AudioName, NewAudioName, fileFolder, fileFolderRaw,
			fileFolderMp3;// 默认的录音文件路径
	/**
	 * Volatile because close() clears it on the caller's thread while the worker thread polls it
	 * in its write loop.
	 */
	private volatile boolean isRecording = false;// 标识录音状态
	private AudioRecord audioRecord;
	private int audioSource = MediaRecorder.AudioSource.MIC;//音频输入源  
    //设置音频采样率，44100是目前的标准，但是某些设备仍然支持22050，16000，11025  
	private static int sampleRateInHz = 8000; // 音频采样频率  
	private static  int channelConfig = AudioFormat.CHANNEL_IN_MONO; //单声道  
	private static  int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Set in ready() from getMinBufferSize, so it is a byte count; the worker's read buffer has
	 * exactly this size.
	 */
	private int bufferSizeInBytes=0;//音频缓冲区
	private Context context;
	private static final int MAX_LENGTH = 1000 * 60;// 最大录音时长1000*60*1;
	/**
	 * Only stored and returned here; it starts at 1.
	 */
	private int flag = 1;
	/**
	 * Written by the worker in calc1 once per buffer and read by getAmplitude from the caller's
	 * thread.
	 */
	private double volume;

	public AudioRecorder() {

	}

	@Override
	public void setRecordListener(RecordButton.RecordListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void ready(Context context) {
		this.context=context;
		// While a take is running, ready() leaves the paths and the recorder alone, so the file in
		// use is not replaced.
		if (!isRecording) {
			// 创建文件夹
			File file = new File(GetSDCardPath.getAppSDPath());
			if (!file.exists()) {
				// mkdir creates only the last directory level, so the parent of the app path must
				// already exist.
				file.mkdir();
			}
			if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
				// The raw and mp3 files share one base name, so each mp3 can be matched to the raw
				// file it came from.
				String currentDate = getCurrentDate();
				AudioName = currentDate+ ".raw";
				NewAudioName =  currentDate+ ".mp3";				
				// 创建录音文件
				fileFolderRaw = GetSDCardPath.getFileSDPath(AudioName);
				fileFolderMp3 = GetSDCardPath.getFileSDPath(NewAudioName);
				// 获得缓冲区字节大小
				bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,channelConfig, audioFormat);
				// 创建AudioRecord对象
				audioRecord = new AudioRecord(audioSource, sampleRateInHz,channelConfig, audioFormat, bufferSizeInBytes);
			}
		}			
	}
	
	/**
	 * 返回当前日期
	 * 
	 * @return
	 */
	private String getCurrentDateAmr() {
		String uid = (String) AccessTokenKeeper.readAccessToken(context).get(
				"USERID");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
		Date curDate = new Date(System.currentTimeMillis());
		return uid + formatter.format(curDate) + ".amr";
	}
	/**
	 * 返回当前日期
	 * 
	 * @return
	 */
	private String getCurrentDate() {
		String uid = (String) AccessTokenKeeper.readAccessToken(context).get(
				"USERID");
		// SSSS pads milliseconds to four digits, for example 7 ms becomes 0007, so names sort by
		// time within one user id.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
		Date curDate = new Date(System.currentTimeMillis());
		return uid + formatter.format(curDate);
	}

	@Override
	public void start() {
		// Without mounted storage ready() makes no recorder, so nothing is recorded.
		if (!isRecording && audioRecord != null) {
			// Set before the worker starts, so its while loop runs from the first pass; after
			// stop() the recorder is null and ready() must run again.
			isRecording=true;
			audioRecord.startRecording();//开始录音
			new Thread(new AudioRecordThread()).start();
		}		
	}
	
	@Override
	public void setFlag(int flag) {
		this.flag=flag;		
	}
	
	@Override
	public int getFlag() {
		return flag;		
	}

	@Override
	public void stop() {
		if (isRecording) {
            close();
        }
	}
	
	/**
	 * Clearing isRecording ends the write loop, after which the worker thread releases the
	 * recorder and starts the mp3 conversion.
	 */
	private void close() {            
		if (audioRecord != null) {
			Log.i("INFO", "stopRecord");
		    isRecording = false;                
			audioRecord.stop();
			// Only the field is cleared; the worker still holds its own reference and releases it
			// after its loop ends.
			audioRecord = null;
		}           
	}
	
	class AudioRecordThread implements Runnable {
        @Override
        public void run() {
            writeDateTOFile();//往文件中写入裸数据
            // Conversion runs only after writeDateTOFile has returned and closed the raw file, so
            // the encoder reads the finished data.
            FLameUtils lameUtils=new FLameUtils(1, sampleRateInHz, 96);
            Log.i("INFO","fileFolderRaw:"+fileFolderRaw+",fileFolderMp3:"+fileFolderMp3);
            lameUtils.raw2mp3(fileFolderRaw, fileFolderMp3);
        }
    }
	
	/** 
     * 将音频信息写入文件 
     */  
    private void writeDateTOFile(){  
        //new一个byte数组用来存一些字节数据，大小为缓冲区大小  
        byte[] audiodata = new byte[bufferSizeInBytes];   
        //以下是等比缩放
        short[] audiodata1 = new short[bufferSizeInBytes*2];
        FileOutputStream fos = null;  
        // The worker keeps its own reference, so stop() cannot release the recorder while read()
        // uses it.
        AudioRecord record = audioRecord;
        try {
            File file = new File(fileFolderRaw);
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);// 建立一个可存取字节的文件
        } catch (Exception e) { e.printStackTrace();}  
        //宣布一个整形变量，用于读取音频文件的返回值 
        int readsize = 0; 
        while (isRecording == true) {  
            // read blocks until audio arrives; calc1 then scales the whole buffer, not only
            // readsize bytes.
            readsize = record.read(audiodata, 0, bufferSizeInBytes);                   
            //如果读取音频数据没有出现错误，就将数据写入到文件
            calc1(audiodata,0,bufferSizeInBytes);	
            // Without a raw file the data is read and dropped.
            if(fos != null && AudioRecord.ERROR_INVALID_OPERATION != readsize){ 
                try {
                    // The whole buffer is written, so every write adds bufferSizeInBytes bytes to
                    // the raw file.
                    fos.write(audiodata);
                } catch (IOException e) {e.printStackTrace();} 
            }  
        }  
        // Released here on the worker, after the last read, not in close().
        record.release();//释放资源
        //关闭并释放资源
        try {
            if (fos != null) fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /*
     * 进行等比例缩放以使减小噪音
     */
    private void calc1(byte[] lin,int off,int len)
    { 
        int i,j; 
        long v = 0;
        // Each sample is two bytes, low byte first, and is scaled as a whole.
        for (i = 0; i + 1 < len; i += 2)
        { 
            // Combines two little-endian bytes into a signed sample; bytes 0x10 and 0xFF give
            // (short) 0xFF10 = -240.
            j = (short) ((lin[i + off] & 0xff) | (lin[i + off + 1] << 8));
            // 平方和，得到音量大小
            v += j * j;
            // An arithmetic shift that divides the amplitude by four, rounding down: 16 becomes 4
            // and -5 becomes -2.
            j = j >> 2;
            lin[i + off]=(byte) j; 
            lin[i + off + 1]=(byte) (j >> 8); 
        } 
        // Mean square of the samples in decibels: if every sample is 100, v / count = 10000 and
        // the volume is 40; all-zero audio gives negative infinity.
        volume = 10 * Math.log10(v / (double) (len / 2));
    }

	@Override
	public void deleteOldFile() {
		// stop() first ends any running take; deleteOnExit only marks the files, which are removed
		// when the process exits.
		stop();
		File fileRaw = new File(fileFolderRaw);
		fileRaw.deleteOnExit();
		File fileMp3 = new File(fileFolderMp3);
		fileMp3.deleteOnExit();
	}
	
	private void deleteRawFile() {
		File fileRaw = new File(fileFolderRaw);
		fileRaw.deleteOnExit();
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that created
	 * this object; 1001 marks both files and reports 1, while 1002 and 1003 mark only the raw file
	 * and report 2 or 3.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1001:
				deleteOldFile();
				listener.recordEnd(1);
				break;
			case 1002:
				deleteRawFile();
				listener.recordEnd(2);
				break;
			case 1003:
				deleteRawFile();
				listener.recordEnd(3);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public double getAmplitude() {
		Log.i("INFO","~~~~~~~~~isRecording~~~~~~~~~~~~~~~"+isRecording+"~~~~~~~~~~~~~~~~~~~~~~~~~");
		// Outside a take the last measured volume is hidden and 0 is reported.
		if (!isRecording) {
			return 0;
		}
		return volume;
	}
	
	@Override
	public String getFilePath() {
		// Returns the raw file's path, while getFileName returns the mp3 name.
		return fileFolderRaw;
	}
	
	@Override
	public String getFileName() {
		return NewAudioName;
	}
	
}
