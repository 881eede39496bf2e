/*
 * Takes an electricity amount from the user, shows its cost, and starts payment by one of two pay
 * types. initData reads the degree bean and lease id from the extras and derives an integer unit
 * price, and a text watcher multiplies the entered amount by that price. A pay button click asks
 * the server for a QR code for the chosen type. On success it opens ElectricChargeDetailActivity
 * with the type and QR url, then posts the charge with the meter number and amount, whose
 * callbacks do nothing.
 */
package cn.pelmeno.plus.controllers.activity.lifeservice;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.a.a.ActivityNavigator;
import cn.a.a.ViewInject;
import cn.a.a.BaseActivity;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.util.NumberFormatUtils;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;
import cn.pelmeno.plus.model.bean.ElectricDegreeBean;
import cn.pelmeno.plus.model.bean.PayInfoBean;

import com.google.gson.Gson;

import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 生活缴费页
 */

public class ElectricChargeActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.electric_edit)
    private EditText degreeEdit;
    @ViewInject(R.id.electric_text_unit_value)
    private EditText unitValueEdit;
    @ViewInject(R.id.electric_text_money_value)
    private TextView moneyText;
    //微信支付
    @ViewInject(R.id.electric_pay_wx)
    private TextView wxPayText;
    //支付宝支付
    @ViewInject(R.id.electric_pay_ali)
    private TextView aliPayText;

    /**
     * Null when the extras carry no bean. onClick then only shows an error, so submitCharge is
     * never reached without it.
     */
    private ElectricDegreeBean degreeBean;
    /**
     * Price per unit as an int. The watcher uses integer arithmetic, so the shown cost has no
     * fractional part.
     */
    private int unitPrice;
    private String leaseId;
    private Gson gson;
    /**
     * Set only by a successful QR request, and read by openChargeDetail immediately after.
     */
    private String qrCodeUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electric_charge;
    }

    @Override
    protected void initViews() {
        wxPayText.setOnClickListener(this);
        aliPayText.setOnClickListener(this);

        unitValueEdit.setText(String.valueOf(unitPrice));
        degreeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cost is the parsed amount times unitPrice. For example, a price of "3" and an
                // input of "12" give 36.
                moneyText.setText("" + NumberFormatUtils.parseInt(s.toString()) * unitPrice);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // getSerializable returns null when the key is absent, which leads to the error toast
        // below.
        degreeBean = (ElectricDegreeBean) getExtras().getSerializable("BUNDLE_ELECTRIC_BEAN");
        leaseId = getExtras().getString("BUNDLE_LEASE_ID");

        gson = new Gson();

        if (degreeBean != null) {
            unitPrice = NumberFormatUtils.parseInt(degreeBean.getPrice());
        } else {
            showToast(R.string.electric_error);
        }

        // A missing bean or a price that parses to 0 ends here with 1, so the cost then equals the
        // entered amount.
        if (unitPrice == 0) {
            unitPrice = 1;
        }
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected int getTitleRes() {
        return R.string.electric_to_charge_title;
    }

    @Override
    public void onClick(View view) {
        // Checks run in this order: bean present, then amount not empty, then button id. Both pay
        // buttons therefore share the same validation.
        if (degreeBean == null) {
            showToast(R.string.electric_error);
        } else {
            if (NumberFormatUtils.isEmpty(degreeEdit.getText().toString())) {
                showToast(R.string.electric_input_degree);
            } else {
                switch (view.getId()) {
                    case R.id.electric_pay_wx:
                        //微信支付
                        requestPayQrCode(1);
                        break;
                    case R.id.electric_pay_ali:
                        //支付宝支付
                        requestPayQrCode(2);
                        break;
                }
            }
        }
    }

    /**
     * payType is sent as the form field type: 1 from electric_pay_wx, 2 from electric_pay_ali.
     */
    private void requestPayQrCode(final int payType) {
        Map<String, String> params = new HashMap<>();
        params.put("lease_id", leaseId);
        params.put("type", String.valueOf(payType));
        ApiClient.postForm("app/pay/gather_picture_download.do", params,
                new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        // The data payload has no fixed type, so it is re-serialised to JSON and
                        // parsed as PayInfoBean. A null result or one without a url shows the QR
                        // error instead of navigating.
                        String data = gson.toJson(response.body().getData());
                        PayInfoBean bean =
                                gson.fromJson(data, PayInfoBean.class);
                        if (bean == null || NumberFormatUtils.isEmpty(bean.getUrl())) {
                            showToast(R.string.qr_code_error);
                        } else {
                            qrCodeUrl = bean.getUrl();
                            openChargeDetail(payType);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        showToast(message);
                    }
                });
    }

    /**
     * The detail screen is started before submitCharge, so the charge request is posted while the
     * user is on the QR screen.
     */
    private void openChargeDetail(int payType) {
        Bundle bundle = new Bundle();
        bundle.putInt("PAY_TYPE", payType);
        bundle.putString("QR_CODE_URL", qrCodeUrl);
        ActivityNavigator.startActivityWithExtras(this, ElectricChargeDetailActivity.class, bundle);
        submitCharge();
    }

    private void submitCharge() {
        Map<String, String> params = new HashMap<>();
        params.put("lease_id", leaseId);
        // degreeBean is non-null here because onClick only reaches the request path when it is
        // set. count is the raw text of the field, not the parsed number.
        params.put("watch_no", degreeBean.getWatch_no());
        params.put("count", degreeEdit.getText().toString());
        ApiClient.postForm("app/watch/charge.do", params,
                new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {

                    }

                    @Override
                    public void onError(String message) {

                    }
                });
    }
}
