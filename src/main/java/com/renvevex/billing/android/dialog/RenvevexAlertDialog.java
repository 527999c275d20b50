/*
 * Builds an alert dialog entirely in code: a title that starts hidden, a scroll area and a row of
 * three buttons, all inside the root from BaseDialogUtils. Until a caller sets any button, only
 * the neutral "Close" button shows, and tapping it dismisses the dialog through onClick. Each
 * button setter stores the text and listener, sets that button's flag and calls setupButtonStyles.
 * That method hides the default neutral button, then reads the three flags to give each chosen
 * button a full, left, middle or right background. setMessage and setCustomContent both replace
 * the single child of the scroll area.
 */
package com.renvevex.billing.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renvevex.billing.android.spi.DialogParent;
import com.renvevex.billing.android.util.Consts;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

/**
 * An alert dialog with an optional title, a scrollable content area
 * and up to three buttons.
 */
public class RenvevexAlertDialog extends Dialog implements View.OnClickListener{
	/**
	 * Default labels. The neutral button is visible from construction; the positive and negative
	 * buttons stay hidden until their setters run.
	 */
	private static final String DEFAULT_NEUTRAL_BUTTON_TEXT = "Close";
	private static final String DEFAULT_POSITIVE_BUTTON_TEXT = "Yes";
	private static final String DEFAULT_NEGATIVE_BUTTON_TEXT = "No";

	private TextView mTitleTextView = null;
	private ScrollView mContentView = null;
	/**
	 * These flags only ever turn true. setupButtonStyles reads all three together to decide which
	 * background each visible button gets.
	 */
	private boolean mUserSetNeutralButton = false;
	private boolean mUserSetPositiveButton = false;
	private boolean mUserSetNegativeButton = false;
	private Button mNeutralButton = null;
	private Button mPositiveButton = null;
	private Button mNegativeButton = null;

	/**
	 * Kept so that setMessage and setupButtonStyles can build views and load drawables after
	 * construction.
	 */
	Context mContext;
	DialogParent mParent = null;

	public RenvevexAlertDialog(Context context) {
		super(context);
		mContext = context;
		// Clearing the decor background lets the body's dialog_bg drawable supply the visible
		// frame.
		getWindow().getDecorView().setBackgroundResource(
		        android.R.color.transparent);
	    LinearLayout linearParent = BaseDialogUtils.getParentView(context);
	    
	    LinearLayout linearBody = new LinearLayout(context);
	    linearBody.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	    linearBody.setBackgroundDrawable(ResourceLoader.loadDrawable(context, "dialog_bg"));
	    linearBody.setOrientation(LinearLayout.VERTICAL);
	    
		mTitleTextView = new TextView(context);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mTitleTextView.setLayoutParams(textViewParams);
		mTitleTextView.setId(Consts.CAPTION_VIEW_ID);
		mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitleTextView.setMaxLines(5);
		mTitleTextView.setTextColor(0xFF303030);
		mTitleTextView.setShadowLayer(1, 0, 1, Color.WHITE);
		mTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
		mTitleTextView.setBackgroundDrawable(ResourceLoader.loadDrawable(context, "dialog_input"));
		// Stays GONE, taking no space, until setTitle is called.
		mTitleTextView.setVisibility(View.GONE);
	    linearBody.addView(mTitleTextView);
		
	    mContentView = new ScrollView(context);
	    // Weight 1 gives any spare height to the scroll area rather than to the title or the
	    // button row.
	    LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);	    
	    mContentView.setLayoutParams(contentParams);
	    mContentView.setId(Consts.CONTENT_VIEW_ID);
	    linearBody.addView(mContentView);
	    
	    LinearLayout linearButtons = new LinearLayout(context);		
		LinearLayout.LayoutParams buttonsParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		linearButtons.setId(Consts.FOOTER_VIEW_ID);
		linearButtons.setLayoutParams(buttonsParams);
		linearButtons.setOrientation(LinearLayout.HORIZONTAL);
		// Adds 3 dp of space above the buttons, converted to pixels for this display.
		linearButtons.setPadding(0, Utils.getPxFromDpi(context, 3), 0, 0);
		
