/*
 * Builds the common outer container that each dialog in this package puts its body into: a
 * vertical WeightedLinearLayout that fills the width, wraps its content's height, has no padding,
 * is centred and is transparent.
 */
package com.renvevex.billing.android.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.renvevex.billing.android.dialog.view.WeightedLinearLayout;

public final class BaseDialogUtils {
	/**
	 * Each call returns a new, empty layout, so every dialog gets its own root view.
	 */
	public static LinearLayout getParentView(Context context) {
		
		LinearLayout linearParent = new WeightedLinearLayout(context, 0.65f, 0.9f);
		linearParent.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParent.setLayoutParams(linearLayoutParams);
		
		linearParent.setPadding(0, 0, 0, 0);
		linearParent.setGravity(Gravity.CENTER);
		linearParent.setBackgroundColor(context.getResources().getColor(
				android.R.color.transparent));
		return linearParent;
	}	
}
