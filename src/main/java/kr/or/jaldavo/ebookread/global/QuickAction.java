package kr.or.jaldavo.ebookread.global;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Option popup shown under (or, without room, over) the view it is anchored to: one row per
 * ActionItem, and a tap on a row tells the listener the row's position.
 */
public class QuickAction {
	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	/** Grows from the centre of the anchor; any other style drops down or up as there is room. */
	private static final int ANIM_GROW_FROM_CENTER = 3;

	private final Context context;
	private final PopupWindow window;
	private final LinearLayout track;
	private final List<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(LinearLayout.VERTICAL);
		track.setBackgroundColor(Color.WHITE);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		final int pos = items.size();
		items.add(item);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		TextView row = new TextView(context);
		row.setText(item.getTitle());
		row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		row.setTextColor(item.isSelected() ? Color.BLACK : Color.DKGRAY);
		row.setPadding(pad * 2, pad, pad * 2, pad);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(pos);
				}
			}
		});
		track.addView(row);
	}

	public void setAnimStyle(int animStyle) {
		window.setAnimationStyle(animStyle == ANIM_GROW_FROM_CENTER ? android.R.style.Animation_Dialog : -1);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	public void dismiss() {
		window.dismiss();
	}
}
