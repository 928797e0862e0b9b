/*
 * Modal dialog built from an SDK layout and configured through the nested Builder. Callers set a
 * title, a message or custom content, and up to two buttons with listeners. create() inflates the
 * layout, fills or hides each part, and returns a dialog that ignores back and gamepad B key
 * presses.
 */
package com.zentalin.sdk.tool;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalin.sdk.LSResource;

/**
 * Both constructors only pass through to Dialog; create() uses the themed one with the SDK dialog
 * style.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Collects settings until create(); setters only store values, so their order does not matter
	 * and a later call replaces an earlier one. The int overloads resolve resource text at once
	 * through the context, so the context must be non-null.
	 */
	public static class Builder {
		private boolean withQuitImage;
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private View contentView;

		DialogInterface.OnClickListener positiveButtonClickListener;
		DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context, boolean withQuitImage) {
			this.context = context;
			this.withQuitImage = withQuitImage;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 */
		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			// Each call inflates a new layout and builds a new dialog from the current settings,
			// so one Builder can produce several independent dialogs.
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context,
					LSResource.getStyle_ls_Dialog());
			View layout = inflater.inflate(
					LSResource.getLayout_ls_customdialog(), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(LSResource.getID_title()))
					.setText(title);
			// set the confirm button
			if (positiveButtonText != null) {
				((Button) layout.findViewById(LSResource.getID_positiveButton()))
						.setText(positiveButtonText);
				// With text but no listener the button is shown yet does nothing on click.
				if (positiveButtonClickListener != null) {
					((Button) layout
							.findViewById(LSResource.getID_positiveButton()))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The listener gets the built dialog and BUTTON_POSITIVE;
									// nothing here dismisses the dialog, so the listener must do
									// that itself if wanted.
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// GONE rather than INVISIBLE, so a missing button takes no space.
				layout.findViewById(LSResource.getID_positiveButton())
						.setVisibility(View.GONE);
			}
			// set the cancel button
			if (negativeButtonText != null) {
				((Button) layout.findViewById(LSResource.getID_negativeButton()))
						.setText(negativeButtonText);
				// Same rules as the positive button, reporting BUTTON_NEGATIVE.
				if (negativeButtonClickListener != null) {
					((Button) layout
							.findViewById(LSResource.getID_negativeButton()))
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				layout.findViewById(LSResource.getID_negativeButton())
						.setVisibility(View.GONE);
			}

			// Without the flag the image view keeps whatever the layout gives it.
			if (withQuitImage) {
				((ImageView) layout.findViewById(LSResource.getID_image()))
						.setBackgroundResource(LSResource
								.getDrawable_ls_quitgame());
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(LSResource.getID_message()))
						.setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(LSResource.getID_content()))
						.removeAllViews();
				((LinearLayout) layout.findViewById(LSResource.getID_content()))
						.addView(contentView, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes both press and release of back and gamepad B, so neither cancels the dialog; it
		// closes only through code such as a button listener.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
}
