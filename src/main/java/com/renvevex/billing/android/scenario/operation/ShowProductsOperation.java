/*
 * Shows a payment confirmation dialog for the service's packages and reports the user's choice to
 * the operation's event handler: Pay gives onComplete(), Cancel or back gives onCancel(). The
 * shown package comes from the data model's selected package index, falling back to the last
 * package, and the index is written back to the data model so later steps and a rebuilt dialog see
 * it. With more than one package a tappable line opens a single-choice list for switching
 * packages, and an Info button appears when PurchaseManager has info text. pause() dismisses every
 * open dialog; resume() rebuilds only the main dialog while no answer has been given.
 */
package com.renvevex.billing.android.scenario.operation;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvevex.billing.android.PurchaseManager;
import com.renvevex.billing.android.data.model.AndroidPackageInfoDTO;
import com.renvevex.billing.android.dialog.RenvevexAlertDialog;
import com.renvevex.billing.android.dialog.RenvevexSingleChoiceDialog;
import com.renvevex.billing.android.scenario.data.ScenarioDataRepository;
import com.renvevex.billing.android.util.ResourceLoader;
import com.renvevex.billing.android.util.Utils;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows dialog that informs client on what a price is for products.
 * If Service has more than one product dialog contains combo box, otherwise it just shows
 * products price.
 */
public class ShowProductsOperation extends Operation {
	/**
	 * Index picked in the dropdown, or -1 when the user has not picked one; a default package is
	 * recorded only in the data model, not here.
	 */
	private int selectedProduct;
	/**
	 * True from run() until Pay, Cancel or back; resume() rebuilds the main dialog only while this
	 * is set.
	 */
	private boolean dialogShown;
	private WeakReference<Dialog> productsDialog;
	private WeakReference<RenvevexSingleChoiceDialog> dropdownDialog;
	private WeakReference<Dialog> infoDialog;
	private DecimalFormat currencyFormat;

	public ShowProductsOperation(OperationEventHandler eventHandler,
			ScenarioDataRepository scenarioDataModel) {
		super(eventHandler, scenarioDataModel);

		selectedProduct = -1;
		dialogShown = false;
		productsDialog = null;
		dropdownDialog = null;
		infoDialog = null;

		// Two fixed decimals with no forced integer digit, so 5 prints as 5.00 and 0.5 as .50.
		currencyFormat = new DecimalFormat("#.00");
	}

	public void run() {
		// Building the dialog reads a package by index, which needs at least one package; with an
		// empty list nothing is shown.
		if (getScenarioDataModel().getServiceInfo().getPackages().size() > 0) {
			productsDialog = new WeakReference<Dialog>(constructProductsDialog());
			dialogShown = true;
			productsDialog.get().show();
		}
	}

	public int getSelectedProduct() {
		return selectedProduct;
	}

	public void stop() {}

	public void pause() {
		Utils.LogDebug("Pausing.", this);
		
		// All three dialogs are dismissed and released; only the main dialog is rebuilt by
		// resume(), so an open dropdown or info dialog is simply closed.
		if (dropdownDialog != null && dropdownDialog.get() != null) {
			dropdownDialog.get().dismiss();
			dropdownDialog.clear();
			dropdownDialog = null;
		}
		
		if (productsDialog != null && productsDialog.get() != null) {
			productsDialog.get().dismiss();
			productsDialog.clear();
			productsDialog = null;
		}
		
		if (infoDialog != null && infoDialog.get() != null) {
			infoDialog.get().dismiss();
			infoDialog.clear();
			infoDialog = null;
		}
	}
	
	public void resume() {
		Utils.LogDebug("Resuming.", this);
		
		// Requires both that the dialog was released by pause() and that the question is still
		// open; the rebuilt dialog reads the package index from the data model, so a package
		// chosen before the pause stays selected.
		if (productsDialog == null && dialogShown) {
			productsDialog = new WeakReference<Dialog>(constructProductsDialog());
			dialogShown = true;
			productsDialog.get().show();
		}
	}
	
