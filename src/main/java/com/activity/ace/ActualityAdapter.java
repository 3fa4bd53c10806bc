/*
 * Renders news items as rows holding an image, a shortened title, the date and a plain-text
 * preview of the message. Rows are recycled through a ViewHolder kept in each view's tag.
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
import com.norlelix.ws.v1.Actuality;

import java.util.List;

import org.jsoup.Jsoup;

public class ActualityAdapter extends BaseAdapter {
	
		List<Actuality> _newsList = null;
		LayoutInflater _inflater;

		public ActualityAdapter(Context context, List<Actuality> news) {
			_inflater = LayoutInflater.from(context);
			_newsList = news;
		}

		@Override
		public int getCount() {
			return _newsList.size();
		}

		@Override
		public Object getItem(int pos) {
			return _newsList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {

			ViewHolder holder;

			if (v == null) {
				holder = new ViewHolder();

				v = _inflater.inflate(R.layout.item_list_news, null);
				holder.newsListImage = (ImageView) v
						.findViewById(R.id.listNewsImage);
				holder.newsListTitle = (TextView) v
						.findViewById(R.id.listNewsTitle);
				holder.newsListDate = (TextView) v
						.findViewById(R.id.listNewsDate);
				holder.newsListContent = (TextView) v
						.findViewById(R.id.listNewsContent);

				v.setTag(holder);

			} else {
				holder = (ViewHolder) v.getTag();

			}
			
			String tempTitle  = _newsList.get(pos).getTitle();
			// Jsoup parses the message as HTML, and text() keeps only its visible text, so markup
			// never reaches the preview.
			String tempContent  = Jsoup.parse(_newsList.get(pos).getMessage()).text();
			
			// Titles longer than 25 characters are cut to 25 plus "...", so a 30-character title
			// shows as 28 characters; a title of exactly 25 is left whole. The content preview
			// follows the same rule at 72.
			if (tempTitle.length() > 25) {
				tempTitle = tempTitle.substring(0, 25) + "...";
			}
			
			if (tempContent.length() > 72) {
				tempContent = tempContent.substring(0, 72) + "...";
			}
			
			// The image is fetched anew each time the row is bound, and the bitmap returned by
			// getImage after downloadImage is set directly.
			ImageDownloader image = new ImageDownloader(
					_newsList.get(pos).getImage());
			image.downloadImage();
			holder.newsListImage.setImageBitmap(image.getImage());
			holder.newsListTitle.setText(tempTitle);
			holder.newsListDate.setText(_newsList.get(pos).getDate());
			holder.newsListContent.setText(tempContent);

			return v;
		}

		private class ViewHolder {
			ImageView newsListImage;
			TextView newsListTitle;
			TextView newsListDate;
			TextView newsListContent;

		}

	
}
