package renlevio.galleryvault.calculatorvault;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Single-choice dialog for the face-down action; the chosen index goes to the activity, which
 * must implement RadioChoiceListener. The "position" argument preselects an item.
 */
public class RadioChoiceDialog extends DialogFragment {

	public interface RadioChoiceListener {
		void onChoiceSelected(int position);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Same order as the caller's switch: 0 close app, 1 another app, 2 website.
		String[] items = { getString(R.string.action_close_app), getString(R.string.action_another_app),
				getString(R.string.action_website) };
		// With no arguments or no "position" key, item 0 (close app) is preselected.
		int position = getArguments() != null ? getArguments().getInt("position", 0) : 0;
		return new AlertDialog.Builder(getActivity()).setSingleChoiceItems(items, position,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cast throws ClassCastException when the hosting activity does not
						// implement RadioChoiceListener.
						dialog.dismiss();
						((RadioChoiceListener) getActivity()).onChoiceSelected(which);
					}
				}).create();
	}
}
