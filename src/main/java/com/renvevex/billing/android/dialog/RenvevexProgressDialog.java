/*
 * Shows an indeterminate horizontal progress bar above a bold message, inside the root from
 * BaseDialogUtils. The bar's animation uses four frames loaded by name. tileifyIndeterminate
 * rebuilds it so each bitmap frame becomes a horizontally repeating shader in a rounded rectangle,
 * wrapped in a ClipDrawable set to full level. The bar's height comes from the first frame, and
 * setMessage only changes the text.
 */
package com.renvevex.billing.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

/**
 * A progress dialog which has a horizontal progress bar. And has
 * a text view for message.
 */
public class RenvevexProgressDialog extends Dialog {
	/**
	 * Milliseconds each animation frame stays on screen, so the four-frame cycle repeats every 400
	 * ms.
	 */
	private static final int FRAME_DURATION = 100;

	private TextView messageTextView = null;

	public RenvevexProgressDialog(Context context) {
		super(context);
		// Window features must be requested before setContentView below; this one removes the
		// default title area.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setBackgroundResource(
		        android.R.color.transparent);
	    LinearLayout linearParent = BaseDialogUtils.getParentView(context);
	    
	    //Create body of the dialog 
	    LinearLayout linearWrap = new LinearLayout(context);
	    linearWrap.setOrientation(LinearLayout.VERTICAL);
	    LinearLayout.LayoutParams linearWrapParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	    linearWrap.setLayoutParams(linearWrapParams);
	    linearWrap.setBackgroundDrawable(ResourceLoader.loadDrawable(context, "dialog_loading_bg"));
	    
	    //Create loading progressbar
	    ProgressBar loadingProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
	    AnimationDrawable animation = new AnimationDrawable();
	    Drawable firstFrame = ResourceLoader.loadDrawable(context, "progress_anim1");
	    animation.addFrame(firstFrame, FRAME_DURATION);
	    animation.addFrame(ResourceLoader.loadDrawable(context, "progress_anim2"), FRAME_DURATION);
	    animation.addFrame(ResourceLoader.loadDrawable(context, "progress_anim3"), FRAME_DURATION);
	    animation.addFrame(ResourceLoader.loadDrawable(context, "progress_anim4"), FRAME_DURATION);
	    // Makes the animation loop instead of stopping on its last frame.
	    animation.setOneShot(false);
	    Drawable drawable = tileifyIndeterminate(animation);
	    LinearLayout.LayoutParams progressViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	    // Sets the bar's height to the first frame's intrinsic height in pixels, replacing the
	    // wrap-content height from the line above.
	    progressViewParams.height=firstFrame.getIntrinsicHeight();
	    loadingProgress.setIndeterminate(true);
	    loadingProgress.setLayoutParams(progressViewParams);
	    loadingProgress.setIndeterminateDrawable(drawable);
	    linearWrap.addView(loadingProgress);
		
	    //Create message view
		messageTextView=new TextView(context);
		LinearLayout.LayoutParams textViewParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		messageTextView.setGravity(Gravity.CENTER_VERTICAL);
		// Keeps the message area at least 80 dp high, even for a single short line.
		messageTextView.setMinHeight(Utils.getPxFromDpi(context, 80));
		messageTextView.setLayoutParams(textViewParams);		
		messageTextView.setId(5);
		messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		messageTextView.setTextColor(Color.BLACK);
		messageTextView.setTypeface(Typeface.DEFAULT_BOLD);
		messageTextView.setShadowLayer(1, 0, 1, Color.WHITE);
		linearWrap.addView(messageTextView);
		linearParent.addView(linearWrap);
	    
	    setContentView(linearParent);
	    setCancelable(true);
	}

	/**
	 * Set message as text in the dialog.
	 * @param msg Message to be displayed in the dialog.
	 */
	public void setMessage(CharSequence msg) {
		messageTextView.setText(msg);
	}
	
	/**
	 * Returns any drawable that is not an AnimationDrawable unchanged. For an animation, it builds
	 * a new AnimationDrawable that keeps the one-shot setting and each frame's duration, with
	 * frames converted by createDrawableForTile.
	 */
	private Drawable tileifyIndeterminate(Drawable drawable) {
		if (drawable instanceof AnimationDrawable) {
			AnimationDrawable background = (AnimationDrawable) drawable;
			int N = background.getNumberOfFrames();
			AnimationDrawable newBg = new AnimationDrawable();
			newBg.setOneShot(background.isOneShot());

			for (int i = 0; i < N; i++) {
				Drawable frame = createDrawableForTile(background.getFrame(i),
						true);
				// Drawable levels run from 0 to 10000. A ClipDrawable at 10000 draws its full
				// width, so no frame is cut off.
				frame.setLevel(10000);
				newBg.addFrame(frame, background.getDuration(i));
			}
			newBg.setLevel(10000);
			drawable = newBg;
		}
		return drawable;
	}

	private Drawable createDrawableForTile(Drawable drawable, boolean clip) {
		// Only bitmap frames are converted; any other drawable is returned as given, without
		// clipping.
		if (drawable instanceof BitmapDrawable) {
			final Bitmap tileBitmap = ((BitmapDrawable) drawable).getBitmap();
			final ShapeDrawable shapeDrawable = new ShapeDrawable(
					getDrawableShape());
			drawable = shapeDrawable;
			// REPEAT on x tiles the bitmap across the bar's full width. CLAMP on y repeats the
			// bitmap's edge pixels if the bar is taller than the bitmap.
			final BitmapShader bitmapShader = new BitmapShader(tileBitmap,
					Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
			shapeDrawable.getPaint().setShader(bitmapShader);

			if (clip) {
				// Clips horizontally from the left edge, in proportion to the drawable's level.
				drawable = new ClipDrawable(drawable, Gravity.LEFT,
						ClipDrawable.HORIZONTAL);
			}
		}

		return drawable;
	}

	Shape getDrawableShape() {
		// The eight values are the x and y radii of the four corners, 5 px each. Passing null for
		// the inset and inner radii gives a solid rounded rectangle.
		final float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
		return new RoundRectShape(roundedCorners, null, null);
	}
}
