/*
 * Drives the tenant home screen: it fetches the room list, picks which room to show, and fills the
 * header, the next-bill panel and the key button from follow-up requests. loadData and the
 * swipe-to-refresh gesture both start at loadRooms, whose result goes to restoreChosenRoom; that
 * either shows the empty layout, binds a room directly, or fetches the saved room's detail first.
 * bindRoom copies the room into fields, saves the room, lease and house ids through SpHelper, then
 * starts loadNextBill and loadLocks, whose callbacks render the pay status and the key button. The
 * room and bill-detail lists are shared with their adapters and, like the lock list, are cleared
 * and refilled in place. Two boolean flags track whether the next tap opens the house popup or
 * expands the bill details.
 */
package cn.pelmeno.plus.controllers.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.a.a.ActivityNavigator;
import cn.a.a.BaseFragment;
import cn.a.a.ViewInject;
import cn.a.a.a.SpHelper;
import cn.pelmeno.plus.R;
import cn.pelmeno.plus.adapter.OnItemClickListener;
import cn.pelmeno.plus.adapter.RentBillDetailAdapter;
import cn.pelmeno.plus.adapter.RoomAdapter;
import cn.pelmeno.plus.controllers.activity.home.ContractDetailsActivity;
import cn.pelmeno.plus.controllers.activity.home.KeyVerifyActivity;
import cn.pelmeno.plus.controllers.activity.home.LockIntroductionActivity;
import cn.pelmeno.plus.controllers.activity.home.MyBillActivity;
import cn.pelmeno.plus.model.bean.CurrentBillBean;
import cn.pelmeno.plus.model.bean.LockBean;
import cn.pelmeno.plus.model.bean.RentBillDetailBean;
import cn.pelmeno.plus.model.bean.RoomBean;
import cn.pelmeno.plus.model.network.ApiClient;
import cn.pelmeno.plus.model.network.BaseResponse;
import cn.pelmeno.plus.model.network.ResponseCallback;
import cn.pelmeno.plus.util.AppConstants;
import cn.pelmeno.plus.util.NumberFormatUtils;
import cn.pelmeno.plus.widget.DimmingPopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import retrofit2.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Home page fragment.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * UI fields
     */
    @ViewInject(R.id.home_swipe_layout) private SwipeRefreshLayout swipeLayout;
    @ViewInject(R.id.rl_no_house_layout) private RelativeLayout noHouseLayout;
    @ViewInject(R.id.ll_have_houses_layout) private LinearLayout haveHousesLayout;
    @ViewInject(R.id.tv_home_title) private TextView titleView;
    @ViewInject(R.id.tv_home_room_no) private TextView roomNoView;
    @ViewInject(R.id.tv_home_house_address) private TextView addressView;
    @ViewInject(R.id.iv_home_show_house_list) private ImageView houseListToggle;
    @ViewInject(R.id.iv_home_contract) private ImageView contractButton;
    @ViewInject(R.id.tv_home_steward) private TextView stewardView;
    @ViewInject(R.id.tv_home_renter_bill) private TextView renterBillView;
    @ViewInject(R.id.rl_home_wait_to_date_wait) private RelativeLayout waitToPayLayout;
    @ViewInject(R.id.tv_home_wait_to_pay_date) private TextView waitToPayDateView;
    @ViewInject(R.id.tv_home_wait_to_pay_count) private TextView waitToPayCountView;
    @ViewInject(R.id.tv_home_pay_status) private TextView payStatusView;
    @ViewInject(R.id.tv_home_pay_days_below) private TextView payDaysBelowView;
    @ViewInject(R.id.tv_home_pay_details) private TextView payDetailsView;
    @ViewInject(R.id.rv_home_pay_details) private RecyclerView payDetailsRecycler;

    @ViewInject(R.id.tv_lock_introduction) private TextView lockIntroView;
    @ViewInject(R.id.tv_home_no_key) private TextView noKeyView;
    @ViewInject(R.id.btn_home_get_key) private Button getKeyButton;

    @ViewInject(R.id.home_view_transparent) private View transparentView;
    /**
     * Chevron icons whose bounds are set in initViews, because setCompoundDrawables draws a
     * drawable only at the bounds it already has.
     */
    Drawable detailsUpIcon;
    Drawable detailsDownIcon;
    Drawable houseListUpIcon;
    Drawable houseListDownIcon;
    /**
     * Holds the most recently shown house popup; a new one is built on each show, and this
     * reference lets toggleHouseList and onDestroyView dismiss it.
     */
    PopupWindow popupWindow;

    /**
     * Whether the next toggle click shows the house list popup.
     */
    private boolean nextClickShowsPopup = true;

    /**
     * Whether the next toggle click expands the payment details.
     */
    private boolean nextClickExpandsDetails = true;

    /***************************
     * Classes and fields for business
     */
    private String roomId;
    /**
     * Copied from the current room in bindRoom; the click handlers and follow-up requests read
     * these instead of the room object, except openContract and the room-name line in
     * showHeaderInfo.
     */
    private String houseNo;
    private RoomBean room;
    private String leaseId;
    private String leaseCreatedByName;
    private String leaseCreatedByPhone;
    private String address;
    private String regionName;
    private String kind;
    private String rentType;

    private String houseName;
    private String communityName;

    /**
     * Room adapter for the house list.
     */
    private List<RoomBean> rooms;
    private RoomAdapter roomAdapter;

    /**
     * 当期视为账单，可能对应多笔流水。
     */
    private String billStatus;
    /**
     * Whole days from now until the bill time, computed in loadNextBill; negative once the bill
     * time has passed.
     */
    private int daysToBill;
    private String amountText;
    private List<RentBillDetailBean> billDetails;
    private RentBillDetailAdapter billAdapter;

    /**
     * 门锁绑定信息
     */
    private String lockJson;
    /**
     * lockJson keeps the raw JSON of the last successful lock answer so it can be handed to
     * KeyVerifyActivity unchanged; lockList is the parsed form used to choose the key button's
     * text.
     */
    private List<LockBean> lockList;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initViews() {
        detailsUpIcon = getResources().getDrawable(R.mipmap.home_details_up);
        detailsUpIcon.setBounds(0, 0, detailsUpIcon.getMinimumWidth(), detailsUpIcon.getMinimumHeight());
        detailsDownIcon = getResources().getDrawable(R.mipmap.home_details_down);
        detailsDownIcon.setBounds(0, 0, detailsDownIcon.getMinimumWidth(), detailsDownIcon.getMinimumHeight());
        houseListUpIcon = getResources().getDrawable(R.mipmap.home_house_list_btn_bold_up);
        houseListUpIcon.setBounds(0, 0, houseListUpIcon.getMinimumWidth(), houseListUpIcon.getMinimumHeight());
        houseListDownIcon = getResources().getDrawable(R.mipmap.home_house_list_btn_bold_down);
        houseListDownIcon.setBounds(0, 0, houseListDownIcon.getMinimumWidth(), houseListDownIcon.getMinimumHeight());

        // The down chevron matches nextClickShowsPopup starting as true, meaning the list is closed.
        houseListToggle.setImageDrawable(houseListDownIcon);
        houseListToggle.setOnClickListener(this);
        contractButton.setOnClickListener(this);
        renterBillView.setOnClickListener(this);
        payDetailsView.setOnClickListener(this);
        lockIntroView.setOnClickListener(this);
        getKeyButton.setOnClickListener(this);
        stewardView.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        payDetailsRecycler.setLayoutManager(layoutManager);
        // Attaches billAdapter as it stands now; it is assigned in initData, so that call has to
        // come before this one for the recycler to get an adapter.
        payDetailsRecycler.setAdapter(billAdapter);

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull repeats the whole chain from the room list down; loadRooms stops the
                // spinner on both success and error.
                loadRooms();
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Null checks keep lists that already exist, so existing contents survive a repeat call;
        // the adapters below are still rebuilt around those same list objects.
        if (rooms == null) {
            rooms = new ArrayList<>();
        }
        if (billDetails == null) {
            billDetails = new ArrayList<>();
        }
        if (lockList == null) {
            lockList = new ArrayList<>();
        }

        // Both adapters wrap the very lists that later callbacks clear and refill, so
        // notifyDataSetChanged is enough to redraw them.
        billAdapter = new RentBillDetailAdapter(billDetails, 1);
        roomAdapter = new RoomAdapter(rooms);
    }

    @Override
    protected void loadData() {
        // The dialog stays up until one of the request callbacks further down the chain calls
        // dismissProgress.
        showProgressDialog(true);
        loadRooms();
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.home);
    }

    /**
     * Show the house list popup.
     */
    private void showRoomPopup() {
        transparentView.setVisibility(View.VISIBLE);

        // Construct popup window view.
        View contentView = getLayoutInflater().inflate(R.layout.room_item_list, null);
        // Reassigning the field here means only the newest popup can be dismissed through it.
        popupWindow = new DimmingPopupWindow(getActivity());
        popupWindow.setWidth((int) getResources().getDimension(R.dimen.popup_window_select_width));
        popupWindow.setContentView(contentView);
        // Outside touches can close the popup, which runs the dismiss listener below to restore
        // the down chevron and hide the dimming overlay.
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(titleView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Set house list toggle icon to down chevron.
                houseListToggle.setImageDrawable(houseListDownIcon);
                transparentView.setVisibility(View.GONE);
            }
        });

        RecyclerView roomRecycler = contentView.findViewById(R.id.rv_room_item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        roomRecycler.setLayoutManager(layoutManager);
        roomRecycler.setAdapter(roomAdapter);

        // The listener is installed again on every show, replacing the previous one on the shared
        // roomAdapter.
        roomAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showProgressDialog(true);
                room = rooms.get(position);
                roomId = room.getRoom_id();
                houseNo = room.getHouse_no();

                // Saved before the detail request so the choice is already stored even if that
                // request fails; bindRoom saves the ids again once the detail arrives.
                SpHelper.put("SHARED_CHOSEN_ROOM_ID", roomId);
                SpHelper.put("SHARED_CHOSEN_HOUSE_CODE", houseNo);
                // Flag the room change.
                LifeServiceFragment.needsRefresh = true;

                // The detail request goes out first; dismissing the popup afterwards runs its
                // dismiss listener, which also resets the chevron.
                loadRoomDetail();
                popupWindow.dismiss();
                transparentView.setVisibility(View.GONE);
                nextClickShowsPopup = true;
            }
        });
    }

    /**
     * Load room (house) list.
     */
    private void loadRooms() {
        // The list request carries no parameters.
        Map parameters = new HashMap();
        ApiClient.postForm("app/room/list.do", parameters, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                swipeLayout.setRefreshing(false);
                // getData() is turned back into JSON and reparsed with a TypeToken so Gson can
                // build a typed List<RoomBean> despite generic erasure.
                String roomListJson = new Gson().toJson(response.body().getData());
                Type type = new TypeToken<List<RoomBean>>() {}.getType();
                List<RoomBean> loadedRooms = new Gson().fromJson(roomListJson, type);
                // A null parse leaves the previous rooms in place, so restoreChosenRoom then works
                // on the old list.
                if (loadedRooms != null) {
                    rooms.clear();
                    rooms.addAll(loadedRooms);
                    roomAdapter.setRooms(rooms);
                    roomAdapter.notifyDataSetChanged();
                }

                restoreChosenRoom();
            }

            @Override
            public void onError(String message) {
                dismissProgress();
                showToast(message);
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Restore chosen room details if house(room) list is not empty.
     */
    private void restoreChosenRoom() {
        // Get chosen room id.
        String chosenRoomId = SpHelper.get("SHARED_CHOSEN_ROOM_ID", null);
        // Example: 0 rooms shows the empty layout, 1 room binds it and hides the toggle, 3 rooms
        // bind the saved room if one is stored, otherwise the first.
        int size = rooms.size();
        if (size == 0) { // No house to manage.
            dismissProgress();
            noHouseLayout.setVisibility(View.VISIBLE);
            haveHousesLayout.setVisibility(View.GONE);
            // Clear shared data.
            SpHelper.put("SHARED_CHOSEN_ROOM_ID", "");
            SpHelper.put("SHARED_CHOSEN_LEASE_ID", "");
            SpHelper.put("SHARED_CHOSEN_HOUSE_CODE", "");
        } else if (size == 1) {
            noHouseLayout.setVisibility(View.GONE);
            haveHousesLayout.setVisibility(View.VISIBLE);
            // With a single room there is nothing to switch to, so the popup toggle is hidden.
            houseListToggle.setVisibility(View.GONE);
            room = rooms.get(0);
            // The progress dialog is not dismissed on this path; the bill and lock callbacks
            // started by bindRoom dismiss it.
            bindRoom();
        } else {
            noHouseLayout.setVisibility(View.GONE);
            haveHousesLayout.setVisibility(View.VISIBLE);
            houseListToggle.setVisibility(View.VISIBLE);
            if (NumberFormatUtils.isEmpty(chosenRoomId)) {
                room = rooms.get(0);
                bindRoom();
            } else {
                // The saved id may no longer be valid. If so, loadRoomDetail gets
                // AppConstants.roomInvalidCode, clears the saved id and reloads the list, and this method
                // then takes the first room.
                roomId = chosenRoomId;
                loadRoomDetail();
            }
        }
    }

    /**
     * Load room details.
     */
    private void loadRoomDetail() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("room_id", roomId);
        ApiClient.postForm("app/room/view.do", parameters, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                // On success the detail replaces the list entry as the bound room; a null parse
                // leaves the screen as it was.
                dismissProgress();
                swipeLayout.setRefreshing(false);

                String roomDetailJson = new Gson().toJson(response.body().getData());
                RoomBean roomDetail = new Gson().fromJson(roomDetailJson, RoomBean.class);
                if (roomDetail != null) {
                    room = roomDetail;
                    bindRoom();
                }
            }

            @Override
            public void onError(String message) {
                // Business errors also come here first; onBusinessError then shows their message.
                dismissProgress();
                swipeLayout.setRefreshing(false);
            }

            @Override
            public void onBusinessError(String code, String message) {
                dismissProgress();
                showToast(message);
                // An invalid-room code restarts from the list with the saved ids cleared;
                // restoreChosenRoom then falls back to the first room, and loadRooms will stop the
                // refresh spinner.
                if (AppConstants.roomInvalidCode.equalsIgnoreCase(code)) {
                    // Clear shared data.
                    SpHelper.put("SHARED_CHOSEN_ROOM_ID", "");
                    SpHelper.put("SHARED_CHOSEN_LEASE_ID", "");
                    SpHelper.put("SHARED_CHOSEN_HOUSE_CODE", "");
                    loadRooms();
                } else {
                    // For other business errors nothing is reloaded, so only the spinner needs
                    // stopping here.
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Bind room to UI.
     */
    private void bindRoom() {
        // Rent related fields.
        leaseId = room.getLease_id();
        // roomId and houseNo are refreshed from the bound room, which may be a fuller detail
        // object than the list entry picked earlier.
        roomId = room.getRoom_id();
        houseNo = room.getHouse_no();
        kind = room.getKind();
        rentType = room.getRent_type();

        // Stored each time a room is bound so the next loadRooms, here or after a restart, can
        // restore this room through restoreChosenRoom.
        SpHelper.put("SHARED_CHOSEN_ROOM_ID", roomId);
        SpHelper.put("SHARED_CHOSEN_LEASE_ID", leaseId);
        SpHelper.put("SHARED_CHOSEN_HOUSE_CODE", houseNo);

        // Steward and address fields.
        leaseCreatedByName = room.getLease_created_by_name();
        leaseCreatedByPhone = room.getLease_created_by_phone();
        address = room.getAddress();
        regionName = room.getRegion_name();

        // Lock related fields.
        houseName = room.getHouse_name();
        communityName = room.getCommunity_name();

        // The header is drawn at once from fields, while the bill and lock requests run side by
        // side; either may finish first, and each dismisses the progress dialog.
        showHeaderInfo();
        loadNextBill();
        loadLocks();
    }

    /**
     * Load next bill to be paid.
     */
    private void loadNextBill() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("lease_id", leaseId);
        ApiClient.postForm("app/bill/next_bill.do", parameters, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                dismissProgress();
                String nextBillJson = new Gson().toJson(response.body().getData());
                CurrentBillBean nextBill = new Gson().fromJson(nextBillJson, CurrentBillBean.class);
                // Each answer replaces the shown details; a missing or empty list leaves none.
                billDetails.clear();
                if (nextBill != null) {
                    billStatus = nextBill.getStatus();
                    // The amount is kept as text for showPayStatus, which formats it for display.
                    amountText = String.valueOf(nextBill.getAmount());
                    // Calculate days to bill time.
                    Long currentTimeMillis = System.currentTimeMillis();
                    Long billTime = nextBill.getBill_time();
                    // Long division truncates toward zero: a bill time 2.5 days ahead gives
                    // 216,000,000 / 86,400,000 = 2, and one 12 hours past gives -43,200,000 /
                    // 86,400,000 = 0, so the today branch in showPayStatus is taken.
                    daysToBill = (int) ((billTime - currentTimeMillis) / DateUtils.DAY_IN_MILLIS);

                    List<RentBillDetailBean> billDetailList = nextBill.getDetails();
                    if (billDetailList != null && billDetailList.size() > 0) {
                        billDetails.addAll(billDetailList);
                    }
                } else {
                    // No bill: nothing is owed.
                    billStatus = null;
                    amountText = "0";
                }
                // The adapter is handed the same list it already wraps, after it was refilled
                // above.
                billAdapter.setDetails(billDetails);
                billAdapter.notifyDataSetChanged();
                showPayStatus();
            }

            @Override
            public void onError(String message) {
                dismissProgress();
                swipeLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Show house and steward info (consisting one part of header view). The other part is pay
     * status info.
     */
    private void showHeaderInfo() {
        titleView.setText(address);
        addressView.setText(regionName);

        // Show room name only for some room kinds and rent types.
        if ("2".equals(kind) || ("1".equals(kind) && "0".equals(rentType))) {
            roomNoView.setVisibility(View.VISIBLE);
            roomNoView.setText(room.getRoom_name());
        } else {
            roomNoView.setVisibility(View.GONE);
        }

        // Quote the first letter from real name.
        if (!NumberFormatUtils.isEmpty(leaseCreatedByName)) {
            // The field is overwritten with its first character; bindRoom reloads the full name
            // from the room before each call, so repeated binds do not shorten it further. An
            // empty name leaves the previous steward text untouched.
            leaseCreatedByName = leaseCreatedByName.substring(0, 1);
            stewardView.setText(leaseCreatedByName + "管家");
        }
    }

    /**
     * Show pay status header info (consisting one part of header view). The other part is
     * steward info.
     */
    private void showPayStatus() {
        // An answer that comes after the activity was recreated finds this fragment detached,
        // without resources to read its texts from.
        if (!isAdded()) {
            return;
        }
        // The amount line is set for every status, so with no bill it reads the "0" set in
        // loadNextBill.
        waitToPayCountView.setText("¥" + NumberFormatUtils.stripTrailingZeros(amountText));

        // Only status "1" counts as unpaid here; every other value, including the null set when
        // there is no bill, shows the paid text and hides the waiting-to-pay block.
        if ("1".equals(billStatus)) {
            waitToPayLayout.setVisibility(View.VISIBLE);
            if (daysToBill == 0) {
                payDaysBelowView.setVisibility(View.GONE);
                waitToPayDateView.setText(getString(R.string.home_should_pay_today));
            } else if (daysToBill < 0) {
                payDaysBelowView.setVisibility(View.VISIBLE);
                payDaysBelowView.setText(getString(R.string.home_within_time_limit));
                // Example: daysToBill of -3 shows "3" with the day suffix under the time-limit
                // label.
                waitToPayDateView.setText(Math.abs(daysToBill) + "天");
            } else {
                payDaysBelowView.setVisibility(View.VISIBLE);
                payDaysBelowView.setText(getString(R.string.home_will_pay_day));
                waitToPayDateView.setText(daysToBill + "天");
            }

            payStatusView.setText("待支付");
        } else {
            waitToPayLayout.setVisibility(View.GONE);
            payStatusView.setText("已支付");
        }
    }

    /**
     * Toggle payment details visibility.
     */
    private void togglePayDetails() {
        // nextClickExpandsDetails is true when the next click should expand, so the view is shown here and
        // the flag is flipped for the next collapse.
        if (nextClickExpandsDetails) {
            payDetailsRecycler.setVisibility(View.VISIBLE);
            // Set pay detail toggle to up chevron.
            payDetailsView.setCompoundDrawables(null, null, detailsUpIcon, null);
            nextClickExpandsDetails = false;
        } else {
            payDetailsRecycler.setVisibility(View.GONE);
            // Set pay detail toggle to down chevron.
            payDetailsView.setCompoundDrawables(null, null, detailsDownIcon, null);
            nextClickExpandsDetails = true;
        }
    }

    /**
     * Get home lock info by lease.
     */
    private void loadLocks() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("lease_id", leaseId);
        ApiClient.postForm("app/lock/list.do", parameters, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(Response<BaseResponse> response) {
                dismissProgress();
                // Stored before parsing so onGetKeyClicked can pass the exact JSON on; a failed
                // request clears lockList but leaves this string as it was.
                lockJson = new Gson().toJson(response.body().getData());

                Type type = new TypeToken<List<LockBean>>() {}.getType();
                List<LockBean> loadedLocks = new Gson().fromJson(lockJson, type);
                lockList.clear();
                if (loadedLocks != null) {
                    lockList.addAll(loadedLocks);
                }
                updateKeyButton();
            }

            @Override
            public void onError(String message) {
                dismissProgress();
                swipeLayout.setRefreshing(false);
                // On failure the lock list is emptied, so the key button falls back to calling the
                // steward.
                lockList.clear();
                updateKeyButton();
            }

        });

    }

    /**
     * Update key button based on lock list.
     */
    private void updateKeyButton() {
        // Same guard as in showPayStatus: getString needs the fragment to be attached.
        if (!isAdded()) {
            return;
        }
        if (lockList.size() == 0) {
            noKeyView.setVisibility(View.VISIBLE);
            getKeyButton.setText(getString(R.string.home_call_steward));
        } else {
            noKeyView.setVisibility(View.GONE);
            getKeyButton.setText(getString(R.string.home_set_pwd));
        }
    }

    /**
     * Respond on get key click.
     */
    private void onGetKeyClicked() {
        // Check if lock list is empty.
        if (lockList.size() == 0) {
            // With no locks the button reads as a call to the steward, and the tap does that.
            dialSteward();
        } else {
            Bundle bundle = new Bundle();
            // KeyVerifyActivity receives the raw lock JSON and the room details as strings under
            // these bundle keys.
            bundle.putString("BUNDLE_LOCK_LIST", lockJson);
            bundle.putString("BUNDLE_LEASE_ID", leaseId);
            bundle.putString("BUNDLE_ROOM_KIND", kind);
            bundle.putString("BUNDLE_HOUSE_NAME", houseName);
            bundle.putString("BUNDLE_COMMUNITY_NAME", communityName);
            ActivityNavigator.startActivityWithExtras(getActivity(), KeyVerifyActivity.class, bundle);
        }
    }

    /**
     * Show or hide the house list popup window.
     */
    private void toggleHouseList() {
        // nextClickShowsPopup is true when the next click should open the popup, so it is set false here
        // before showing.
        if (nextClickShowsPopup) {
            // Set house list toggle to bold up icon.
            houseListToggle.setImageDrawable(houseListUpIcon);
            nextClickShowsPopup = false;

            showRoomPopup();
        } else {
            // Closes the popup only if it is still on screen, then re-arms the flag so the next
            // tap opens it again.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            nextClickShowsPopup = true;
        }
    }

    /**
     * Dial the steward's phone.
     */
    private void dialSteward() {
        Intent dial = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        dial.setData(Uri.parse("tel:" + leaseCreatedByPhone));
        startActivity(dial);
    }

    /**
     * Open contract page.
     */
    private void openContract() {
        Bundle bundle = new Bundle();
        // The page address carries region, address and lease id taken straight from the bound
        // room, each passed through Uri.encode so spaces and other reserved characters are
        // percent-encoded.
        bundle.putString("BUNDLE_CONTRACT_DETAILS_URL",
                "https://app.homerent.example/h5_contractInfo.html" + "?region_name=" + Uri.encode(room
                        .getRegion_name()) + "&address=" + Uri.encode(room.getAddress()) + "&lease_id=" +
                        Uri.encode(room.getLease_id()));
        ActivityNavigator.startActivityWithExtras(getActivity(), ContractDetailsActivity.class, bundle);
    }

    /**
     * Open my bill page.
     */
    private void openBills() {
        Bundle bundle = new Bundle();
        // Only the lease id is passed; the bill page works from that.
        bundle.putString("BUNDLE_LEASE_ID", leaseId);
        ActivityNavigator.startActivityWithExtras(getActivity(), MyBillActivity.class, bundle);
    }

    /**
     * Respond when click event.
     */
    @Override
    public void onClick(View v) {
        // Each id here matches a view given this fragment as click listener in initViews.
        switch (v.getId()) {
            // 查看我的合同
            case R.id.iv_home_contract:
                openContract();
                break;
            // 查看我的账单
            case R.id.tv_home_renter_bill:
                openBills();
                break;
            // 拨打管家电话。
            case R.id.tv_home_steward:
                dialSteward();
                break;
            case R.id.iv_home_show_house_list: // 更改房屋列表显示状态
                toggleHouseList();
                break;
            case R.id.tv_home_pay_details: // 更改缴费详情显示状态
                togglePayDetails();
                break;
            case R.id.tv_lock_introduction:
                ActivityNavigator.startActivity(getActivity(), LockIntroductionActivity.class);
                break;
            case R.id.btn_home_get_key: // 获取钥匙
                onGetKeyClicked();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a popup anchored to titleView so it is not left on screen after the fragment's
        // views are torn down.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
