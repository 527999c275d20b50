/*
 * Shows a plain white list of strings inside the root from BaseDialogUtils; setItems supplies the
 * strings and the click listener. StringAdapter builds each row as a TextView whose background
 * switches between two plate drawables when pressed, and reuses rows through a ViewHolder stored
 * in the view's tag. The list's own divider and selector are removed, so the row backgrounds give
 * the only feedback when a row is pressed.
 */
package com.renvevex.billing.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvevex.billing.android.util.Consts;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

import java.util.List;

/**
 * A dialog which shows a list of strings to choose one from.
 */
public class RenvevexSingleChoiceDialog extends Dialog {

	Context mContext;
	ListView mListView;
	
	public RenvevexSingleChoiceDialog(Context context) {
		super(context);
		mContext = context;
		getWindow().getDecorView().setBackgroundResource(
		        android.R.color.transparent);
	    LinearLayout linearParent = BaseDialogUtils.getParentView(context);
	    
	    GradientDrawable gd = new GradientDrawable();
	    gd.setColor(Color.WHITE);
	    // The white GradientDrawable replaces the transparent background set by getParentView.
	    linearParent.setBackgroundDrawable(gd);
	    
	    mListView = new ListView(context);
		LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		listParams.setMargins(0, 0, 0, 0);
		mListView.setLayoutParams(listParams);
		mListView.setBackgroundResource(android.R.color.white);
		mListView.setDivider(null);
		// The cache colour hint matches the white background, so the list keeps the same colour
		// while scrolling.
		mListView.setCacheColorHint(Color.WHITE);
		// A transparent selector hides the list's own highlight, leaving each row's state drawable
		// to show presses.
		mListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mListView.setPadding(0, 0, 0, 0);
		linearParent.addView(mListView);
	    setContentView(linearParent);
	    setCancelable(true);
	}
	
	/**
	 * Each call installs a new adapter and listener, replacing any earlier list. The listener
	 * receives the tapped position as an index into items.
	 */
	public void setItems(List<String> items, AdapterView.OnItemClickListener onItemClickListener) {
		//Create the adapter
		mListView.setAdapter(new StringAdapter(mContext, items));
		mListView.setOnItemClickListener(onItemClickListener);
	}
	
	private static class StringAdapter extends ArrayAdapter<String> {
		private List<String> objects;
		private Context mContext;
		
		public StringAdapter(Context context, List<String> objects) {
			// The same list goes to ArrayAdapter, which uses it for the item count, and getView
			// reads it directly by position. getView builds each row itself instead of inflating
			// the layout passed here.
			super(context, android.R.layout.simple_list_item_1, objects);
			this.objects = objects;
			this.mContext = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			String text = this.objects.get(position);
	
			// A new row is built only when the list has no view to reuse; a reused view already
			// carries its holder in its tag.
			if (convertView == null) {
				// Prepare plate background area:
				int[] PRESSED = new int[]{ android.R.attr.state_pressed};
				int[] IDLE = new int[]{-android.R.attr.state_pressed};
				StateListDrawable plateBackgroundDrawable = new StateListDrawable(); 
				plateBackgroundDrawable.addState(IDLE, ResourceLoader.loadDrawable(mContext, "plate_bg"));
				plateBackgroundDrawable.addState(PRESSED, ResourceLoader.loadDrawable(mContext, "plate_hover"));
				plateBackgroundDrawable.addState(new int[]{}, ResourceLoader.loadDrawable(mContext, "plate_bg"));
			
				TextView contentTextView=new TextView(mContext);
				ListView.LayoutParams contentTextViewParams= new ListView.LayoutParams(ListView.LayoutParams.FILL_PARENT,ListView.LayoutParams.WRAP_CONTENT);
				contentTextView.setLayoutParams(contentTextViewParams);
				contentTextView.setId(Consts.CONTENT_VIEW_ID);
				// The text colour is set after the text appearance so that black overrides the
				// colour from the style.
				contentTextView.setTextAppearance(mContext, android.R.style.TextAppearance_Large);
				contentTextView.setTextColor(Color.BLACK);
				contentTextView.setGravity(Gravity.CENTER_VERTICAL);
				contentTextView.setShadowLayer(1, 0, 1, Color.WHITE);
				contentTextView.setBackgroundDrawable(plateBackgroundDrawable);
				// Adds 10 dp of left padding and caps the row at 30 dp high, both converted to
				// pixels for this display.
				contentTextView.setPadding(Utils.getPxFromDpi(mContext, 10),0,0,0);
				contentTextView.setMaxHeight(Utils.getPxFromDpi(mContext, 30));
				
				// Cache the TextView for easy access
				holder = new ViewHolder();
				holder.contentView = contentTextView;
				// The TextView is the whole row, so the holder points to the same view it is
				// attached to as a tag.
				convertView = holder.contentView;
				convertView.setTag(holder);
			} else {
				// Reuse the cached view holder
				holder = (ViewHolder)convertView.getTag();
			}

			// Bind the data efficiently with the holder
			holder.contentView.setText(text);
			
			return convertView;
		}
		
		/**
		 * Holds the row's TextView so a reused row needs no view lookup.
		 */
		static class ViewHolder {
			TextView contentView;
		}
	}
}