	private Dialog constructProductsDialog() {
		final Context context = getScenarioDataModel().getContext();

		// -------------------
		// Create custom view
		// -------------------

		RelativeLayout contentLayout = new RelativeLayout(context);
		// Fixed ids tie the relative layout together: logo 4 at the top left, content text 1 to
		// its right, footer 3 below the content and left-aligned with it; the combo view uses id
		// 2.
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		contentLayout.setPadding(0, Utils.getPxFromDpi(context, 1), 0, Utils.getPxFromDpi(context,
				1));

		// Create logo image view
		ImageView logoImageView = new ImageView(context);
		RelativeLayout.LayoutParams logoImageViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		logoImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		logoImageViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		logoImageViewParams.setMargins(0, Utils.getPxFromDpi(context, 10), Utils
				.getPxFromDpi(context, 10), 0);
		logoImageView.setLayoutParams(logoImageViewParams);
		logoImageView.setId(4);
		logoImageView.setImageDrawable(ResourceLoader.loadDrawable(context, "renvevex"));

		// Content message text view
		final TextView contentTextView = new TextView(context);
		RelativeLayout.LayoutParams contentTextViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentTextViewParams.addRule(RelativeLayout.ALIGN_TOP, 4);
		contentTextViewParams.addRule(RelativeLayout.RIGHT_OF, 4);
		contentTextView.setLayoutParams(contentTextViewParams);
		contentTextView.setId(1);
		contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		contentTextView.setTextColor(Color.BLACK);
		contentTextView.setShadowLayer(1, 0, 1, Color.WHITE);

		AndroidPackageInfoDTO shownPackage = null;

		// Example: with three packages and no stored index (-1), package 2, the last one, is
		// shown; a stored index such as 0 shows package 0.
		if (getScenarioDataModel().getSelectedPackageIndex() != -1) {
			shownPackage = getScenarioDataModel().getServiceInfo().getPackages().get(
					getScenarioDataModel().getSelectedPackageIndex());
		} else {
			shownPackage = getScenarioDataModel().getServiceInfo().getPackages().get(
					getScenarioDataModel().getServiceInfo().getPackages().size() - 1);
		}

		contentTextView.setText("Pay " + currencyFormat.format(shownPackage.getPrice()) + " "
				+ getScenarioDataModel().getServiceInfo().getCurrency() + "?");

		// Writes the shown package's index back, so the default becomes the data model's selection
		// even if the user never opens the dropdown; in the example above the index goes from -1
		// to 2.
		getScenarioDataModel().setSelectedPackageIndex(
				getScenarioDataModel().getServiceInfo().getPackages().indexOf(shownPackage));

		// Footer message text view
		TextView footerTextView = new TextView(context);
		RelativeLayout.LayoutParams footerTextViewParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		footerTextViewParams.addRule(RelativeLayout.BELOW, 1);
		footerTextViewParams.addRule(RelativeLayout.ALIGN_LEFT, 1);
		footerTextView.setLayoutParams(footerTextViewParams);
		footerTextView.setId(3);
		footerTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		footerTextView.setTextColor(Color.BLACK);
		footerTextView.setShadowLayer(1, 0, 1, Color.WHITE);
		footerTextView.setText("The cost will be charged to your mobile phone bill.");

		contentLayout.addView(logoImageView);
		contentLayout.addView(contentTextView);
		contentLayout.addView(footerTextView);

		// ----------------
		// Create dialog
		// ----------------

		final RenvevexAlertDialog cad = new RenvevexAlertDialog(context);
		cad.setTitle(getScenarioDataModel().getServiceInfo().getName());

		// The package chooser is added only with two or more packages; a single package shows just
		// the price text.
		if (getScenarioDataModel().getServiceInfo().getPackages().size() > 1) {
			int[] PRESSED = new int[] { android.R.attr.state_pressed };
			int[] IDLE = new int[] { -android.R.attr.state_pressed };

			// States are matched in the order added and the empty set matches any state, so it
			// must stay last as the fallback.
			StateListDrawable comboStateList = new StateListDrawable();
			comboStateList.addState(IDLE, ResourceLoader.loadDrawable(context, "dropdown"));
			comboStateList.addState(PRESSED, ResourceLoader.loadDrawable(context, "dropdown_pressed"));
			comboStateList.addState(new int[] {}, ResourceLoader.loadDrawable(context, "dropdown"));

			final TextView comboTextView = new TextView(context);
			LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewParams.setMargins(0, Utils.getPxFromDpi(context, 15), 0, Utils.getPxFromDpi(
					context, 5));

			comboTextView.setBackgroundDrawable(comboStateList);
			comboTextView.setLayoutParams(textViewParams);
			comboTextView.setId(2);
			comboTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			comboTextView.setTextColor(Color.BLACK);
			comboTextView.setGravity(Gravity.CENTER_VERTICAL);
			comboTextView.setShadowLayer(1, 0, 1, Color.WHITE);
			// Same amount, unit, price and currency text as the dropdown rows, e.g. amount 10,
			// unit coins, price 1.5 and currency EUR give "10 coins - 1.50 EUR".
			comboTextView.setText(shownPackage.getAmount().toString() + " " + shownPackage.getUnit() + " - "
					+ currencyFormat.format(shownPackage.getPrice()) + ' '
					+ getScenarioDataModel().getServiceInfo().getCurrency());

			comboTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A new single-choice dialog on each tap, kept in a weak reference so pause()
					// can dismiss it.
					dropdownDialog = new WeakReference<RenvevexSingleChoiceDialog>(
							new RenvevexSingleChoiceDialog(v.getContext()));

					List<String> items = new ArrayList<String>();

					// Rows are added in package-list order, so a clicked row position equals the
					// package index used below.
					for (AndroidPackageInfoDTO pi : getScenarioDataModel().getServiceInfo()
							.getPackages()) {
						items.add((pi.getAmount().toString() + " " + pi.getUnit() + " - "
								+ currencyFormat.format(pi.getPrice()) + ' ' + getScenarioDataModel()
								.getServiceInfo().getCurrency()));
					}

					dropdownDialog.get().setItems(items, new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
							Utils.LogDebug("User choose item at the position: " + position);

							if (dropdownDialog.get() != null) {
								dropdownDialog.get().dismiss();
							}

							// Updates the price line, the combo text, selectedProduct and the data
							// model's selected index together, so the Pay step and any rebuilt
							// dialog agree on the package.
							AndroidPackageInfoDTO selectedItem = getScenarioDataModel()
									.getServiceInfo().getPackages().get(position);

							contentTextView.setText("Pay " + currencyFormat.format(selectedItem.getPrice())
									+ " " + getScenarioDataModel().getServiceInfo().getCurrency() + "?");

							// Create text that should indicate a product's
							// price
							String priceText = selectedItem.getAmount().toString() + " "
									+ selectedItem.getUnit() + " - "
									+ currencyFormat.format(selectedItem.getPrice()) + ' '
									+ getScenarioDataModel().getServiceInfo().getCurrency();

							// Set combo text view text to contain a product's
							// price
							comboTextView.setText(priceText);

							// Notify data model about the product selection
							selectedProduct = position;
							getScenarioDataModel().setSelectedPackageIndex(position);
						}
					});

