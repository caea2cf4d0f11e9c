/*
 * Recording back end driven by RecordButton: ready and start on press, amplitude polled during
 * recording, stop on release, then file deleted or flag set.
 */
package com.lorvaren.xuanr_preschooledu_leader.record;

import android.content.Context;

public interface RecordImp {
    public void ready(Context context);

    public void start();

    public void stop();

    public String getFileName();

    public String getFilePath();

    public double getAmplitude();

    public void setRecordListener(RecordButton.RecordListener listener);

    public void deleteOldFile();

    public void setFlag(int state);

    public int getFlag();
}
