/*
 * Shows the payment QR code passed in the extras and offers three actions: saving that image,
 * picking a photo to upload as a payment certificate, and ending the payment flow. initData reads
 * the pay type (default 1) and the QR url, initViews picks the tip text for the type, and loadData
 * loads the code into the ImageView with a placeholder. Uploading runs through pickImage, then
 * onActivityResult for request 188, which stores imagePath, then uploadCertificate, which posts
 * the file as a multipart part.
 */
package cn.pelmeno.plus.controllers.activity.lifeservice;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import cn.a.a.ActivityNavigator;
import cn.a.a.ViewInject;
import cn.a.a.BaseActivity;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.util.NumberFormatUtils;
import cn.pelmeno.plus.util.helper.ImageSaver;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import retrofit2.Response;

import java.io.File;
import java.util.List;

/**
 * 生活缴费页
 */

public class ElectricChargeDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.charge_qr_code)
    private ImageView qrCodeImage;
    @ViewInject(R.id.pay_tip_2)
    private TextView payTipText;
    //下载二维码
    @ViewInject(R.id.charge_download_qr)
    private TextView downloadQrButton;
    //上传凭证
    @ViewInject(R.id.charge_upload_img)
    private TextView uploadImgButton;
    //支付完成
    @ViewInject(R.id.charge_pay_complete)
    private TextView payCompleteButton;

    /**
     * 1 or 2 as sent by ElectricChargeActivity. 2 selects the ali tip and any other value selects
     * the wx tip.
     */
    private int payType;
    private String qrCodeUrl;
    /**
     * Set only from the first selected item in onActivityResult, just before uploadCertificate
     * reads it.
     */
    private String imagePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electric_charge_detail;
    }

    @Override
    protected void initViews() {
        payCompleteButton.setOnClickListener(this);
        uploadImgButton.setOnClickListener(this);
        downloadQrButton.setOnClickListener(this);

        // Needs payType already read by initData. A value still at 0 would fall to the wx tip.
        if (payType == 2) {
            payTipText.setText(R.string.charge_pay_tip2_ali);
        } else {
            payTipText.setText(R.string.charge_pay_tip2_wx);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        payType = getExtras().getInt("PAY_TYPE", 1);
        qrCodeUrl = getExtras().getString("QR_CODE_URL");
    }

    @Override
    protected void loadData() {

        // The placeholder shows until the image arrives. The previous screen only navigates here
        // with a non-empty url.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.qr_code_loading);
        Glide.with(this).load(qrCodeUrl).apply(options).into(qrCodeImage);
    }

    @Override
    protected int getTitleRes() {
        return R.string.electric_to_charge_title;
    }

    private void uploadCertificate() {
        // The progress dialog is dismissed in both callbacks, so it closes whether the upload
        // succeeds or fails.
        showProgressDialog(false);
        File file = new File(imagePath);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // The whole file is the part body under the field name imgfile, with the file's own name
        // as the filename.
        RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        builder.addFormDataPart("imgfile", file.getName(), fileBody);
        ApiClient.postMultipart("app/pay/charge_certificate_upload.do", builder.build().parts(),
                new ResponseCallback<BaseResponse>() {
                    @Override
                    public void onSuccess(Response<BaseResponse> response) {
                        dismissProgress();
                        showToast(R.string.upload_image_success);
                    }

                    @Override
                    public void onError(String message) {
                        dismissProgress();
                        showToast(message);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.charge_download_qr:
                //下载二维码
                saveQrCode();
                break;
            case R.id.charge_pay_complete:
                // Closes the earlier ElectricChargeActivity as well as this screen, so finishing
                // payment also leaves the amount form.
                ActivityNavigator.finishActivity(ElectricChargeActivity.class);
                finish();
                break;
            case R.id.charge_upload_img:
                //上传图片
                pickImage();
                break;
        }
    }

    private void pickImage() {
        // The final 188 is the same value onActivityResult switches on to receive the selection.
        com.luck.picture.lib.b_2.a(this)
                .a(com.luck.picture.lib.d.a_2.b())
                .b(1)
                .b(true)
                .a(true)
                .a(2)
                .c(188);
    }

    private void saveQrCode() {
        // An empty url shows the QR error without starting the thread.
        if (NumberFormatUtils.isEmpty(qrCodeUrl)) {
            showToast(R.string.qr_code_error);
        } else {
            // Runs on a new thread because submit().get() blocks until Glide has the bitmap.
            // Toasts are posted back through runOnUiThread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = Glide.with(ElectricChargeDetailActivity.this)
                                .asBitmap().load(qrCodeUrl).submit().get();
                        // The name includes the current time in milliseconds, e.g. 42 gives
                        // /IGOPLUS42.jpg, so saves in different milliseconds get distinct names.
                        ImageSaver.saveBitmap(bitmap, "/IGOPLUS" + System.currentTimeMillis() + ".jpg", "");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(R.string.image_save_success);
                            }
                        });
                    } catch (Exception e) {
                        // Any exception from loading or saving ends here and shows the QR error
                        // toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast(R.string.qr_code_error);
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, and only request 188 is handled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<com.luck.picture.lib.f.b_2> selectList = com.luck.picture.lib.b_2.a(data);
                    // A null or empty selection leaves imagePath unchanged and uploads nothing.
                    if (selectList != null && selectList.size() > 0) {
                        imagePath = selectList.get(0).b();
                        uploadCertificate();
                    }
                    break;
            }
        }
    }
}
