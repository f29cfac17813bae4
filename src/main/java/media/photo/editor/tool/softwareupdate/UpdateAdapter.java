/*
 * Turns a list of PackageInfo into list rows that show each app's icon, label, version name, first
 * install date and last update date. getView inflates update_adapter only when no recycled row is
 * given, keeps the row's views in a ViewHolder stored as the view's tag, and fills them on every
 * bind using the package manager passed to the constructor.
 */
package media.photo.editor.tool.softwareupdate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class UpdateAdapter extends BaseAdapter {

	/**
	 * Read on every call rather than copied here, so changes to the list show after a data-set
	 * change notification.
	 */
	List<PackageInfo> packages;
	Activity activity;
	PackageManager packageManager;

	public UpdateAdapter(Activity activity, List<PackageInfo> packages,
			PackageManager packageManager) {
		super();
		this.activity = activity;
		this.packages = packages;
		this.packageManager = packageManager;
	}

	/**
	 * Cached view references for one row, kept with setTag so that a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		ImageView iconImage;
		TextView appNameText;
		TextView installDateText;
		TextView versionText;
		TextView lastModifiedText;
		TextView lastModifiedLabel;
		TextView versionLabel;
		TextView installDateLabel;
		TextView infoText;
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
  
	@SuppressLint("SimpleDateFormat")
	private String formatDate(long timeMillis) {
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(timeMillis));
	}

	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = convertView;
		ViewHolder viewHolder;

		if (view == null) {
			// Inflated with a null parent, so the row root's layout_ attributes are not applied.
			view = inflater.inflate(R.layout.update_adapter, null);
			viewHolder = new ViewHolder();

			viewHolder.appNameText = (TextView) view.findViewById(R.id.appname);
			viewHolder.iconImage = (ImageView) view.findViewById(R.id.icon_iv);
			viewHolder.installDateText = (TextView) view
					.findViewById(R.id.install_tv);
			viewHolder.lastModifiedText = (TextView) view
					.findViewById(R.id.lastmodify);
			viewHolder.versionText = (TextView) view
					.findViewById(R.id.version_tv);

			// labels
			viewHolder.installDateLabel = (TextView) view
					.findViewById(R.id.ins1);
			viewHolder.lastModifiedLabel = (TextView) view
					.findViewById(R.id.lst1);

			viewHolder.versionLabel = (TextView) view.findViewById(R.id.ver);
			viewHolder.infoText = (TextView) view.findViewById(R.id.img);

			viewHolder.infoText.setText(Html.fromHtml("<p><u>INFO</u></p>"));

			// The title font is applied once here when the row is created, and again below on
			// every bind.
			Typeface titleFont = Typeface.createFromAsset(view.getResources().getAssets(), Constants.appFontTitle);
			viewHolder.appNameText.setTypeface(titleFont);
			viewHolder.versionText.setTypeface(titleFont);
			viewHolder.versionLabel.setTypeface(titleFont);
			viewHolder.installDateText.setTypeface(titleFont);
			viewHolder.installDateLabel.setTypeface(titleFont);
			viewHolder.lastModifiedText.setTypeface(titleFont);
			viewHolder.lastModifiedLabel.setTypeface(titleFont);
			viewHolder.infoText.setTypeface(titleFont);

			view.setTag(viewHolder);

		} else {

			viewHolder = (ViewHolder) view.getTag();

		}

		PackageInfo packageInfo = (PackageInfo) getItem(position);
		// Icon and label both come from applicationInfo through the package manager, not from the
		// PackageInfo fields.
		Drawable appIcon = packageManager
				.getApplicationIcon(packageInfo.applicationInfo);
		String appName = packageManager
				.getApplicationLabel(packageInfo.applicationInfo).toString();

		viewHolder.iconImage.setImageDrawable(appIcon);
		viewHolder.appNameText.setText(appName);

		final Typeface font = Typeface.createFromAsset(activity.getAssets(), Constants.appFontTitle);
		// Both times are epoch milliseconds from PackageInfo and are shown as yyyy-MM-dd.
		viewHolder.installDateText.setText(formatDate(packageInfo.firstInstallTime));
		viewHolder.lastModifiedText.setText(formatDate(packageInfo.lastUpdateTime));
		// A null versionName leaves this text empty.
		viewHolder.versionText.setText(packageInfo.versionName);
		viewHolder.infoText.setText(Html.fromHtml("<p><u>INFO</u></p>"));

		viewHolder.appNameText.setTypeface(font);
		viewHolder.versionText.setTypeface(font);
		viewHolder.versionLabel.setTypeface(font);
		viewHolder.installDateText.setTypeface(font);
		viewHolder.installDateLabel.setTypeface(font);
		viewHolder.lastModifiedText.setTypeface(font);
		viewHolder.lastModifiedLabel.setTypeface(font);
		viewHolder.infoText.setTypeface(font);

		return view;
	}

}
