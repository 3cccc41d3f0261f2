/*
 * Describes one theme package as a Parcelable: its package name, a paid flag and the resource ids
 * of its preview images inside that package. Loaded previews are not parcelled. loadFullPreview
 * resolves each id through the package manager into a drawable array and calls an optional
 * callback once per index. getPreview gives null until loading has started. getActionResource
 * picks the apply or install label from whether the package is installed.
 */
package com.bellalix.thememanager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class Item implements Parcelable {

	private static final String TAG = "Item";

	public String packagename;
	public int isPaid = 0;
	protected int[] previewIds = new int[0];
	private Drawable[] mPreviews;
	private OnPreviewLoadComplete mCallback;

	public interface OnPreviewLoadComplete {
		void onLoad(int position);
	}

	public Item(String packagename) {
		this.packagename = packagename;
	}

	public String getPackageName() {
		return packagename;
	}

	public int getPreviewCount() {
		return previewIds.length;
	}

	public Drawable getPreview(Context context, int position) {
		Drawable[] previews = mPreviews;
		// position must be below getPreviewCount, or the array access throws.
		return previews == null ? null : previews[position];
	}

	public void setOnPreviewLoadCompleteCallback(OnPreviewLoadComplete callback) {
		mCallback = callback;
	}

	public void loadFullPreview(Context context) {
		Drawable[] previews = new Drawable[previewIds.length];
		// The array is published before it is filled, so a callback for index i, or a getPreview
		// call made during loading, sees later slots as null.
		mPreviews = previews;
		for (int i = 0; i < previews.length; i++) {
			previews[i] = context.getPackageManager().getDrawable(packagename,
					previewIds[i], null);
			Log.d(TAG, "loaded preview " + i + " of " + packagename);
			if (mCallback != null) {
				mCallback.onLoad(i);
			}
		}
	}

	public int getActionResource(Context context) {
		return Utils.isPackageExists(context, packagename) ? R.string.apply
				: R.string.install;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(packagename);
		out.writeInt(isPaid);
		out.writeIntArray(previewIds);
	}

	public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
		@Override
		public Item createFromParcel(Parcel in) {
			Item item = new Item(in.readString());
			item.isPaid = in.readInt();
			item.previewIds = in.createIntArray();
			return item;
		}

		@Override
		public Item[] newArray(int size) {
			return new Item[size];
		}
	};
}