					dropdownDialog.get().show();
				}
			});

			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);

			ll.addView(contentLayout);
			ll.addView(comboTextView);

			cad.setCustomContent(ll);
		} else {
			cad.setCustomContent(contentLayout);
		}

		// Pay does not read the selection itself; the chosen package is already in the data model
		// from the default or from the dropdown.
		cad.setPositiveButton("Pay", new View.OnClickListener() {
			public void onClick(View v) {
				Utils.LogDebug("User pressed 'Pay' button.");

				cad.dismiss();

				// Cleared so a later resume() does not show an answered dialog again.
				dialogShown = false;
				getOperationEventHandler().onComplete();
			}
		});

		cad.setNegativeButton("Cancel", new View.OnClickListener() {
			public void onClick(View v) {
				Utils.LogDebug("User pressed 'Cancel' button.");

				cad.dismiss();

				dialogShown = false;
				getOperationEventHandler().onCancel();
			}
		});

		// The Info button exists only when PurchaseManager.getInfo() returns non-empty text; its
		// dialog shows that text and does not end the operation.
		if (!TextUtils.isEmpty(PurchaseManager.getInfo())) {
			cad.setNeutralButton("Info", new View.OnClickListener() {
				public void onClick(View v) {
					Utils.LogDebug("User pressed 'Info' button.");

					infoDialog = new WeakReference<Dialog>(constructInfoDialog());
					infoDialog.get().show();
				}
			});
		}

		// Back is treated like Cancel and also clears dialogShown.
		cad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Utils.LogDebug("User canceled dialog (by pressing 'back').");

				dialogShown = false;
				getOperationEventHandler().onCancel();
			}
		});

		return cad;
	}
	
	/**
	 * Plain message dialog with the PurchaseManager info text; it is tracked in infoDialog so
	 * pause() can dismiss it.
	 */
	private Dialog constructInfoDialog() {
		RenvevexAlertDialog cad = new RenvevexAlertDialog(getScenarioDataModel().getContext());

		cad.setMessage(PurchaseManager.getInfo());

		return cad;
	}
}
