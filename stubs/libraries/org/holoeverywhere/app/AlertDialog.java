// Stand-in for HoloEverywhere's AlertDialog: a dialog with a title, a message, a view or a list, and this library's buttons.
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.LinearLayout;
import org.holoeverywhere.widget.ListView;
import org.holoeverywhere.widget.TextView;

public class AlertDialog extends Dialog {

	private final LinearLayout content;
	private final LinearLayout buttons;
	private Button positiveButton;
	private Button negativeButton;

	protected AlertDialog(Context context) {
		super(context, 0);
		content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);
		buttons = new LinearLayout(getContext());
		content.addView(buttons);
		setContentView(content);
	}

	public Button getButton(int whichButton) {
		// Both buttons are set as soon as create() returns, but the platform AlertDialog only has
		// its buttons once shown; a neutral button always gives null here.
		return whichButton == BUTTON_POSITIVE ? positiveButton : whichButton == BUTTON_NEGATIVE ? negativeButton : null;
	}

	private void addContent(View view) {
		content.addView(view, content.getChildCount() - 1);
	}

	private Button addButton(int textId, final DialogInterface.OnClickListener listener, final int which) {
		Button button = new Button(getContext());
		button.setText(textId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(AlertDialog.this, which);
				}
				dismiss();
			}
		});
		buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	/**
	 * Covers only a title, a message, a view, an adapter and two buttons; the library's Builder
	 * also offers a neutral button, item arrays and more.
	 */
	public static class Builder {

		private final Context context;
		private int titleId;
		private int messageId;
		private View view;
		private ListAdapter adapter;
		private DialogInterface.OnClickListener itemListener;
		private int positiveTextId;
		private DialogInterface.OnClickListener positiveListener;
		private int negativeTextId;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			this.titleId = titleId;
			return this;
		}

		public Builder setMessage(int messageId) {
			this.messageId = messageId;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
			this.adapter = adapter;
			itemListener = listener;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			positiveTextId = textId;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			negativeTextId = textId;
			negativeListener = listener;
			return this;
		}

		public AlertDialog create() {
			final AlertDialog dialog = new AlertDialog(context);
			if (titleId != 0) {
				dialog.setTitle(titleId);
			}
			if (messageId != 0) {
				TextView message = new TextView(dialog.getContext());
				int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
				message.setPadding(padding, padding, padding, padding);
				message.setText(messageId);
				dialog.addContent(message);
			}
			if (view != null) {
				dialog.addContent(view);
			}
			if (adapter != null) {
				ListView list = new ListView(dialog.getContext());
				list.setAdapter(adapter);
				list.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(android.widget.AdapterView<?> parent, View v, int position, long id) {
						if (itemListener != null) {
							itemListener.onClick(dialog, position);
						}
						dialog.dismiss();
					}
				});
				dialog.addContent(list);
			}
			if (negativeTextId != 0) {
				dialog.negativeButton = dialog.addButton(negativeTextId, negativeListener, BUTTON_NEGATIVE);
			}
			if (positiveTextId != 0) {
				dialog.positiveButton = dialog.addButton(positiveTextId, positiveListener, BUTTON_POSITIVE);
			}
			return dialog;
		}
	}
}
