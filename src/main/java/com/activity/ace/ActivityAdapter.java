/*
 * Turns each activity event into a list row with an icon, a French label for its action code, the
 * date, element title, customer folder and author. getView reuses recycled rows through a
 * ViewHolder stored in the row's tag, so the subviews are looked up once per inflated row. The
 * list passed in must be non-null, since getCount and getView read it directly.
 */
package com.activity.ace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.sogec.R;
import com.norlelix.ws.v1.Activity;

import java.util.List;

public class ActivityAdapter extends BaseAdapter {
	List<Activity> _activityList = null;
	LayoutInflater _inflater;

	public ActivityAdapter(Context context, List<Activity> activity) {
		_inflater = LayoutInflater.from(context);
		_activityList = activity;
	}

	@Override
	public int getCount() {
		return _activityList.size();
	}

	@Override
	public Object getItem(int pos) {
		return _activityList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the row id, so ids follow positions rather than events.
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {

		ViewHolder holder;

		// A null v means no recycled row is available, so a new one is inflated and its holder
		// attached; otherwise the holder saved at the earlier inflation is reused.
		if (v == null) {
			holder = new ViewHolder();

			v = _inflater.inflate(R.layout.item_list_activity, null);
			holder.activityListIcon = (ImageView) v
					.findViewById(R.id.listActivityImage);
			holder.activityListType = (TextView) v
					.findViewById(R.id.listActivityType);
			holder.activityListDate = (TextView) v
					.findViewById(R.id.listActivityDate);
			holder.activityListName = (TextView) v
					.findViewById(R.id.listActivityName);
			holder.activityListFolder = (TextView) v
					.findViewById(R.id.listActivityFolder);
			holder.activityListAuthor = (TextView) v
					.findViewById(R.id.listActivityAuthor);
			v.setTag(holder);

		} else {
			holder = (ViewHolder) v.getTag();

		}

		// A null action becomes the empty string so the equals checks below cannot throw. An
		// unknown action is shown as its raw code, with no icon.
		String tempType = "";
		// Clearing the icon first stops a recycled row from keeping the previous event's icon.
		holder.activityListIcon.setImageDrawable(null);

		if (_activityList.get(pos).getAction() != null) {
			tempType = _activityList.get(pos).getAction();
		}

		// The checks run in sequence, but each match replaces tempType with a French label that
		// equals no later code, so at most one branch applies; for example, "FileMoved" passes
		// every earlier test and matches only the last.
		if (tempType.equals("FileDownloaded")) {

			// Author type 1 selects the green download icon, and any other value selects the plain
			// one.
			if (_activityList.get(pos).getAuthorType() == 1) {

				holder.activityListIcon
						.setImageResource(R.drawable.ic_download_green);
			} else {
				holder.activityListIcon.setImageResource(R.drawable.ic_download);
			}

			tempType = "Fichier téléchargé";
		}

		if (tempType.equals("FileUploaded")) {

			if (_activityList.get(pos).getAuthorType() == 1) {

				holder.activityListIcon
						.setImageResource(R.drawable.ic_download_green);
			} else {
				holder.activityListIcon.setImageResource(R.drawable.ic_download);
			}

			tempType = "Fichier déposé";
		}

		if (tempType.equals("FileModified")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_edit);

			tempType = "Fichier modifié";
		}

		if (tempType.equals("FileDeleted")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_delete);
			tempType = "Fichier supprimé";
		}

		if (tempType.equals("FolderCreated")) {
			
			// For creation events the colours go the other way: author type 1 gets the plain add
			// icon, and any other value gets the red one.
			if (_activityList.get(pos).getAuthorType() == 1) {

				holder.activityListIcon
						.setImageResource(R.drawable.ic_add);
			} else {
				holder.activityListIcon.setImageResource(R.drawable.ic_add_red);
			}
			
			
			
			tempType = "Dossier créé";
		}

		if (tempType.equals("FolderMoved")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_move);
			tempType = "Dossier Déplacé";
		}

		if (tempType.equals("FolderModified")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_edit);
			tempType = "Dossier Modifié";
		}

		if (tempType.equals("CustomerCreated")) {
			if (_activityList.get(pos).getAuthorType() == 1) {

				holder.activityListIcon
						.setImageResource(R.drawable.ic_add);
			} else {
				holder.activityListIcon.setImageResource(R.drawable.ic_add_red);
			}
			tempType = "Client créé";
		}

		if (tempType.equals("FileMoved")) {
			holder.activityListIcon.setImageResource(R.drawable.ic_move);
			tempType = "Déplacement du fichier";
		}

		
		holder.activityListType.setText(tempType);
		holder.activityListDate.setText((_activityList.get(pos).getDate()));
		holder.activityListName.setText(_activityList.get(pos).getElementTitle());
		holder.activityListFolder.setText(_activityList.get(pos)
				.getCustomerFolder());
		holder.activityListAuthor.setText(_activityList.get(pos).getAuthor());

		return v;
	}

	private class ViewHolder {
		ImageView activityListIcon;
		TextView activityListType;
		TextView activityListDate;
		TextView activityListName;
		TextView activityListFolder;
		TextView activityListAuthor;
	}

}
