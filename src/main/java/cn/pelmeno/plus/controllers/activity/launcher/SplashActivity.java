/*
 * Shows the splash layout for one second, then chooses the next screen. If the launcher flag saved
 * in preferences is false, the next screen is the guide pages. Otherwise an expired login starts
 * auto-login, a required login opens the login screen after finishAll, and anything else opens the
 * main screen. initViews reads the flag, loadData posts a delayed message 1 to the handler, and
 * the handler calls navigateNext, which finishes the splash afterwards.
 */
package cn.pelmeno.plus.controllers.activity.launcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.a.a.a.SpHelper;
import cn.a.a.ActivityNavigator;
import cn.a.a.BaseActivity;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginActivity;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.controllers.activity.main.MainActivity;

/**
 * 等待页
 */

public class SplashActivity extends BaseActivity {

    /**
     * Whether the guide pages were already seen. It is read once in initViews with a default of
     * false, so a first run goes to StartPageActivity.
     */
    private boolean launcherShown = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected void initViews() {
        launcherShown = SpHelper.get("is_shown_launcher", false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        // What 1 is the only case handleMessage acts on, and 1000 ms is the splash delay.
        handler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected int getTitleRes() {
        return 0;
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }


    /**
     * The no-argument Handler posts to the looper of the thread that creates the activity, so
     * handleMessage runs there. Any message other than 1 is ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    navigateNext();
                    break;
                default:
                        break;
            }
        }
    };

    private void navigateNext() {
        // Skips navigation if the activity is already finishing when the delay ends, so no next
        // screen is started from a closing splash.
        if (!this.isFinishing()) {
            if (launcherShown) {
                // On the expired path no screen is started here, but the splash still finishes
                // below.
                if (LoginManager.isLoginExpired()) {
                    LoginManager.startAutoLogin();
                } else {
                    // Only reached when the login has not expired.
                    if (LoginManager.isLoginRequired()) {
                        ActivityNavigator.finishAll();
                        ActivityNavigator.startActivity(this, LoginActivity.class);
                    } else {
                        ActivityNavigator.startActivity(this, MainActivity.class);
                    }
                }
            } else {
                ActivityNavigator.startActivity(this, StartPageActivity.class);
            }

            finish();
        }
    }

}
