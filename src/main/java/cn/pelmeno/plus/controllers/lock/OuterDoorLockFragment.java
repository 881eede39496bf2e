/*
 * Shows one lock's battery level and online state, lets the user set a new lock password, and
 * enforces a one-minute cooldown between submissions. newInstance packs the arguments and initData
 * unpacks them. initViews draws the battery arc, resumes any cooldown still running from the last
 * submit time kept in SpHelper per lock type, and wires the edit button. A click opens a dialog
 * whose PasswordView fills the password field; submitPassword posts it, stamps the time and starts
 * the cooldown, after which queryPasswordStatus asks for the result. The countdown ticks and the
 * delayed query all run on the shared handler.
 */
package cn.pelmeno.plus.controllers.lock;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.a.a.AppContext;
import cn.a.a.BaseFragment;
import cn.a.a.ViewInject;
import cn.a.a.a.Dialog;
import cn.a.a.a.DialogAction;
import cn.a.a.a.DialogHelper;
import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.util.AppConstants;
import cn.pelmeno.plus.util.Logger;
import cn.pelmeno.plus.util.NumberFormatUtils;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.ResponseCallback;
import cn.pelmeno.plus.model.bean.ViewLockPwdStatusBean;
import cn.pelmeno.plus.widget.BatteryDisplayBar;
import cn.pelmeno.plus.widget.PasswordView;

