/*
 * Builds, entirely in code, a translucent, cancelable dialog that shows a long block of scrolling
 * text above a row of OK and Terms buttons. The constructor assembles the view tree from the
 * inside out: text in a scroll view in a weighted wrapper, then the button row. It places that
 * tree in the container from BaseDialogUtils and sets it as the content. Both buttons share one
 * onClick, which tells the owner activity, as a DialogParent, that the info page is done and the
 * main buy page comes next, then dismisses.
 */
package com.renvevex.billing.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvevex.billing.android.spi.DialogParent;
import com.renvevex.billing.android.util.Consts;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

public class InfoDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Each child is configured before it is added to its parent. setContentView runs only after
	 * linearWrap is attached to linearParent, so the dialog receives the complete tree.
	 */
	public InfoDialog(Context context) {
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

		linearWrap.setBackgroundDrawable(ResourceLoader.loadDrawable(context,
				"dialog_bg"));

		final TextView infoTextView = new TextView(context);
		LinearLayout.LayoutParams infoTextParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		infoTextView.setLayoutParams(infoTextParams);
		// onClick in this class never reads view ids, so this id does not select any action here.
		infoTextView.setId(Consts.INFO_VIEW_ID);
		infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		infoTextView.setTextColor(Color.BLACK);
		// A shadow of radius 1 and offset (0, 1) in white under the black text gives it a light
		// lower edge.
		infoTextView.setShadowLayer(1, 0, 1, Color.WHITE);
		// The "dialog_input" frame goes on the scroll view, so the framed region is the scrolling
		// area rather than only the text's wrapped height.
		scrollView.setBackgroundDrawable(ResourceLoader.loadDrawable(context, "dialog_input"));
		
		
		
		scrollView.addView(infoTextView);

		final LinearLayout linearWeightWrap = new LinearLayout(context);
		linearWeightWrap.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 makes this wrapper the child of the vertical linearWrap that takes any spare
		// height, which keeps the button row beneath the text.
		LinearLayout.LayoutParams linearWeightParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1);
		linearWeightWrap.setLayoutParams(linearWeightParams);
		linearWeightWrap.addView(scrollView);

		LinearLayout linearButtons = new LinearLayout(context);
		linearButtons.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams linearButtonParams = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		linearButtons.setLayoutParams(linearButtonParams);
		// Only top padding is set, which spaces the buttons from the framed text above.
		linearButtons.setPadding(0, Utils.getPxFromDpi(context, 3), 0, 0);

		// In a state set, a negated attribute means "state absent", so IDLE matches any view that
		// is not pressed.
		final int[] PRESSED = new int[] { android.R.attr.state_pressed };
		final int[] IDLE = new int[] { -android.R.attr.state_pressed };

		// A StateListDrawable uses the first added state set that matches. Pressed: IDLE fails,
		// PRESSED matches and gives "left_btn_pressed". Not pressed: IDLE gives "left_btn". The
		// empty set last matches anything, as a fallback.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(IDLE, ResourceLoader.loadDrawable(context,
				"left_btn"));
		stateListDrawable.addState(PRESSED, ResourceLoader.loadDrawable(
				context, "left_btn_pressed"));
		stateListDrawable.addState(new int[] {}, ResourceLoader.loadDrawable(
				context, "left_btn"));

		// Both buttons share this one params object. With equal width 10 and weight 10, the spare
		// width is split evenly, so OK and Terms come out the same width.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				10, LinearLayout.LayoutParams.WRAP_CONTENT, 10);

		Button buttonOk = new Button(context);
		buttonOk.setLayoutParams(buttonParams);
		buttonOk.setText("OK");
		buttonOk.setBackgroundDrawable(stateListDrawable);
		buttonOk.setTextColor(Color.WHITE);
		buttonOk.setShadowLayer(1, 0, 1, Color.BLACK);
		buttonOk.setId(Consts.BUTTON_OK_ID);
		// Terms registers the same listener below, so both buttons lead to the same result.
		buttonOk.setOnClickListener(this);

		stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(IDLE, ResourceLoader.loadDrawable(context,
				"right_btn"));
		stateListDrawable.addState(PRESSED, ResourceLoader.loadDrawable(context,
				"right_btn_pressed"));
		stateListDrawable.addState(new int[] {}, ResourceLoader
				.loadDrawable(context, "right_btn"));

		Button buttonTerms = new Button(context);
		buttonTerms.setLayoutParams(buttonParams);
		buttonTerms.setText("Terms");
		buttonTerms.setBackgroundDrawable(stateListDrawable);
		buttonTerms.setTextColor(Color.WHITE);
		buttonTerms.setShadowLayer(1, 0, 1, Color.BLACK);
		buttonTerms.setId(Consts.BUTTON_TERMS_ID);
		buttonTerms.setOnClickListener(this);

		linearButtons.addView(buttonOk);
		linearButtons.addView(buttonTerms);

		linearWrap.addView(linearWeightWrap);
		linearWrap.addView(linearButtons);

		linearParent.addView(linearWrap);
		setContentView(linearParent);
		
		// Cancelling through the back key goes through Dialog and not onClick, so the owner
		// activity is not notified in that case.
		setCancelable(true);
		
		// The text is set after the tree is built. The scroll view lets text taller than the frame
		// scroll.
		infoTextView.setText("Lorem ipsum dolor sit amet, consectetur adipiscing elit. " +
				"Aenean lacus purus, volutpat quis feugiat id, convallis volutpat ipsum. " +
				"Vestibulum ultrices accumsan dictum. In nibh lorem, euismod eu faucibus in, " +
				"dictum vel risus. Suspendisse auctor pharetra tempor. Praesent tortor lacus, " +
				"tristique vitae scelerisque at, facilisis sit amet lorem. Sed auctor pretium nisi " +
				"venenatis vestibulum. Aliquam leo lacus, vehicula ac sodales non, aliquam a risus. " +
				"Nam sed vulputate enim. Integer in diam sit amet nunc placerat bibendum eu quis lorem. " +
				"Aliquam congue elit ac ligula facilisis mollis. Donec dictum tristique nibh. " +
				"Mauris a felis vel odio lobortis egestas eget vitae mauris. Proin dapibus dictum orci, " +
				"non elementum dui pulvinar a. Etiam rutrum pretium risus sed euismod. " +
				"Etiam sit amet commodo massa. Vestibulum ornare tincidunt ante, eu adipiscing magna " +
				"vehicula eget. Aenean iaculis pharetra turpis, non egestas orci aliquet vel. " +
				"Nulla congue velit tempus eros tristique non imperdiet mi cursus. " +
				"Integer egestas aliquam leo, at porttitor ipsum tempor at. " +
				"Donec scelerisque lorem et quam aliquam scelerisque. Vestibulum ante ipsum primis in faucibus " +
				"orci luctus et ultrices posuere cubilia Curae; Nunc libero erat, facilisis in vehicula vel, " +
				"pharetra et magna. Mauris quis cursus eros. Donec ut ante massa, eget consequat quam. " +
				"Suspendisse potenti. " +
				"Nulla a enim eget nisl vulputate scelerisque eget fermentum leo. " +
				"Praesent non libero id enim placerat porttitor. " +
				"Proin tristique tincidunt velit, eget luctus libero mattis eget. Donec in interdum neque. " +
				"Sed tincidunt, risus nec imperdiet pellentesque, velit ipsum pulvinar risus, " +
				"ac dignissim neque est in dolor. Vestibulum ante ipsum primis in faucibus orci luctus et " +
				"ultrices posuere cubilia Curae; Pellentesque nisi nibh, ornare a lobortis vel, venenatis vitae " +
				"lacus. Curabitur id tempus nibh. Sed eu lectus ut mauris viverra volutpat. Mauris cursus " +
				"lorem ut magna tempus tincidunt. Phasellus tincidunt, nisl ac molestie pharetra, neque eros " +
				"fringilla ipsum, lacinia imperdiet arcu nisl ac nulla. Etiam id eros vitae nulla tincidunt euismod. " +
				"Suspendisse rutrum lacus sit amet diam condimentum sit amet pellentesque quam condimentum. " +
				"Quisque laoreet magna accumsan tortor vulputate a sollicitudin nulla ultrices.");
	}

	/**
	 * Requires an owner activity that implements DialogParent. Otherwise the cast throws, or a
	 * null owner fails on the call. The clicked view is ignored, so OK and Terms report the same
	 * transition.
	 */
	@Override
	public void onClick(View v) {
		DialogParent parent = (DialogParent) getOwnerActivity();
		parent.onDialogFinished(Consts.INFO_PAGE_DIALOG_ID, Consts.MAIN_BUY_PAGE_DIALOG_ID);
		this.dismiss();
	}

	/**
	 * Delegates to Dialog unchanged, so key handling follows setCancelable(true).
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
