/*
 * Shows the user's message list by starting MyMessageFragment in the shared activity_main layout.
 */
package com.quasanor.VRSport.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.quasanor.VRSport.R;
import com.quasanor.VRSport.fragment.message.MyMessageFragment;
import com.solrolin.framework.BaseActivity;

/**
 * 我的消息
 */
public class MessageActivity extends BaseActivity {
    @Override
    public int getContainerId() {
        return R.id.content_frame;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setContentId(R.color.white);
        startFragment(MyMessageFragment.class);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key the base activity does not consume is reported as handled. Back finishes the
        // activity from MyMessageFragment and steps back one fragment from any other.
        if (super.onKeyDown(keyCode, event))
            return true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (getCurrentFragment() instanceof MyMessageFragment) {
                    finish();
                } else {
                    goBack();
                }
                break;
        }
        return true;
    }
}
