/*
 * Builds and submits a new repair request for the room saved in shared preferences. The user first
 * picks a repair item from a dropdown popup. Next comes a description, whose list is fetched using
 * that item's code, and then an appointment time through a date dialog followed by a time dialog.
 * Photos can be added through a picker whose results arrive in onActivityResult. Both dropdowns
 * share one popWindow field, and the second list is cleared whenever a new item is picked. On
 * submit, labels and inputs are read back into fields, checked in a fixed order and confirmed in a
 * dialog, then posted as form parameters; success flags the life service list for refresh and
 * closes the screen.
 */
package cn.pelmeno.plus.controllers.activity.lifeservice;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.a.a.BaseActivity;
import cn.a.a.ViewInject;
import cn.a.a.a.Dialog;
import cn.a.a.a.DialogAction;
import cn.a.a.a.DialogHelper;
import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.account.LoginManager;
import cn.pelmeno.plus.adapter.OnItemClickListener;
import cn.pelmeno.plus.adapter.PictureAdapter;
import cn.pelmeno.plus.adapter.RepairItemAdapter;
import cn.pelmeno.plus.adapter.RepairDescriptionAdapter;
import cn.pelmeno.plus.controllers.fragment.LifeServiceFragment;
import cn.pelmeno.plus.model.bean.RepairItemBean;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;
import cn.pelmeno.plus.util.DateUtils;
import cn.pelmeno.plus.util.NumberFormatUtils;
import cn.pelmeno.plus.widget.DimmingPopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.f.b_2;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewRepairsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_life_service_close)
    private ImageView ivLifeServiceClose;

    @ViewInject(R.id.ll_life_service_appointment_time)
    private LinearLayout llLifeServiceAppointmentTime;
    @ViewInject(R.id.tv_life_service_date)
    private TextView tvLifeServiceDate;

    @ViewInject(R.id.et_life_service_reserved_phone)
    private EditText etLifeServiceReservedPhone;
    @ViewInject(R.id.et_life_service_repairs_msg)
    private EditText etLifeServiceRepairsMsg;
    @ViewInject(R.id.iv_life_service_add_img_1)
    private ImageView ivLifeServiceAddImg1;
    @ViewInject(R.id.btn_life_service_submit)
    private Button btnLifeServiceSubmit;
    @ViewInject(R.id.life_service_rv_img)
    private RecyclerView rvImagePicker;

    @ViewInject(R.id.ll_life_service_repair_item_select_1)
    private LinearLayout repairItemToggle;
    @ViewInject(R.id.ll_life_service_repair_item_select_2)
    private LinearLayout repairDescriptionToggle;

    @ViewInject(R.id.tv_life_service_repair_item_select_1)
    private TextView tvLifeServiceSelect1;
    @ViewInject(R.id.tv_life_service_repair_item_select_2)
    private TextView tvLifeServiceSelect2;
    @ViewInject(R.id.img_select_1)
    private ImageView imgSelect1;
    @ViewInject(R.id.img_select_2)
    private ImageView imgSelect2;

    /**
     * Holds whichever dropdown was created last, because both show methods assign a new popup
     * here. The dismiss calls in the toggles and item clicks therefore act on the most recent one.
     */
    private DimmingPopupWindow popWindow;

    /**
     * houseCode and roomId are read once in initData. The name fields are set on a pick and
     * overwritten from the label text in submitClicked, while the code fields are set only by
     * picks.
     */
    private String houseCode, roomId, repairItemName, repairItemCode, repairDescriptionName, repairDescriptionCode;

    /**
     * Scratch values for the two-step picker; pickAppointTime resets them from the current time on
     * every call.
     */
    private int pickedYear, pickedMonth, pickedDay, pickedHour, pickedMinute;
    private String appointTimeText, phone, message;
    /**
     * The numeric value DateUtils.parseDate returns for the chosen time; submitRepair sends it as
     * appoint_time.
     */
    private long appointTime;

    /**
     * True means the matching list is closed, so the next tap opens it. The toggle methods and a
     * pick change these flags; the popup dismiss listeners reset just the arrow icons.
     */
    private boolean repairItemListClosed = true;
    private boolean repairDescriptionListClosed = true;

    private PictureAdapter imagePickerAdapter;
    /**
     * Every non-empty picker result is appended here. This is also the list handed to the
     * PictureAdapter constructor.
     */
    private List<b_2> selectedImageList;

    private List<RepairItemBean> repairItems;
    private RepairItemAdapter repairItemAdapter;

    private List<RepairItemBean> repairDescriptions;
    private RepairDescriptionAdapter repairDescriptionAdapter;

    /**
     * 选择维修项
     */
    private void toggleRepairItemPopup() {
        // The flag, not the popup's visibility, decides the branch. The up arrow set here is
        // turned back down by the popup's dismiss listener.
        if (repairItemListClosed) {
            imgSelect1.setImageResource(R.mipmap.life_service_select_up);
            repairItemListClosed = false;
            showRepairItemPopup();
        } else {
            if (popWindow != null && popWindow.isShowing()) {
                popWindow.dismiss();
            }
            repairItemListClosed = true;
        }
    }

    /**
     * 选择维修描述
     */
    private void toggleRepairDescriptionPopup() {
        // A first label still showing the placeholder means no item was picked. The description
        // list is fetched with repairItemCode as its parent, so an item has to be chosen first.
        if (tvLifeServiceSelect1.getText().equals(getString(R.string.life_service_please_select))) {
            showToast("请选择报修项");
        } else {
            if (repairDescriptionListClosed) {
                imgSelect2.setImageResource(R.mipmap.life_service_select_up);
                repairDescriptionListClosed = false;
                showRepairDescriptionPopup();
            } else {
                if (popWindow != null && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                repairDescriptionListClosed = true;
            }
        }
    }

    /**
     * Opens a date dialog preset to today and, once a date is set, a 24-hour time dialog preset to
     * the current time. Only the time callback writes the label and appointTime, so cancelling
     * either dialog leaves the earlier choice in place.
     */
    private void pickAppointTime() {

        // 获取Calendar实例并初始化为当前时间
        Calendar calendar = Calendar.getInstance();
        pickedYear = calendar.get(Calendar.YEAR);
        pickedMonth = calendar.get(Calendar.MONTH);
        pickedDay = calendar.get(Calendar.DAY_OF_MONTH);

        pickedHour = calendar.get(Calendar.HOUR_OF_DAY);
        pickedMinute = calendar.get(Calendar.MINUTE);

        // 显示DatePickerDialog
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                pickedYear = year;
                // DatePicker months start at 0, so the picked index is shifted to the month number
                // the text pattern expects; index 2 becomes 3.
                pickedMonth = month + 1;
                pickedDay = dayOfMonth;
                TimePickerDialog timePickerDialog = new TimePickerDialog(NewRepairsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        pickedHour = hourOfDay;
                        pickedMinute = minute;
                        // The parts are joined without zero padding, so hour 9 and minute 5 give
                        // 9:5. The text is then parsed with the pattern and formatted back, so the
                        // label shows formatDate's text for the same value submitRepair sends.
                        appointTimeText = pickedYear + "-" + pickedMonth + "-" + pickedDay + " " + pickedHour + ":" + pickedMinute;
                        appointTime = DateUtils.parseDate(appointTimeText, "yyyy-MM-dd HH:mm");
                        appointTimeText = DateUtils.formatDate(appointTime, "yyyy-MM-dd HH:mm");
                        tvLifeServiceDate.setText(appointTimeText);
                    }
                }, pickedHour, pickedMinute, true);

                timePickerDialog.show();
            }
        }, pickedYear, pickedMonth, pickedDay);
        datePickerDialog.show();
    }

    /**
     * The 188 passed last is the same value onActivityResult checks as its request code before
     * reading picked images.
     */
    private void pickImages() {
        com.luck.picture.lib.b_2.a(this)
                .a(com.luck.picture.lib.d.a_2.b())
                .b(3)
                .b(true)
                .a(true)
                .a(2)
                .c(188);
    }

    /**
     * loadRepairItems is asynchronous. The popup opens with whatever repairItemAdapter already
     * holds and fills in when the response calls notifyDataSetChanged. Each call creates a new
     * popWindow and replaces the reference to the earlier one.
     */
    private void showRepairItemPopup() {
        loadRepairItems();
        View view = getLayoutInflater().inflate(R.layout.repairs_item_list, null);
        popWindow = new DimmingPopupWindow(this);
        popWindow.setWidth((int) getResources().getDimension(R.dimen.popup_window_select_width));
        popWindow.setContentView(view);
        popWindow.setOutsideTouchable(true);
        popWindow.showAsDropDown(tvLifeServiceSelect1);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                imgSelect1.setImageResource(R.mipmap.life_service_select_down);
            }
        });

        RecyclerView repairItemListView = view.findViewById(R.id.rv_repairs_item_title);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        repairItemListView.setLayoutManager(layoutManager);
        repairItemListView.setAdapter(repairItemAdapter);
        // The listener is set again on each opening, replacing the previous one on the shared
        // adapter. The position indexes repairItems, the list the adapter was built with.
        repairItemAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                repairItemName = repairItems.get(position).getName();
                repairItemCode = repairItems.get(position).getCode();
                tvLifeServiceSelect1.setText(repairItemName);
                tvLifeServiceSelect1.setTextColor(getResources().getColor(R.color.me_phone_no_color));
                // 清空后一个菜单的数据
                tvLifeServiceSelect2.setText(getString(R.string.life_service_please_select));
                // The old descriptions belong to the previous item. The label reset above also
                // matters: submitClicked rereads repairDescriptionName from that label, so
                // validateInput rejects the stale description until a new one is picked.
                repairDescriptions.clear();
                repairDescriptionAdapter.setItems(repairDescriptions);
                repairDescriptionAdapter.notifyDataSetChanged();
                // Dismissing fires the listener that turns the arrow back down, and setting the
                // flag lets the next tap reopen the list.
                popWindow.dismiss();
                repairItemListClosed = true;
            }
        });
    }

    /**
     * Follows the same flow as showRepairItemPopup, anchored under the description label and
     * loaded for the current repairItemCode. A pick fills only the description name, code and
     * label.
     */
    private void showRepairDescriptionPopup() {
        loadRepairDescriptions();

        View view = getLayoutInflater().inflate(R.layout.repairs_item_list_2, null);
        popWindow = new DimmingPopupWindow(this);
        popWindow.setWidth((int) getResources().getDimension(R.dimen.popup_window_select_width));
        popWindow.setContentView(view);
        popWindow.setOutsideTouchable(true);
        popWindow.showAsDropDown(tvLifeServiceSelect2);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                imgSelect2.setImageResource(R.mipmap.life_service_select_down);
            }
        });

        RecyclerView descriptionListView = view.findViewById(R.id.rv_repairs_item_title);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        descriptionListView.setLayoutManager(layoutManager);
        descriptionListView.setAdapter(repairDescriptionAdapter);
        repairDescriptionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                repairDescriptionName = repairDescriptions.get(position).getName();
                repairDescriptionCode = repairDescriptions.get(position).getCode();
                tvLifeServiceSelect2.setText(repairDescriptionName);
                tvLifeServiceSelect2.setTextColor(getResources().getColor(R.color.me_phone_no_color));
                popWindow.dismiss();
                repairDescriptionListClosed = true;
            }
        });
    }

    private void loadRepairItems() {
        Map<String, String> params = new HashMap<>();
        params.put("kind", "PAAS_REPAIR_ITEM");
        ApiClient.postForm("common/dic/list.do", params, new ResponseCallback<BaseResponse>() {

            @Override
            public void onSuccess(Response<BaseResponse> response) {
                // getData is serialized back to JSON and parsed as List<RepairItemBean> so the
                // elements come out typed. A null parse leaves the current list and adapter
                // untouched.
                String itemStr = new Gson().toJson(response.body().getData());
                List<RepairItemBean> tempList = new Gson().fromJson(itemStr, new TypeToken<List<RepairItemBean>>() {
                }.getType());
                if (tempList != null) {
                    // The list is refilled in place, so the list object given to the adapter in
                    // initData stays the same.
                    repairItems.clear();
                    repairItems.addAll(tempList);
                    repairItemAdapter.setItems(repairItems);
                    repairItemAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg) {
                // Errors only show a toast; the open popup keeps whatever items it already had.
                showToast(msg);
            }
        });
    }

    private void loadRepairDescriptions() {
        Map<String, String> params = new HashMap<>();
        // repairItemCode is the parent whose child descriptions are listed; only the item popup's
        // click handler sets it.
        params.put("parent_code", repairItemCode);
        ApiClient.postForm("common/dic/dic_chlidlist.do", params, new ResponseCallback<BaseResponse>() {

            @Override
            public void onSuccess(Response<BaseResponse> response) {
                // Parsed the same way as in loadRepairItems; a null result keeps the old
                // descriptions.
                String itemStr = new Gson().toJson(response.body().getData());
                List<RepairItemBean> tempList = new Gson().fromJson(itemStr, new TypeToken<List<RepairItemBean>>() {
                }.getType());
                if (tempList != null) {
                    repairDescriptions.clear();
                    repairDescriptions.addAll(tempList);
                    repairDescriptionAdapter.setItems(repairDescriptions);
                    repairDescriptionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg) {
                showToast(msg);
            }
        });
    }

    /**
     * Reads the three labels and two inputs into fields before checking, so validation sees what
     * is on screen rather than what a pick stored.
     */
    private void submitClicked() {
        repairItemName = tvLifeServiceSelect1.getText().toString();
        repairDescriptionName = tvLifeServiceSelect2.getText().toString();
        appointTimeText = tvLifeServiceDate.getText().toString();
        phone = etLifeServiceReservedPhone.getText().toString();
        message = etLifeServiceRepairsMsg.getText().toString();

        // The room id is read again from preferences here, not taken from the roomId captured in
        // initData. An empty value stops submission before any input check.
        if (NumberFormatUtils.isEmpty(SpHelper.get("SHARED_CHOSEN_ROOM_ID", ""))) {
            showToast(getString(R.string.life_service_room_empty));
        } else if (validateInput()) {
            DialogHelper.show(this, getString(R.string.life_service_new_repair_title_dialog), "", getString(R.string.ok), getString(R.string.cancel), new DialogHelper.OnButtonClickListener() {
                @Override
                public boolean onButtonClick(@NonNull Dialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                    // Both buttons dismiss the dialog first, and only the confirm button submits.
                    if (DialogAction.POSITIVE.equals(which)) {
                        submitRepair();
                    }
                    return false;
                }
            }, true);
        }
    }

    /**
     * Checks run in a fixed order (item, description, time, phone presence, phone format), and
     * only the first failure's toast is shown. The message text is not checked, so it may be
     * empty.
     */
    private boolean validateInput() {
        boolean dataValid = false;
        // A label still showing the placeholder counts as not picked, the same as empty text.
        if (NumberFormatUtils.isEmpty(repairItemName) || getString(R.string.life_service_please_select).equals(repairItemName)) {
            showToast(R.string.life_service_repair_item_empty);
        } else if (NumberFormatUtils.isEmpty(repairDescriptionName) || getString(R.string.life_service_please_select).equals(repairDescriptionName)) {
            showToast(R.string.life_service_repair_item_description_empty);
        } else if (NumberFormatUtils.isEmpty(appointTimeText)) {
            showToast(R.string.life_service_appoint_time_empty);
        } else if (NumberFormatUtils.isEmpty(phone)) {
            showToast(R.string.life_service_appoint_mobile_empty);
        } else if (!NumberFormatUtils.isMobileNo(phone)) {
            showToast(R.string.account_phone_no_is_error);
        } else {
            dataValid = true;
        }
        return dataValid;
    }

    /**
     * Posts the form with the stored codes and the picked time value. The progress dialog opened
     * here is closed in both callbacks.
     */
    private void submitRepair() {
        showProgressDialog(true);
        Map<String, String> params = new HashMap<>();
        params.put("house_code", houseCode);
        params.put("room_id", roomId);
        params.put("apply_mobile", phone);
        params.put("description", message);
        params.put("repair_item", repairItemName);
        params.put("repair_item_code", repairItemCode);
        params.put("apply_description", repairDescriptionName);
        params.put("apply_description_code", repairDescriptionCode);
        params.put("appoint_time", String.valueOf(appointTime));
        ApiClient.postForm("app/repair/add_apply.do", params, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                dismissProgress();
                // Sets the static flag on LifeServiceFragment before finish closes this screen; no
                // result Intent is set.
                LifeServiceFragment.needsRefresh = true;
                finish();
            }

            @Override
            public void onError(String msg) {
                dismissProgress();
                // On error the form stays filled, so the user can submit again.
                showToast(msg);
            }
        });
    }

    @Override
    protected boolean isToolbarVisible() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_repairs;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Read once here and sent unchanged by submitRepair.
        houseCode = SpHelper.get("SHARED_CHOSEN_HOUSE_CODE", "");
        roomId = SpHelper.get("SHARED_CHOSEN_ROOM_ID", "");

        selectedImageList = new ArrayList<>();

        repairItems = new ArrayList<>();
        repairDescriptions = new ArrayList<>();

        // Each adapter is built on the list that the load and pick code later mutates in place.
        imagePickerAdapter = new PictureAdapter(this, selectedImageList);

        repairItemAdapter = new RepairItemAdapter(repairItems, tvLifeServiceSelect1);
        repairDescriptionAdapter = new RepairDescriptionAdapter(repairDescriptions, tvLifeServiceSelect2);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        LinearLayoutManager imageManager = new LinearLayoutManager(this);
        imageManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvImagePicker.setLayoutManager(imageManager);
        rvImagePicker.setAdapter(imagePickerAdapter);

        // All six clickable views share this activity as listener, and onClick routes them by view
        // id.
        ivLifeServiceClose.setOnClickListener(this);
        llLifeServiceAppointmentTime.setOnClickListener(this);
        ivLifeServiceAddImg1.setOnClickListener(this);
        btnLifeServiceSubmit.setOnClickListener(this);
        repairItemToggle.setOnClickListener(this);
        repairDescriptionToggle.setOnClickListener(this);

        // The phone field starts with the last login phone and stays editable.
        etLifeServiceReservedPhone.setText(LoginManager.getLastLoginPhone());
    }

    @Override
    protected int getTitleRes() {
        return R.string.life_service;
    }

    /**
     * selectedImageList accumulates across picks; only each pick's images are handed to addPhotos,
     * which already holds the earlier ones.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 188:
                    List<b_2> imagePickerList = com.luck.picture.lib.b_2.a(data);
                    // Only a non-empty result is appended and makes the image strip visible.
                    if (imagePickerList != null && imagePickerList.size() > 0) {
                        selectedImageList.addAll(imagePickerList);
                        rvImagePicker.setVisibility(View.VISIBLE);
                    }
                    imagePickerAdapter.addPhotos(imagePickerList);
                    imagePickerAdapter.notifyDataSetChanged();

                    // Once the adapter reports three or more items the add button is hidden, and
                    // nothing in this class shows it again.
                    if (imagePickerAdapter.getItemCount() >= 3) {
                        ivLifeServiceAddImg1.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_life_service_close:
                finish();
                break;
            case R.id.ll_life_service_appointment_time:
                pickAppointTime();
                break;
            case R.id.iv_life_service_add_img_1:
                pickImages();
                break;
            case R.id.btn_life_service_submit:
                submitClicked();
                break;
            case R.id.ll_life_service_repair_item_select_1:
                toggleRepairItemPopup();
                break;
            case R.id.ll_life_service_repair_item_select_2:
                toggleRepairDescriptionPopup();
                break;
        }
    }
}
