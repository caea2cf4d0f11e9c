/*
 * Lets the signed-in user change their password. onCreate reads the user id and session from the
 * stored token. Pressing OK checks the three fields and sends the old and new passwords through
 * ServerDao. The listener closes the screen when the code is "0000" and shows the server's
 * ERRORDESTRIPTION text in every case. onDestroy sets the ServerDao exit flag.
 */
package com.lorvaren.xuanr_preschooledu_leader.usercenter;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvaren.xuanr_preschooledu_leader.R;
import com.lorvaren.xuanr_preschooledu_leader.exit.ExitApplication;
import com.lorvaren.xuanr_preschooledu_leader.server.AccessTokenKeeper;
import com.lorvaren.xuanr_preschooledu_leader.server.ServerDao;
import com.lorvaren.xuanr_preschooledu_leader.share.InfoMessage;

import java.util.Map;

public class Changepassword extends Activity implements View.OnClickListener {

    private View change_back_btn;

    private EditText oldPwd_edt, newPwd_edt, newPwd_edt2;

    private Button btn_ok;

    private String userId, session;

    private Map<String, Object> map;

    private ServerDao mServerDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.changepassword);

        mServerDao = new ServerDao(this, false);

        ExitApplication.getInstance().addActivity(this);
        map = AccessTokenKeeper.readAccessToken(this);
        userId = (String) map.get("USERID");
        session = (String) map.get("SESSION");

        findView();
        setListener();
    }

    private void findView() {
        change_back_btn = findViewById(R.id.back_btn);
        oldPwd_edt = (EditText) findViewById(R.id.oldPwd_edt);
        newPwd_edt = (EditText) findViewById(R.id.newPwd_edt);
        newPwd_edt2 = (EditText) findViewById(R.id.newPwd_edt2);
        btn_ok = (Button) findViewById(R.id.btn_ok);
    }

    private void setListener() {
        change_back_btn.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_ok:
                String oldPwd = oldPwd_edt.getText().toString();
                String newPwd = newPwd_edt.getText().toString();
                String newPwd2 = newPwd_edt2.getText().toString();

                // All three fields are required; if any is empty, a long toast appears and no
                // request is sent.
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(newPwd2)) {
                    Toast.makeText(this, "请将信息输入完整！", Toast.LENGTH_LONG).show();
                } else {
                    // If the two new entries differ, for example "abc1" and "abc2", both are
                    // cleared but the old password stays, and no request is sent.
                    if (newPwd.equals(newPwd2)) {
                        mServerDao.TeacherModifyPassword(userId, session, oldPwd, newPwd, mRequestListener);
                    } else {
                        newPwd_edt.setText("");
                        newPwd_edt2.setText("");
                        Toast.makeText(this, "两次密码输入不一致，请重新输入...", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * 服务器请求返回后，执行此监听，提示结果
     */
    private ServerDao.RequestListener mRequestListener = new ServerDao.RequestListener() {
        @Override
        public void requestListener(Map<String, Object> mMapObj) {
            // On success the screen finishes, and the server's description is still shown, just as
            // it is on failure.
            if (mMapObj.get("ERRORCODE").equals("0000")) {
                finish();
            }
            String errortext = (String) mMapObj.get("ERRORDESTRIPTION");
            InfoMessage.showMessage(Changepassword.this, errortext, Toast.LENGTH_LONG);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mServerDao.setExit(true);
    }

}