		// Prepare embed buttons area:
		int[] PRESSED = new int[]{ android.R.attr.state_pressed};
		// A StateListDrawable uses the first entry whose states match. IDLE matches any button
		// that is not pressed, PRESSED matches a pressed one, and the empty set added last catches
		// anything else.
		int[] IDLE = new int[]{-android.R.attr.state_pressed};
		
		StateListDrawable stateListDrawableLeft = new StateListDrawable(); 
		stateListDrawableLeft.addState(IDLE, ResourceLoader.loadDrawable(context, "left_btn"));
		stateListDrawableLeft.addState(PRESSED, ResourceLoader.loadDrawable(context, "left_btn_pressed"));
		stateListDrawableLeft.addState(new int[]{}, ResourceLoader.loadDrawable(context, "left_btn"));
	
		// All three buttons share this one params object, with width 10 and weight 10 each, so the
		// visible buttons split the row evenly. A GONE button takes no share: one visible button
		// fills the row and two take half each.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(10, LinearLayout.LayoutParams.WRAP_CONTENT, 10);

		mPositiveButton = new Button(context);
		mPositiveButton.setLayoutParams(buttonParams);
		mPositiveButton.setText(DEFAULT_POSITIVE_BUTTON_TEXT);
		mPositiveButton.setBackgroundDrawable(stateListDrawableLeft);
		mPositiveButton.setTextColor(Color.WHITE);
		mPositiveButton.setShadowLayer(1, 0, 1,Color.BLACK);
		mPositiveButton.setId(Consts.BUTTON_YES_ID);
		// Hidden until setPositiveButton runs; the negative button below is hidden the same way.
		mPositiveButton.setVisibility(View.GONE);

		StateListDrawable stateListDrawableCenter = new StateListDrawable(); 
		stateListDrawableCenter.addState(IDLE, ResourceLoader.loadDrawable(context, "full_btn"));
		stateListDrawableCenter.addState(PRESSED, ResourceLoader.loadDrawable(context, "full_btn_pressed"));
		stateListDrawableCenter.addState(new int[]{}, ResourceLoader.loadDrawable(context, "full_btn"));
		
		mNeutralButton = new Button(context);
		mNeutralButton.setLayoutParams(buttonParams);
		mNeutralButton.setText(DEFAULT_NEUTRAL_BUTTON_TEXT);
		// The neutral button starts with the full-width background because it is the only button
		// visible by default.
		mNeutralButton.setBackgroundDrawable(stateListDrawableCenter);
		mNeutralButton.setTextColor(Color.WHITE);
		mNeutralButton.setShadowLayer(1, 0, 1,Color.BLACK);
		mNeutralButton.setId(198001505);
		// This listener makes the default Close button dismiss the dialog. setNeutralButton
		// replaces it with the caller's listener.
		mNeutralButton.setOnClickListener(this);

		StateListDrawable stateListDrawableRight = new StateListDrawable(); 
		stateListDrawableRight.addState(IDLE, ResourceLoader.loadDrawable(context, "right_btn"));
		stateListDrawableRight.addState(PRESSED, ResourceLoader.loadDrawable(context, "right_btn_pressed"));
		stateListDrawableRight.addState(new int[]{}, ResourceLoader.loadDrawable(context, "right_btn"));
		
		mNegativeButton = new Button(context);
		mNegativeButton.setLayoutParams(buttonParams);
		mNegativeButton.setText(DEFAULT_NEGATIVE_BUTTON_TEXT);
		mNegativeButton.setBackgroundDrawable(stateListDrawableRight);
		mNegativeButton.setTextColor(Color.WHITE);
		mNegativeButton.setShadowLayer(1, 0, 1,Color.BLACK);
		mNegativeButton.setId(Consts.BUTTON_NO_ID);
		mNegativeButton.setVisibility(View.GONE);
		
		// The order the children are added fixes their left-to-right order (positive, neutral,
		// negative), whatever backgrounds setupButtonStyles later assigns.
		linearButtons.addView(mPositiveButton);
		linearButtons.addView(mNeutralButton);
		linearButtons.addView(mNegativeButton);
		linearBody.addView(linearButtons);
		linearParent.addView(linearBody);	    
	    // setContentView must run before findDialogLinearLayout below, because only then does
	    // linearParent have ancestors to walk.
	    setContentView(linearParent);
	    setCancelable(true);
	    
