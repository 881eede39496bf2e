/*
 * Callback that receives the clicked row's view and that row's adapter position.
 */
package cn.pelmeno.plus.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
