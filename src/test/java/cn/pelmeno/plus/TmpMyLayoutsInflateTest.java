package cn.pelmeno.plus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpMyLayoutsInflateTest {
  @Test
  public void inflateAll() {
    Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    LayoutInflater inf = LayoutInflater.from(ctx);
    int[] ids = {R.layout.fragment_home, R.layout.room_item_list, R.layout.fragment_life_service,
      R.layout.activity_key_verify, R.layout.activity_key_edit, R.layout.activity_my_bill,
      R.layout.activity_lock_introduction, R.layout.activity_contract_details,
      R.layout.activity_electric_charge, R.layout.activity_electric_charge_detail,
      R.layout.activity_repairs_history, R.layout.activity_new_repairs, R.layout.repairs_item_list,
      R.layout.repairs_item_list_2, R.layout.edit_pwd_layout, R.layout.fragment_outer_door_lock,
      R.layout.life_service_repairs_item, R.layout.adapter_repair_history_item, R.layout.bill_rent_item,
      R.layout.current_rent_bill_details_item, R.layout.rent_bill_details_item, R.layout.room_item,
      R.layout.repairs_item, R.layout.repairs_picture_item, R.layout.bill_electric_item};
    for (int id : ids) {
      View v = inf.inflate(id, new FrameLayout(ctx), false);
      v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
      System.out.println("OK " + ctx.getResources().getResourceEntryName(id) + " " + v.getClass().getSimpleName());
    }
    int[] dr = {android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_call, android.R.drawable.ic_menu_add, android.R.drawable.ic_menu_recent_history, android.R.drawable.ic_menu_close_clear_cancel, android.R.drawable.ic_menu_manage, android.R.drawable.checkbox_on_background};
    for (int d : dr) { System.out.println("DR " + ctx.getResources().getResourceEntryName(d)); System.out.println(" -> " + ctx.getResources().getDrawable(d)); }
    System.out.println("--- home again");
    inf.inflate(R.layout.fragment_home, new FrameLayout(ctx), false);
    System.out.println("--- sv");
    new android.widget.ScrollView(ctx);
    System.out.println("--- srl");
    new android.support.v4.widget.SwipeRefreshLayout(ctx);
    System.out.println("--- end");
    LinearLayout root = new LinearLayout(ctx);
    inf.inflate(R.layout.widget_repair_view, root, true);
    System.out.println("OK widget_repair_view children=" + root.getChildCount());
    View item = inf.inflate(R.layout.life_service_repairs_item, new FrameLayout(ctx), false);
    cn.pelmeno.plus.widget.RepairOrderView r = (cn.pelmeno.plus.widget.RepairOrderView) item.findViewById(R.id.repair_type);
    System.out.println("key=" + ((android.widget.TextView) r.findViewById(R.id.widget_repair_key)).getText());
  }
}