	    // A dimAmount of 0.6 sets how far the screen behind the dialog is darkened.
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount=0.6f;
		getWindow().setAttributes(lp);
		
		// Finds the nearest LinearLayout among linearParent's ancestors in the window's view tree.
		LinearLayout dialogLayout = findDialogLinearLayout(linearParent);
		// Collapse the first child of the enclosing dialog layout unless it is our own view:
		if (dialogLayout != null) {
			// If linearParent is itself the first child, nothing changes. Otherwise the first
			// child keeps its width but gets zero height. The cast holds because children of a
			// LinearLayout carry LinearLayout.LayoutParams.
			View titleDividerTopView = dialogLayout.getChildAt(0);
			if ( titleDividerTopView != linearParent ) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleDividerTopView.getLayoutParams();
				params.height = 0;
				titleDividerTopView.setLayoutParams(params);
			}
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleTextView.setText(title);
		mTitleTextView.setVisibility(View.VISIBLE);
	}
	
	public void setMessage(CharSequence message) {
		// A ScrollView may hold only one direct child, so the old content is removed first. This
		// also drops any view set through setCustomContent.
		mContentView.removeAllViews();
		TextView contentTextView=new TextView(mContext);
		FrameLayout.LayoutParams contentTextViewParams= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
		// Adds 7 dp of margin above and below the text, converted to pixels.
		contentTextViewParams.setMargins(0, Utils.getPxFromDpi(mContext, 7), 0, Utils.getPxFromDpi(mContext, 7));
		contentTextView.setLayoutParams(contentTextViewParams);
		contentTextView.setId(Consts.CONTENT_VIEW_ID);
		contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		contentTextView.setTextColor(Color.BLACK);
		contentTextView.setShadowLayer(1, 0, 1, Color.WHITE);
		contentTextView.setText(message);
		mContentView.addView(contentTextView);
	}
	
	/**
	 * Replaces the content area of the dialog with the given view.
	 */
	public void setCustomContent(View customView) {
		mContentView.removeAllViews();
		mContentView.addView(customView);
	}

	
	/**
	 * Each of the three button setters replaces the text and listener and re-runs
	 * setupButtonStyles. Calling the same setter twice changes only the text and listener, because
	 * its flag is already set.
	 */
	public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
		mPositiveButton.setText(text);
		// The caller's listener replaces any earlier one. Tapping this button runs only that
		// listener, not this dialog's onClick.
		mPositiveButton.setOnClickListener(listener);
		mUserSetPositiveButton = true;
		setupButtonStyles();
	}
	
	public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
		mNegativeButton.setText(text);
		mNegativeButton.setOnClickListener(listener);
		mUserSetNegativeButton = true;
		setupButtonStyles();
	}
	
	public void setNeutralButton(CharSequence text, View.OnClickListener listener) {
		mNeutralButton.setText(text);
		// Replaces this dialog as the neutral button's listener, so the button no longer dismisses
		// the dialog unless the caller's listener does.
		mNeutralButton.setOnClickListener(listener);
		mUserSetNeutralButton = true;
		setupButtonStyles();
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
	
	private void setupButtonStyles() {
		// With no flag set this does nothing, which leaves the default Close button as it is.
		if(mUserSetNeutralButton || mUserSetPositiveButton || mUserSetNegativeButton) {
			//This is the default button
			mNeutralButton.setVisibility(View.GONE);
			
			// The neutral button, hidden just above, is shown again below only if its flag selects
			// it. Exactly one branch below matches, because at least one flag is true here.
			Button leftButton = null, midButton = null, rightButton = null, fullButton = null;
			if(mUserSetPositiveButton && !mUserSetNegativeButton && !mUserSetNeutralButton) {
				//Set positive button as full width button
				fullButton = mPositiveButton;
			} else if(!mUserSetPositiveButton && mUserSetNegativeButton && !mUserSetNeutralButton) {
				//Set negative button as full width button
				fullButton = mNegativeButton;
			} else if(!mUserSetPositiveButton && !mUserSetNegativeButton && mUserSetNeutralButton) {
				//Set neutral button as full width button
				fullButton = mNeutralButton;
			} else if(mUserSetPositiveButton && mUserSetNegativeButton && !mUserSetNeutralButton) {
				// For example, with positive and negative set, positive gets the left background,
				// negative the right, and neutral stays hidden.
				leftButton = mPositiveButton;
				rightButton = mNegativeButton;
			} else if(mUserSetPositiveButton && !mUserSetNegativeButton && mUserSetNeutralButton) {
				leftButton = mPositiveButton;
				rightButton = mNeutralButton;
			} else if(!mUserSetPositiveButton && mUserSetNegativeButton && mUserSetNeutralButton){
				// With neutral and negative set, neutral takes the left background, which fits its
				// place just left of negative in the row.
				leftButton = mNeutralButton;
				rightButton = mNegativeButton;
			} else if(mUserSetPositiveButton && mUserSetNegativeButton && mUserSetNeutralButton) {
				// With all three set: positive left, neutral middle, negative right, matching
				// their order in the row.
				leftButton = mPositiveButton;
				midButton = mNeutralButton;
				rightButton = mNegativeButton;
			}

			int[] PRESSED = new int[]{ android.R.attr.state_pressed};
			int[] IDLE = new int[]{-android.R.attr.state_pressed};
			
			// Each background is a new StateListDrawable built as in the constructor, with idle,
			// pressed and fallback entries.
			if(leftButton != null) {
				StateListDrawable stateListDrawableLeft = new StateListDrawable(); 
				stateListDrawableLeft.addState(IDLE, ResourceLoader.loadDrawable(mContext, "left_btn"));
				stateListDrawableLeft.addState(PRESSED, ResourceLoader.loadDrawable(mContext, "left_btn_pressed"));
				stateListDrawableLeft.addState(new int[]{}, ResourceLoader.loadDrawable(mContext, "left_btn"));
				leftButton.setBackgroundDrawable(stateListDrawableLeft);
				// Buttons are only ever made visible here. None is hidden again except the neutral
				// button at the start of this method.
				leftButton.setVisibility(View.VISIBLE);
			}

			if(rightButton != null) {
				StateListDrawable stateListDrawableRight = new StateListDrawable(); 
				stateListDrawableRight.addState(IDLE, ResourceLoader.loadDrawable(mContext, "right_btn"));
				stateListDrawableRight.addState(PRESSED, ResourceLoader.loadDrawable(mContext, "right_btn_pressed"));
				stateListDrawableRight.addState(new int[]{}, ResourceLoader.loadDrawable(mContext, "right_btn"));
				rightButton.setBackgroundDrawable(stateListDrawableRight);
				rightButton.setVisibility(View.VISIBLE);
			}

			if(midButton != null) {
				StateListDrawable stateListDrawableMid = new StateListDrawable(); 
				stateListDrawableMid.addState(IDLE, ResourceLoader.loadDrawable(mContext, "middle_btn"));
				stateListDrawableMid.addState(PRESSED, ResourceLoader.loadDrawable(mContext, "middle_btn_pressed"));
				stateListDrawableMid.addState(new int[]{}, ResourceLoader.loadDrawable(mContext, "middle_btn"));
				midButton.setBackgroundDrawable(stateListDrawableMid);
				midButton.setVisibility(View.VISIBLE);
			} 

			if(fullButton != null) {
				StateListDrawable stateListDrawableFull = new StateListDrawable(); 
				stateListDrawableFull.addState(IDLE, ResourceLoader.loadDrawable(mContext, "full_btn"));
				stateListDrawableFull.addState(PRESSED, ResourceLoader.loadDrawable(mContext, "full_btn_pressed"));
				stateListDrawableFull.addState(new int[]{}, ResourceLoader.loadDrawable(mContext, "full_btn"));
				fullButton.setBackgroundDrawable(stateListDrawableFull);
				fullButton.setVisibility(View.VISIBLE);
			} 
		}
	}
	
	/**
	 * Walks up from v through each parent until it finds a LinearLayout and returns it. It returns
	 * null if the chain ends with no parent, or reaches a parent that is not a View.
	 */
	private LinearLayout findDialogLinearLayout(View v) {
		ViewParent vp = v.getParent();
		if (vp == null) return null;
		
		return vp instanceof LinearLayout ? (LinearLayout)vp
			 :vp instanceof View ? findDialogLinearLayout((View)vp) : null; 
	}		
	
}
