package com.norratec.zxzmteacher.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * 不滚动的自定义列表控件（如 CustomGridView）的公共接口：由适配器一次铺开全部条目。
 */
public interface ICustomListView {

	/**
	 * 设置适配器并铺开条目
	 */
	void setAdapter(ListAdapter adapter);

	/**
	 * 按适配器当前数据重新铺开条目
	 */
	void notifyChange();

	void setOnItemClickListener(ItemClickListener listener);

	/**
	 * 条目点击回调
	 */
	interface ItemClickListener {
		/**
		 * @param parent   列表控件本身
		 * @param view     被点的条目
		 * @param position 条目位置
		 * @param obj      适配器的 getItem(position)
		 */
		void onItemClick(ViewGroup parent, View view, int position, Object obj);
	}
}
