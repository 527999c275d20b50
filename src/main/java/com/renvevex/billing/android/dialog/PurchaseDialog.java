/*
 * Builds, in code, a translucent, cancelable purchase prompt: a bold title, a tappable combo-style
 * line holding the current prompt, and a row of Yes, Info and No buttons. Tapping the prompt line
 * opens a RenvevexSingleChoiceDialog with three priced items, and the chosen position rewrites the
 * text in mContentText. The three buttons share onClick, which reports to the owner activity, a
 * DialogParent, that the main buy page is finished. It also names the next step: the info page,
 * the wait page, or a cancel action.
 */
package com.renvevex.billing.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvevex.billing.android.spi.DialogParent;
import com.renvevex.billing.android.util.Consts;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * The buttons are kept as fields so onClick can compare the clicked view's id against each
	 * one.
	 */
	Button buttonInfo = null;
	Button buttonYes = null;
	Button buttonNo = null;
	/**
	 * Kept as a field because the chooser's item listener rewrites its text after construction.
	 */
	TextView mContentText;

	/**
	 * Reassigned from getOwnerActivity on every click rather than set once.
	 */
	DialogParent parent = null;

	/**
	 * Attached only to mContentText. A new chooser dialog is built on each tap, so selections are
	 * never carried between taps.
	 */
	private View.OnClickListener chooser = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			
			final RenvevexSingleChoiceDialog scd = new RenvevexSingleChoiceDialog(v.getContext());
			List<String> items = new ArrayList<String>();
			items.add("Iron sword - $0.99");
			items.add("Steel sword - $1.99");
			items.add("Ultra mega giga sword - $2.99");
			scd.setItems(items, new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The chooser is dismissed before the prompt is rewritten, so it closes
					// whatever the position.
					scd.dismiss();
					// The position maps to a prompt. For example, position 1 gives "Pay $1.99 for
					// Steel sword?", the same text set at construction. Any position outside 0 to
					// 2 leaves the text unchanged.
					switch(position)
					{
					case 0:
						mContentText.setText("Pay $0.99 for Iron sword?");
						break;
					case 1:
						mContentText.setText("Pay $1.99 for Steel sword?");
						break;
					case 2:
						mContentText.setText("Pay $2.99 for Ultra mega giga sword?");
						break;
						
					}
				}
			});
			scd.show();
		}
	};
	
	
	public PurchaseDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		LinearLayout linearParent = BaseDialogUtils.getParentView(context);

		final LinearLayout linearWrap = new LinearLayout(context);
		linearWrap.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams linearWrapParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linearWrap.setLayoutParams(linearWrapParams);

		ScrollView scrollView = new ScrollView(context);
		{
			FrameLayout.LayoutParams scViewParams = new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			scrollView.setLayoutParams(scViewParams);
		}
		RelativeLayout topPanel = new RelativeLayout(context);{
			LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			topPanel.setLayoutParams(params);
		}
		topPanel.setPadding(0, Utils.getPxFromDpi(context, 1), 0, Utils.getPxFromDpi(context, 1));
		linearWrap.setBackgroundDrawable(ResourceLoader.loadDrawable(context,
				"dialog_bg"));
		TextView titleTextView = new TextView(context);
		{
			LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			titleTextView.setLayoutParams(titleParams);
			titleTextView.setId(Consts.CAPTION_VIEW_ID);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// At most five lines keeps a long title from pushing the buttons down.
			titleTextView.setMaxLines(5);
			titleTextView.setTextColor(Color.parseColor("#FF303030"));
			titleTextView.setShadowLayer(1, 0, 1, Color.WHITE);
			titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
			titleTextView.setBackgroundDrawable(ResourceLoader.loadDrawable(context, "dialog_input"));
		}
		linearWrap.addView(titleTextView);
		final int[] PRESSED = new int[] { android.R.attr.state_pressed };
		final int[] IDLE = new int[] { -android.R.attr.state_pressed };
		// Same first-match order as the button drawables: not pressed gives "combo_bg", pressed
		// gives "combo_pressed", and the empty set is the fallback.
		StateListDrawable comboStateList = new StateListDrawable();
		comboStateList.addState(IDLE, ResourceLoader.loadDrawable(context, "combo_bg"));
		comboStateList.addState(PRESSED, ResourceLoader.loadDrawable(context, "combo_pressed"));
		comboStateList.addState(new int[] {}, ResourceLoader.loadDrawable(context, "combo_bg"));
		mContentText = new TextView(context);
		{
			LinearLayout.LayoutParams contentTextParams = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			contentTextParams.setMargins(0, Utils.getPxFromDpi(context, 15), 0, Utils.getPxFromDpi(context, 5));
			
			// The state-list background makes the prompt line look pressed while touched, like a
			// combo box.
			mContentText.setBackgroundDrawable(comboStateList);

			mContentText.setLayoutParams(contentTextParams);
			mContentText.setId(Consts.CONTENT_VIEW_ID);

			mContentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			mContentText.setTextColor(Color.BLACK);
			mContentText.setShadowLayer(1, 0, 1, Color.WHITE);
			
		
			mContentText.setOnClickListener(chooser);
			
		}
		linearWrap.addView(mContentText);
		LinearLayout linearButtons = new LinearLayout(context);
		{
		    linearButtons.setOrientation(LinearLayout.HORIZONTAL);
		    LinearLayout.LayoutParams linearButtonParams = new LinearLayout.LayoutParams(
			    LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		    linearButtons.setLayoutParams(linearButtonParams);
		    linearButtons.setPadding(0, Utils.getPxFromDpi(context, 3), 0, 0);
		}

		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(IDLE, ResourceLoader.loadDrawable(context,
				"left_btn"));
		stateListDrawable.addState(PRESSED, ResourceLoader.loadDrawable(
				context, "left_btn_pressed"));
		stateListDrawable.addState(new int[] {}, ResourceLoader.loadDrawable(
				context, "left_btn"));

		// One params object shared by all three buttons. Equal widths and weights split the row
		// into three equal columns.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				10, LinearLayout.LayoutParams.WRAP_CONTENT, 10);

		buttonYes = new Button(context);
		buttonYes.setLayoutParams(buttonParams);
		buttonYes.setText("Yes");
		buttonYes.setBackgroundDrawable(stateListDrawable);
		buttonYes.setTextColor(Color.WHITE);
		buttonYes.setShadowLayer(1, 0, 1, Color.BLACK);
		buttonYes.setId(Consts.BUTTON_YES_ID);
		buttonYes.setOnClickListener(this);

		stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(IDLE, ResourceLoader.loadDrawable(context,
				"middle_btn"));
		stateListDrawable.addState(PRESSED, ResourceLoader.loadDrawable(
				context, "middle_btn_pressed"));
		stateListDrawable.addState(new int[] {}, ResourceLoader.loadDrawable(
				context, "middle_btn"));

		buttonInfo = new Button(context);
		buttonInfo.setLayoutParams(buttonParams);
		buttonInfo.setText("Info");
		buttonInfo.setBackgroundDrawable(stateListDrawable);
		buttonInfo.setTextColor(Color.WHITE);
		buttonInfo.setShadowLayer(1, 0, 1, Color.BLACK);
		buttonInfo.setId(Consts.BUTTON_INFO_ID);
		buttonInfo.setOnClickListener(this);

		stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(IDLE, ResourceLoader.loadDrawable(context,
				"right_btn"));
		stateListDrawable.addState(PRESSED, ResourceLoader.loadDrawable(context,
				"right_btn_pressed"));
		stateListDrawable.addState(new int[] {}, ResourceLoader
				.loadDrawable(context, "right_btn"));

		buttonNo = new Button(context);
		buttonNo.setLayoutParams(buttonParams);
		buttonNo.setText("No");
		buttonNo.setBackgroundDrawable(stateListDrawable);
		buttonNo.setTextColor(Color.WHITE);
		buttonNo.setShadowLayer(1, 0, 1, Color.BLACK);
		buttonNo.setId(Consts.BUTTON_NO_ID);
		buttonNo.setOnClickListener(this);

		linearButtons.addView(buttonYes);
		linearButtons.addView(buttonInfo);
		linearButtons.addView(buttonNo);

		
		linearWrap.addView(linearButtons);
		
		linearParent.addView(linearWrap);
		setContentView(linearParent);

		// The title and initial prompt are set after the content view, on views that are already
		// attached.
		setCancelable(true);
		titleTextView.setText("Top Eleven Credits");
		mContentText.setText("Pay $1.99 for Steel sword?");
	}

	@Override
	public void onClick(View v) {
		// The ids come from Consts. If two button ids were equal, the first matching branch would
		// win. Clicks from mContentText never reach here, since it uses chooser.
		parent = (DialogParent) getOwnerActivity();

		// The info button leaves this dialog open; yes and no close it.
		if (v.getId() == buttonInfo.getId()) {
			parent.onDialogFinished(Consts.MAIN_BUY_PAGE_DIALOG_ID, Consts.INFO_PAGE_DIALOG_ID);
		} else if (v.getId() == buttonYes.getId()) {
			parent.onDialogFinished(Consts.MAIN_BUY_PAGE_DIALOG_ID, Consts.WAIT_PAGE_DIALOG_ID);
			this.dismiss();
		} else if (v.getId() == buttonNo.getId()) {
			parent.onDialogFinished(Consts.MAIN_BUY_PAGE_DIALOG_ID, Consts.CANCEL_PURCHASE_ACTION);
			this.dismiss();
		}

	}

}