import com.google.gson.Gson;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class OuterDoorLockFragment extends BaseFragment {

    @ViewInject(R.id.tv_home_net_status_outer)
    private TextView netStatusView;

    // 电池Bar
    @ViewInject(R.id.battery_bar_outer)
    private BatteryDisplayBar batteryBar;

    // 电池背景图
    @ViewInject(R.id.iv_energy_status_background_outer)
    private ImageView energyBackground;

    // 电量值
    @ViewInject(R.id.tv_home_energy_sum_outer)
    private TextView energySumView;

    // 无网络状态电量值
    @ViewInject(R.id.tv_home_energy_sum_outer_no_network)
    private TextView noNetworkEnergyView;

    // 录入密码按钮
    @ViewInject(R.id.btn_home_edit_key_outer)
    private Button editKeyButton;

    // 录入密码倒计时
    @ViewInject(R.id.tv_home_edit_key_count_down_outside)
    private TextView countDownView;

    // 可以连接到网络下布局
    @ViewInject(R.id.ll_home_have_network_outer)
    private LinearLayout haveNetworkLayout;

    /**
     * Looked up from the dialog's custom layout each time showEditKeyDialog runs; hideKeyboard
     * uses its window token.
     */
    private PasswordView passwordView;

    private String lockNo;

    /**
     * Battery level shown as text and, divided by 100, as the arc fraction.
     */
    private int power;

    /**
     * Only the value "00" counts as online; any other value, null included, gives the offline
     * layout and makes the edit button show a toast instead of the dialog.
     */
    private String communicationStatus;

    /**
     * Seconds left in the visible countdown; set by startCountDown, decremented by each tick task
     * and passed back to the handler.
     */
    private int countDown;

    /**
     * The most recent tick task; onDestroy removes only this one from the handler.
     */
    private TimerTask timerTask;

    /**
     * Latest value reported by the PasswordView; cleared before each dialog opens and after the
     * status query, and sent as pwd_text.
     */
    private String password;

    // 租约 ID
    private String leaseId;

    /**
     * Bound to the looper of the thread that creates the fragment, so countdown ticks and the
     * cooldown run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Shadows the field. arg1 carries the value the tick just decremented to, and the tick
            // also wrote it to the field, so both match when the next round starts.
            int countDown = msg.arg1;

            if (countDown > 0) {
                countDownView.setText(msg.arg1 + "s");
                // Schedules another one-second tick. A countdown of 3 shows 2s, then 1s, and on
                // reaching 0 takes the else branch, which hides the label and re-enables the
                // button.
                startCountDown(OuterDoorLockFragment.this.countDown);
            } else {
                // At zero, no tick is scheduled. Views and resources are touched only while the
                // fragment is attached, since getResources() needs a host.
                if (isAdded()) {
                    countDownView.setVisibility(View.INVISIBLE);
                    editKeyButton.setEnabled(true);
                    editKeyButton.setTextColor(getResources().getColor(R.color.account_text_color_orange));
                    editKeyButton.setBackgroundResource(R.drawable.button_grey_background);
                }
            }
        }
    };
    /**
     * Type "2" selects the outside-lock cooldown key; any other value, null included, uses the
     * inside-lock key.
     */
    private String lockType;

    /**
     * Puts every value into the arguments bundle under the keys initData reads back, so they
     * survive the fragment being recreated.
     */
    public static final OuterDoorLockFragment newInstance(String lockNo, int power, String communicationStatus, String lockType, String leaseId) {
        OuterDoorLockFragment fragment = new OuterDoorLockFragment();
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_LOCK_NO", lockNo);
        bundle.putInt("BUNDLE_LOCK_POWER", power);
        bundle.putString("BUNDLE_LOCK_COMMUNICATION_STATUS", communicationStatus);
        bundle.putString("BUNDLE_LOCK_TYPE", lockType);
        bundle.putString("BUNDLE_LEASE_ID", leaseId);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_outer_door_lock;
    }

    @Override
    protected void initViews() {
        // getDimension returns pixels as a float, truncated to int for the bar.
        batteryBar.setArcRadius((int) getResources().getDimension(R.dimen.home_battery_bar_radius));

        batteryBar.setArcBackgroundWidth((int) getResources().getDimension(R.dimen.home_battery_bar_background_width));

        batteryBar.setPointRadius((int) getResources().getDimension(R.dimen.home_battery_bar_point_radius));

        // 初始化数据
        if ("00".equals(communicationStatus)) {
            batteryBar.setConnectNet(true);
            energyBackground.setBackgroundResource(R.mipmap.home_high_energy_background);
            haveNetworkLayout.setVisibility(View.VISIBLE);
            noNetworkEnergyView.setVisibility(View.GONE);
            energySumView.setText(String.valueOf(power));
            netStatusView.setText(getString(R.string.home_online));

            // Animates the arc from empty to the battery share over 1500 ms; a power of 75 ends at
            // 0.75.
            ObjectAnimator anim = ObjectAnimator.ofFloat(batteryBar, "arcLengthPercent", 0, power / 100f);
            anim.setDuration(1500);
            anim.start();
        } else {
            batteryBar.setConnectNet(false);
            energyBackground.setBackgroundResource(R.mipmap.home_low_energy_background);
            haveNetworkLayout.setVisibility(View.GONE);
            noNetworkEnergyView.setVisibility(View.VISIBLE);
        }

        // A stored time of 0 means no recorded submit, so the elapsed time spans the whole epoch
        // and the window is long past.
        long currentTime = System.currentTimeMillis();
        long lastSubmitPasswordTime;
        if ("2".equals(lockType)) {
            lastSubmitPasswordTime = SpHelper.get(AppConstants.outsideLockPeriodKey, 0L);
        } else {
            lastSubmitPasswordTime = SpHelper.get(AppConstants.insideLockPeriodKey, 0L);
        }

        // Remaining cooldown in ms. If oneMinuteMillis is 60 000 and the submit was 15 300 ms ago,
        // this is 44 700, and the integer division below starts a 44 s countdown.
        long totalTime = AppConstants.oneMinuteMillis - (currentTime - lastSubmitPasswordTime);
        if ((currentTime - lastSubmitPasswordTime) < AppConstants.oneMinuteMillis) {
            // 倒计时
            startCountDown((int) (totalTime / 1000));
            editKeyButton.setEnabled(false);
            editKeyButton.setTextColor(getResources().getColor(R.color.white));
            editKeyButton.setBackgroundResource(R.drawable.button_grey_background_no_stroke);
            countDownView.setVisibility(View.VISIBLE);

        } else {
            editKeyButton.setEnabled(true);
            editKeyButton.setTextColor(getResources().getColor(R.color.account_text_color_orange));
            editKeyButton.setBackgroundResource(R.drawable.button_grey_background);
        }

        editKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("00".equals(communicationStatus)) {
                    // communicationStatus is checked at click time. password is cleared first so a
                    // value left from an earlier dialog cannot pass the empty check.
                    password = null;
                    showEditKeyDialog();
                } else {
                    showToast(R.string.home_lock_offline_dialog);
                }
            }
        });
    }

    /**
     * These fields are set only here, and initViews reads communicationStatus, power and lockType.
     * So initViews depends on this having run first.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        lockNo = bundle.getString("BUNDLE_LOCK_NO");
        communicationStatus = bundle.getString("BUNDLE_LOCK_COMMUNICATION_STATUS");
        // getInt yields 0 when the key is absent, and the getString calls yield null, which
        // initViews treats as offline and as the inside-lock type.
        power = bundle.getInt("BUNDLE_LOCK_POWER");
        lockType = bundle.getString("BUNDLE_LOCK_TYPE");
        leaseId = bundle.getString("BUNDLE_LEASE_ID");
    }

    @Override
    protected void loadData() {

    }

    /**
     * Waits 60 s on the handler, then asks the server for the result. The visible
     * countdown runs on its own timer alongside.
     */
    private void startEditCooldown() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryPasswordStatus();
            }
        }, AppConstants.oneMinuteMillis);
        countDownView.setVisibility(View.VISIBLE);
        // Always starts from 60 here, unlike initViews, which resumes from the stored submit time.
        startCountDown(60);
    }

    private void hideKeyboard(PasswordView passwordView) {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the keyboard is hidden only when a manager is
        // available.
        if (manager != null) {
            manager.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
        }
    }

    // 一秒后递减倒计时并通知 handler，由 handler 开始下一轮
    private void startCountDown(int countDown) {
        // Each tick is a one-shot task posted to the handler 1 s ahead, rescheduled from the
        // handler until zero.
        this.countDown = countDown;
        timerTask = new TimerTask() {

            @Override
            public void run() {
                // The new value reaches the handler through arg1.
                OuterDoorLockFragment.this.countDown--;
                Message msg = handler.obtainMessage();
                msg.arg1 = OuterDoorLockFragment.this.countDown;
                handler.sendMessage(msg);
            }
        };
        // TimerTask is a Runnable, so the handler runs it on its own thread after 1000 ms without
        // any java.util.Timer.
        handler.postDelayed(timerTask, 1000);
    }

    private void showEditKeyDialog() {
        // The listener returns false for every button; the branches that should close the dialog
        // dismiss it themselves.
        Dialog dialog = DialogHelper.show(getActivity(), getString(R.string.home_edit_key_dialog), "", getString(R.string.ok), getString(R.string.cancel), new DialogHelper.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(@NonNull Dialog dialog, @NonNull DialogAction which) {

                if (which.equals(DialogAction.POSITIVE)) {
                    Logger.logWarning("password entered");

                    // An empty or never-reported password only shows a toast, and the dialog is
                    // not dismissed here.
                    if (NumberFormatUtils.isEmpty(password)) {
                        showToast(getResources().getString(R.string.home_please_input_all_pwd));
                    } else {
                        // The keyboard is hidden before dismissal, while the dialog's window still
                        // exists.
                        hideKeyboard(passwordView);
                        dialog.dismiss();
                        submitPassword();
                    }
                } else {
                    hideKeyboard(passwordView);
                    dialog.dismiss();
                }
                return false;
            }
        }, true);
        // The custom layout must be set before the lookup, because password_view lives in
        // edit_pwd_layout.
        dialog.setCustomView(R.layout.edit_pwd_layout);
        passwordView = (PasswordView) dialog.findViewById(R.id.password_view);
        // Both the submit and full callbacks store the text, complete or not, while plain edits
        // are ignored, so password changes only on those two events.
        passwordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void onPasswordChanged(String password) {
            }

            @Override
            public void onPasswordSubmit(String password, boolean isComplete) {
                OuterDoorLockFragment.this.password = password;
            }

            @Override
            public void onPasswordFull(String password) {
                OuterDoorLockFragment.this.password = password;
            }
        });
    }

    /**
     * 提交密码
     */
    private void submitPassword() {
        // Both callbacks dismiss this progress dialog.
        showProgressDialog(true);

        Map<String, String> params = new HashMap<>();
        // leaseId, lockNo and lockType come from the arguments, and password is the last value the
        // dialog stored.
        params.put("lease_id", leaseId);
        params.put("lock_no", lockNo);
        params.put("lock_type", lockType);
        params.put("pwd_text", password);

        ApiClient.postForm("app/lock/edit_pwd.do", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                dismissProgress();
                // Saved under the same per-type key that initViews reads, so the cooldown persists
                // when the page is reopened.
                if ("2".equals(lockType)) {
                    SpHelper.put(AppConstants.outsideLockPeriodKey, System.currentTimeMillis());
                } else {
                    SpHelper.put(AppConstants.insideLockPeriodKey, System.currentTimeMillis());
                }
                // The button stays disabled until the handler's zero branch re-enables it when the
                // countdown ends.
                editKeyButton.setEnabled(false);
                editKeyButton.setTextColor(getResources().getColor(R.color.white));
                editKeyButton.setBackgroundResource(R.drawable.button_grey_background_no_stroke);
                showToast(R.string.home_edit_key_ing);
                countDownView.setVisibility(View.VISIBLE);
                startEditCooldown();
            }

            @Override
            public void onError(String error) {
                // On failure nothing is stamped and no cooldown starts, so the button stays usable
                // and password keeps its value until the next dialog clears it.
                dismissProgress();
                showToast(error);
            }
        });
    }

    /**
     * 查询密码状态
     */
    public void queryPasswordStatus() {
        // Run by the cooldown 60 s after a successful submit. The password is cleared on
        // every outcome.
        Map<String, String> params = new HashMap<>();
        params.put("lease_id", leaseId);
        params.put("lock_no", lockNo);
        ApiClient.postForm("app/lock/view_pwd.do", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                // The data payload is serialised back to JSON and parsed again to turn the generic
                // object into a ViewLockPwdStatusBean.
                String data = new Gson().toJson(response.body().getData());
                // Null data shows no toast at all, though the password is still cleared below.
                if (response.body().getData() != null) {
                    ViewLockPwdStatusBean bean = new Gson().fromJson(data, ViewLockPwdStatusBean.class);
                    // Only a status equal to AppConstants.platformCode counts as success; any
                    // other status, null included, shows the failure toast.
                    if (AppConstants.platformCode.equals(bean.getStatus())) {
                        // Uses the app-wide context, so the toast does not need the fragment
                        // attached.
                        Toast.makeText(AppContext.getInstance(), R.string.home_edit_key_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AppContext.getInstance(), R.string.home_edit_key_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                // 清空密码
                password = null;
            }

            @Override
            public void onError(String error) {
                Toast.makeText(AppContext.getInstance(), R.string.home_edit_key_fail, Toast.LENGTH_SHORT).show();
                // 清空密码
                password = null;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown ends with the page; the result query posted by startEditCooldown still
        // runs and toasts app-wide.
        handler.removeCallbacks(timerTask);
    }
}
